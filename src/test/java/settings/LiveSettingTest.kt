/*
 * Drives LiveSettingActivity under Robolectric and checks its effect on two SharedPreferences
 * stores: the "LiveSettings" bit set and the separate "LiveQualitySetting" value. Each test seeds
 * the bits with store before opening a page, because the pages show what is stored when they open.
 * The helpers open a page through an intent, lay out its RecyclerView so rows exist, tap rows by
 * title and confirm the newest dialog. After every tap the test reads the stores again through the
 * bits and quality getters.
 */
package settings

import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.Switch
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import app.account.QualityOption
import com.pedro.rtplibrary.rtmp.RtmpCamera1
import jp.dranevia.android.HomeActivity
import jp.dranevia.android.LiveSettingActivity
import jp.dranevia.android.LiveSettingActivity.SettingAdapterType
import jp.dranevia.android.production.R
import jp.dranevia.android.service.LegacyRtpService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Live settings (job 9): pages built from the stored bits, choices that store one bit each. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LiveSettingTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * A getter, not a stored value, so every read sees the latest commit; -1 comes back only when
     * the key has never been written.
     */
    private val bits get() = app.getSharedPreferences("LiveSettingStore", Context.MODE_PRIVATE).getInt("LiveSettings", -1)
    /**
     * Quality lives in its own store, apart from the bits; the quality page writes 0 for "高画質" and
     * 1 for "低画質".
     */
    private val quality get() = app.getSharedPreferences("LiveQualitySettingStore", Context.MODE_PRIVATE).getInt("LiveQualitySetting", -1)

    /**
     * commit() writes synchronously, so the value is already stored when the next open() builds a
     * page that reads it.
     */
    private fun store(bits: Int) = app.getSharedPreferences("LiveSettingStore", Context.MODE_PRIVATE).edit().putInt("LiveSettings", bits).commit()

    /**
     * With no type, no SETTING_TYPE extra is put and the root page opens; IS_STREAMING is always
     * put. setup() runs the whole lifecycle up to visible.
     */
    private fun open(type: SettingAdapterType? = null, streaming: Boolean = false): ActivityController<LiveSettingActivity> {
        val intent = Intent(app, LiveSettingActivity::class.java).putExtra("IS_STREAMING", streaming)
        if (type != null) intent.putExtra("SETTING_TYPE", type)
        return Robolectric.buildActivity(LiveSettingActivity::class.java, intent).setup()
    }

    /**
     * Idles the main looper so posted list updates apply, then measures and lays the list out at
     * 1080x1920 so view holders exist. An unknown title gives index -1, a null holder and a
     * NullPointerException from the !!.
     */
    private fun LiveSettingActivity.row(title: String): RecyclerView.ViewHolder {
        shadowOf(Looper.getMainLooper()).idle()
        val list = findViewById<RecyclerView>(R.id.setting_list)
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(itemList.indexOfFirst { it.title == title })!!
    }

    /**
     * Clicks the whole row, not a widget inside it; the grid switch is clicked directly instead.
     */
    private fun LiveSettingActivity.tap(title: String) = row(title).itemView.performClick()

    /**
     * The cast fails unless the newest dialog is an androidx AlertDialog. The idle lets work
     * posted by the positive button run before the test checks started activities.
     */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun rootPageOpensOrientationPageWhoseChoiceIsShownOnReturn() {
        // Bits 1 and 4 are set and bit 2 is clear, so the orientation row reads "縦向き" and the grid
        // switch is on.
        store(1 or 4)
        val root = open()
        val page = root.get()
        assertEquals(listOf("画面向き", "画質", "グリッド", "詳細設定", "トップ画面へ移動"), page.itemList.map { it.title })
        assertEquals(listOf("縦向き", "高画質"), page.itemList.take(2).map { it.currentValue })
        assertTrue(page.row("グリッド").itemView.findViewById<Switch>(R.id.setting_switch).isChecked)

        // The root page does not change the setting itself; it starts another LiveSettingActivity,
        // which the test builds from the recorded intent.
        page.tap("画面向き")
        val next = shadowOf(page).nextStartedActivity
        val orientation = Robolectric.buildActivity(LiveSettingActivity::class.java, next).setup().get()
        // Choosing "横向き" adds bit 2 and keeps the others: 1|4 = 5 becomes 7.
        orientation.tap("横向き")
        assertEquals(1 or 4 or 2, bits)
        assertEquals(listOf(false, true), orientation.itemList.map { it.withCheck })
        // The child page reports the change with result code 1000 and its own title under
        // "live.setting.activity.updated".
        assertEquals(1000, shadowOf(orientation).resultCode)
        assertEquals("画面向き", shadowOf(orientation).resultIntent.getStringExtra("live.setting.activity.updated"))

        // Only pausing and resuming the root makes it show the new value, so the root reloads its
        // rows on resume.
        root.pause().resume()
        assertEquals("横向き", page.itemList[0].currentValue)
    }

    @Test
    fun whileStreamingQualityAsksFirstAndBackToTopOpensHome() {
        // With IS_STREAMING true, leaving the page asks for confirmation first.
        val page = open(streaming = true).get()
        page.tap("画質")
        // Before confirmation no page has started; the quality page opens only after the positive
        // button.
        assertEquals(null, shadowOf(page).nextStartedActivity)
        confirm()
        assertEquals(SettingAdapterType.QUALITY, shadowOf(page).nextStartedActivity.getSerializableExtra("SETTING_TYPE"))

        // A session with a running preview sits in the static rtpClient, so the test can check
        // that going home ends it.
        val session = RtmpCamera1(app, null).apply { startPreview(null, 1280, 720, 0) }
        LegacyRtpService.rtpClient = session
        page.tap("トップ画面へ移動")
        confirm()
        // Confirming clears the static session and stops its preview before HomeActivity starts.
        assertEquals(null, LegacyRtpService.rtpClient)
        assertFalse(session.onPreview)
        val home = shadowOf(page).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        // Both flags are expected, so home opens as a new task that replaces the existing one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, home.flags)
    }

    @Test
    fun eachChoiceStoresOnlyItsOwnBit() {
        // Bit 8 is seeded and must survive every choice below, so no choice writes the whole
        // value.
        store(1 or 4 or 8)
        val camera = open(SettingAdapterType.CAMERA).get()
        // "外カメラ" clears only bit 1: 13 becomes 12, and "内カメラ" then sets it back to 13.
        camera.tap("外カメラ")
        assertEquals(4 or 8, bits)
        camera.tap("内カメラ")
        assertEquals(1 or 4 or 8, bits)
        assertEquals("デフォルトカメラ設定", shadowOf(camera).resultIntent.getStringExtra("live.setting.activity.updated"))

        val root = open().get()
        // The switch toggles bit 4 alone: 13 becomes 9, then 13 again.
        root.row("グリッド").itemView.findViewById<Switch>(R.id.setting_switch).performClick()
        assertEquals(1 or 8, bits)
        root.row("グリッド").itemView.findViewById<Switch>(R.id.setting_switch).performClick()
        assertEquals(1 or 4 or 8, bits)

        val qualityPage = open(SettingAdapterType.QUALITY).get()
        qualityPage.tap("低画質")
        assertEquals(1, quality)
        qualityPage.tap("高画質")
        assertEquals(0, quality)
        assertEquals(1 or 4 or 8, bits)
        // "高画質" is the first row, so after choosing it only the first row carries the check.
        assertEquals(listOf(true, false), qualityPage.itemList.map { it.withCheck })
    }

    @Test
    fun qualityOptionTextIsBinaryAndReadsBack() {
        // For 0 to 15 the text must parse back in base 2 to the same value, and options built from
        // equal values must be equal.
        for (value in 0..15) {
            assertEquals(value, QualityOption(value).toString().toInt(2))
            assertEquals(QualityOption(value), QualityOption(QualityOption(value).toString().toInt(2)))
        }
        // 13 = 8+4+1, written most significant bit first as "1101".
        assertEquals("1101", QualityOption(13).toString())
        // 6 and 2 is 2, so the orientation option is the one built from bit 2.
        assertEquals(QualityOption.HORIZONTAL_ORIENTATION, QualityOption(6 and 2))
        assertNotEquals(QualityOption.GRID, QualityOption(8))
    }
}
