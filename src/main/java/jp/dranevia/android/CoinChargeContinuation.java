package jp.dranevia.android;

import android.widget.Toast;

import coroutines.DebugInfo;
import coroutines.SuspendBlock;
import functions.Fn2;
import lang.VoidValue;
import results.ResultChecks;
import suspension.Resumable;

/* compiled from: DraneviaApplication.kt */
@DebugInfo(c = "jp.dranevia.android.DraneviaApplication$consumeAsync$1$success$1$1", f = "DraneviaApplication.kt", l = {}, m = "invokeSuspend")
public final class CoinChargeContinuation extends SuspendBlock implements Fn2 {
    // Suspend block that shows the coin-charge-complete toast. create() builds a new instance for
    // each run, tied to its completion.
    public final DraneviaApplication application;

    public CoinChargeContinuation(DraneviaApplication draneviaApplication, Resumable<? super CoinChargeContinuation> completion) {
        // Arity 2 matches invoke(scope, continuation).
        super(2, (Resumable) completion);
        this.application = draneviaApplication;
    }

    @Override
    public final Resumable<VoidValue> create(Object obj, Resumable<?> completion) {
        return (Resumable<VoidValue>) (Resumable) new CoinChargeContinuation(this.application, (Resumable) completion);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((CoinChargeContinuation) create(scope, (Resumable<?>) continuation)).invokeSuspend(VoidValue.VALUE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // A failed result is rethrown here, so the toast appears only on success.
        ResultChecks.throwIfFailure(obj);
        // A duration of 1 equals Toast.LENGTH_LONG.
        Toast.makeText(this.application, "コインのチャージが完了しました", 1).show();
        return VoidValue.VALUE;
    }
}
