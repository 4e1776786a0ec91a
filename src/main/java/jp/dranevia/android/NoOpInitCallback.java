/*
 * InitCallback that ignores both outcomes; BillingSetupListener passes it when it reconnects after
 * a disconnect.
 */
package jp.dranevia.android;

public final class NoOpInitCallback implements DraneviaApplication.InitCallback {
    @Override
    public void onFailure() {}

    @Override
    public void onSuccess() {}
}
