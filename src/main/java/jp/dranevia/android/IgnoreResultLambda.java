package jp.dranevia.android;

import functions.Fn1;
import lambdas.LambdaBase;
import lang.VoidValue;

/**
 * Stateless one-argument callback that discards its input. Use INSTANCE instead of creating new
 * ones.
 */
public final class IgnoreResultLambda extends LambdaBase implements Fn1 {
    public static final IgnoreResultLambda INSTANCE = new IgnoreResultLambda();

    @Override public final Object invoke(Object o) {
        return VoidValue.VALUE;
    }

    public IgnoreResultLambda() {
        super(1);
    }
}
