/*
 * A LinearLayout that inflates R.layout.view_debug_log into itself and shows five text labels for
 * streaming figures. Each label is held in a kotlin Lazy built from a DebugTextBinding, and a
 * private getter casts that value to TextView, so a label is resolved only when first used.
 * updateStats is static and takes the view as an argument. A mask bit forces the matching argument
 * to null, and any null argument leaves that label's current text unchanged.
 */
package jp.dranevia.android.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.Lazy;

import kotlin.LazyKt;

import jp.dranevia.android.production.R;

import app.ui2.DebugTextBinding;

/**
 * 配信画面のデバッグ系画面出力クラス
 */
public final class DebugLogView extends LinearLayout {

    /**
     * The five Lazy fields differ only in the integer passed to DebugTextBinding, and each one is
     * computed once, on its first getValue call.
     */
    public final Lazy fpsLabel = LazyKt.lazy(new DebugTextBinding(this, 3));
    public final Lazy bitrateLabel = LazyKt.lazy(new DebugTextBinding(this, 1));
    public final Lazy bitrateAveLabel = LazyKt.lazy(new DebugTextBinding(this, 0));
    public final Lazy rtmpStatusLabel = LazyKt.lazy(new DebugTextBinding(this, 4));
    public final Lazy connectionStatusLabel = LazyKt.lazy(new DebugTextBinding(this, 2));

    /**
     * The cast makes the getter throw ClassCastException if the lazy value is not a TextView.
     */
    private TextView getFpsLabel() {
        Object value = fpsLabel.getValue();
        return (TextView) value;
    }

    private TextView getBitrateLabel() {
        Object value = bitrateLabel.getValue();
        return (TextView) value;
    }

    private TextView getBitrateAveLabel() {
        Object value = bitrateAveLabel.getValue();
        return (TextView) value;
    }

    private TextView getRtmpStatusLabel() {
        Object value = rtmpStatusLabel.getValue();
        return (TextView) value;
    }

    private TextView getConnectionStatusLabel() {
        Object value = connectionStatusLabel.getValue();
        return (TextView) value;
    }

    public DebugLogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this as the root attaches the inflated children directly to this layout.
        LayoutInflater.from(getContext()).inflate(R.layout.view_debug_log, this);
    }

    /**
     * mask のビットが立っている引数は未指定（null）として扱い、指定された値のラベルだけ更新する
     */
    public static void updateStats(DebugLogView view, Integer fps, Double bitrate, Double bitrateAve, String rtmpStatus, String connectionStatus, int mask) {
        // The bits are 1 for fps, 2 for bitrate, 4 for bitrateAve, 8 for rtmpStatus and 16 for
        // connectionStatus. For example, mask 6 drops both bitrate arguments, so only the fps
        // label and the two status labels can change.
        if ((mask & 1) != 0) {
            fps = null;
        }
        if ((mask & 2) != 0) {
            bitrate = null;
        }
        if ((mask & 4) != 0) {
            bitrateAve = null;
        }
        if ((mask & 8) != 0) {
            rtmpStatus = null;
        }
        if ((mask & 16) != 0) {
            connectionStatus = null;
        }
        // Only non-null values are written, whether the null was passed in or set by the mask.
        if (fps != null) {
            int fpsValue = fps.intValue();
            view.getFpsLabel().setText("fps: " + fpsValue);
        }
        if (bitrate != null) {
            double bitrateValue = bitrate.doubleValue();
            TextView bitrateLabel = view.getBitrateLabel();
            StringBuilder builder = new StringBuilder("bitrate: ");
            // The value is divided by 1,000,000 and then rounded to two decimals. For example,
            // 2,345,678 becomes 2.345678; times 100 that is 234.5678, which rounds to 235, and
            // dividing by 100 shows 2.35 Mbps.
            builder.append((Math.round(bitrateValue / 1000000 * 100.0d) / 100.0d));
            builder.append(" Mbps");
            bitrateLabel.setText(builder.toString());
        }
        if (bitrateAve != null) {
            double aveValue = bitrateAve.doubleValue();
            TextView bitrateAveLabel = view.getBitrateAveLabel();
            StringBuilder aveBuilder = new StringBuilder("bitrate(10 sec ave): ");
            // The average is rounded to two decimals without the division by 1,000,000, so 1.234
            // shows as 1.23 Mbps.
            aveBuilder.append((Math.round(aveValue * 100.0d) / 100.0d));
            aveBuilder.append(" Mbps");
            bitrateAveLabel.setText(aveBuilder.toString());
        }
        if (rtmpStatus != null) {
            view.getRtmpStatusLabel().setText("rtmpStatus: " + rtmpStatus);
        }
        if (connectionStatus != null) {
            view.getConnectionStatusLabel().setText("connectionStatus: " + connectionStatus);
        }
    }
}
