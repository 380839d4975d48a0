// Stand-in for AChartEngine (not served): only the members this app calls.
package org.achartengine.renderer;

import android.graphics.Color;

/**
 * Drawing settings of one series (for a pie: one slice).
 */
public class SimpleSeriesRenderer {

    private int color = Color.BLUE;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
