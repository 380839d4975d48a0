// Stand-in for AChartEngine (not served): only the members this app calls.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Chart-wide drawing settings and the renderers of the series. Text sizes are in pixels; margins
 * are {top, left, bottom, right} in pixels; angles are in degrees, clockwise from 3 o'clock.
 * Background colour, zoom buttons and clicks are kept but not acted on by this stand-in.
 */
public class DefaultRenderer {

    private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
    private boolean applyBackgroundColor;
    private float chartTitleTextSize = 15;
    private float labelsTextSize = 10;
    private float legendTextSize = 12;
    private int[] margins = new int[]{20, 30, 10, 20};
    private boolean zoomButtonsVisible;
    private float startAngle;
    private boolean clickEnabled;
    private int selectableBuffer = 15;

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public int getSeriesRendererCount() {
        return renderers.size();
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    public void setApplyBackgroundColor(boolean apply) {
        this.applyBackgroundColor = apply;
    }

    public float getChartTitleTextSize() {
        return chartTitleTextSize;
    }

    public void setChartTitleTextSize(float textSize) {
        this.chartTitleTextSize = textSize;
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    public void setLabelsTextSize(float textSize) {
        this.labelsTextSize = textSize;
    }

    public float getLegendTextSize() {
        return legendTextSize;
    }

    public void setLegendTextSize(float textSize) {
        this.legendTextSize = textSize;
    }

    public int[] getMargins() {
        return margins;
    }

    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public void setZoomButtonsVisible(boolean visible) {
        this.zoomButtonsVisible = visible;
    }

    public float getStartAngle() {
        return startAngle;
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
    }

    public void setClickEnabled(boolean enabled) {
        this.clickEnabled = enabled;
    }

    public void setSelectableBuffer(int buffer) {
        this.selectableBuffer = buffer;
    }
}
