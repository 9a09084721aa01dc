// Stand-in for the SmileRating view (com.hsalf.smilerating): five faces 0..4 drawn as plain
// circles in a row, the chosen one filled, each with its name underneath. A tap on a face (or
// setSelectedSmile) chooses it and tells the OnRatingSelectedListener.
package com.hsalf.smilerating;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

public class SmileRating extends View {

    public interface OnRatingSelectedListener {
        void onRatingSelected(int level, boolean reselected);
    }

    private static final int FACES = 5;

    private final SparseArray<String> names = new SparseArray<>();
    private int selected = -1;
    private OnRatingSelectedListener listener;
    private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public SmileRating(Context context) {
        this(context, null);
    }

    public SmileRating(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(2 * density);
        outline.setColor(Color.GRAY);
        fill.setStyle(Paint.Style.FILL);
        fill.setColor(Color.rgb(0xFF, 0xC1, 0x07));
        text.setColor(Color.DKGRAY);
        text.setTextSize(12 * density);
        text.setTextAlign(Paint.Align.CENTER);
    }

    /** Keeps the name shown under face {@code smile} (0..4). */
    public void setNameForSmile(int smile, int stringResId) {
        checkFace(smile);
        names.put(smile, getContext().getString(stringResId));
        invalidate();
    }

    /** The chosen face 0..4, or -1 before any choice. */
    public int getSelectedSmile() {
        return selected;
    }

    public void setOnRatingSelectedListener(OnRatingSelectedListener listener) {
        this.listener = listener;
    }

    /** For runs: chooses face {@code smile} exactly as a tap on it does. */
    public void setSelectedSmile(int smile) {
        checkFace(smile);
        boolean reselected = smile == selected;
        selected = smile;
        invalidate();
        if (listener != null) {
            listener.onRatingSelected(smile, reselected);
        }
    }

    private static void checkFace(int smile) {
        if (smile < 0 || smile >= FACES) {
            throw new IllegalArgumentException("smile must be 0.." + (FACES - 1) + ": " + smile);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) (FACES * 56 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (76 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) FACES;
    }

    private float radius() {
        float usable = getHeight() - getPaddingTop() - getPaddingBottom() - 20 * density;
        return Math.max(1f, Math.min(cellWidth() * 0.4f, usable / 2f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = cellWidth();
        float r = radius();
        float cy = getPaddingTop() + r + outline.getStrokeWidth();
        for (int i = 0; i < FACES; i++) {
            float cx = getPaddingLeft() + cell * (i + 0.5f);
            if (i == selected) {
                // A filled plain circle stands for the chosen face, whereas the library draws
                // animated smiley faces.
                canvas.drawCircle(cx, cy, r, fill);
            }
            canvas.drawCircle(cx, cy, r, outline);
            String name = names.get(i);
            if (name != null) {
                canvas.drawText(name, cx, cy + r + 16 * density, text);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                float cell = cellWidth();
                if (cell > 0) {
                    int face = (int) ((event.getX() - getPaddingLeft()) / cell);
                    if (event.getX() >= getPaddingLeft() && face >= 0 && face < FACES) {
                        setSelectedSmile(face);
                    }
                }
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
