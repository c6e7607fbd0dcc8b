/*
 * Implements UploadInterface with an uploadFile that throws UploadException on every call,
 * whatever the arguments, so nothing is ever stored.
 */
package com.britetor.apptoolkit.upload.dbImpl;

import com.britetor.apptoolkit.exceptions.UploadException;
import com.britetor.apptoolkit.upload.interfaces.UploadInterface;

/**
 * 基于数据库的上传实现，暂时待定
 * 
 *
 */
public class DBUploadManager implements UploadInterface {

	@Override
	public String uploadFile(String fileName, String fileType,
			String fileContent) throws UploadException {
		throw new UploadException("DB implementation haven't finished yet");
	}
	
}
