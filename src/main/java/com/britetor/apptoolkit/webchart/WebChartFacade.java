package com.britetor.apptoolkit.webchart;

import com.cordys.cpc.bsf.busobject.BusObjectConfig;

/**
 * Web service entry of the web chart.
 */
public class WebChartFacade extends WebChartFacadeBase {
    public WebChartFacade() {
        this(null);
    }

    public WebChartFacade(BusObjectConfig config) {
        super(config);
    }

    /**
     * Draws the chart of the implementation class named in the param node and returns the image
     * node holding its URL.
     */
    public static int generateChartImage(int param) {
        return new WebChartService(param).generateChartImage();
    }
}
