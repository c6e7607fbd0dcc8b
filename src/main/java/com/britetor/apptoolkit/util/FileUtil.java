package com.britetor.apptoolkit.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Base64;

/**
 * File helpers shared by the daemon thread, the Word and Excel services, the download manager and
 * the localization tool.
 */
public class FileUtil {

	private FileUtil() {
	}

	/**
	 * Deletes the entries of a folder whose last change is older than keepMillis; sub-folders go
	 * whole. A folder that does not exist is skipped.
	 */
	public static void deleteFile(String folder, long keepMillis) {
		File[] files = new File(folder).listFiles();
		if (files == null)
			return;
		for (int i = 0; i < files.length; i++) {
			if (files[i].lastModified() + keepMillis < System.currentTimeMillis()) {
				try {
					deleteRecursively(files[i]);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void deleteRecursively(File file) throws IOException {
		File[] children = file.listFiles();
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				deleteRecursively(children[i]);
			}
		}
		if (file.exists() && !file.delete()) {
			throw new IOException("Can not delete " + file.getAbsolutePath());
		}
	}

	/**
	 * Copies src over dst, creating the parent folders of dst.
	 */
	public static void copy(File src, File dst) throws IOException {
		if (dst.getParentFile() != null)
			dst.getParentFile().mkdirs();
		Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Writes a picture sent as base64 text to a new file in the temp folder.
	 */
	public static File generateImageFileByData(String data) throws IOException {
		File file = new File(AppToolKitProperties.TempFilePath, GUIDUtil.getGUIDString() + ".jpg");
		copyBytes(Base64.getMimeDecoder().decode(data), file);
		return file;
	}

	private static void copyBytes(byte[] data, File file) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
	}

	public static StringBuffer getStringBufferFromFile(File file, Charset charset) throws IOException {
		return new StringBuffer(new String(Files.readAllBytes(file.toPath()), charset));
	}

	public static void writeToFile(File file, StringBuffer content, Charset charset) throws IOException {
		copyBytes(content.toString().getBytes(charset), file);
	}
}
