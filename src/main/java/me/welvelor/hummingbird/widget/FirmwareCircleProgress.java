/*
 * Turns a three-quarter arc once a second, driven by a ValueAnimator whose every update stores the
 * angle and redraws. startAnim cancels any running animator first, so calling it twice never
 * leaves two animators writing the angle. stopAnim leaves the arc drawn at its last angle, and
 * before any start the arc is drawn at angle 0.
 */
package me.welvelor.hummingbird.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The ring that turns while a device's firmware is upgraded.
 */
public class FirmwareCircleProgress extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private ValueAnimator animator;
    private float angle;

    public FirmwareCircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // A stroke 4 dp wide: on a screen of density 2 that is 8 pixels.
        paint.setStrokeWidth(getResources().getDisplayMetrics().density * 4);
        paint.setColor(0xFF1E88E5);
    }

    public void startAnim() {
        stopAnim();
        animator = ValueAnimator.ofFloat(0, 360);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopAnim() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by the whole stroke width keeps the stroke inside the view's edges.
        float inset = paint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, angle, 270, false, paint);
    }
}
