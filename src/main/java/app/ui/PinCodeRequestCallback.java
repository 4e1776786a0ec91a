/*
 * Turns the outcome of the PIN code request into either a callback or an error on the PIN code
 * screen. A non-null success body is wrapped in a VideoResponse and passed to the stored callback.
 * A null body or an error response shows an Auth error. A failure maps its code to an error kind
 * and posts a PinCodeCodeTask. Every error path also shows the kind's title through showMessage
 * with 1000.
 */
package app.ui;

import app.account.ApiResponseHandler;
import live.video.VideoResponse;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import jp.dranevia.android.PinCodeActivity;
import jp.dranevia.android.PinCodeActivity.ErrorKind;

import org.json.JSONObject;

/** Pin Code画面API呼び出し結果 */
public final class PinCodeRequestCallback implements ApiResponseHandler {

    public final Function1<VideoResponse, Unit> callback;
    public final PinCodeActivity pinCodeActivity;

    public PinCodeRequestCallback(final Function1<? super VideoResponse, Unit> callback, final PinCodeActivity activity) {
        // The cast drops the wildcard; the callback here only ever receives VideoResponse values.
        this.callback = (Function1<VideoResponse, Unit>) callback;
        this.pinCodeActivity = activity;
    }

    @Override
    public void onError(final JSONObject result) {
        final PinCodeActivity activity;
        String title;
        final ErrorKind auth;
        auth = ErrorKind.Auth;
        activity = this.pinCodeActivity;
        // The error display is posted to the UI thread, but showMessage is called directly on the
        // thread that delivered the response.
        activity.runOnUiThread(new PinCodeErrorTask(activity, auth, 2));
        title = activity.getResources().getString(auth.getTitleRes());
        activity.showMessage(title, 1000L);
    }

    @Override
    public void onSuccess(final JSONObject result) {
        Function1<VideoResponse, Unit> callback;
        ErrorKind auth;
        PinCodeActivity activity;
        String title;
        if (result != null) {
            callback = this.callback;
            // Nothing here moves the callback to the UI thread; it runs on whichever thread
            // delivered the response.
            callback.invoke(new VideoResponse(result));
        } else {
            auth = ErrorKind.Auth;
            activity = this.pinCodeActivity;
            activity.runOnUiThread(new PinCodeAuthTask(activity, auth, 1));
            title = activity.getResources().getString(auth.getTitleRes());
            activity.showMessage(title, 1000L);
        }
    }

    @Override
    public void onFailure(final int code, final String message) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(message, "message");
        final Integer boxedCode = code;
        // 0 maps to Auth. A negative code of at most three characters, such as -1 or -99, maps to
        // NoInternet. Otherwise the first three characters decide: 40199 or 404 gives Code, and
        // 500 gives System.
        final ErrorKind kind = (boxedCode == null || boxedCode == 0) ? ErrorKind.Auth :
                (boxedCode <= 0 && String.valueOf(code).length() < 4) ? ErrorKind.NoInternet :
                        (kotlin.jvm.internal.Intrinsics.areEqual(String.valueOf(boxedCode).substring(0, 3), "401")
                                || kotlin.jvm.internal.Intrinsics.areEqual(String.valueOf(boxedCode).substring(0, 3), "404"))
                                ? ErrorKind.Code : ErrorKind.System;

        PinCodeActivity activity;

        activity = this.pinCodeActivity;
        // Variant 1 checks the activity for null, then shows the kind with the raw code.
        activity.runOnUiThread(new PinCodeCodeTask(activity, kind, code, 1));

        final String title = activity.getResources().getString(kind.getTitleRes());
        activity.showMessage(title, 1000L);
    }
}
