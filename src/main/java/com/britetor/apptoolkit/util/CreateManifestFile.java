/*
 * Command-line tool that writes apptoolkit.mf in the working directory, with a Class-Path
 * attribute listing every entry of apptoolkit/lib except .svn as lib/<name>. The text is built by
 * hand, then parsed and written out again through java.util.jar.Manifest.
 */
package com.britetor.apptoolkit.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.jar.Manifest;

public class CreateManifestFile {
	
	private static final String MANIFEST_FILE_PATH = System.getProperty("user.dir") + "/apptoolkit.mf";
	private static final String LIB_FILE_PATH = System.getProperty("user.dir") + "/apptoolkit/lib";
	
	public static void main(String[] args) {		
		try {
			File file = new File(MANIFEST_FILE_PATH);
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
				
			OutputStream fos = new FileOutputStream(MANIFEST_FILE_PATH);
			
			StringBuffer sbuf = new StringBuffer();
			
			sbuf.append("Manifest-Version: 1.0\n");
			sbuf.append("Class-Path:");
			
			File dir = new File(LIB_FILE_PATH);
			FileFilter fileFilter = new FileFilter() {
			    public boolean accept(File file) {
			        return !file.getName().equals(".svn");
			    }
			};
			File[] children = dir.listFiles(fileFilter);
			// listFiles returns null when the path is not a directory or cannot be read.
			if (children == null) {
				throw new IOException(LIB_FILE_PATH + " is not a folder");
			}
			for(int i=0; i<children.length; i++){
				File childDir = children[i];
				String dirName = childDir.getName();
				// Each entry is a continuation line whose first space is dropped, and the trailing
				// space on the line before keeps entries apart: a.jar and b.jar join into
				// "lib/a.jar lib/b.jar ".
				sbuf.append(" lib/").append(dirName).append(" \n");
			}
			sbuf.append("\n");
			
			InputStream is = new ByteArrayInputStream(sbuf.toString().getBytes("UTF-8"));
			Manifest manifest = new Manifest(is);
			manifest.write(fos);
			fos.close();
		} catch (IOException e) {			
			System.out.println(e.getMessage());
		}		
	}	
}
