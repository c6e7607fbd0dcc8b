package com.britetor.apptoolkit.webchart;

import java.util.Map;

import org.jfree.chart.JFreeChart;

/**
 * User who need to implement this interface can use in WebChart
 *
 */
public interface WebChartInterface {
    /**
     * Implements this method to generate JFreeChart
     *
     * @param parameters the parameters passed in the request
     * @return the generated chart
     */
    public JFreeChart generateImage(Map<String, String> parameters);
}
