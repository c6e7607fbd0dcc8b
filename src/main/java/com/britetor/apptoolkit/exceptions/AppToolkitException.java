/*
 * Unchecked exception built on the BSF application runtime exception. It can be made from a
 * localizable string resource with format arguments, optionally with a cause, or from a plain
 * message with an optional cause.
 */
package com.britetor.apptoolkit.exceptions;

import com.cordys.cpc.bsf.busobject.exception.BsfApplicationRuntimeException;
import com.eibus.localization.IStringResource;

public class AppToolkitException extends BsfApplicationRuntimeException
{

	private static final long serialVersionUID = 1L;

	public AppToolkitException(IStringResource message, Object... messageParams) {
		super(message, messageParams);
	}

	public AppToolkitException(IStringResource message,
			Throwable nestedException, Object... arguments) {
		super(message, nestedException, arguments);
	}

	public AppToolkitException(String msg, Throwable nestedException) {
		super(msg, nestedException);
	}

	public AppToolkitException(String msg) {
		super(msg);
	}
}
