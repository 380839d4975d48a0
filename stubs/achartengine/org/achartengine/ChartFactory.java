// Stand-in for AChartEngine (not served): only the members this app calls.
package org.achartengine;

import android.content.Context;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

/**
 * Creates chart views.
 */
public class ChartFactory {

    private ChartFactory() {
    }

    /**
     * A pie chart of the series values, one slice per item, coloured by the series renderer at
     * the same index.
     */
    public static GraphicalView getPieChartView(Context context, CategorySeries dataset, DefaultRenderer renderer) {
        // AChartEngine checks here that dataset and renderer are non-null with equal counts and
        // throws IllegalArgumentException; this stub checks nothing.
        return new GraphicalView(context, dataset, renderer);
    }
}
