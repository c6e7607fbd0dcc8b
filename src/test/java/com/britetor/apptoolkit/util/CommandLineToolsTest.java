/*
 * Runs two command-line helpers inside this JVM. FormatSOAPxmlInString writes a str_ copy of each
 * .xml file in a folder, with each message split on ### put on one line, quotes escaped and line
 * breaks and indentation removed. CreateManifestFile writes apptoolkit.mf in user.dir, with a
 * Class-Path listing the jars under apptoolkit/lib.
 */
package com.britetor.apptoolkit.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandLineToolsTest {

	@Test
	void formatSOAPxmlInStringWritesEachMessageOnOneEscapedLine(@TempDir Path dir) throws Exception {
		Files.write(dir.resolve("req.xml"), ("<a x=\"1\">\n  <b>t</b>\n</a>\n###\n<c/>").getBytes());
		// The .TXT file must be skipped, so no str_skip.TXT may appear.
		Files.write(dir.resolve("skip.TXT"), "<d/>".getBytes());

		FormatSOAPxmlInString.main(new String[] { dir.toString() });

		List<String> lines = Files.readAllLines(dir.resolve("str_req.xml"));
		assertEquals(List.of("<a x=\\\"1\\\"><b>t</b></a>", "<c/>"), lines);
		assertTrue(!Files.exists(dir.resolve("str_skip.TXT")));
	}

	@Test
	void createManifestFileListsEveryJarOnTheClassPath(@TempDir Path dir) throws Exception {
		Path lib = Files.createDirectories(dir.resolve("apptoolkit/lib"));
		Files.createFile(lib.resolve("one.jar"));
		Files.createFile(lib.resolve("two.jar"));
		// The .svn folder is not a jar and must not appear in Class-Path.
		Files.createDirectory(lib.resolve(".svn"));
		String userDir = System.getProperty("user.dir");
		// user.dir points at the temp folder only for this run and is restored in finally, so
		// later tests see the original value.
		System.setProperty("user.dir", dir.toString());
		try {
			CreateManifestFile.main(new String[0]);
		} finally {
			System.setProperty("user.dir", userDir);
		}

		String classPath = new java.util.jar.Manifest(Files.newInputStream(dir.resolve("apptoolkit.mf")))
				.getMainAttributes().getValue("Class-Path");
		// The entries are sorted before comparing because their order in Class-Path is not fixed.
		assertEquals(List.of("lib/one.jar", "lib/two.jar"), List.of(classPath.trim().split(" ")).stream().sorted().toList());
		assertTrue(new File(dir.toFile(), "apptoolkit.mf").length() > 0);
	}
}
