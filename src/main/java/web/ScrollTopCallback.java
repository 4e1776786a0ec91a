/*
 * Each time the page reports its scroll offset, the refresh layout is enabled or disabled based on
 * that number.
 */
package web;

import android.webkit.ValueCallback;

import jp.dranevia.android.layout.OnlyVerticalSwipeRefreshLayout;

/**
 * Receives the page's scrollTop. Pull to refresh is allowed only while the page is at its top, so
 * a scrolled page scrolls back instead of refreshing.
 */
public final class ScrollTopCallback implements ValueCallback<String> {
    public final OnlyVerticalSwipeRefreshLayout layout;

    public ScrollTopCallback(OnlyVerticalSwipeRefreshLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onReceiveValue(String value) {
        double scrollTop;
        try {
            scrollTop = Double.parseDouble(value);
        } catch (NumberFormatException | NullPointerException e) {
            // A null or unparsable reply counts as being at the top, so refresh stays enabled. For
            // example, "0" enables refresh and "120" disables it.
            scrollTop = 0;
        }
        layout.setEnabled(scrollTop <= 0);
    }
}
