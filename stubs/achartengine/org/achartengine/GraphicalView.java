// Stand-in for AChartEngine (not served): only the members this app calls.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

/**
 * View that draws a pie chart: the series title on top, one slice per item (arc proportional to
 * its value, colour of its series renderer) with the item's category as label beside it, and a
 * legend of colour squares and categories below.
 */
public class GraphicalView extends View {

    private final CategorySeries series;
    private final DefaultRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    /**
     * Built from series and renderer, where AChartEngine's GraphicalView takes a chart object; no
     * touch handling is added here, unlike AChartEngine's zoom, pan and click support.
     */
    GraphicalView(Context context, CategorySeries series, DefaultRenderer renderer) {
        super(context);
        this.series = series;
        this.renderer = renderer;
    }

    /**
     * Schedules a redraw; may be called from any thread.
     */
    public void repaint() {
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int[] margins = renderer.getMargins();
        float left = margins[1];
        float top = margins[0];
        float right = getWidth() - margins[3];
        float bottom = getHeight() - margins[2];
        int count = series.getItemCount();

        String title = series.getTitle();
        if (title != null && title.length() > 0) {
            paint.setColor(Color.GRAY);
            paint.setTextSize(renderer.getChartTitleTextSize());
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(title, (left + right) / 2, top + renderer.getChartTitleTextSize(), paint);
            top += renderer.getChartTitleTextSize() * 1.5f;
        }

        // Legend: one line per item at the bottom.
        float legendSize = renderer.getLegendTextSize();
        float lineHeight = legendSize * 1.5f;
        paint.setTextSize(legendSize);
        paint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < count; i++) {
            float y = bottom - (count - i - 1) * lineHeight;
            paint.setColor(renderer.getSeriesRendererAt(i).getColor());
            canvas.drawRect(left, y - legendSize, left + legendSize, y, paint);
            paint.setColor(Color.GRAY);
            canvas.drawText(series.getCategory(i), left + legendSize * 1.5f, y, paint);
        }
        bottom -= count * lineHeight + legendSize;

        double total = 0;
        for (int i = 0; i < count; i++)
            total += series.getValue(i);
        if (total <= 0 || right <= left || bottom <= top)
            return;

        float labelsSize = renderer.getLabelsTextSize();
        float cx = (left + right) / 2;
        float cy = (top + bottom) / 2;
        float radius = Math.min(right - left, bottom - top) * 0.35f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float angle = renderer.getStartAngle();
        paint.setTextSize(labelsSize);
        for (int i = 0; i < count; i++) {
            float sweep = (float) (series.getValue(i) / total * 360);
            paint.setColor(renderer.getSeriesRendererAt(i).getColor());
            canvas.drawArc(oval, angle, sweep, true, paint);

            double middle = Math.toRadians(angle + sweep / 2);
            float x = cx + (float) Math.cos(middle) * (radius + labelsSize);
            float y = cy + (float) Math.sin(middle) * (radius + labelsSize) + labelsSize / 3;
            paint.setColor(Color.GRAY);
            paint.setTextAlign(Math.cos(middle) >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
            canvas.drawText(series.getCategory(i), x, y, paint);
            angle += sweep;
        }
    }
}
