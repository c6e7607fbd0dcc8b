/*
 * Loads config.xml into a shared document, flattens its organizations, SOAP nodes and processors
 * into parallel arrays, and then, as a thread, checks every processor in rounds. The constructor
 * must validate and read the configuration before run uses the arrays. run creates the
 * CordysHandler inside the thread, checks each processor, restarts it on SOAP errors or timeouts,
 * and sleeps checkInterval between rounds. A failed connection or authentication, or an interrupt,
 * ends the process with exit code -1.
 */
package com.britetor.apptoolkit.watchdog;

import com.eibus.xml.nom.Document;
import com.eibus.xml.nom.Find;
import com.eibus.xml.nom.Node;
import com.eibus.xml.nom.XMLException;

import java.io.File;

public class WatchDog extends Thread {
    /**
     * A relative path, resolved against the process working directory.
     */
    private File configFile = new File("config.xml");
    /**
     * Every int handle stored in the arrays below points into this document, so it must stay
     * loaded for the whole run.
     */
    public static Document doc = new Document();
    private int confObj = 0;
    
    private CordysHandler cordysHandler;
    private int checkInterval;
    
	private String hostURL;
	private String userName;
	private String userPassword;
	private String monitorDN;
	private String systemOrganizationDN;
	
	/**
	 * Parallel arrays indexed by organization i, SoapNode j within it and processor k within that
	 * SoapNode; for example, an organization whose first SoapNode lists 3 processors gives
	 * processorDNArray[i][0].length == 3.
	 */
	private String[] organizationDN;
	private int[] organizationArray;
	private int[][] soapNodeArray;
    private int[][] requestArray;
    private int[][] expectedResponseArray;
    private int[][] timeoutArray;
	private int[][][] processorArray;
	private String[][][] processorDNArray;

    public WatchDog() throws WatchDogException {
		if (!configFile.exists()) {
	    	throw new WatchDogException("Can not find config.xml, please check it");
	    }
	    validateConfigInfo();
	    readConfigInfo();
	}
    
    /**
     * Treats both a parse exception and a negative handle from load as an invalid file.
     */
    private void validateConfigInfo() throws WatchDogException {
    	try {
    		confObj = doc.load(configFile.getAbsolutePath());
    	} catch (XMLException e) {
    		throw new WatchDogException("config.xml is invalid");
    	}
    	if (confObj<0) {
    		throw new WatchDogException("config.xml is invalid");
    	}
    }
    
    public void readConfigInfo() {
    	
		// Defaults to 600000 when the element is missing; non-numeric text makes parseInt throw
		// NumberFormatException, which is not caught here and leaves the constructor.
		checkInterval = Integer.parseInt(Find.firstDataWithDefault(confObj, "?<checkInterval>", "600000"));
		// Missing connection settings default to empty strings and only surface as errors when run
		// authenticates.
		hostURL = Find.firstDataWithDefault(confObj, "?<hostURL>", "");
		userName = Find.firstDataWithDefault(confObj, "?<userName>", "");
		userPassword = Find.firstDataWithDefault(confObj, "?<userPassword>", "");
		monitorDN = Find.firstDataWithDefault(confObj, "?<monitorDN>", "");
		systemOrganizationDN = Find.firstDataWithDefault(confObj, "?<systemOrganizationDN>", "");
		
		organizationArray = Find.match(confObj, "?<organization>");
        organizationDN = new String[organizationArray.length];
        soapNodeArray = new int[organizationArray.length][];
        requestArray = new int[organizationArray.length][];
        timeoutArray = new int[organizationArray.length][];
        expectedResponseArray = new int[organizationArray.length][];
        processorArray = new int[organizationArray.length][][];
        processorDNArray = new String[organizationArray.length][][];

        for (int i = 0; i < organizationArray.length; i++) {
    			// null when the organization has no organizationDN element.
    			organizationDN[i] = Find.firstDataWithDefault(organizationArray[i], "?<organizationDN>", null);
    			int[] soapNodes = Find.match(organizationArray[i], "?<SoapNode>");
    			soapNodeArray[i] = new int[soapNodes.length];
				requestArray[i] = new int[soapNodes.length];
				timeoutArray[i] = new int[soapNodes.length];
				expectedResponseArray[i] = new int[soapNodes.length];
				processorArray[i] = new int[soapNodes.length][];
				processorDNArray[i] = new String[soapNodes.length][];
				for (int j = 0; j < soapNodes.length; j++) {
					soapNodeArray[i][j] = soapNodes[j];
					// Stores the request element itself; checkProcessor sends its first child.
					requestArray[i][j] = Find.firstMatch(soapNodeArray[i][j], "?<request>");
					// One timeout per SoapNode, shared by all of its processors, defaulting to
					// 30000.
					timeoutArray[i][j] = Integer.parseInt(Find.firstDataWithDefault(soapNodeArray[i][j], "?<timeout>", "30000"));
					// Stores the first child of expectResponse as the root of the expected reply
					// tree.
					expectedResponseArray[i][j] = Node.getFirstChild(Find
                            .firstMatch(
                                    soapNodeArray[i][j], "?<expectResponse>"));
					
					int[] processorNodes = Find.match(soapNodeArray[i][j], "?<processors><processor>");
					processorArray[i][j] = new int[processorNodes.length];
					processorDNArray[i][j] = new String[processorNodes.length];
					for (int k = 0; k < processorNodes.length; k++) {
						processorArray[i][j][k] = processorNodes[k];
						processorDNArray[i][j][k] = Find.firstDataWithDefault(processorArray[i][j][k], "?<processor>", null);
					}
				}
        }
    }
    
