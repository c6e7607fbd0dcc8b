/*
 * Tests the upload service through the host fixture. UploadFile stores Base64 content under a
 * returned name ending in the type's extension and adds a record with the original name.
 * DownloadFile copies a stored file into the web download folder and returns its path. Another
 * test empties the folder holding the record file and checks that a new FileUploadManager builds
 * it again.
 */
package com.britetor.apptoolkit.upload;

import static com.britetor.apptoolkit.HostFixture.call;
import static com.britetor.apptoolkit.HostFixture.fault;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.britetor.apptoolkit.upload.fileImpl.FileUploadManager;
import com.britetor.apptoolkit.util.AppToolKitProperties;
import com.eibus.util.system.EIBProperties;
import com.eibus.xml.nom.Document;
import com.eibus.xml.nom.Find;
import com.eibus.xml.nom.Node;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class UploadFacadeTest {

	@Test
	void anUploadedFileCanBeDownloaded() throws Exception {
		byte[] content = "report body".getBytes();
		String name = Node.getData(call("upload", "UploadFile", "<fileName>report.pdf</fileName><fileType>pdf</fileType><fileContent>"
				+ Base64.getEncoder().encodeToString(content) + "</fileContent>"));
		// The returned name keys both the stored file and the later download, while the record
		// file keeps the original name report.pdf.
		assertTrue(name.endsWith(".pdf"));
		assertArrayEquals(content, Files.readAllBytes(new File(AppToolKitProperties.getUploadFileStorage(), name).toPath()));
		int record = new Document().load(AppToolKitProperties.getUploadFileRecordFile());
		assertEquals("report.pdf", Find.firstDataWithDefault(record, "?<record><fileName>", null));

		String url = Node.getData(call("upload", "DownloadFile", "<GUID>" + name + "</GUID>"));

		// The returned path uses backslashes under \cordys, while the copy itself lands in
		// <install>/web/apptoolkit/download.
		assertEquals("\\cordys\\apptoolkit\\download\\" + name, url);
		assertArrayEquals(content, Files.readAllBytes(new File(EIBProperties.getInstallDir(), "web/apptoolkit/download/" + name).toPath()));
	}

	@Test
	void aFreshInstallGetsItsUploadFolder() throws Exception {
		File folder = new File(AppToolKitProperties.getUploadFileRecordFile()).getParentFile();
		try (Stream<Path> files = Files.walk(folder.toPath())) {
			// Reverse order removes the files before the folders that contain them.
			files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
		}
		new FileUploadManager();
		assertTrue(new File(AppToolKitProperties.getUploadFileRecordFile()).exists());
		assertTrue(new File(AppToolKitProperties.getUploadFileStorage()).isDirectory());
	}

	@Test
	void aWrongTypeAndAnUnknownFileAreRefused() throws Exception {
		// A file whose extension differs from fileType is refused; a GUID holding .. gets the same
		// message as an unknown name.
		assertEquals("无效的上传文件: 请选择pdf类型的文件",
				fault(call("upload", "UploadFile", "<fileName>a.doc</fileName><fileType>pdf</fileType><fileContent>AA==</fileContent>")));
		assertEquals("下载错误:不存在名为nothing.pdf的文件", fault(call("upload", "DownloadFile", "<GUID>nothing.pdf</GUID>")));
		assertEquals("下载错误:不存在名为../x的文件", fault(call("upload", "DownloadFile", "<GUID>../x</GUID>")));
	}
}
