/*
 * Ant task that signs in to a server through HTTPClient and then runs an operation on one
 * processor. Ant fills the connection, organization, monitor and processor settings through the
 * setters before it calls execute. execute authenticates first and then sends the operation, so
 * the operation runs under that session.
 */
package com.britetor.apptoolkit.ant;

import com.britetor.apptoolkit.util.http.CordysException;
import com.britetor.apptoolkit.util.http.HTTPClient;
import com.eibus.soap.SOAPFault;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class ProcessorTask extends Task {
    private String userName = null;
    private String password = null;
    private String bcphost = null;
    private String orgnizationDN = null;
    private String processorDN = null;
    private String operation = null;
    private String monitorDN = null;

    public ProcessorTask(){
	userName = null;
	password = null;
	bcphost = null;
	orgnizationDN = null;
	processorDN = null;
	operation = null;
	monitorDN = null;
    }
	
    
    public void execute() throws BuildException{		
	try {
	    HTTPClient httpClient = new HTTPClient (bcphost, userName,password, orgnizationDN, 30000); 
	    httpClient.authenticated();
	    httpClient.operationProcessor(operation, monitorDN, processorDN);
	    // This line is logged only after the operation returns without an exception.
	    log(operation + " " + processorDN);
	} catch ( CordysException e) {
	    log("error:" + e.toString());
	    throw new BuildException(e.getMessage());
	} catch (SOAPFault e) {
	    log("error:" + e.toString());
	    throw new BuildException(e.getMessage());
	}
    }

    public String getBcphost() {
	return bcphost;
    }


    public void setBcphost(String bcphost) {
	this.bcphost = bcphost;
    }


    public String getPassword() {
	return password;
    }

    public void setPassword(String password) {
	this.password = password;
    }



    public String getProcessorDN() {
	return processorDN;
    }


    public void setProcessorDN(String processorDN) {
	this.processorDN = processorDN;
    }


    public String getOrgnizationDN() {
	return orgnizationDN;
    }


    public void setOrgnizationDN(String orgnizationDN) {
	this.orgnizationDN = orgnizationDN;
    }


    public String getUserName() {
	return userName;
    }


    public void setUserName(String userName) {
	this.userName = userName;
    }


    public String getMonitorDN() {
	return monitorDN;
    }


    public void setMonitorDN(String monitorDN) {
	this.monitorDN = monitorDN;
    }


    public String getOperation() {
	return operation;
    }


    public void setOperation(String operation) {
	this.operation = operation;
    }

}
