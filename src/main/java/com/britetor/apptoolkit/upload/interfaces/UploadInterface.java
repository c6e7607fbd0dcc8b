package com.britetor.apptoolkit.upload.interfaces;

import com.britetor.apptoolkit.exceptions.UploadException;

/**
 * Stores a named file under a directory label with a remark; failures raise UploadException.
 */
public interface UploadInterface {
	public String uploadFile(String fileName, String dirLabel, String remark) throws UploadException;	
}
