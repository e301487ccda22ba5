// Stand-in for the AChartEngine class XYMultipleSeriesRenderer: the series renderers and chart-wide settings.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the line renderers in a list and stores chart-wide settings in plain fields. Fields left
 * unset start at zero, false or null here. AChartEngine instead starts the label text size at 10
 * and the axis title size at 12.
 */
public class XYMultipleSeriesRenderer {

    private final List<XYSeriesRenderer> renderers = new ArrayList<>();
    private boolean applyBackgroundColor;
    private int backgroundColor;
    private float axisTitleTextSize;
    private boolean showGridX;
    private String xTitle;
    private String yTitle;
    private boolean showLegend = true;
    private float labelsTextSize;
    private int[] margins;
    private int gridColor;

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public void removeSeriesRenderer(XYSeriesRenderer renderer) {
        renderers.remove(renderer);
    }

    public int getSeriesRendererCount() {
        return renderers.size();
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    public void setApplyBackgroundColor(boolean apply) {
        applyBackgroundColor = apply;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setAxisTitleTextSize(float size) {
        axisTitleTextSize = size;
    }

    public void setShowGridX(boolean showGrid) {
        showGridX = showGrid;
    }

    public void setXTitle(String title) {
        xTitle = title;
    }

    public String getXTitle() {
        return xTitle;
    }

    public void setYTitle(String title) {
        yTitle = title;
    }

    public String getYTitle() {
        return yTitle;
    }

    public void setShowLegend(boolean showLegend) {
        this.showLegend = showLegend;
    }

    public boolean isShowLegend() {
        return showLegend;
    }

    public void setLabelsTextSize(float size) {
        labelsTextSize = size;
    }

    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }
}
