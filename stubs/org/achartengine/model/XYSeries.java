// Stand-in for the AChartEngine class XYSeries: the x/y values and text annotations of one chart line.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {

    private final String title;
    private final List<double[]> values = new ArrayList<>();
    private final List<String> annotations = new ArrayList<>();

    public XYSeries(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void add(double x, double y) {
        values.add(new double[] {x, y});
    }

    public int getItemCount() {
        return values.size();
    }

    public double getX(int index) {
        return values.get(index)[0];
    }

    public double getY(int index) {
        return values.get(index)[1];
    }

    /** Only the text is kept; the stand-in draws nothing. */
    public void addAnnotation(String text, double x, double y) {
        annotations.add(text);
    }

    public void clearAnnotations() {
        annotations.clear();
    }

    public int getAnnotationCount() {
        return annotations.size();
    }

    public String getAnnotationAt(int index) {
        return annotations.get(index);
    }

    public void removeAnnotation(int index) {
        annotations.remove(index);
    }
}
