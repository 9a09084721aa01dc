/*
 * Draws a full-size dimmed layer with a clear rectangular hole and an outline around the area
 * given to setCoodinates. The paints are static, so colours set through one instance apply to
 * every instance, and each constructor resets them through inicia. onDraw composes the layer on an
 * offscreen bitmap and then copies it to the canvas.
 */
package colm.localhost.redqtime.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import colm.localhost.redqtime.R;

public class TutorialView extends View {

    private static Paint allScreen = new Paint();
    private static Paint transparentArea = new Paint();
    private static Paint frame = new Paint();
    private static Paint paint = new Paint();
    private RectF r;

    public TutorialView(Context context) {
        super(context);
        inicia();

    }

    /**
     * All three arguments are colour resource ids, resolved here to colour values.
     */
    public void setColors(int marco, int trasparente, int atras) {

        frame.setColor(getResources().getColor(marco));
        transparentArea.setColor(getResources().getColor(trasparente));
        paint.setColor(getResources().getColor(atras));
    }

    public TutorialView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inicia();
    }

    public TutorialView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inicia();
    }

    private void inicia() {
        paint.setColor(getResources().getColor(R.color.color_fondos_transparente));
        transparentArea.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        transparentArea.setColor(getResources().getColor(R.color.color_fondos_transparente));
        transparentArea.setAntiAlias(true);
        frame.setStyle(Paint.Style.STROKE);
        frame.setColor(getResources().getColor(R.color.rose));
        frame.setAntiAlias(true);
    }

    /**
     * The rectangle is padded by 5 px on each side, e.g. x=10, y=20, w=100, h=50 gives (5, 15,
     * 115, 75).
     */
    public void setCoodinates(int x, int y, int w, int h) {
        int w1, h1;
        w1 = x + w;
        h1 = y + h;
        invalidate();
        r = new RectF(x - 5, y - 5, w1 + 5, h1 + 5);

    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Before layout gives the view a size there is nothing to draw.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Drawing on a separate bitmap lets the hole clear only the dimmed layer, not what is
        // already under the view; a new bitmap is made on each draw.
        Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas temp = new Canvas(bitmap);
        temp.drawRect(0, 0, temp.getWidth(), temp.getHeight(), paint); // Draw background

        // With DST_ATOP and a source alpha of 0, the result inside the rectangle has alpha 0, so
        // this draw cuts the hole.
        transparentArea.setAlpha(0);
        frame.setStrokeWidth(5);

        temp.drawRect(r, transparentArea);
        temp.drawRect(r, frame);
        canvas.drawBitmap(bitmap, 0, 0, allScreen);


    }
}
