/*
 * Implements DownloadInterface with a downloadFile that throws DownloadException on every call, so
 * it never returns a path.
 */
package com.britetor.apptoolkit.upload.dbImpl;

import com.britetor.apptoolkit.upload.DownloadException;
import com.britetor.apptoolkit.upload.interfaces.DownloadInterface;

/**
 * 基于数据库的下载实现
 * 
 *
 */
public class DBDownloadManager implements DownloadInterface {
	
	@Override
	public String downloadFile(String guid) throws DownloadException {
		throw new DownloadException("DB implementation haven't finished yet");
	}
}
