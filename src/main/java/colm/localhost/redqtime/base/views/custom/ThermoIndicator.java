package colm.localhost.redqtime.base.views.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plain thermometer: a tube over a bulb, filled in proportion to the current value against
 * RANGE_TEMP. MAX_TEMP and RANGE_TEMP are shared by every instance and set before inflating.
 */
public class ThermoIndicator extends View {

    public static float MAX_TEMP = 100;
    public static float RANGE_TEMP = 100;

    private float currentTemp = 0;
    private final Paint glass = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mercury = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ThermoIndicator(Context context) {
        this(context, null);
    }

    public ThermoIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        glass.setColor(Color.LTGRAY);
        mercury.setColor(Color.RED);
    }

    public void setCurrentTemp(float currentTemp) {
        this.currentTemp = currentTemp;
        invalidate();
    }

    /**
     * The filled share of the tube, from 0 to 1.
     */
    public float getLevel() {
        return RANGE_TEMP <= 0 ? 0 : Math.max(0, Math.min(1, currentTemp / RANGE_TEMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        float radius = Math.min(w, h) / 3;
        float tube = radius / 2;
        float cx = w / 2, cy = h - radius;
        float top = radius / 2, bottom = cy;
        canvas.drawRoundRect(new RectF(cx - tube, top, cx + tube, bottom), tube, tube, glass);
        canvas.drawCircle(cx, cy, radius, mercury);
        float level = bottom - (bottom - top) * getLevel();
        canvas.drawRect(cx - tube / 2, level, cx + tube / 2, bottom, mercury);
    }
}
