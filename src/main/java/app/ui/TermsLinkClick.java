/*
 * Kotlin one-argument function used as a click handler. It disables the tapped view, then opens
 * the terms URL from resources in an ACTION_VIEW intent through the PIN code activity.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import jp.dranevia.android.PinCodeActivity;
import jp.dranevia.android.production.R;

/** Pin Code画面の利用規約リンクタップ時処理 */
public final class TermsLinkClick extends Lambda<Unit> implements Function1<Object, Unit> {

    public final PinCodeActivity activity;

    @Override
    public final Unit invoke(final Object p1) {
        final View view = (View)p1;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "it");
        // The view is disabled before the launch and nothing here enables it again, so further
        // taps on it do nothing until other code re-enables it.
        view.setEnabled(false);
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(this.activity.getResources().getString(R.string.terms_url)));
        this.activity.startActivity(intent);
        return Unit.INSTANCE;
    }

    public TermsLinkClick(final PinCodeActivity activity) {
        // The 1 passed to Lambda is the function's arity, matching Function1.
        super(1);
        this.activity = activity;
    }

}
