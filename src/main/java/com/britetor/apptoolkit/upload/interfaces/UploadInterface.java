package com.britetor.apptoolkit.upload.interfaces;

import com.britetor.apptoolkit.exceptions.UploadException;

/**
 * Stores a named file of the given type from its Base64 content; failures raise UploadException.
 */
public interface UploadInterface {
	public String uploadFile(String fileName, String fileType, String fileContent) throws UploadException;	
}
