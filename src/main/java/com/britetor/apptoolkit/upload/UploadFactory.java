/*
 * Returns a new upload or download manager on each call: the database pair when the
 * Upload.implementation setting equals "db" in any letter case, the file pair otherwise. Checked
 * failures from the file managers' constructors are rethrown as IllegalStateException with the
 * same message and cause, so callers need no try block.
 */
package com.britetor.apptoolkit.upload;

import com.britetor.apptoolkit.exceptions.UploadException;
import com.britetor.apptoolkit.upload.dbImpl.DBDownloadManager;
import com.britetor.apptoolkit.upload.dbImpl.DBUploadManager;
import com.britetor.apptoolkit.upload.fileImpl.FileDownloadManager;
import com.britetor.apptoolkit.upload.fileImpl.FileUploadManager;
import com.britetor.apptoolkit.upload.interfaces.DownloadInterface;
import com.britetor.apptoolkit.upload.interfaces.UploadInterface;
import com.britetor.apptoolkit.util.AppToolKitProperties;

/**
 * Chooses the file or the database managers by Upload.implementation in apptoolkit.properties.
 */
public class UploadFactory {

	private UploadFactory() {
	}

	/**
	 * The literal is the receiver of equalsIgnoreCase, so a missing (null) setting gives false and
	 * selects the file managers instead of throwing.
	 */
	private static boolean isDB() {
		return "db".equalsIgnoreCase(AppToolKitProperties.getUploadImplementation());
	}

	public static UploadInterface getUploadManager() {
		if (isDB())
			return new DBUploadManager();
		try {
			return new FileUploadManager();
		} catch (UploadException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public static DownloadInterface getDownloadManager() {
		if (isDB())
			return new DBDownloadManager();
		try {
			return new FileDownloadManager();
		} catch (DownloadException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
}
