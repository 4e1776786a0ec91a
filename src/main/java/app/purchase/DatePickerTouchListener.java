package app.purchase;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import app.account.APIManager;
import app.account.AccountManager;
import app.account.ResultForwarder;

import jp.dranevia.android.production.R;

import org.json.JSONException;
import org.json.JSONObject;

import q9.a0_2;
import q9.b0_2;
import q9.u_2;
import q9.v_2;
import q9.x_2;

public final class DatePickerTouchListener implements View.OnTouchListener {
    public final DatePicker datePicker;
    public final BirthdayBottomSheet sheet;

    public DatePickerTouchListener(DatePicker datePicker, BirthdayBottomSheet owner) {
        this.datePicker = datePicker;
        this.sheet = owner;
    }

    /**
     * On each release, sends the picked birthday and shows an indicator while the request runs.
     */
    @Override public final boolean onTouch(View view, MotionEvent motionEvent) {
        DatePicker datePicker = this.datePicker;
        BirthdayBottomSheet sheet = this.sheet;
        int flag = BirthdayBottomSheet.initialFlag;
        // Runs for every event, not only the release.
        view.performClick();
        Integer valueOf = motionEvent == null ? null : Integer.valueOf(motionEvent.getAction());
        // Action 1 is ACTION_UP, so a drag sends one request when the finger lifts; a null event
        // sends nothing.
        if (valueOf != null && valueOf.intValue() == 1) {
            // DatePicker months start at 0, hence +1; year 1990, month 0, day 5 gives
            // "1990-01-05".
            final String format = String.format("%04d-%02d-%02d", Arrays.copyOf(new Object[]{Integer.valueOf(datePicker.getYear()), Integer.valueOf(datePicker.getMonth() + 1), Integer.valueOf(datePicker.getDayOfMonth())}, 3));
            Log.d("BaseBottomSheetDialog", "showIndicator() : " + BirthdayBottomSheet.class.getSimpleName());
            // Skips showing when an indicator is already set; the request is still sent.
            if (sheet.progressHud != null) {
                Log.d("BaseBottomSheetDialog", "showIndicator() すでに KProgressHUD 起動中");
            } else {
                Activity activity = sheet.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new IndicatorTask(sheet,1));
                }
            }
            AccountManager account = sheet.purchaseHelper;
            PurchaseResultHandler handler = new PurchaseResultHandler(sheet);
            Log.d("AccountManager", "updateProfile()");

            final String token = account.getAccessToken();
            String errMsg = "未登録ユーザーです";
            int errCode = -1;
            // Without an access token no request is made and the handler gets code -1 with the
            // message above.
            if (token != null) {
                // 誕生日を PUT auth/user で送信する
                APIManager api = APIManager.INSTANCE;
                Context context = account.context;
                ResultForwarder forwarder = new ResultForwarder(handler);
                api.setAccessToken(token);
                JSONObject body = new JSONObject();
                try {
                    body.put("birthday", format);
                } catch (JSONException e) {
                    // Rethrows the checked JSONException unchanged without declaring it.
                    throw rethrow(e);
                }
                HashMap<String, String> headers = api.createHeaders(context);
                APIManager.ResponseHandler callback = new APIManager.ResponseHandler(context, "auth/user", forwarder);
                v_2.a_2 urlBuilder = new v_2.a_2();
                String protocol = context.getResources().getString(R.string.dranevia_protocol);
                urlBuilder.i(protocol);
                String host = context.getResources().getString(R.string.dranevia_host);
                urlBuilder.f(host);
                urlBuilder.a("auth/user");
                v_2 url = urlBuilder.c();
                Log.d("APIManager", "url : " + url);
                u_2.a_2 headersBuilder = new u_2.a_2();
                Set<Map.Entry<String, String>> entries;
                Iterator<Map.Entry<String, String>> iterator;
                // A null header map or entry set leaves the request with no headers.
                if (headers != null && (entries = headers.entrySet()) != null) {
                    iterator = entries.iterator();
                } else {
                    iterator = null;
                }
                if (iterator != null) {
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> entry = iterator.next();
                        headersBuilder.a(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                    }
                }
                u_2 requestHeaders = headersBuilder.c();
                a0_2.a_2 requestBuilder = new a0_2.a_2();
                requestBuilder.c(requestHeaders);
                requestBuilder.f(url);
                String json = String.valueOf(body);
                x_2 mediaType = x_2.c("application/json; charset=utf-8");
                Charset charset = h9.a_2.b;
                // A type without a declared charset gets utf-8 appended; a declared one replaces
                // the default h9.a_2.b for encoding.
                if (mediaType != null) {
                    Charset declared = mediaType.a(null);
                    if (declared == null) {
                        mediaType = x_2.c(mediaType + "; charset=utf-8");
                    } else {
                        charset = declared;
                    }
                }
                byte[] bytes = json.getBytes(charset);
                int length = bytes.length;
                r9.c_2.b(bytes.length, 0, length);
                b0_2 requestBody = new b0_2(bytes, mediaType, length, 0);
                requestBuilder.d("PUT", requestBody);
                // The call completes later through callback, so this method returns at once.
                a0_2 request = requestBuilder.a();
                ((u9.c_2) APIManager.client.a(request)).f(callback);
                //処理終了
                return view.onTouchEvent(motionEvent);
            }

            // Reached only when there was no token.
            handler.onError(errCode, errMsg);
        }
        // Returning the view's own result keeps its normal touch handling.
        return view.onTouchEvent(motionEvent);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
