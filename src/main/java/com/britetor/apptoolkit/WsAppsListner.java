package com.britetor.apptoolkit;

import com.cordys.cpc.bsf.connector.BsfConnector;
import com.cordys.cpc.bsf.connector.IOnBsfConnector;
import com.britetor.apptoolkit.excel.ExcelService;
import com.britetor.apptoolkit.excel.ExcelServiceException;
import com.britetor.apptoolkit.exceptions.WordServiceException;
import com.britetor.apptoolkit.messages.LogMessages;
import com.britetor.apptoolkit.util.AppToolKitProperties;
import com.britetor.apptoolkit.word.WordService;
import com.eibus.util.logger.CordysLogger;
import com.jacob.com.ComThread;

/**
 * watch for ws apps load
 */

public class WsAppsListner implements IOnBsfConnector {
	private static final CordysLogger logger = CordysLogger
			.getCordysLogger(WsAppsListner.class);
	/** The sweeper of the open connector; closing the connector stops it. */
	private static DaemonThread daemonThread;

	/**
	 * Starts Word and Excel if enabled, then the daemon thread. A start failure is logged and
	 * rethrown as a RuntimeException carrying only the message, so the daemon thread is not
	 * started.
	 */
	public void onOpenConnector(BsfConnector c) {
		try {
			logger.debug("begin initializing appToolkit");

			if(AppToolKitProperties.needToPowerOnWord()){
				logger.debug("begin initializing word application");
				WordService.initialize();
			}
			if(AppToolKitProperties.needToPowerOnExcel()){
				logger.debug("begin initializing excel application");
				ExcelService.initialize();
			}
			logger.debug("start appToolkit daemon thread");
			DaemonThread dt = new DaemonThread();
			dt.setDaemon(true);
			dt.start();
			daemonThread = dt;

			logger.debug("appToolkit initialzied successfully");
			
		} catch (ExcelServiceException e) {
			logger.error(e,LogMessages.OPEN_PROCESSOR_ERROR);
			throw new RuntimeException(e.getMessage()); 
		}catch(WordServiceException e){
			logger.error(e,LogMessages.OPEN_PROCESSOR_ERROR);
			throw new RuntimeException(e.getMessage());
		} 
	}

	/**
	 * The daemon thread is stopped. Each enabled application is cleared, then its process is ended by name and waited for. An
	 * exception in the Word step skips the Excel step; ComThread.Release still runs.
	 */
	public void onCloseConnector(BsfConnector c) {
		if (daemonThread != null) {
			daemonThread.interrupt();
		}
		try {
			if(AppToolKitProperties.needToPowerOnWord()){
				logger.debug("begin closing word application");
				WordService.clearUp();
				Process pro = Runtime.getRuntime().exec("tskill winword");
				pro.waitFor();
			}
			if(AppToolKitProperties.needToPowerOnExcel()){
				logger.debug("begin closing excel application");
				ExcelService.clearUp();
				Process pro = Runtime.getRuntime().exec("tskill excel");
				pro.waitFor();
			}

		} catch (Exception e) {
			logger.error(e, LogMessages.CLOSE_PROCESSOR_ERROR);
		} finally {
			ComThread.Release();
		}
	}
}
