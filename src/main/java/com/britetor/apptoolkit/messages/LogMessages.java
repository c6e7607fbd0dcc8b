/*
 * Declares localized message constants that are looked up by key from one named MessageSet when
 * the class loads. They cover connector lifecycle events (description, library version mismatch,
 * starting, started, start failure, stopped, reset), JMS connection problems and their resolution,
 * transaction abort, commit and error, daemon thread errors, and processor open and close errors.
 * Each constant is a Message taken from MESSAGE_SET with its key.
 */
package com.britetor.apptoolkit.messages;

import com.eibus.localization.message.Message;
import com.eibus.localization.message.MessageSet;

public class LogMessages {
	/**
	 * Declared first because static initializers run from top to bottom, and every constant below
	 * reads MESSAGE_SET.
	 */
	public static final MessageSet MESSAGE_SET = MessageSet
			.getMessageSet("Cordys.AppToolkit.UMConnector.LogMessages");
	public static final Message CONNECTOR_MANAGEMENT_DESCRIPTION = MESSAGE_SET
			.getMessage("connectorManagementDescription");
	public static final Message COELIB_VERSION_MISMATCH = MESSAGE_SET
			.getMessage("coelibVersionMismatch");
	public static final Message CONNECTOR_STARTING = MESSAGE_SET
			.getMessage("connectorStarting");
	public static final Message CONNECTOR_STARTED = MESSAGE_SET
			.getMessage("connectorStarted");
	public static final Message CONNECTOR_START_EXCEPTION = MESSAGE_SET
			.getMessage("connectorStartException");
	public static final Message CONNECTOR_STOPPED = MESSAGE_SET
			.getMessage("connectorStopped");
	public static final Message CONNECTOR_RESET = MESSAGE_SET
			.getMessage("connectorReset");

	public static final Message PROBLEM_JMS_CONNECTION = MESSAGE_SET
			.getMessage("problemJmsConnection");
	public static final Message PROBLEM_RESOLVED_JMS_CONNECTION = MESSAGE_SET
			.getMessage("problemResolvedJmsConnection");

	public static final Message TRANSACTION_ABORT = MESSAGE_SET
			.getMessage("transactionAbort");
	public static final Message TRANSACTION_COMMIT = MESSAGE_SET
			.getMessage("transactionCommit");
	public static final Message TRANSACTION_ERROR = MESSAGE_SET
			.getMessage("transactionError");

	public static final Message DAEMON_THREAD_ERROR = MESSAGE_SET
			.getMessage("DaemonThreadError");

	public static final Message OPEN_PROCESSOR_ERROR = MESSAGE_SET
			.getMessage("openProcessorError");
	public static final Message CLOSE_PROCESSOR_ERROR = MESSAGE_SET
			.getMessage("closeProcessorError");
}
