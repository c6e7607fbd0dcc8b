/* Stand-in for the WS-AppServer: limits how many rows a query returns. */
package com.cordys.cpc.bsf.query;

public class Cursor {
    private final int maxRows;

    public Cursor(int maxRows) {
        this.maxRows = maxRows;
    }

    public int getMaxRows() {
        return maxRows;
    }
}
