/*
 * Stand-in for the CustomGauge library, which no registry serves: a View that shows the value
 * given by setValue as an arc (full at END_VALUE) with the number in its middle.
 */
package pl.pawelkleczkowski.customgauge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CustomGauge extends View {
    private static final int END_VALUE = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int value;

    /**
     * Attributes are ignored here: the arc always spans 270 degrees from 135 and fills at 100. The
     * library instead reads its angles and end value from XML.
     */
    public CustomGauge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValue(int value) {
        this.value = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = getWidth() / 10f;
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(bounds, 135, 270, false, paint);
        paint.setColor(Color.DKGRAY);
        canvas.drawArc(bounds, 135, 270f * Math.min(value, END_VALUE) / END_VALUE, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getHeight() / 4f);
        canvas.drawText(String.valueOf(value), getWidth() / 2f, getHeight() / 2f + paint.getTextSize() / 3, paint);
    }
}
