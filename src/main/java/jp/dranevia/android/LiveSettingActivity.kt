/*
 * Shows one level of a live-streaming settings menu as a list, where the level comes from a
 * SETTING_TYPE extra and each submenu relaunches this same activity. onCreate builds the rows from
 * two private preference stores: "LiveSettings" packs the camera, orientation, grid and debug
 * flags as bits 1, 2, 4 and 8 of one int, while "LiveQualitySetting" holds the quality choice on
 * its own. Taps and switch toggles come back through the adapter listener, which dispatches on row
 * titles. It writes the changed value, updates check marks and sets a result naming the section
 * that changed. When the screen returns to the root level, onResume rebuilds its first two summary
 * rows from storage.
 */
package jp.dranevia.android

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Switch
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.LiveSettingAdapter
import jp.dranevia.android.production.BuildConfig
import jp.dranevia.android.production.R
import live.video.LiveSettingItem
import app.account.QualityOption
import app.ui.BaseActivity
import app.ui.ConfirmDialogListener
import app.ui.DismissDialogListener
import app.ui.DismissListener
import app.ui.LiveSettingLaunchConfirm
import app.ui.LiveSettingLaunchListener

class LiveSettingActivity : BaseActivity() {
    /**
     * Each label is both the action bar title for its level and a row title on the root list; the
     * click handler matches the same text, so a label and its matching string literal must change
     * together.
     */
    enum class SettingAdapterType(val label: String) {
        ROOT("設定"),
        CAMERA("デフォルトカメラ設定"),
        ORIENTATION("画面向き"),
        QUALITY("画質"),
        GRID("グリッド"),
        DETAILS("詳細設定"),
        DEBUG("デバッグモード"),
        TRANSITION("トップ画面へ移動");
    }


