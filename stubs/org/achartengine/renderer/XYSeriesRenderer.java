// Stand-in for the AChartEngine class XYSeriesRenderer: the drawing settings of one chart line.
package org.achartengine.renderer;

import android.graphics.Paint;

/**
 * Stores one line's drawing settings. Color and width start at zero here, while AChartEngine
 * starts them at blue and 1.
 */
public class XYSeriesRenderer {

    private int color;
    private float lineWidth;
    private float annotationsTextSize;
    private Paint.Align annotationsTextAlign;

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setAnnotationsTextSize(float size) {
        annotationsTextSize = size;
    }

    public void setAnnotationsTextAlign(Paint.Align align) {
        annotationsTextAlign = align;
    }
}
