/*
 * Decodes base64 content and stores it in the configured storage folder under a fresh GUID name,
 * with the given type as the extension, logging each attempt to an XML record file. The
 * constructor prepares the record file, loads its root into the document and creates the storage
 * folder. uploadFile appends a record element under that root and rewrites the file through
 * persistentUploadRecord. The returned name is the one FileDownloadManager later takes to find the
 * file in the same storage folder.
 */
package com.britetor.apptoolkit.upload.fileImpl;

import com.cordys.cpc.bsf.busobject.BSF;
import com.britetor.apptoolkit.exceptions.UploadException;
import com.britetor.apptoolkit.logging.AppLogger;
import com.britetor.apptoolkit.upload.interfaces.UploadInterface;
import com.britetor.apptoolkit.util.AppToolKitProperties;
import com.britetor.apptoolkit.util.GUIDUtil;
import com.eibus.xml.nom.Document;
import com.eibus.xml.nom.Node;
import com.eibus.xml.nom.XMLException;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import java.util.Base64;

/**
 * 描述: 基于文件存储的上传实现
 * 
 *
 */
public class FileUploadManager implements UploadInterface {

	/** The logger. */
	private static final AppLogger logger = AppLogger
			.getAppLogger(FileUploadManager.class);
	/** 上传记录文件. */
	private File uploadRecordFile;
	/**
	 * The document is static and shared by all instances, while each instance keeps its own
	 * uploadRecord handle inside it.
	 */
	private static Document doc = new Document();
	private int uploadRecord;
	private static final String storageFolderPath = AppToolKitProperties
			.getUploadFileStorage();

	/**
	 * 初始化上传文件的存储信息
	 * @throws UploadException 
	 */
	public FileUploadManager() throws UploadException {
		String uploadRecordFilePath = AppToolKitProperties
				.getUploadFileRecordFile();
		uploadRecordFile = new File(uploadRecordFilePath);
		
		
		// A missing record file is seeded with an empty records root, and the temporary node is
		// written then deleted, so the load below reads a valid root.
		if (!uploadRecordFile.exists()) {
			String template = "<records></records>";
			try {
				uploadRecordFile.getParentFile().mkdirs();
				uploadRecordFile.createNewFile();
				uploadRecord = doc.load(template.getBytes());
				persistentUploadRecord();
				Node.delete(uploadRecord);
			} catch (Exception e) {
				logger.error("初始化上传记录文件失败:", e);
				throw new UploadException("初始化上传记录文件失败:" + e.getMessage());
			}
		}
		
		try {
			uploadRecord = doc.load(uploadRecordFilePath);
		} catch (XMLException e) {
			logger.error("载入上传记录文件失败:", e);
			throw new UploadException("载入上传记录文件失败:"
					+ e.getMessage());
		}
		
		if (uploadRecord <= 0) {
			throw new UploadException("无效的上传文件记录");
		}
		// Created here so that uploadFile can write straight into the folder.
		File storageFolder = new File(storageFolderPath);
		if (!storageFolder.exists()) {
			storageFolder.mkdirs();
		}
	}

	/**
	 * 功能：将上传的文件保存到给定的路径
	 * @param fileName 上传的文件名称
	 * @param fileType 上传文件的类型
	 * @param fileContent base64编码的文件内容
	 * @return 保存后的文件名
	 */
	@Override
	public String uploadFile(String fileName, String fileType,
			String fileContent) throws UploadException {
		boolean result = false;

		// Only the name's ending is compared; for example, "report.pdf" with type "pdf" passes,
		// while "report.doc" is refused.
		if (!fileName.endsWith(fileType)) {
			throw new UploadException("无效的上传文件: 请选择" + fileType
					+ "类型的文件");
		}
		// 生成文件GUID
		String guid = GUIDUtil.getGUIDString();
		// The stored name is the GUID, a dot and the type; a type holding a path separator, such
		// as "x/y", fails this check and the upload is refused.
		if (!isPlainFileName(guid + "." + fileType)) {
			throw new UploadException("无效的上传文件: 请选择" + fileType
					+ "类型的文件");
		}
		// 当前用户
		String userDN = BSF.getUser();
		// 当前时间
		String dateTime = new SimpleDateFormat("yy-MM-dd:HH:mm:ss")
				.format(new Date());
		try {
			// 解码base64编码的内容
			Base64.Decoder decoder = Base64.getMimeDecoder();
			byte[] fileData = decoder.decode(fileContent);
			// 保存到相关的文件夹
			
			String absoluteFilePath = storageFolderPath + File.separator + guid + "." + fileType;
			File file = new File(absoluteFilePath);
			try (FileOutputStream outputStream = new FileOutputStream(file)) {
				outputStream.write(fileData);
			}
			// Reached only after the stream closes without error, so a record marked true means
			// the bytes were written.
			result = true;
		} catch (Exception e) {
			result = false;
			logger.error("上传文件时出错：", e);
			throw new UploadException("上传文件时出错：" + e.getMessage());
		} finally {
			// Runs after success or failure; if saving fails, its UploadException replaces any
			// upload error being thrown.
			int record = Node.createElement("record", uploadRecord);
			Node.createTextElement("uploadUser", userDN, record);
			Node.createTextElement("dateTime", dateTime, record);
			Node.createTextElement("fileName", fileName, record);
			Node.createTextElement("guid", guid, record);
			Node.setAttribute(record, "uploadresult", Boolean.toString(result));
			try {
				persistentUploadRecord();
			} catch (XMLException e) {
				logger.error("保存上传记录时出错：", e);
				throw new UploadException("保存上传记录时出错："
						+ e.getMessage());
			}
		}
		// 返回GUID加文件类型
		return guid + "." + fileType;
	}
	private static boolean isPlainFileName(String name) {
		return name != null && name.length() > 0 && !".".equals(name)
				&& !"..".equals(name) && new File(name).getName().equals(name);
	}
	/**
	 * 功能：保存上传文件的记录
	 */
	private synchronized void persistentUploadRecord() throws XMLException {
		Node.writeToFile(uploadRecord, uploadRecord,
				uploadRecordFile.getAbsolutePath(), 1);
	}

}
