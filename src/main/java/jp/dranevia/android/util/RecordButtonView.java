/*
 * A View that draws a white ring around a red filled rounded rectangle. It animates between a full
 * circle and a smaller rounded square as recording toggles. toggleAnimation flips recording and
 * runs a 400 ms ValueAnimator over two named values, a corner radius and a scale, and hands
 * updates to a ButtonAnimationListener. onDraw reads scale and radius on every frame.
 */
package jp.dranevia.android.util;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import views.ButtonAnimationListener;

/**
 * 配信画面側の録画ボタンを普通の円アイコンからアニメーションさせるためのクラス
 */
public final class RecordButtonView extends View {

    public static final int defaultState = 0;

    public final Paint ringPaint;
    public final Paint fillPaint;
    public boolean recording;
    /**
     * scale multiplies the fill's half-size, and radius is its corner radius; 12 is the corner
     * radius used while recording.
     */
    public float scale;
    public float radius;


    public RecordButtonView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        this.ringPaint = new Paint();
        this.fillPaint = new Paint();
        this.scale = 1.0F;
        this.radius = 12.0F;
    }

    /**
     * スタートアニメーションとストップアニメーションを状態に応じてトグルさせるファンクション
     */
    public final void toggleAnimation() {
        PropertyValuesHolder radiusHolder;
        PropertyValuesHolder scaleHolder;
        // The flag flips first, so its new value sets the direction. Starting to record animates
        // the corner from width/2 to 12 and the scale from 1 to 0.6; stopping reverses both.
        this.recording = !this.recording;
        if (this.recording) {
            radiusHolder = PropertyValuesHolder.ofFloat("PROPERTY_RADIUS", ((float) this.getWidth()) / 2.0F, 12.0F);
        } else {
            radiusHolder = PropertyValuesHolder.ofFloat("PROPERTY_RADIUS", 12.0F, ((float) this.getWidth()) / 2.0F);
        }

        if (this.recording) {
            scaleHolder = PropertyValuesHolder.ofFloat("PROPERTY_SCALES", 1.0F, 0.6F);
        } else {
            scaleHolder = PropertyValuesHolder.ofFloat("PROPERTY_SCALES", 0.6F, 1.0F);
        }

        ValueAnimator animator = new ValueAnimator();
        animator.setValues(radiusHolder, scaleHolder);
        animator.setDuration(400);
        animator.addUpdateListener(new ButtonAnimationListener(this));
        animator.start();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        this.fillPaint.setColor(Color.parseColor("#F00045"));
        this.ringPaint.setColor(Color.WHITE);
        this.ringPaint.setStrokeWidth(10.0F);
        this.ringPaint.setStyle(Paint.Style.STROKE);

        float centerX = (float) this.getWidth() / 2.0F;
        float centerY = (float) this.getHeight() / 2.0F;
        // The fill's half-size is width*scale/2 minus twice the stroke width. For a 100-pixel-wide
        // view that is 50-20 = 30 at scale 1, and 30-20 = 10 at scale 0.6.
        float size = (float) this.getWidth() * this.scale / (float) 2 - this.ringPaint.getStrokeWidth() * (float)(1 + 1);
        // At full scale the corner radius is reset to the half-size, so the rounded rectangle
        // draws as a circle.
        if (this.scale == 1.0F) {
            this.radius = size;
        }
        float left = centerX - size;
        float top = centerY - size;
        float right = centerX + size;
        float bottom = centerY + size;

        // The ring's radius is centerX minus the stroke width, which is 40 for a 100-pixel-wide
        // view.
        canvas.drawCircle(centerX, centerY, centerX - this.ringPaint.getStrokeWidth(), this.ringPaint);
        canvas.drawRoundRect(left, top, right, bottom, this.radius, this.radius, this.fillPaint);
    }

    public final void setRecording(boolean recording) {
        // This stores the flag without animating or redrawing, so it also sets which way the next
        // toggleAnimation goes.
        this.recording = recording;
    }
}
