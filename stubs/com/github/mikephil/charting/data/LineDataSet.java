// Stand-in for MPAndroidChart's LineDataSet; line width and value text size are in dp.
package com.github.mikephil.charting.data;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class LineDataSet implements ILineDataSet {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Entry> values;
    private boolean drawCircles = true;
    private boolean drawFilled = false;
    private int color = Color.rgb(140, 234, 255);
    private float lineWidth = 1f;
    private float valueTextSize = 10f;
    private int valueTextColor = Color.BLACK;
    private IValueFormatter valueFormatter;
    private Drawable fillDrawable;
    private int fillColor = Color.rgb(140, 234, 255);

    // The stand-in chart draws no legend, so the label is not kept.
    public LineDataSet(List<Entry> values, String label) {
        this.values = values;
    }

    @Override
    public List<Entry> getValues() {
        return values;
    }

    public void setValues(List<Entry> values) {
        this.values = values;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public void setDrawFilled(boolean enabled) {
        drawFilled = enabled;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public void setFillDrawable(Drawable drawable) {
        fillDrawable = drawable;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    @Override
    public void draw(Canvas canvas, ViewPortHandler handler, int dataSetIndex, float density) {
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
            // Here the fill always reaches the bottom of the content area, whereas
            // MPAndroidChart's default fill formatter stops at zero when the set's values cross
            // it.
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
        // Every entry gets a label here, whereas MPAndroidChart stops drawing value labels once
        // the entries outnumber the chart's maximum visible count (100 by default).
        for (Entry entry : values) {
            float x = handler.x(entry.getX());
            float y = handler.y(entry.getY());
            if (drawCircles) {
                paint.setColor(color);
                canvas.drawCircle(x, y, 4 * density, paint);
            }
            // With no formatter the plain float text is shown (3.0 for 3), whereas
            // MPAndroidChart's default value formatter rounds to a fixed number of decimals.
            String label = valueFormatter != null
                    ? valueFormatter.getFormattedValue(entry.getY(), entry, dataSetIndex, handler) : String.valueOf(entry.getY());
            paint.setColor(valueTextColor);
            canvas.drawText(label, x, y - 6 * density, paint);
        }
    }
}
