/*
 * Command-line tool that turns each .txt or .xml file in a directory into a companion file
 * prefixed str_, holding one quote-escaped XML string per line. Each input file is read with its
 * lines trimmed and concatenated, split on ###, and each piece is parsed by the shared static
 * Document, written back to a string and has its double quotes backslash-escaped. The parse state
 * lives in static fields shared by every call.
 */
package com.britetor.apptoolkit.util;

import com.eibus.xml.nom.Document;
import com.eibus.xml.nom.Node;
import com.eibus.xml.nom.XMLException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

/*
 * This class will take input of location where all SOAP template files are and will create the same files
 * with "str_" as prefix with having SOAP xml in string format including double quotes for pasting to
 * javascript templates
 */
public class FormatSOAPxmlInString {
	/**
	 * Shared by every processSOAPFile call; each parsed node is deleted right after it is written
	 * out.
	 */
	public static Document document = new Document();
	static int iXml;
	static String strXml;

	private FormatSOAPxmlInString() {

	}

	public static void main(String[] args) {

		// The first argument is the directory; any further arguments are ignored.
		if (args.length <= 0) {
			System.out.println("Please provide the Directory location of all SOAP file");
			System.exit(0);
		}
		// For a path that is not a directory this returns an empty array, so the loop below does
		// nothing.
		String[] allSoapFiles = getAllSOAPFiles(args[0]);
		String location = args[0];

		for (int i = 0; i < allSoapFiles.length; i++) {
			System.out.println("Processing ...." + allSoapFiles[i]);
			processSOAPFile(location, allSoapFiles[i]);
		}
	}

	public static void processSOAPFile(String location, String fileName) {
		LineNumberReader lineReader = null;
		String readFile = location + "/" + fileName;
		String writeFile = location + "/str_" + fileName;
		StringBuffer sb = new StringBuffer();
		String find = "\"";
		String replace = "\\" + find;
		
		String line = null;
		BufferedWriter out = null;
		try {
			File oFile = new File(readFile);
			lineReader = new LineNumberReader(new FileReader(oFile));

			while ((line = lineReader.readLine()) != null) {
				// Lines are joined with no separator after trimming, so text broken across lines
				// loses the whitespace between its parts: "<a" and "b='1'/>" join into
				// "<ab='1'/>".
				sb.append(line.trim());
			}
			out = new BufferedWriter(new FileWriter(writeFile));
			// Each ###-separated block is one SOAP message and becomes one output line;
			// "<a/>###<b/>" yields two lines.
			String[] individualSOAP = sb.toString().split("###");
			for (int len = 0; len < individualSOAP.length; len++) {
				iXml = document.parseString(individualSOAP[len]);
				strXml = Node.writeToString(iXml, false);
				Node.delete(iXml);
				// A quote becomes backslash plus quote, so <a x="1"/> is written as <a x=\"1\"/>.
				strXml = replaceWord(strXml, find, replace);
				out.write(strXml + "\n");
			}

			System.out.println("A file with the name str_" + fileName + " created at same location");

		} catch (FileNotFoundException ex) {
			ex.printStackTrace();

		} catch (IOException ex) {
			ex.printStackTrace();

		} catch (XMLException e) {
			e.printStackTrace();

		} finally {
			// Both streams are closed here whether the loop finished or an exception was caught.
			try {
				if (lineReader != null)
					lineReader.close();
				if (out != null)
					out.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

	}

	private static String replaceWord(String original, String find, String replacement) {
		StringBuilder result = new StringBuilder(original.length());
		String delimiters = "\"";
		// With returnDelims true every double quote comes back as its own token, so each quote is
		// matched and replaced one by one.
		StringTokenizer st = new StringTokenizer(original, delimiters, true);
		while (st.hasMoreTokens()) {
			String w = st.nextToken();
			if (w.equals(find)) {
				result.append(replacement);
			} else {
				result.append(w);
			}
		}
		return result.toString();
	}

	public static String[] getAllSOAPFiles(String dir) {
		String[] emptyStringArray = new String[0];

		File oDir = new File(dir);
		String[] txtFileName = oDir.list(new TextFileFilter());
		if (txtFileName == null) {
			System.out.println(dir + " is not a directory");
			return emptyStringArray;
		}
		ArrayList<String> aList = new ArrayList<String>();
		for (int i = 0; i < txtFileName.length; i++) {
			aList.add(txtFileName[i]);
		}

		return aList.toArray(emptyStringArray);

	}

	public static class TextFileFilter implements FilenameFilter {
		public boolean accept(File dir, String name) {
			// The match is on the name suffix and is case-sensitive, so ".TXT" is skipped.
			if (name.endsWith(".txt") || name.endsWith(".xml")) {
				return true;
			} else {
				return false;
			}
		}
	}

}
