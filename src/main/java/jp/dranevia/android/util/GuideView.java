/*
 * An overlay View that, once its cached bitmap exists, darkens the area outside the broadcast
 * frame, optionally draws a three-by-three grid, and then draws the cached bitmap on top.
 * onSizeChanged must run first: it creates the ARGB_8888 buffer and a Canvas on it, and onDraw
 * draws nothing while either one is null. The frame shape and the grid come from the
 * "LiveSettings" int in the "LiveSettingStore" preferences, which is read again on every draw.
 * They are combined with the current screen orientation to decide where the masks and grid lines
 * go.
 */
package jp.dranevia.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.account.QualityOption;

/**
 * 配信画面用のガイド表示UIクラス
 */
public final class GuideView extends View {
    /**
     * The paint is shared by the masks and the grid. Its colour is set back to translucent black
     * at the start of every frame because the grid step leaves it white.
     */
    public final Paint paint;
    public Canvas bufferCanvas;
    public Bitmap buffer;

    /**
     * コンストラクタ
     */
    public GuideView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * 配信画面補助UIの描画
     */
    @Override
    @SuppressLint({"DrawAllocation"})
    public void onDraw(Canvas canvas) {
        int portrait;
        float frameWidth;
        float frameHeight;
        float gridLeft;
        float gridTop;
        super.onDraw(canvas);
        if (this.bufferCanvas != null && this.buffer != null) {
            // This is black at 0.7 alpha, used for the two mask bars.
            this.paint.setColor(Color.argb(0.7f, 0.0f, 0.0f, 0.0f));
            canvas.drawColor(Color.parseColor("#00000000"));
            Context context = getContext();
            SharedPreferences sharedPreferences = context.getSharedPreferences("LiveSettingStore", Context.MODE_PRIVATE);
            int liveSettings = sharedPreferences.getInt("LiveSettings", 0);
            QualityOption flags = QualityOption.LANDSCAPE;
            // The frame is treated as portrait unless the option built from bit 2 equals
            // QualityOption.LANDSCAPE.
            boolean portraitFrame = !new QualityOption(liveSettings & 2).equals(flags);
            // Any orientation other than Configuration.ORIENTATION_LANDSCAPE counts as portrait.
            if (getContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                portrait = 1;
            } else {
                portrait = 0;
            }
            // A portrait frame keeps the view's height and takes a width of height/width*height.
            // For example, a 1000x600 view gives a frame 360 pixels wide.
            if (portraitFrame) {
                frameWidth = ((float) getHeight()) / ((float) getWidth()) * ((float) getHeight());
            } else {
                frameWidth = (float) getWidth();
            }
            // A landscape frame keeps the view's width and takes a height of width/height*width.
            // For example, a 600x1000 view gives a frame 360 pixels high.
            if (portraitFrame) {
                frameHeight = (float) getHeight();
            } else {
                frameHeight = (((float) getWidth()) / ((float) getHeight())) * ((float) getWidth());
            }
            // Only two bars are drawn, on the axis where the frame is smaller than the view, and
            // each bar is half the leftover space. The 1000x600 case gets 320-pixel bars on the
            // left and right; the 600x1000 case gets 320-pixel bars at the top and bottom.
            if (portraitFrame) {
                float width = (((float) getWidth()) - frameWidth) / 2.0f;
                canvas.drawRect(0.0f, 0.0f, width, frameHeight, this.paint);
                canvas.drawRect(frameWidth + width, 0.0f, (float) getWidth(), frameHeight, this.paint);
            } else {
                float height = (((float) getHeight()) - frameHeight) / 2.0f;
                canvas.drawRect(0.0f, 0.0f, frameWidth, height, this.paint);
                canvas.drawRect(0.0f, frameHeight + height, frameWidth, (float) getHeight(), this.paint);
            }
            QualityOption gridFlags = QualityOption.GRID;
            if (new QualityOption(liveSettings & 4).equals(gridFlags)) {
                this.paint.setColor(Color.WHITE);
                // The grid is inset to the frame only when frame and screen disagree. A portrait
                // frame on a landscape screen offsets the left edge, and a landscape frame on a
                // portrait screen offsets the top. In every other case the grid starts at 0.
                if (!portraitFrame || portrait != 0) {
                    gridLeft = 0.0f;
                } else {
                    gridLeft = (((float) getWidth()) - frameWidth) / 2.0f;
                }
                if (!portraitFrame && portrait != 0) {
                    gridTop = (((float) getHeight()) - frameHeight) / 2.0f;
                } else {
                    gridTop = 0.0f;
                }
                // The loop draws two 1-pixel horizontal lines, at one third and two thirds. Their
                // spacing uses frameHeight on a portrait screen and the view height otherwise.
                // They stop at the frame edge only for a portrait frame on a landscape screen.
                int row = 1;
                while (row < 3) {
                    int nextRow = row + 1;
                    float lineY = (portrait != 0 ? frameHeight / 3.0f : ((float) getHeight()) / 3.0f) * ((float) row) + gridTop;
                    canvas.drawRect(gridLeft, lineY, (!portraitFrame || portrait != 0) ? (float) getWidth() : gridLeft + frameWidth, 1.0f + lineY, this.paint);
                    row = nextRow;
                }
                // The two vertical lines use frameWidth spacing only for a portrait frame on a
                // landscape screen. They stop at the frame bottom only for a landscape frame on a
                // portrait screen.
                int column = 1;
                while (column < 3) {
                    int nextColumn = column + 1;
                    float lineX = (portraitFrame && portrait == 0 ? frameWidth / 3.0f : ((float) getWidth()) / 3.0f) * ((float) column) + gridLeft;
                    canvas.drawRect(lineX, gridTop, 1.0f + lineX, (portraitFrame || portrait == 0) ? (float) getHeight() : gridTop + frameHeight, this.paint);
                    column = nextColumn;
                }
            }
            Bitmap bitmap = this.buffer;
            // The buffer is drawn unscaled at the origin, last, so it sits over the masks and the
            // grid.
            canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
        }
    }

    /**
     * 画面領域変化時、配信画面補助UIのキャッシュバッファ変更
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The old canvas is detached from its bitmap before that bitmap is recycled. A new w x h
        // bitmap and canvas then replace both. Bitmap.createBitmap throws if w or h is 0.
        super.onSizeChanged(w, h, oldw, oldh);
        Canvas canvas = this.bufferCanvas;
        if (canvas != null) {
            if (canvas != null) {
                canvas.setBitmap(null);
            }
            this.bufferCanvas = null;
        }
        Bitmap oldBuffer = this.buffer;
        if (oldBuffer != null) {
            if (oldBuffer != null) {
                oldBuffer.recycle();
            }
            this.buffer = null;
        }
        this.buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Bitmap newBuffer = this.buffer;
        this.bufferCanvas = new Canvas(newBuffer);
    }
}
