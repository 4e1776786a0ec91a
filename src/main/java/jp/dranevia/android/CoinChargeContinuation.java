/*
 * Coroutine body that shows a long toast on the application context saying the coin charge is
 * complete. create builds a fresh copy bound to the same application and the given completion,
 * invoke builds one and runs it at once with Unit, and invokeSuspend does the work without
 * suspending.
 */
package jp.dranevia.android;

import android.widget.Toast;

import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;

/* compiled from: DraneviaApplication.kt */
@DebugMetadata(c = "jp.dranevia.android.DraneviaApplication$consumeAsync$1$success$1$1", f = "DraneviaApplication.kt", l = {}, m = "invokeSuspend")
public final class CoinChargeContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final DraneviaApplication application;

    public CoinChargeContinuation(DraneviaApplication draneviaApplication, Continuation<? super CoinChargeContinuation> completion) {
        super(2, (Continuation) completion);
        this.application = draneviaApplication;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> completion) {
        return (Continuation<Unit>) (Continuation) new CoinChargeContinuation(this.application, (Continuation) completion);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((CoinChargeContinuation) (Continuation) create(scope, (Continuation<?>) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the resumed result carries a failure, so a failed resume never shows the
        // toast.
        ResultKt.throwOnFailure(obj);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.application, "コインのチャージが完了しました", 1).show();
        return Unit.INSTANCE;
    }
}
