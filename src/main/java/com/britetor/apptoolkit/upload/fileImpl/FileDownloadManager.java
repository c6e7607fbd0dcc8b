/*
 * Copies a stored upload, named by its GUID file name, from the upload storage folder into a
 * temporary download folder, and logs every attempt to an XML record file. The constructor makes
 * sure the record file exists, seeding it with an empty records root, then loads it into the
 * instance document. downloadFile appends a record element under that root and rewrites the file
 * through persistentDownloadRecord.
 */
package com.britetor.apptoolkit.upload.fileImpl;

import com.cordys.cpc.bsf.busobject.BSF;
import com.britetor.apptoolkit.logging.AppLogger;
import com.britetor.apptoolkit.upload.DownloadException;
import com.britetor.apptoolkit.upload.interfaces.DownloadInterface;
import com.britetor.apptoolkit.util.AppToolKitProperties;
import com.britetor.apptoolkit.util.FileUtil;
import com.eibus.xml.nom.Document;
import com.eibus.xml.nom.Node;
import com.eibus.xml.nom.XMLException;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 描述: 基于文件存储的下载实现
 * 
 *
 */
public class FileDownloadManager implements DownloadInterface {
	/** The logger. */
	private static final AppLogger logger = AppLogger
			.getAppLogger(FileDownloadManager.class);
	/** 下载记录文件. */
	private File downloadRecordFile;
	private static final String tempFileDirPath = AppToolKitProperties.TempDownloadFilePath;
	private static final String storageFolderPath = AppToolKitProperties
			.getUploadFileStorage();
	private int downloadRecord;
	private Document doc = new Document();

	public FileDownloadManager() throws DownloadException {
		String downloadRecordFilePath = AppToolKitProperties
				.getDownloadFileRecordFile();
		downloadRecordFile = new File(downloadRecordFilePath);
		
		
		// A missing file is created and seeded so that the load below reads a well-formed root;
		// the seeding node is deleted after it is written because the reload replaces it.
		if (!downloadRecordFile.exists()) {
			String template = "<records></records>";
			try {
				downloadRecordFile.getParentFile().mkdirs();
				downloadRecordFile.createNewFile();
				downloadRecord = doc.load(template.getBytes());
				persistentDownloadRecord();
				Node.delete(downloadRecord);
			} catch (Exception e) {
				logger.error("初始化下载记录文件失败:", e);
				throw new DownloadException("初始化下载记录文件失败:" + e.getMessage());
			}
		}
		
		try {
			downloadRecord = doc.load(downloadRecordFilePath);
		} catch (XMLException e) {
			logger.error("载入下载记录文件失败:", e);
			throw new DownloadException("载入下载记录文件失败:"
					+ e.getMessage());
		}
		
		// A non-positive handle means the load produced no usable root, so construction fails.
		if (downloadRecord <= 0) {
			throw new DownloadException("无效的下载文件记录");
		}
	}
	/**
	 * 功能：最终执行下载的方法，下载文件到临时下载目录
	 * @param guid 下载的目标文件名称
	 * @return 临时下载目录中文件的相对路径
	 */
	@Override
	public String downloadFile(String guid) throws DownloadException {
		boolean result = true;
		// Rejects null, empty, "." and ".." and any name with a directory part; for example, "a/b"
		// yields getName "b" and fails.
		if (!isPlainFileName(guid)) {
			throw new DownloadException("下载错误:不存在名为"+guid+"的文件");
		}
		// tempFileDirPath is joined without a separator, so it must already end with one.
		File tmpFile = new File(tempFileDirPath+guid);
		
		File srcFile = new File(storageFolderPath+File.separator+guid);
		
		if(!srcFile.exists()) {
			throw new DownloadException("下载错误:不存在名为"+guid+"的文件");
		}
		String userDN = BSF.getUser();
		String dateTime = new SimpleDateFormat("yy-MM-dd:HH:mm:ss")
				.format(new Date());
		
		try {
			// 复制文件到下载缓存目录
			FileUtil.copy(srcFile, tmpFile);
		} catch (Exception e) {
			
			logger.error("复制文件到下载缓存时出错", e);
			// Set before the throw so that the finally block logs the attempt with downloadresult
			// false.
			result = false;
			throw new DownloadException("复制文件到下载缓存时出错:" + e.getMessage());
		} finally {
			// The record is appended and saved on success and on failure alike; if saving fails,
			// its DownloadException replaces any copy error being thrown.
			int record = Node.createElement("record", downloadRecord);
			Node.createTextElement("downloadUser", userDN, record);
			Node.createTextElement("dateTime", dateTime, record);
			Node.createTextElement("guid", guid, record);
			Node.setAttribute(record, "downloadresult", Boolean.toString(result));
			try {
				this.persistentDownloadRecord();
			} catch (XMLException e) {
				logger.error("保存下载记录时出错：", e);
				throw new DownloadException("保存下载记录时出错："
						+ e.getMessage());
			}
		}
		
		// The returned path is a fixed prefix plus the file name and does not depend on
		// tempFileDirPath.
		return "\\cordys\\apptoolkit\\download\\"+tmpFile.getName();
	}
	private static boolean isPlainFileName(String name) {
		return name != null && name.length() > 0 && !".".equals(name)
				&& !"..".equals(name) && new File(name).getName().equals(name);
	}
	/**
	 * Synchronized on this manager so that two saves through it do not write the record file at
	 * the same time.
	 */
	private synchronized void persistentDownloadRecord() throws XMLException {
		Node.writeToFile(downloadRecord, downloadRecord,
				downloadRecordFile.getAbsolutePath(), 1);
	}


}
