/*
 * Buffers log4j events and sends each one as a SOAP request named WriteLog4jLog. The request
 * carries severity, message, location, stack trace and thread name, and it runs under the
 * organization from AppToolKitProperties and the current BSF user. With a buffer size of 1, every
 * append flushes at once. Events whose request fails stay in the buffer and are sent again on the
 * next flush or on close.
 */
package com.britetor.apptoolkit.logging;

import com.cordys.cpc.bsf.busobject.BSF;
import com.cordys.cpc.bsf.soap.SOAPRequestObject;
import com.britetor.apptoolkit.util.AppToolKitProperties;
import com.britetor.apptoolkit.util.ExceptionUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Appender;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.ErrorCode;
import org.apache.log4j.spi.LoggingEvent;

public class BusinessLogAppender extends AppenderSkeleton implements Appender {
	/**
	 * Flush threshold. At 1, each event is sent as it arrives; a larger value would batch events.
	 */
	protected int bufferSize = 1;
	protected ArrayList<LoggingEvent> buffer = new ArrayList<LoggingEvent>(
			this.bufferSize);
	/**
	 * Collects the events that were sent, so they are removed only after iteration ends. Removing
	 * from buffer during the loop would invalidate the iterator.
	 */
	protected ArrayList<LoggingEvent> removes = new ArrayList<LoggingEvent>(
			this.bufferSize);

	protected void append(LoggingEvent event) {
		this.buffer.add(event);
		if (this.buffer.size() >= this.bufferSize)
			flushBuffer();
	}

	public void flushBuffer() {
		this.removes.ensureCapacity(this.buffer.size());
		Iterator<LoggingEvent> iterator = buffer.iterator();
		while (iterator.hasNext()) {
			try {
				LoggingEvent logEvent = iterator.next();
				String namespace = "http://schemas.cordys.com/Ws-AppServer/com.britetor.apptoolkit.businesslog";
				String methodName = "WriteLog4jLog";
				// Formats the location as class:method:line, for example "com.x.Foo:run:42".
				String locationInfo = logEvent.getLocationInformation()
						.getClassName()
						+ ":"
						+ logEvent.getLocationInformation().getMethodName()
						+ ":"
						+ logEvent.getLocationInformation().getLineNumber();
				// Stays null when the event has no throwable.
				String throwableInfo = null;
				if (logEvent.getThrowableInformation() != null) {
					throwableInfo = ExceptionUtil.getStackTrace(logEvent
							.getThrowableInformation().getThrowable());
				}
				String[] paramNames = { "severity", "message", "location",
						"throwable", "thread" };
				// The values must stay in the same order as paramNames.
				Object[] paramValues = { logEvent.getLevel().toString(),
						logEvent.getMessage().toString(), locationInfo,
						throwableInfo, logEvent.getThreadName() };
				SOAPRequestObject sro = new SOAPRequestObject(
						AppToolKitProperties.getOrganizationForLog4J(),
						namespace, methodName, paramNames, paramValues);
				sro.setUser(BSF.getUser());
				sro.execute();
				// Reached only after execute returns without an exception, so events whose request
				// failed remain buffered.
				this.removes.add(logEvent);
			} catch (Exception e) {
				// Failures are reported only, never rethrown to the logging caller.
				super.errorHandler.error("Failed to excute sql", e, ErrorCode.FLUSH_FAILURE);
			}
		}
		this.buffer.removeAll(this.removes);
		this.removes.clear();
	}

	public void close() {
		flushBuffer();
	}

	/**
	 * No layout is used because each field is read straight from the event.
	 */
	public boolean requiresLayout() {
		return false;
	}
}