    public void run() {
    	try {
    		// Built inside the thread, so connection and authentication failures reach the
    		// WatchDogException branch below and end the process.
    		cordysHandler = new CordysHandler(hostURL, userName, userPassword, monitorDN, systemOrganizationDN);
    		LogHandler.info("Watch Dog is working...");
			while (true) {
				for (int i = 0; i < organizationArray.length; i++) {
					for (int j = 0; j < soapNodeArray[i].length; j++) {
						for (int k = 0; k < processorArray[i][j].length; k++) {
							int result = cordysHandler.checkProcessor(processorDNArray[i][j][k], organizationDN[i], requestArray[i][j], expectedResponseArray[i][j], timeoutArray[i][j]);
							// Only TIME_OUT and SOAP_ERROR lead to a restart; HTTP errors and
							// incorrect responses are only logged by checkProcessor.
							switch(result) {
								
								case CordysHandler.HTTP_ERROR:
									break;
								case CordysHandler.TIME_OUT:
								case CordysHandler.SOAP_ERROR:
									cordysHandler.restartProcessor(processorDNArray[i][j][k], organizationDN[i]);
									break;
								case CordysHandler.RESPONSE_INCORRECT:
									break;
								case CordysHandler.NORMAL:
									break;
							}
						}
					}
				}
				// The sleep comes after a full pass, so the time between pass starts is
				// checkInterval plus the time the pass took.
				Thread.sleep(checkInterval);
			}
		} catch (InterruptedException e) {
			LogHandler.error("error occured", e);
			System.exit(-1);
		} catch (WatchDogException e) {
			// Chooses a log message by searching the exception text; only these two substrings get
			// a specific message.
			if (e.getMessage().indexOf("IO Exception occured while sending request") >= 0) {
				LogHandler.error("http error occured while connecting to cordys server", e);
			} else if (e.getMessage().indexOf("Authorization failed. Please check the credentials") >= 0) {
				LogHandler.error("Authorization failed while connecting to cordys server", e);
			} else {
				LogHandler.error("unknow error occured", e);
			}
			System.exit(-1);
		}
    }
	
	/**
	 * Configuration errors are raised in the main thread before the watchdog thread starts; after
	 * start returns, the non-daemon thread keeps the JVM running.
	 */
	public static void main(String[] args) {
		
		try {
			WatchDog dog = new WatchDog();			
			dog.start();
		} catch (WatchDogException e) {
			LogHandler.error("error occured", e);
			System.exit(-1);
		}		
	}
}
