/*
 * Touch listener on the birthday DatePicker. On a finger-up event it formats the picked date,
 * shows the sheet's progress indicator unless one is already set, and sends the date as "birthday"
 * in a JSON body with PUT to auth/user. The request goes through APIManager's shared client. Its
 * result reaches a PurchaseResultHandler for the sheet through a ResultForwarder. Without an
 * access token, the handler gets error -1 at once. Every path ends by passing the event to the
 * view's own onTouchEvent.
 */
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

import kotlin.text.Charsets;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public final class DatePickerTouchListener implements View.OnTouchListener {
    public final DatePicker datePicker;
    public final BirthdayBottomSheet sheet;

    public DatePickerTouchListener(DatePicker datePicker, BirthdayBottomSheet owner) {
        this.datePicker = datePicker;
        this.sheet = owner;
    }

    @Override public final boolean onTouch(View view, MotionEvent motionEvent) {
        DatePicker datePicker = this.datePicker;
        BirthdayBottomSheet sheet = this.sheet;
        int flag = BirthdayBottomSheet.initialFlag;
        // Runs for every touch event, not only for the up event.
        view.performClick();
        Integer valueOf = motionEvent == null ? null : Integer.valueOf(motionEvent.getAction());
        // Action 1 is ACTION_UP; a null event or any other action skips the update.
        if (valueOf != null && valueOf.intValue() == 1) {
            // getMonth() is zero-based, so 1 is added: year 2000, month index 0 and day 5 give
            // "2000-01-05".
            final String format = String.format("%04d-%02d-%02d", Arrays.copyOf(new Object[]{Integer.valueOf(datePicker.getYear()), Integer.valueOf(datePicker.getMonth() + 1), Integer.valueOf(datePicker.getDayOfMonth())}, 3));
            Log.d("BaseBottomSheetDialog", "showIndicator() : " + BirthdayBottomSheet.class.getSimpleName());
            // A non-null progressHud means an indicator already exists, so a new one is created on
            // the UI thread only when the field is null.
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
            // A null token marks an unregistered user and skips the request entirely.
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
                    // rethrow throws the checked JSONException unchanged, so this method needs no
                    // throws clause.
                    throw rethrow(e);
                }
                HashMap<String, String> headers = api.createHeaders(context);
                APIManager.ResponseHandler callback = new APIManager.ResponseHandler(context, "auth/user", forwarder);
                HttpUrl.Builder urlBuilder = new HttpUrl.Builder();
                String protocol = context.getResources().getString(R.string.dranevia_protocol);
                urlBuilder.scheme(protocol);
                String host = context.getResources().getString(R.string.dranevia_host);
                // The host setting carries the port ("host:port"); the builder takes them apart.
                String[] hostAndPort = host.split(":", 2);
                urlBuilder.host(hostAndPort[0]);
                // A setting such as "h:8080" gives host h and port 8080. Without a colon, the
                // builder uses the scheme's default port. A non-numeric port makes parseInt throw.
                if (hostAndPort.length > 1) urlBuilder.port(Integer.parseInt(hostAndPort[1]));
                urlBuilder.addPathSegments("auth/user");
                HttpUrl url = urlBuilder.build();
                Log.d("APIManager", "url : " + url);
                Headers.Builder headersBuilder = new Headers.Builder();
                Set<Map.Entry<String, String>> entries;
                Iterator<Map.Entry<String, String>> iterator;
                // If createHeaders returns null, the iterator stays null and the request carries
                // no extra headers.
                if (headers != null && (entries = headers.entrySet()) != null) {
                    iterator = entries.iterator();
                } else {
                    iterator = null;
                }
                if (iterator != null) {
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> entry = iterator.next();
                        // String.valueOf turns a null key or value into the text "null".
                        headersBuilder.add(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                    }
                }
                Headers requestHeaders = headersBuilder.build();
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.headers(requestHeaders);
                requestBuilder.url(url);
                String json = String.valueOf(body);
                MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                Charset charset = Charsets.UTF_8;
                // A type without a declared charset gets utf-8 appended; a declared one replaces
                // the default UTF-8 for encoding.
                if (mediaType != null) {
                    Charset declared = mediaType.charset(null);
                    if (declared == null) {
                        mediaType = MediaType.parse(mediaType + "; charset=utf-8");
                    } else {
                        charset = declared;
                    }
                }
                byte[] bytes = json.getBytes(charset);
                int length = bytes.length;
                // create checks the offset and length against the array.
                RequestBody requestBody = RequestBody.create(bytes, mediaType, 0, length);
                requestBuilder.method("PUT", requestBody);
                Request request = requestBuilder.build();
                // enqueue returns at once, and callback receives the response later on OkHttp's
                // thread.
                APIManager.client.newCall(request).enqueue(callback);
                //処理終了
                return view.onTouchEvent(motionEvent);
            }

            // Reached only when there is no token. The indicator shown above is not dismissed
            // here.
            handler.onError(errCode, errMsg);
        }
        return view.onTouchEvent(motionEvent);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
