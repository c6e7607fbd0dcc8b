package com.britetor.apptoolkit.upload.interfaces;

import com.britetor.apptoolkit.upload.DownloadException;

/**
 * Retrieves a file identified by its guid; failures surface as DownloadException.
 */
public interface DownloadInterface {
	public String downloadFile(String guid) throws DownloadException;	
}
