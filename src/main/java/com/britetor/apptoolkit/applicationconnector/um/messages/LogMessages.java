/*
 * Static table of localizable messages for the connector: MESSAGE_SET is loaded by its set name,
 * and each constant is fetched from it by key during class initialization. Static fields
 * initialize in declaration order, so MESSAGE_SET must stay declared before the constants. The
 * constants go to the logger and to UMException, whose extra arguments fill the message's
 * parameters.
 */
package com.britetor.apptoolkit.applicationconnector.um.messages;

import com.eibus.localization.message.Message;
import com.eibus.localization.message.MessageSet;

/**
 * In the code here, UMConnector.open logs CONNECTOR_STARTING, CONNECTOR_STARTED and
 * CONNECTOR_START_EXCEPTION, close logs CONNECTOR_STOPPED, reset logs CONNECTOR_RESET, and
 * CONNECTOR_MANAGEMENT_DESCRIPTION is returned as the management description.
 * UMConnectorTransaction.process logs TRANSACTION_ERROR with the operation's local name, and
 * UMAbstractMethod.createLDAPMethod throws METHOD_NOT_IMPLEMENT with the requested method name.
 * Keys mix casing styles, such as MethodNotImplement and invalidRoleDN, and each is passed to
 * getMessage as written, so changing a key looks up a different entry.
 */
public class LogMessages
{
    /** A reference to all messages in this message set. */
    public static final MessageSet MESSAGE_SET = MessageSet
            .getMessageSet("Cordys.AppToolkit.UMConnector.LogMessages");

    /** CONNECTOR_MANAGEMENT_DESCRIPTION. */
    public static final Message CONNECTOR_MANAGEMENT_DESCRIPTION = MESSAGE_SET.getMessage("connectorManagementDescription");

    // Lifecycle
    /** COELIB_VERSION_MISMATCH. */
    public static final Message COELIB_VERSION_MISMATCH = MESSAGE_SET.getMessage("coelibVersionMismatch");

    /** CONNECTOR_STARTING. */
    public static final Message CONNECTOR_STARTING = MESSAGE_SET.getMessage("connectorStarting");

    /** CONNECTOR_STARTED. */
    public static final Message CONNECTOR_STARTED = MESSAGE_SET.getMessage("connectorStarted");

    /** CONNECTOR_START_EXCEPTION. */
    public static final Message CONNECTOR_START_EXCEPTION = MESSAGE_SET.getMessage("connectorStartException");

    /** CONNECTOR_STOPPED. */
    public static final Message CONNECTOR_STOPPED = MESSAGE_SET.getMessage("connectorStopped");

    /** CONNECTOR_RESET. */
    public static final Message CONNECTOR_RESET = MESSAGE_SET.getMessage("connectorReset");

    // Connection
    /** PROBLEM_JMS_CONNECTION. */
    public static final Message PROBLEM_JMS_CONNECTION = MESSAGE_SET.getMessage("problemJmsConnection");

    /** PROBLEM_RESOLVED_JMS_CONNECTION. */
    public static final Message PROBLEM_RESOLVED_JMS_CONNECTION = MESSAGE_SET.getMessage("problemResolvedJmsConnection");

    // Transaction
    /** TRANSACTION_ABORT. */
    public static final Message TRANSACTION_ABORT = MESSAGE_SET.getMessage("transactionAbort");

    /** TRANSACTION_COMMIT. */
    public static final Message TRANSACTION_COMMIT = MESSAGE_SET.getMessage("transactionCommit");

    /** TRANSACTION_ERROR. */
    public static final Message TRANSACTION_ERROR = MESSAGE_SET.getMessage("transactionError");


    // Exceptions
    /** METHOD_NOT_IMPLEMENT. */
    public static final Message METHOD_NOT_IMPLEMENT = MESSAGE_SET
            .getMessage("MethodNotImplement");

    /** INVALID_USER_DN. */
    public static final Message INVALID_USER_DN = MESSAGE_SET
            .getMessage("InvalidUserDN");

    /** NEW_PASSWORD_NULL. */
    public static final Message NEW_PASSWORD_NULL = MESSAGE_SET
            .getMessage("NewPasswordNull");

    /** OLD_PASSWORD_WRONG. */
    public static final Message OLD_PASSWORD_WRONG = MESSAGE_SET
            .getMessage("OldPasswordWrong");

    /** INVALID_ROLE_DN. */
    public static final Message INVALID_ROLE_DN = MESSAGE_SET
            .getMessage("invalidRoleDN");

    /** INVALID_VIRTUAL_ROLE_DN. */
    public static final Message INVALID_VIRTUAL_ROLE_DN = MESSAGE_SET
            .getMessage("invalidVirtualRoleDN");

    /** INVALID_DN. */
    public static final Message INVALID_DN = MESSAGE_SET
            .getMessage("invalidDN");

    /** INVALID_TYPE_VALUE. */
    public static final Message INVALID_TYPE_VALUE = MESSAGE_SET
            .getMessage("invalidTypeValue");

    /** DEPT_HAS_USERS. */
    public static final Message DEPT_HAS_USERS = MESSAGE_SET
            .getMessage("deptHasUsers");

    /** INVALID_SOAPREQUEST. */
    public static final Message INVALID_SOAPREQUEST = MESSAGE_SET
            .getMessage("invalidSOAPRequest");

    /** INVALID_DEPT_DN. */
    public static final Message INVALID_DEPT_DN = MESSAGE_SET
            .getMessage("invalidDeptDN");

    /** HAVE_NOT_CREATE_TREE. */
    public static final Message HAVE_NOT_CREATE_TREE = MESSAGE_SET
            .getMessage("haveNotCreateTree");

    /** INVALID_ORGANIZATION_DN. */
    public static final Message INVALID_ORGANIZATION_DN = MESSAGE_SET
            .getMessage("invalidOrganizationDN");

}
