/*
 * A View that paints a coloured banner for the current ConnectionStatus. Each onDraw builds a
 * vertical LinearLayout holding a bold title and, when the status has one, a smaller detail line.
 * It then lays that layout out at this view's size and draws it into the canvas. updateStatus and
 * setStatus both just store the status and do not call invalidate, so the banner changes only on a
 * redraw triggered elsewhere. The ConnectionStatus enum supplies each state's message, background
 * colour and log name.
 */
package jp.dranevia.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 配信側のコネクション状態表示クラス。配信者にコネクション状態を伝える
 */
public final class LiveConnectionStatusView extends View {

    /**
     * The constructor sets this to CONNECTING. If a caller stores null, onDraw throws a
     * NullPointerException when it reads status.message.
     */
    public ConnectionStatus status;
    public boolean shownStatus;


    public LiveConnectionStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.status = ConnectionStatus.CONNECTING;
    }

    @Override
    @SuppressLint("DrawAllocation")
    public void onDraw(Canvas canvas) {
        // The layout and both TextViews are rebuilt on every draw and are never attached to a
        // window. They are only measured, laid out and drawn into this canvas, which is why the
        // DrawAllocation lint warning is suppressed.
        LinearLayout layout = new LinearLayout(this.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // The same params instance is given to the layout and to both text views, so any later
        // change to it reaches all three.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        layout.setLayoutParams(params);
        layout.setGravity(Gravity.CENTER);

        TextView titleView = new TextView(this.getContext());
        titleView.setText(this.status.message);
        titleView.setTextColor(Color.WHITE);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextSize(15f);
        titleView.setLayoutParams(params);
        titleView.setGravity(Gravity.CENTER);

        TextView detailView = new TextView(this.getContext());
        String detail = this.status.getDetail();
        detailView.setText(detail);
        detailView.setTextColor(Color.WHITE);
        detailView.setTypeface(Typeface.DEFAULT);
        detailView.setTextSize(12f);
        // setMargins takes pixels, so this 8 is not scaled by screen density.
        params.setMargins(0, 8, 0, 0);
        detailView.setLayoutParams(params);
        detailView.setGravity(Gravity.CENTER);

        layout.addView(titleView);
        // Every constant currently returns null from getDetail. detailView is still built, but
        // only the title is added.
        if (this.status.getDetail() != null) {
            layout.addView(detailView);
        }

        layout.measure(getWidth(), getHeight());
        // The layout fills this view's full bounds, so MATCH_PARENT and CENTER gravity centre the
        // text inside it.
        layout.layout(0, 0, getWidth(), getHeight());
        // Constants share three colours: #62CC41 for CONNECTED; #EA9C31 for CONNECTING, POOR and
        // RETRY; and #EA3131 for NOINTERNET, ENDED and LOST.
        layout.setBackgroundColor(this.status.getColor());
        layout.draw(canvas);
    }

    /**
     * This only stores the status; the caller must invalidate the view to see the change.
     */
    public final void updateStatus(ConnectionStatus status) {
        this.status = status;
    }

    public final ConnectionStatus getStatus() {
        return this.status;
    }

    /**
     * This stores the flag only; nothing in this class reads it.
     */
    public final void setShownStatus(boolean shownStatus) {
        this.shownStatus = shownStatus;
    }

    public final void setStatus(ConnectionStatus status) {
        this.status = status;
    }

    /**
     * 接続状態ごとの表示内容の定義クラス
     */
    public enum ConnectionStatus {
        /**
         * 接続完了時の状態
         */
        CONNECTED("\u63a5\u7d9a\u3057\u307e\u3057\u305f") {
            @Override
            public String getDetail() {
                return null;
            }

            @Override
            public int getColor() {
                return Color.parseColor("#62CC41");
            }

            @Override
            public String getLogName() {
                // Each getLogName returns the same text as the constant's name().
                return "CONNECTED";
            }
        },
        /**
         * 接続中の状態
         */
        CONNECTING("\u63a5\u7d9a\u4e2d\u3067\u3059") {
            @Override
            public String getDetail() {
                return null;
            }

            @Override
            public int getColor() {
                return Color.parseColor("#EA9C31");
            }

            @Override
            public String getLogName() {
                return "CONNECTING";
            }
        },
        /**
         * インターネット接続がない状態
         */
        NOINTERNET("\u30a4\u30f3\u30bf\u30fc\u30cd\u30c3\u30c8\u63a5\u7d9a\u304c\u3042\u308a\u307e\u305b\u3093") {
            @Override
            public String getDetail() {
                return null;
            }

            @Override
            public int getColor() {
                return Color.parseColor("#EA3131");
            }

            @Override
            public String getLogName() {
                return "NOINTERNET";
            }
        },
        /**
         * 接続を解除した状態
         */
        ENDED("\u63a5\u7d9a\u3092\u89e3\u9664\u3057\u307e\u3057\u305f") {
            @Override
            public String getDetail() {
                return null;
            }

            @Override
            public int getColor() {
                return Color.parseColor("#EA3131");
            }

            @Override
            public String getLogName() {
                return "ENDED";
            }
        },
        /**
         * インターネット接続が不安定な状態
         */
        POOR("\u30a4\u30f3\u30bf\u30fc\u30cd\u30c3\u30c8\u63a5\u7d9a\u304c\u4e0d\u5b89\u5b9a\u3067\u3059") {
            @Override
            public String getDetail() {
                return null;
            }

            @Override
            public int getColor() {
                return Color.parseColor("#EA9C31");
            }

            @Override
            public String getLogName() {
                return "POOR";
            }
        },
        /**
         * 再接続中の状態
         */
        RETRY("\u518d\u63a5\u7d9a\u3092\u3057\u3066\u3044\u307e\u3059") {
            @Override
            public String getDetail() {
                return null;
            }

            @Override
            public int getColor() {
                return Color.parseColor("#EA9C31");
            }

            @Override
            public String getLogName() {
                return "RETRY";
            }
        },
        /**
         * 接続が切断された状態
         */
        LOST("\u63a5\u7d9a\u304c\u5207\u65ad\u3055\u308c\u307e\u3057\u305f") {
            @Override
            public String getDetail() {
                return null;
            }

            @Override
            public int getColor() {
                return Color.parseColor("#EA3131");
            }

            @Override
            public String getLogName() {
                return "LOST";
            }
        };

        /**
         * 状態を最適なカラーで取得
         */
        public abstract int getColor();

        /**
         * 状態の補足テキストを取得（無い場合はnull）
         */
        public abstract String getDetail();

        /**
         * 状態を英語名で取得
         */
        public abstract String getLogName();

        /**
         * This is the text each constant passes to its constructor, and onDraw uses it as the
         * title.
         */
        public final String message;


        /**
         * コンストラクタ
         *
         * @param message 読みやすい日本語表示
         */
        ConnectionStatus(String message) {
            this.message = message;
        }
    }
}
