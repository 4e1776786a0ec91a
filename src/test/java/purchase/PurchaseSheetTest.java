/*
 * Tests the birthday sheet and the purchase sheet shown over a bare AppCompatActivity, against
 * StubServer and a TestBillingStore installed by StoreSetup. Each test starts from freshly reset
 * server data, in which a "token-new" user exists without a birthday. The send and close buttons
 * are driven by release, a lone ACTION_UP touch, which is enough for them to act. Server and
 * billing replies arrive asynchronously, so every step waits with waitUntil and a timeout instead
 * of asserting at once.
 */
package purchase;

import static billing.StoreSetup.logged;
import static billing.StoreSetup.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.purchase.BirthdayBottomSheet;
import app.purchase.PurchaseBottomSheetFragment;

import billing.StoreSetup;

import com.android.billingclient.api.TestBillingStore;

import java.util.Collections;

import jp.dranevia.android.DraneviaApplication;
import jp.dranevia.android.production.R;
import net.grandcentrix.tray.AppPreferences;
import server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 13: the birthday sheet and the purchase sheet on a screen of the app. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseSheetTest {
    private DraneviaApplication app;
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        StubServer.start();
        // start and then reset, so every test sees the initial data even though a previous test
        // may have changed it.
        StubServer.reset();
        app = (DraneviaApplication) RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private static void release(View view) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same and no ACTION_DOWN comes first; the tests show the
        // buttons act on this event alone.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private BirthdayBottomSheet showBirthdaySheet() throws Exception {
        BirthdayBottomSheet sheet = new BirthdayBottomSheet();
        sheet.show(activity.getSupportFragmentManager(), "birthday_bottom_sheet");
        // The sheet's view exists only some time after show, so lookups wait for it.
        waitUntil(() -> sheet.getView() != null, 5_000);
        DatePicker picker = sheet.getView().findViewById(R.id.birthday_date_picker);
        // DatePicker months are zero-based: 0 is January, so the date sent is 1990-01-05.
        picker.updateDate(1990, 0, 5);
        return sheet;
    }

    @Test
    public void birthdaySheetSendsThePickedDateWithAnIndicatorAndCloses() throws Exception {
        // The stored access token selects which server user receives the birthday.
        new AppPreferences(app).putString("access_token", "token-new");
        BirthdayBottomSheet sheet = showBirthdaySheet();

        release(sheet.getView().findViewById(R.id.birthday_send_button));
        // The progress indicator appears as soon as send is tapped, before any reply.
        assertTrue(sheet.progressHud.isShowing());
        waitUntil(() -> !sheet.isAdded(), 10_000);
        // Once the sheet has closed, the HUD field is null, so the indicator is released and not
        // just hidden.
        assertNull(sheet.progressHud);
        // The server keeps the date as year-month-day under the token's user.
        assertEquals("1990-01-05", StubServer.data().getJSONObject("users").getJSONObject("token-new").getString("birthday"));
    }

    @Test
    public void birthdayWithoutTokenSendsNothingAndShowsTheError() throws Exception {
        // With no token stored, an error toast appears, the HUD is gone, the sheet stays open and
        // the user on the server gains no birthday.
        BirthdayBottomSheet sheet = showBirthdaySheet();

        release(sheet.getView().findViewById(R.id.birthday_send_button));
        waitUntil(() -> "未登録ユーザーです".equals(ShadowToast.getTextOfLatestToast()), 5_000);
        assertNull(sheet.progressHud);
        assertTrue(sheet.isAdded());
        assertFalse(StubServer.data().getJSONObject("users").getJSONObject("token-new").has("birthday"));
    }

    @Test
    public void purchaseSheetListsProductsStartsTheTappedPurchaseAndCancelCloses() throws Exception {
        TestBillingStore store = StoreSetup.install(app);
        // The static list is cleared first, so waiting for two entries means initPurchases has
        // loaded both of the store's items.
        DraneviaApplication.purchaseHistory.clear();
        DraneviaApplication.initPurchases(app);
        waitUntil(() -> DraneviaApplication.purchaseHistory.size() == 2, 10_000);

        PurchaseBottomSheetFragment sheet = new PurchaseBottomSheetFragment();
        sheet.show(activity.getSupportFragmentManager(), "purchase_bottom_sheet");
        waitUntil(() -> sheet.getView() != null, 5_000);
        RecyclerView list = sheet.getView().findViewById(R.id.purchase_list);
        // Measuring at 1080 wide, up to 1920 high, and laying out by hand makes the list create
        // its rows, so getChildCount and getChildAt can see them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        assertEquals("120コイン", ((TextView) first.findViewById(R.id.purchase_item_coin)).getText().toString());
        assertEquals("¥610", ((TextView) list.getChildAt(1).findViewById(R.id.purchase_item_price)).getText().toString());
        // Tapping a row starts the purchase of that row's product id and then closes the sheet.
        first.performClick();
        assertEquals(Collections.singletonList("coin_120"), store.startedPurchases());
        waitUntil(() -> !sheet.isAdded(), 5_000);

        PurchaseBottomSheetFragment again = new PurchaseBottomSheetFragment();
        again.show(activity.getSupportFragmentManager(), "purchase_bottom_sheet");
        waitUntil(() -> again.getView() != null, 5_000);
        // The close button dismisses without a purchase and logs "charge_coin_cancel".
        release(again.getView().findViewById(R.id.purchase_close_button));
        waitUntil(() -> !again.isAdded(), 5_000);
        assertTrue(logged("charge_coin_cancel"));
    }
}
