/*
 * Robolectric tests that drive APIManager and AccountManager against StubServer and check which
 * Answer callback fires, and with what data. Calls complete on okhttp's threads and deliver on the
 * main looper, so results are read through await, which idles that looper until a callback has set
 * kind. Before each test, setUp starts and resets the server and clears APIManager's access token.
 * This way, server data changed by one test does not carry into the next, and only tests that want
 * a token have one.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import app.account.APIManager;
import app.account.AccountManager;
import app.account.ApiResponseHandler;
import app.account.OrderIdCallback;
import app.account.UserCallback;
import live.video.StreamState;
import live.video.UserProfile;
import live.video.VideoInfo;
import live.video.VideoResponse;
import net.grandcentrix.tray.AppPreferences;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Headers;
import server.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The server client against the stand-in server: how each answer reaches the handlers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerClientTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * This is a shared singleton. Its access token outlives a single test, which is why setUp
     * clears it.
     */
    private final APIManager api = APIManager.INSTANCE;

    /** The one answer a handler got. */
    static final class Answer implements ApiResponseHandler, UserCallback, ReceiptCallback {
        /**
         * kind names the callback that fired and stays null until one does, which is what await
         * polls. A second callback would overwrite the first.
         */
        String kind;
        JSONObject json;
        UserProfile user;
        int code;
        String message;

        @Override public void onSuccess(JSONObject result) { json = result; kind = "success"; }
        @Override public void onSuccess(UserProfile result) { user = result; kind = "success"; }
        /**
         * Receipt validation delivers its order id here, so tests read the order id from message.
         */
        @Override public void onOrderId(String orderId) { message = orderId; kind = "order"; }
        @Override public void onError(JSONObject result) { json = result; kind = "error"; }
        @Override public void onApiError(JSONObject error) { json = error; kind = "error"; }
        @Override public void onFailure(int code, String message) { this.code = code; this.message = message; kind = "failure"; }
    }

    /** Runs the main looper until the answer has been delivered there. */
    private static Answer await(Answer answer) throws InterruptedException {
        // The loop allows at most 250 rounds of 20 ms, about five seconds. It returns even if
        // nothing arrived, leaving kind null for the assertions to catch.
        for (int i = 0; i < 250 && answer.kind == null; i++) {
            Thread.sleep(20);
            // Idling runs whatever the client threads have posted to the paused main looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer;
    }

    private Answer get(String path) throws InterruptedException {
        Answer answer = new Answer();
        // A plain GET wrapped in the app's own ResponseHandler, so the test sees how that handler
        // routes success, error and failure.
        api.requestGet(context, path, api.createHeaders(context), null, new APIManager.ResponseHandler(context, path, answer));
        return await(answer);
    }

    private Answer user(boolean force) throws InterruptedException {
        Answer answer = new Answer();
        // The token comes from the stored preferences, not from APIManager. A getUser call with no
        // stored token answers immediately.
        new AccountManager(context).getUser(force, answer);
        return await(answer);
    }

    @Before
    public void setUp() {
        StubServer.start();
        StubServer.reset();
        api.setAccessToken(null);
    }

    @Test
    public void successHandsOverTheAppInfoComputedFromTheData() throws Exception {
        // data() is the live object the server answers from, so edits made before the request
        // shape the reply.
        StubServer.data().getJSONObject("appInfo").put("serviceStatus", 1).put("text", "メンテナンス中です");
        Answer answer = new Answer();
        api.checkAndroid(context, answer);
        await(answer);
        assertEquals("success", answer.kind);
        assertEquals(1, answer.json.getInt("serviceStatus"));
        assertEquals("メンテナンス中です", answer.json.getString("text"));
        // url and forceUpdateAppVersion are not set by this test. They come from the server's
        // reset data.
        assertEquals("http://127.0.0.1:18765/web", answer.json.getString("url"));
        assertEquals(6847, answer.json.getJSONObject("forceUpdateAppVersion").getInt("version"));
        // A 2xx answer that is no JSON object arrives as a null body.
        Answer page = get("web/index.html");
        assertEquals("success", page.kind);
        assertNull(page.json);
    }

    @Test
    public void errorBodyWithAnActionGoesToOnError() throws Exception {
        // An unknown token gets an error body that carries an action and a code. That body goes to
        // onError, not onFailure.
        new AppPreferences(context).putString("access_token", "no-such-token");
        Answer unknown = user(true);
        assertEquals("error", unknown.kind);
        assertEquals("top", unknown.json.getString("action"));
        assertEquals(40101, unknown.json.getInt("code"));

        // Raising forceUpdateAppVersion turns a fetch with a known token into an error as well,
        // this time with action store.
        StubServer.data().getJSONObject("appInfo").put("forceUpdateAppVersion", 9999);
        new AppPreferences(context).putString("access_token", "token-member");
        Answer old = user(true);
        assertEquals("error", old.kind);
        assertEquals("store", old.json.getString("action"));
    }

    @Test
    public void otherErrorAnswersGoToOnFailureWithTheServerCode() throws Exception {
        Answer answer = new Answer();
        // An unknown video id goes to onFailure with the code and message taken from the error
        // body.
        api.getVideo(context, "v9999", answer);
        await(answer);
        assertEquals("failure", answer.kind);
        assertEquals(40401, answer.code);
        assertEquals("配信が見つかりません", answer.message);
    }

    @Test
    public void noServerGivesANegativeCode() throws Exception {
        // With the server stopped, no HTTP answer exists, and the failure code is -1. The finally
        // block restarts the server so later tests find it running.
        StubServer.stop();
        try {
            Answer answer = new Answer();
            api.checkAndroid(context, answer);
            await(answer);
            assertEquals("failure", answer.kind);
            assertEquals(-1, answer.code);
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void putAuthUserChangesTheStoredUser() throws Exception {
        new AppPreferences(context).putString("access_token", "token-new");
        AccountManager account = new AccountManager(context);
        Answer before = new Answer();
        account.getUser(true, before);
        // Before the PUT, the stored user has no birthday.
        assertNull(await(before).user.birthday);

        // The request DatePickerTouchListener sends.
        api.setAccessToken(account.getAccessToken());
        Request put = new Request.Builder()
                .url("http://127.0.0.1:18765/auth/user")
                .headers(Headers.of(api.createHeaders(context)))
                .put(RequestBody.create("{\"birthday\":\"2001-02-03\"}", MediaType.parse("application/json; charset=utf-8")))
                .build();
        Answer answer = new Answer();
        // The request is enqueued directly on the shared client, but the app's handler still
        // decides the routing.
        APIManager.client.newCall(put).enqueue(new APIManager.ResponseHandler(context, "auth/user", answer));
        assertEquals("2001-02-03", await(answer).json.getString("birthday"));

        Answer cached = new Answer();
        // A non-forced getUser answers synchronously from the stored user, with no await. That
        // copy still lacks the birthday until a forced fetch replaces it.
        account.getUser(false, cached);
        assertNull(cached.user.birthday);
        Answer fresh = new Answer();
        account.getUser(true, fresh);
        assertEquals("2001-02-03", await(fresh).user.birthday);
        // The server's own data confirms that the PUT was stored.
        assertEquals("2001-02-03", StubServer.data().getJSONObject("users").getJSONObject("token-new").getString("birthday"));
    }

    @Test
    public void getUserWithoutTokenFailsAtOnce() {
        Answer answer = new Answer();
        // With no token stored, getUser fails before any request. The answer is already there when
        // the call returns.
        new AccountManager(context).getUser(true, answer);
        assertEquals("failure", answer.kind);
        assertEquals(-1, answer.code);
        assertEquals("未登録ユーザーです", answer.message);
    }

    @Test
    public void receiptValidationAnswersTheOrderIdOfAKnownPurchase() throws Exception {
        api.setAccessToken("token-member");
        String[] tokens = {"ptoken-120", "ptoken-999"};
        Answer[] answers = {new Answer(), new Answer()};
        // The first token is known to the server and yields an order id. The second yields code
        // 40402.
        for (int i = 0; i < 2; i++) {
            JSONObject body = new JSONObject().put("productID", "coin_120").put("purchaseToken", tokens[i]);
            api.postRequest(context, "receipt_validation/android", api.createHeaders(context), body,
                    new APIManager.ResponseHandler(context, "receipt_validation/android", new OrderIdCallback(answers[i])));
            // Each request is awaited before the next starts, so the two answers cannot
            // interleave.
            await(answers[i]);
        }
        assertEquals("order", answers[0].kind);
        assertEquals("GPA.0000-0000-0000-00120", answers[0].message);
        assertEquals(40402, answers[1].code);
    }

    @Test
    public void videoAnswersReadAsTheAppReadsThem() throws Exception {
        // Changing the video's state on the server before fetching lets the assertion check the
        // app's enum parsing.
        StubServer.data().getJSONObject("videos").getJSONObject("v1001").put("state", "onair").put("streamState", "LIVE");
        Answer video = new Answer();
        api.getVideo(context, "v1001", video);
        assertEquals(VideoResponse.VideoState.Onair, new VideoResponse(await(video).json).video.state);
        assertEquals("テストチャンネル", new VideoResponse(get("/next_live/v1001/status").json).video.channel.name);
        Answer live = new Answer();
        api.fetchLiveStatus(context, "v1001", live);
        assertEquals(StreamState.State.LIVE, new StreamState(await(live).json).state);
        assertEquals("key-v1001", new VideoInfo(get("video_info/v1001").json).streamKey);
    }
}
