/*
 * Shows a notice that the terms of use, the privacy policy or both were revised, with a link to
 * each, chosen by which of the terms_version and policy_version intent extras exceed 0. With
 * neither revised it returns RESULT_OK and finishes at once, and back returns RESULT_CANCELED. The
 * text view and OK button are looked up lazily on first use after setContentView, and the button's
 * touch handling is left to TouchListener.
 */
package jp.dranevia.android;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import kotlin.jvm.functions.Function0;
import jp.dranevia.android.production.R;
import kotlin.Lazy;
import kotlin.LazyKt;
import app.ui.BaseActivity;
import app.ui.TouchListener;

public final class TermsOfServiceActivity extends BaseActivity {
    private static final String TAG = "TermsOfServiceActivity";

    /**
     * Used when an extra is absent; only versions above it count as revised.
     */
    public static final int DEFAULT_VERSION = 0;

    public int termsVersion;
    public int policyVersion;

    /**
     * Lazy so that findViewById runs only after onCreate has set the layout; a first call before
     * that would cache null for good.
     */
    public final Lazy textViewLazy = LazyKt.lazy(new Function0() {
        @Override public Object invoke() {
            return findViewById(R.id.text_view);
        }
    });

    public final TextView getTextView() {
        Object textView = textViewLazy.getValue();

        return (TextView) textView;
    }

    public final Lazy okButtonLazy = LazyKt.lazy(new Function0() {
        @Override public Object invoke() {
            return findViewById(R.id.ok_button);
        }
    });

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate()");

        setContentView(R.layout.activity_terms_of_service);

        termsVersion = getIntent().getIntExtra("terms_version", DEFAULT_VERSION);
        policyVersion = getIntent().getIntExtra("policy_version", DEFAULT_VERSION);

        Log.d(TAG, "termVersion : " + termsVersion);
        Log.d(TAG, "privacyVersion : " + policyVersion);

        // LinkMovementMethod makes the anchor tags in the text clickable.
        getTextView().setMovementMethod(LinkMovementMethod.getInstance());

        // Example: terms 2 with policy 0 fails this test and the policy test, so only the terms
        // link is shown.
        if (termsVersion > DEFAULT_VERSION && policyVersion > DEFAULT_VERSION) {
            getTextView().setText(Html.fromHtml("いつもLIVEPARKをご利用いただきありがとうございます。" +
                    "<br>" + "利用規約とプライバシーポリシーが改訂されましたので、同意いただきサービスの利用を継続してください。<br><br>" +
                    "<a href=\"" + getResources().getString(R.string.dranevia_term_url) + "\">利用規約</a><br>" +
                    "<a href=\"" + getResources().getString(R.string.dranevia_privacy_url) +
                    "\">プライバシーポリシー</a><br>&nbsp;"));

        } else if (policyVersion > DEFAULT_VERSION) {
            getTextView().setText(
                    Html.fromHtml("いつもLIVEPARKをご利用いただきありがとうございます。" + "<br>" +
                            "プライバシーポリシーが改訂されましたので、同意いただきサービスの利用を継続してください。<br><br>" +
                            "<a href=\"" + getResources().getString(R.string.dranevia_privacy_url) +
                            "\">プライバシーポリシー</a><br>&nbsp;"));

        } else if (termsVersion > DEFAULT_VERSION) {
            getTextView().setText(Html.fromHtml("いつもLIVEPARKをご利用いただきありがとうございます。" +
                    "<br>" + "利用規約が改訂されましたので、同意いただきサービスの利用を継続してください。<br><br>" +
                    "<a href=\"" + getResources().getString(R.string.dranevia_term_url) + "\">利用規約</a><br>&nbsp;"));

        } else {
            // 改訂がなければそのまま同意済みとして閉じる
            setResult(Activity.RESULT_OK);
            // finish does not return early, so execution goes on and the OK button listener is
            // still attached below.
            finish();
        }

        Object okButton = okButtonLazy.getValue();

        ((Button) okButton).setOnTouchListener(new TouchListener(this));
    }

    @Override public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        finish();

        // setResult runs before finish so the caller receives RESULT_CANCELED; super then finishes
        // the activity that is already finishing.
        super.onBackPressed();
    }
}