    /**
     * Resolved on first use, which comes after setContentView in onCreate; reading it earlier
     * would find no view.
     */
    private val recyclerView: RecyclerView by lazy {
        findViewById<RecyclerView>(R.id.setting_list)
    }
    /**
     * Both lateinit fields are set in onCreate and read later by onResume and the click handler,
     * so onCreate must assign them before either runs.
     */
    lateinit var adapter: LiveSettingAdapter
    lateinit var itemList: ArrayList<LiveSettingItem>
    /**
     * Stays ROOT unless the launching intent carries a SettingAdapterType under SETTING_TYPE.
     */
    private var settingType: SettingAdapterType = SettingAdapterType.ROOT
    /**
     * When true, opening the orientation or quality level asks for confirmation first instead of
     * launching directly.
     */
    private var isStreaming = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_setting)

        // Show the Up button
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // initialization
        settingType = if (intent.getSerializableExtra("SETTING_TYPE") is SettingAdapterType) (intent.getSerializableExtra("SETTING_TYPE") as SettingAdapterType) else settingType
        // Read with the current value, false, as default, so a launch without the extra behaves as
        // not streaming.
        isStreaming = intent.getBooleanExtra("IS_STREAMING", isStreaming)
        supportActionBar?.title = settingType.label

        // Each branch yields the rows for this level; the order of the root rows matters because
        // onResume rewrites positions 0 and 1 as orientation and quality.
        itemList = when (settingType) {
            SettingAdapterType.ROOT -> {
                // 保存された設定を初期値にする
                val pref1 = getSharedPreferences("LiveSettingStore", Context.MODE_PRIVATE)
                val settings1 = pref1.getInt("LiveSettings", 0)
                val pref = getSharedPreferences("LiveSettingStore", Context.MODE_PRIVATE)
                val settings = pref.getInt("LiveSettings", 0)
                val liveQuality = QualityOption(settings)
                // Each flag is the stored int masked to one bit; a stored value of 6, for example,
                // gives 2 for orientation, 4 for grid and 0 for debug.
                val screenOrientationStatus = QualityOption(settings1 and 2)
                val gridLineStatus = QualityOption(settings1 and 4)
                val debugStatus = QualityOption(settings1 and 8)
                val list = arrayListOf<LiveSettingItem>(
                    LiveSettingItem(SettingAdapterType.ORIENTATION.label, if (screenOrientationStatus == QualityOption.HORIZONTAL_ORIENTATION) "横向き" else "縦向き", true),
                    LiveSettingItem(SettingAdapterType.QUALITY.label, qualityToLabel(liveQuality), true),
                    LiveSettingItem(SettingAdapterType.GRID.label, null, false, true, false, gridLineStatus == QualityOption.GRID, 0),
                    LiveSettingItem(SettingAdapterType.DETAILS.label, null, true),
                    LiveSettingItem(SettingAdapterType.TRANSITION.label, null, true)
                )

                // If the current build is "debug" or "staging", add a switch item for debug mode
                if (BuildConfig.BUILD_TYPE == "debug" || BuildConfig.FLAVOR == "staging") {
                    // Inserted at index 3 so the debug switch sits after grid and before the
                    // details row, which leaves positions 0 and 1 as onResume expects.
                    list.add(3, LiveSettingItem(SettingAdapterType.DEBUG.label, null, false, true, false, debugStatus == QualityOption.DEBUG, 0))
                }

                list // Return the list for the RecyclerView
            }
            SettingAdapterType.CAMERA -> {
                // 保存された設定を初期値にする
                val pref = getSharedPreferences("LiveSettingStore", Context.MODE_PRIVATE)
                val settings = pref.getInt("LiveSettings", 0)
                // Bit 1 selects the camera, and the second row uses the negated test, so exactly
                // one of the two rows is checked.
                arrayListOf<LiveSettingItem>(
                    LiveSettingItem("内カメラ", null, false, null, false, QualityOption(settings and 1) == QualityOption.INTERNAL_CAMERA, 0),
                    LiveSettingItem("外カメラ", null, false, null, false, QualityOption(settings and 1) != QualityOption.INTERNAL_CAMERA, 0)
                )
            }
            SettingAdapterType.ORIENTATION -> {
                val pref = getSharedPreferences("LiveSettingStore", Context.MODE_PRIVATE)
                val settings = pref.getInt("LiveSettings", 0)
                val screenOrientationStatus = QualityOption(settings and 2)
                val isHorizontalOrientation = screenOrientationStatus == QualityOption.HORIZONTAL_ORIENTATION
                arrayListOf<LiveSettingItem>(
                    LiveSettingItem("縦向き", null, false, null, false, !isHorizontalOrientation, 0),
                    LiveSettingItem("横向き", null, false, null, false, isHorizontalOrientation, 0)
                )
            }
            SettingAdapterType.QUALITY -> {
                // Quality lives in its own store and key, apart from the bit-packed LiveSettings
                // int.
                val pref = getSharedPreferences("LiveQualitySettingStore", Context.MODE_PRIVATE)
                val setting = pref.getInt("LiveQualitySetting", 0)
                val liveQuality = QualityOption(setting)
                arrayListOf(
                    LiveSettingItem("高画質", null, false, null, false, liveQuality == QualityOption.HIGH, 0),
                    LiveSettingItem("低画質", null, false, null, false, liveQuality == QualityOption.LOW, 0)
                )
            }
            SettingAdapterType.GRID,
            SettingAdapterType.DEBUG,
            SettingAdapterType.TRANSITION -> {
                // These levels get no rows, and the click handler here never opens them; grid and
                // debug are switches on the root list, and the transition row opens a dialog.
                arrayListOf()
            }
            SettingAdapterType.DETAILS -> {
                // Fixed values for display only; tapping them falls through to the final else and
                // does nothing.
                arrayListOf(
                    LiveSettingItem("ビットレート（kbps）", "3,000"),
                    LiveSettingItem("フレームレート", "30fps"),
                    LiveSettingItem("キーフレーム", "2sec"),
                    LiveSettingItem("フォーマット", "H.264")
                )
            }
        }
        adapter = LiveSettingAdapter(itemList)
        adapter.notifyDataSetChanged()
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter

        // Row actions dispatch on item.title, not on position or settingType, so any two rows with
        // the same title are handled the same way.
        adapter.listener = object : LiveSettingAdapter.Listener {
            override fun onItemClick(view: View?, position: Int, item: LiveSettingItem) {
                if (item.title == "内カメラ" || item.title == "外カメラ") {
                    val pref = getSharedPreferences("LiveSettingStore", Context.MODE_PRIVATE)
                    val settings = pref.getInt("LiveSettings", 0)
                    // Example: with settings 4 (grid on), choosing the inner camera gives 4 or 1 =
                    // 5, and choosing the outer one from 5 gives 5 and 1.inv() = 4, clearing only
                    // bit 1.
                    val newSettings = when(item.title) {
                        "内カメラ" -> QualityOption(settings or 1)
                        "外カメラ" -> QualityOption(settings and 1.inv())
                        else -> null
                    }
                    newSettings?.let {
                        with(pref.edit()) {
                            // The stored int is QualityOption's text read as base 2. That text must
                            // hold only 0 and 1 digits, or toInt(2) throws.
                            this.putInt("LiveSettings", it.toString().toInt(2))
                            // apply updates the in-memory preferences at once and writes to disk
                            // in the background, so the next read of this store already sees the
                            // new value.
                            this.apply()
                        }
                    }

                    // Marks only the tapped row as checked, which makes the two-row list behave as
                    // a single choice.
                    itemList.forEach {
                        it.withCheck = (it.title == item.title)
                    }
                    // The camera, orientation and quality levels each have exactly two rows, so
                    // refreshing positions 0 and 1 covers every check mark that changed.
                    adapter.notifyItemChanged(0)
                    adapter.notifyItemChanged(1)

                    // Result code 1000 carries the label of the changed section under
                    // live.setting.activity.updated; it is set again on each tap, so the last
                    // change wins.
                    val intent = Intent()
                    intent.putExtra("live.setting.activity.updated", "デフォルトカメラ設定")
                    setResult(1000, intent)
                } else if (item.title == "横向き" || item.title == "縦向き") {
                    val pref = getSharedPreferences("LiveSettingStore", Context.MODE_PRIVATE)
                    val settings = pref.getInt("LiveSettings", 0)
                    // The same read-modify-write as the camera branch, but on bit 2, so the other
                    // flags stored in the int are kept.
                    val newSettings = when(item.title) {
                        "横向き" -> QualityOption(settings or 2)
                        "縦向き" -> QualityOption(settings and 2.inv())
                        else -> null
                    }
                    newSettings?.let {
                        with(pref.edit()) {
                            this.putInt("LiveSettings", it.toString().toInt(2))
                            this.apply()
                        }
                    }

                    itemList.forEach {
                        it.withCheck = (it.title == item.title)
                    }
                    adapter.notifyItemChanged(0)
                    adapter.notifyItemChanged(1)

                    val intent = Intent()
                    intent.putExtra("live.setting.activity.updated", "画面向き")
                    setResult(1000, intent)
                } else if (item.title == "低画質" || item.title == "高画質") {
                    val pref = getSharedPreferences("LiveQualitySettingStore", Context.MODE_PRIVATE)
                    // Quality is overwritten rather than masked because its store holds only this
                    // value; 0.toString(2).toInt(2) is 0 and 1.toString(2).toInt(2) is 1, so high
                    // saves 0 and low saves 1.
                    with(pref.edit()) {
                        if (item.title == "高画質") {
                            this.putInt("LiveQualitySetting", 0.toString(2).toInt(2))
                            this.apply()
                        } else if (item.title == "低画質") {
                            // 低画質 LowQuality
                            this.putInt("LiveQualitySetting", 1.toString(2).toInt(2))
                            this.apply()
                        }
                    }
                    itemList.forEach {
                        it.withCheck = (it.title == item.title)
                    }
                    adapter.notifyItemChanged(0)
                    adapter.notifyItemChanged(1)

                    val intent = Intent()
                    intent.putExtra("live.setting.activity.updated", "画質")
                    setResult(1000, intent)
                } else if (item.title == "トップ画面へ移動") {
                    // Leaving for the top screen first shows a confirmation dialog; what happens
                    // on confirm is up to ConfirmDialogListener.
                    val dialogBuilder = AlertDialog.Builder(this@LiveSettingActivity)
                    dialogBuilder.setTitle(resources.getString(R.string.close_live_screen_title))
                    dialogBuilder.setMessage(resources.getString(R.string.close_live_screen_message))
                    dialogBuilder.setPositiveButton(resources.getString(R.string.input_close_live_screen_button), ConfirmDialogListener(this@LiveSettingActivity))
                    dialogBuilder.setNegativeButton(resources.getString(R.string.input_cancel_button), DismissDialogListener.SETTING_DISMISS_ALT)
                    dialogBuilder.show()
                } else {
                    // Submenus reuse this activity with a different SETTING_TYPE, so each level is
                    // a new instance stacked on top of the previous one.
                    val intent: Intent = Intent(this@LiveSettingActivity, LiveSettingActivity::class.java)
                    if (item.title == "デフォルトカメラ設定") {
                        intent.putExtra("SETTING_TYPE", SettingAdapterType.CAMERA)
                    } else if (item.title == "画面向き") {
                        intent.putExtra("SETTING_TYPE", SettingAdapterType.ORIENTATION)
                        if (isStreaming) {
                            val dialogBuilder = AlertDialog.Builder(this@LiveSettingActivity)
                            dialogBuilder.setTitle(resources.getString(R.string.change_live_quality_title))
                            dialogBuilder.setMessage(resources.getString(R.string.change_live_quality_message))
                            dialogBuilder.setPositiveButton(resources.getString(R.string.change_live_orientation_button), LiveSettingLaunchListener(this@LiveSettingActivity, intent))
                            dialogBuilder.setNegativeButton(resources.getString(R.string.input_cancel_button), DismissDialogListener.SETTING_DISMISS)
                            dialogBuilder.show()
                            // While streaming, the intent is handed to the dialog's
                            // positive-button listener, and this return skips the direct
                            // startActivity below.
                            return
                        }
                    } else if (item.title == "詳細設定") {
                        intent.putExtra("SETTING_TYPE", SettingAdapterType.DETAILS)
                    } else if (item.title == "画質") {
                        intent.putExtra("SETTING_TYPE", SettingAdapterType.QUALITY)
                        if (isStreaming) {
                            val dialogBuilder = AlertDialog.Builder(this@LiveSettingActivity)
                            dialogBuilder.setTitle(resources.getString(R.string.change_live_quality_title))
                            dialogBuilder.setMessage(resources.getString(R.string.change_live_quality_message))
                            dialogBuilder.setPositiveButton(resources.getString(R.string.change_live_quality_button), LiveSettingLaunchConfirm(this@LiveSettingActivity, intent))
                            dialogBuilder.setNegativeButton(resources.getString(R.string.input_cancel_button), DismissListener.DISMISS_SETTINGS_DIALOG)
                            dialogBuilder.show()
                            return
                        }
                    } else {
                        // Rows without a submenu, such as the detail values, end here without
                        // launching anything.
                        return
                    }
                    startActivity(intent)
                }

            }

            // Only the grid and debug rows react here; toggles from any other row are ignored.
            override fun onSwitchChanged(switchView: Switch, position: Int, item: LiveSettingItem) {
                if (item.title == "グリッド") {
                    // Save the setting
                    val pref = getSharedPreferences("LiveSettingStore", Context.MODE_PRIVATE)
                    val settings = pref.getInt("LiveSettings", 0)
                    // Example: from 6, switching grid off gives 6 and 4.inv() = 2, and switching
                    // it on again from 2 gives 6; the other bits stay as stored.
                    val newSettings = if (switchView.isChecked) QualityOption(settings or 4) else QualityOption(settings and 4.inv())
                    with(pref.edit()) {
                        this.putInt("LiveSettings", newSettings.toString().toInt(2))
                        this.apply()
                    }
                } else if (item.title == "デバッグモード") {
                    // Save the setting
                    val pref = getSharedPreferences("LiveSettingStore", Context.MODE_PRIVATE)
                    val settings = pref.getInt("LiveSettings", 0)
                    // The same pattern on bit 8; this row exists only in debug builds or the
                    // staging flavor.
                    val newSettings = if (switchView.isChecked) QualityOption(settings or 8) else QualityOption(settings and 8.inv())
                    with(pref.edit()) {
                        this.putInt("LiveSettings", newSettings.toString().toInt(2))
                        this.apply()
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Only the root list shows summaries of values that submenus change, so it is refreshed
        // each time the screen returns to the foreground.
        if (settingType == SettingAdapterType.ROOT) {
            val pref1 = getSharedPreferences("LiveSettingStore", Context.MODE_PRIVATE)
            val settings1 = pref1.getInt("LiveSettings", 0)
            // Replaces row 0, then removes row 1 and inserts the quality row at that position, so
            // the list length and every row after index 1 stay as they were.
            itemList.removeAt(0)
            itemList.add(0, LiveSettingItem(SettingAdapterType.ORIENTATION.label, if (QualityOption(settings1 and 2) == QualityOption.HORIZONTAL_ORIENTATION) "横向き" else "縦向き", true))
            itemList.removeAt(1)
            // Reads quality from its own store, the same place the quality submenu writes to.
            val pref = getSharedPreferences("LiveQualitySettingStore", Context.MODE_PRIVATE)
            val setting = pref.getInt("LiveQualitySetting", 0)
            val liveQuality = QualityOption(setting)
            itemList.add(1, LiveSettingItem(SettingAdapterType.QUALITY.label, qualityToLabel(liveQuality), true))

            adapter.notifyItemChanged(0)
            adapter.notifyItemChanged(1)
        }
    }

    /**
     * Any option other than HIGH or LOW gets the high-quality label.
     */
    fun qualityToLabel(quality: QualityOption): String {
        return when(quality) {
            QualityOption.HIGH -> "高画質"
            QualityOption.LOW -> "低画質"
            else -> "高画質"
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The Up button only finishes this activity, which returns to the previous level without
        // launching anything.
        if (id == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
