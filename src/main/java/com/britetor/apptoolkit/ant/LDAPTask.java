/*
 * Ant task that imports an LDIF file into an LDAP server, or exports one from it, with the
 * attributes set on the task. Ant passes each attribute to the matching setter before it calls
 * execute. The port defaults to 6366 and secure mode defaults to on, so plain connections need ssl
 * set to false.
 */
package com.britetor.apptoolkit.ant;

import com.eibus.tools.ldap.migrate.LDIFExport;
import com.eibus.tools.ldap.migrate.LDIFImport;
import com.novell.ldap.LDAPException;

import java.io.IOException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class LDAPTask extends Task{
	private String host = null;
	private int port = 6366;
	private String user = null;
	private String password = null;
	private String baseDN = null;
	private String fileLocation = null;
	private boolean ssl = true;
	private String operation = null;
	private String logfile = null;
	

	public void execute() throws BuildException{		
		try {
			// The operation attribute is required, because a null value throws
			// NullPointerException here; the match is case-sensitive, so only "import" or "export"
			// are accepted.
			if(operation.equals("import")){
				LDIFImport importer = new LDIFImport(host, port, user,password,baseDN,fileLocation, logfile);
				// Secure mode is set before the import starts, so it applies to that run.
				importer.setSecureMode(ssl);
				importer.ldifImport();
			}
			else if(operation.equals("export")){
				LDIFExport exporter = new LDIFExport(host, port, user,password,baseDN,fileLocation, logfile);
				exporter.setSecureMode(ssl);
				exporter.ldifExport();
			}
			else{
				throw new BuildException("invalid operation type,can only be import or export");
			}
		} catch (IOException e) {
			log("error:" + e.toString());
			throw new BuildException(e.getMessage());
		} catch (LDAPException e) {
			log("error:" + e.toString());
			throw new BuildException(e.getMessage());
		}
	}
	
	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getBaseDN() {
		return baseDN;
	}

	public void setBaseDN(String baseDN) {
		this.baseDN = baseDN;
	}

	public String getFileLocation() {
		return fileLocation;
	}

	public void setFileLocation(String fileLocation) {
		this.fileLocation = fileLocation;
	}

	public boolean getSsl() {
		return ssl;
	}

	public void setSsl(boolean ssl) {
		this.ssl = ssl;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getLogfile() {
		return logfile;
	}

	public void setLogfile(String logfile) {
		this.logfile = logfile;
	}
}
