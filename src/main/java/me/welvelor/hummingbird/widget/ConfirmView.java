/*
 * Draws one of three pictures chosen by the state, which animatedWithState sets before asking for
 * a redraw. Everything fits in a square of the view's shorter side at its top left, with a stroke
 * a sixteenth of that side. The Progressing state animates itself: each draw moves the arc on and
 * schedules the next draw, until the state changes.
 */
package me.welvelor.hummingbird.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the state of an add: a turning arc while it runs, a green tick on success, a red cross on
 * failure.
 */
public class ConfirmView extends View {

    public enum State {
        Progressing, Success, Fail
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private State state = State.Progressing;
    private int angle;

    public ConfirmView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void animatedWithState(State state) {
        this.state = state;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 16;
        paint.setStrokeWidth(stroke);
        // Insetting the oval by the stroke keeps the ring inside the square: a 160 px view gets a
        // 10 px stroke and an oval from 10 to 150.
        oval.set(stroke, stroke, size - stroke, size - stroke);
        float c = size / 2;
        switch (state) {
            case Progressing:
                paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
                canvas.drawArc(oval, angle, 270, false, paint);
                // Each frame turns the arc 8 degrees and asks for the next 30 ms later, so a full
                // turn takes 45 frames, at least 1.35 seconds; the modulo keeps angle within 0 to
                // 359.
                angle = (angle + 8) % 360;
                postInvalidateDelayed(30);
                break;
            case Success:
                paint.setColor(Color.rgb(0x43, 0xA0, 0x47));
                canvas.drawOval(oval, paint);
                canvas.drawLine(c * 0.55f, c, c * 0.9f, c * 1.35f, paint);
                canvas.drawLine(c * 0.9f, c * 1.35f, c * 1.5f, c * 0.7f, paint);
                break;
            default:
                paint.setColor(Color.rgb(0xE5, 0x39, 0x35));
                canvas.drawOval(oval, paint);
                canvas.drawLine(c * 0.65f, c * 0.65f, c * 1.35f, c * 1.35f, paint);
                canvas.drawLine(c * 1.35f, c * 0.65f, c * 0.65f, c * 1.35f, paint);
                break;
        }
    }
}
