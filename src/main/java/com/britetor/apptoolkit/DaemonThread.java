/*
 * Periodically deletes aged export, chart, office output and temp files, and moves dated log files
 * into month folders. Each pass of run calls the cleaners in a fixed order, and the Word and Excel
 * cleaners run only when that application is enabled. Every keep time and the pass interval are
 * settings in minutes, multiplied by 60000 to get milliseconds. The thread keeps no state of its
 * own between passes, so each pass rereads every setting.
 */
package com.britetor.apptoolkit;

import com.britetor.apptoolkit.messages.LogMessages;
import com.britetor.apptoolkit.util.AppToolKitProperties;
import com.britetor.apptoolkit.util.FileUtil;
import com.britetor.apptoolkit.webreport.WRConfigurator;
import com.eibus.util.logger.CordysLogger;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

class DaemonThread extends Thread {
	private static final CordysLogger logger = CordysLogger
			.getCordysLogger(DaemonThread.class);
	private static void testFunction(){
	}
	public void run() {
		// The loop ends when the thread is interrupted. A failed pass is logged and the next one
		// still waits for the interval.
		while (true) {
			try {
				cleanWebReportOutputFile();
				cleanJFreeChartOutputFile();

				if(AppToolKitProperties.needToPowerOnWord())
					cleanWordOutputFile();
				if(AppToolKitProperties.needToPowerOnExcel())
					cleanExcelOutputFile();
				
				cleanTempFile();
				cleanDownloadTempFile();
				cleanUpLogFile();
			} catch (Exception e) {
				// Any exception stops the rest of this pass, so the cleaners after the failing one
				// wait for the next pass.
				logger.error(e, LogMessages.DAEMON_THREAD_ERROR);
			}
			try {
				// An interval setting of 5 sleeps for 5 * 60 * 1000 = 300000 ms.
				Thread
						.sleep(AppToolKitProperties
								.getDaemonThreadCheckInterval() * 60 * 1000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/*
	 * move dated log files into a sub folder named after their month
	 */
	private static  void cleanUpLogFile() {
		logger.debug("begin to clean up log files.");
		// The month folder name is appended straight to this path with no separator, so the
		// setting needs a trailing separator.
		String logPath = AppToolKitProperties.LogDataFilePath;
		File dir = new File(logPath);
		if (!dir.exists())
			return;
		FileFilter fileFilter = new FileFilter() {
			public boolean accept(File f) {
				// Only plain files are moved, so month folders made by earlier passes are left
				// alone.
				if (!f.isDirectory())
					return true;
				return false;
			}
		};
		File[] files = dir.listFiles(fileFilter);

		for (int j = 0; j < files.length; j++) {
			File toMovedFile = files[j];
			// The suffix is the text after the last dot, or the whole name when there is no dot
			// (lastIndexOf gives -1, plus 1 is 0).
			String suffix = toMovedFile.getName().substring(
					toMovedFile.getName().lastIndexOf('.') + 1);
			// Only a 10-character suffix counts as a date: a suffix shaped like yyyy-MM-dd goes
			// into the folder logPath + "yyyy-MM".
			if (suffix.length() == 10) {
				File toMovedDir = new File(logPath + suffix.substring(0, 7));
				if (!toMovedDir.exists())
					toMovedDir.mkdir();
				// If the rename fails, the file stays in place and is listed again on the next
				// pass.
				toMovedFile.renameTo(new File(toMovedDir, toMovedFile.getName()));
			}
		}

		logger.debug("end to clean up log files.");
	}

	/*
	 * delete temp files
	 */
	private static void cleanTempFile() {
		logger.debug("begin to delete temp file.");
		// A keep time setting of 30 is passed as 1800000.
		FileUtil.deleteFile(AppToolKitProperties.TempFilePath,
				(AppToolKitProperties.getTempFileKeepTime()) * 60 * 1000);
		logger.debug("end to delete temp file.");
	}
	private static void cleanDownloadTempFile() {
		logger.debug("begin to delete download temp file.");
		FileUtil.deleteFile(AppToolKitProperties.TempDownloadFilePath,
				(AppToolKitProperties.getDownloadTempFileKeepTime()) * 60 * 1000);
		logger.debug("end to delete download temp file.");
	}
	
	private static void cleanExcelOutputFile() {
		logger.debug("begin to delete ExcelOutputFile.");
		FileUtil.deleteFile(	AppToolKitProperties.excelOutputFilePath,
				(AppToolKitProperties.getExcelKeepTime()) * 60 * 1000);
		logger.debug("end to delete ExcelOutputFile.");
	}

	private static void cleanWordOutputFile(){
		logger.debug("begin to delete WordOutputFile.");
		FileUtil.deleteFile(	AppToolKitProperties.wordOutputFilePath,
				(AppToolKitProperties.getWordKeepTime()) * 60 * 1000);
		logger.debug("end to delete WordOutputFile.");
	}
	
	private static void cleanJFreeChartOutputFile() {
		logger.debug("begin to delete JFreeChartOutputFile.");
		FileUtil.deleteFile(	AppToolKitProperties.JFreeChartOutputFile,
				(AppToolKitProperties.getJFreeChartKeepTime()) * 60 * 1000);
		logger.debug("end to delete JFreeChartOutputFile.");
	}

	private static void cleanWebReportOutputFile(){
		logger.debug("Prepare to delete exported web report files.");
		// Each of the five export roots is checked, and a root that does not exist is skipped.
		String[] toCheckedFolders = new String[] { WRConfigurator.getHtmlRoot(),
				WRConfigurator.getCsvRoot(), WRConfigurator.getJpgRoot(),
				WRConfigurator.getPdfRoot(), WRConfigurator.getRtfRoot() };
		for (int i = 0; i < toCheckedFolders.length; i++) {
			File dir = new File(toCheckedFolders[i]);
			if (!dir.exists())
				continue;
			// The filter accepts every entry, so subfolders are candidates as well as files.
			FileFilter fileFilter = new FileFilter() {
				public boolean accept(File f) {
					return true;
				}
			};
			File[] files = dir.listFiles(fileFilter);
			for (int j = 0; j < files.length; j++) {
				// An entry is expired once lastModified plus the keep time is before now; with a
				// 60-minute keep time, a file written at t is removed on the first pass after t +
				// 3600000.
				if (files[j].lastModified()
						+ (AppToolKitProperties.getWebReportKeepTime()) * 60
						* 1000 < System.currentTimeMillis()) {
					if (files[j].isDirectory()) {
						try {
							// A failed recursive delete is printed to standard error and the sweep
							// goes on with the next entry.
							FileUtil.deleteRecursively(files[j]);
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						files[j].delete();
					}
				}
			}
		}

		logger.debug("end to delete exported web report files.");
	}
}
