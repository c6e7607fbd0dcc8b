/*
 * Unchecked exception built on the BSF runtime exception, carrying only a message string.
 */
package com.britetor.apptoolkit.exceptions;

import com.cordys.cpc.bsf.busobject.exception.BsfRuntimeException;

public class WebChartException extends BsfRuntimeException
{
	private static final long serialVersionUID = 1L;

	public WebChartException(String msg) {
		super(msg);
	}
}
