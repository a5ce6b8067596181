// Stand-in for MPAndroidChart's LineDataSet (shrunk name d.k): a(List) = setValues,
// b(boolean) = setDrawCircles, c(boolean) = setDrawFilled, b(int) = setColor,
// c(float) = setLineWidth (dp), a(float) = setValueTextSize (dp), c(int) = setValueTextColor,
// a(IValueFormatter) = setValueFormatter, a(Drawable) = setFillDrawable, g(int) = setFillColor.
package com.github.mikephil.charting.d;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.e.f;
import com.github.mikephil.charting.g.b.e;

import java.util.List;

public class k implements e {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<i> values;
    private boolean drawCircles = true;
    private boolean drawFilled = false;
    private int color = Color.rgb(140, 234, 255);
    private float lineWidth = 1f;
    private float valueTextSize = 10f;
    private int valueTextColor = Color.BLACK;
    private f valueFormatter;
    private Drawable fillDrawable;
    private int fillColor = Color.rgb(140, 234, 255);

    // The stand-in chart draws no legend, so the label is not kept.
    public k(List<i> values, String label) {
        this.values = values;
    }

    @Override
    public List<i> getValues() {
        return values;
    }

    /** setValues */
    public void a(List<i> values) {
        this.values = values;
    }

    /** setDrawCircles */
    public void b(boolean enabled) {
        drawCircles = enabled;
    }

    /** setDrawFilled */
    public void c(boolean enabled) {
        drawFilled = enabled;
    }

    /** setColor */
    public void b(int color) {
        this.color = color;
    }

    /** setLineWidth */
    public void c(float width) {
        lineWidth = width;
    }

    /** setValueTextSize */
    public void a(float size) {
        valueTextSize = size;
    }

    /** setValueTextColor */
    public void c(int color) {
        valueTextColor = color;
    }

    /** setValueFormatter */
    public void a(f formatter) {
        valueFormatter = formatter;
    }

    /** setFillDrawable */
    public void a(Drawable drawable) {
        fillDrawable = drawable;
    }

    /** setFillColor */
    public void g(int color) {
        fillColor = color;
    }

    @Override
    public void draw(Canvas canvas, com.github.mikephil.charting.j.i handler, int dataSetIndex, float density) {
        if (values.isEmpty()) {
            return;
        }
        Path line = new Path();
        for (int n = 0; n < values.size(); n++) {
            float x = handler.x(values.get(n).getX());
            float y = handler.y(values.get(n).getY());
            if (n == 0) {
                line.moveTo(x, y);
            } else {
                line.lineTo(x, y);
            }
        }
        RectF content = handler.getContentRect();
        if (drawFilled) {
            // The area under the line, down to the bottom of the content area.
            Path fill = new Path(line);
            fill.lineTo(handler.x(values.get(values.size() - 1).getX()), content.bottom);
            fill.lineTo(handler.x(values.get(0).getX()), content.bottom);
            fill.close();
            if (fillDrawable != null) {
                canvas.save();
                canvas.clipPath(fill);
                fillDrawable.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
                fillDrawable.draw(canvas);
                canvas.restore();
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(fillColor);
                paint.setAlpha(85);
                canvas.drawPath(fill, paint);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(lineWidth * density);
        canvas.drawPath(line, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(valueTextSize * density);
        for (i entry : values) {
            float x = handler.x(entry.getX());
            float y = handler.y(entry.getY());
            if (drawCircles) {
                paint.setColor(color);
                canvas.drawCircle(x, y, 4 * density, paint);
            }
            String label = valueFormatter != null
                    ? valueFormatter.a(entry.getY(), entry, dataSetIndex, handler) : String.valueOf(entry.getY());
            paint.setColor(valueTextColor);
            canvas.drawText(label, x, y - 6 * density, paint);
        }
    }
}
