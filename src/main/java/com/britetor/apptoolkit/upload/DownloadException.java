/*
 * Checked exception that carries a message when a download fails.
 */
package com.britetor.apptoolkit.upload;

/**
 * 文件下载错误
 * 
 */
public class DownloadException extends Exception {

	public DownloadException(String string) {
		super(string);
	}

}
