// Stand-in for the StepIndicator view (com.layer_net.stepindicator): draws the steps as circles
// joined by a line, the current one filled. A tap on a step (or clickStep) makes it current and
// then tells the StepIndicator.OnClickListener.
package com.layer_net.stepindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class StepIndicator extends View {

    public interface OnClickListener {
        void onClick(int position);
    }

    private int stepsCount;
    private int current;
    private OnClickListener stepListener;
    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public StepIndicator(Context context) {
        this(context, null);
    }

    public StepIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        line.setColor(Color.LTGRAY);
        line.setStrokeWidth(2 * density);
        circle.setStyle(Paint.Style.STROKE);
        circle.setStrokeWidth(2 * density);
        circle.setColor(Color.GRAY);
        currentFill.setStyle(Paint.Style.FILL);
        currentFill.setColor(Color.rgb(0x21, 0x96, 0xF3));
    }

    public void setStepsCount(int stepsCount) {
        this.stepsCount = Math.max(0, stepsCount);
        requestLayout();
        invalidate();
    }

    public void setCurrentStepPosition(int position) {
        current = position;
        invalidate();
    }

    public int getCurrentStepPosition() {
        return current;
    }

    /** The step listener (an overload of View's setOnClickListener). */
    public void setOnClickListener(OnClickListener listener) {
        stepListener = listener;
    }

    /** For runs: taps step {@code position} (0..count-1): makes it current, then calls the listener. */
    public void clickStep(int position) {
        if (position < 0 || position >= stepsCount) {
            throw new IllegalArgumentException("step must be 0.." + (stepsCount - 1) + ": " + position);
        }
        current = position;
        invalidate();
        if (stepListener != null) {
            stepListener.onClick(position);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = (int) (Math.max(1, stepsCount) * 32 * density) + getPaddingLeft() + getPaddingRight();
        int width = resolveSize(wanted, widthMeasureSpec);
        int height = resolveSize((int) (24 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private float radius() {
        return Math.max(1f, Math.min(8 * density, (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - 2 * density));
    }

    private float stepX(int i) {
        float r = radius() + circle.getStrokeWidth();
        float left = getPaddingLeft() + r;
        float right = getWidth() - getPaddingRight() - r;
        if (stepsCount <= 1) {
            return (left + right) / 2f;
        }
        return left + (right - left) * i / (stepsCount - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (stepsCount == 0) {
            return;
        }
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float r = radius();
        if (stepsCount > 1) {
            canvas.drawLine(stepX(0), cy, stepX(stepsCount - 1), cy, line);
        }
        for (int i = 0; i < stepsCount; i++) {
            if (i == current) {
                canvas.drawCircle(stepX(i), cy, r, currentFill);
            }
            canvas.drawCircle(stepX(i), cy, r, circle);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || stepsCount == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                int nearest = 0;
                for (int i = 1; i < stepsCount; i++) {
                    if (Math.abs(event.getX() - stepX(i)) < Math.abs(event.getX() - stepX(nearest))) {
                        nearest = i;
                    }
                }
                clickStep(nearest);
                performClick();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
