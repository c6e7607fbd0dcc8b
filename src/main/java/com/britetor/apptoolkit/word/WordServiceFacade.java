/*
 * Drives Word through WordService to list a template's bookmarks, fill a template into new .doc
 * and .htm output files, and read or write bookmark values in a stored data document; it also
 * stores uploaded Base64 documents under GUID names and copies stored files to the output folder.
 * Bookmark requests and replies travel as NOM node handles: each child element's name is the
 * bookmark, its text is the value, and its dt and format attributes choose how the value is
 * formatted. Each Word operation holds the lock on WordService.wordActiveXComponent and closes its
 * document in a finally block. Caller names that select stored files go through resolveDocPath,
 * which appends .doc and rejects paths outside the configured folder.
 */
package com.britetor.apptoolkit.word;

import com.cordys.cpc.bsf.busobject.BSF;
import com.cordys.cpc.bsf.busobject.BusObjectConfig;
import com.britetor.apptoolkit.exceptions.WordServiceException;
import com.britetor.apptoolkit.logging.AppLogger;
import com.britetor.apptoolkit.util.AppToolKitProperties;
import com.britetor.apptoolkit.util.FileUtil;
import com.britetor.apptoolkit.util.GUIDUtil;
import com.eibus.xml.nom.Document;
import com.eibus.xml.nom.Find;
import com.eibus.xml.nom.Node;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import java.util.Base64;

public class WordServiceFacade extends WordServiceFacadeBase {

	/**
	 * Shared document in which reply nodes are created; the handles returned by
	 * getBookmarksInfoFromTemplate and readBookmarksData are nodes of it.
	 */
	private static Document doc = BSF.getXMLDocument();

	private static final AppLogger logger = AppLogger.getAppLogger(WordServiceFacade.class);

	/*************************************************************************************
	 **  Constructor methods 
	 *************************************************************************************/

	public WordServiceFacade() {
		// Delegates with no configuration object.
		this(null);
	}

	public WordServiceFacade(BusObjectConfig config) {
		super(config);
	}

	/*************************************************************************************
	 **  Data operation methods 
	 *************************************************************************************/

	@Override
	public void onInsert() {

	}

	/**
	 * These insert, update and delete hooks do nothing; the work happens in the static methods
	 * below.
	 */
	@Override
	public void onUpdate() {

	}

	@Override
	public void onDelete() {

	}

	public static int getBookmarksInfoFromTemplate(String templateName) throws WordServiceException {
		// Serialises with the other Word operations here, so no two of them drive the shared Word
		// component at once.
		synchronized (WordService.wordActiveXComponent) {
			int bookmarkInfoNode = 0;
			
			WordService ws = new WordService(resolveDocPath(AppToolKitProperties.wordTemplateFilePath, templateName));
			try {
				ws.openWordDocument();
				
				String[] bookmarks = ws.getBookmarkInfo();
				// The node is created only after the document opened; each bookmark name becomes
				// an empty child, e.g. bookmarks {"name","total"} give
				// <bookmarkInfo><name/><total/></bookmarkInfo>.
				bookmarkInfoNode = doc.createElement("bookmarkInfo");
				for (int index = 0; index < bookmarks.length; index++) {
					Node.createTextElement(bookmarks[index], "", bookmarkInfoNode);
				}
				
			} finally {
				ws.closeWordDocument();
			}
			
			return bookmarkInfoNode;
		}
	}

	public static String generateWordDocFromTemplate(String templateName, int bookmarkInfo) throws WordServiceException {
		synchronized (WordService.wordActiveXComponent) {
			WordService ws = new WordService(resolveDocPath(AppToolKitProperties.wordTemplateFilePath, templateName));
			try {
				ws.openWordDocument();
				
				// A non-positive result means no bookmarkInfo element was found, so the maps stay
				// empty and updateData receives no values.
				int bookmarkInfoNode = Find.firstMatch(bookmarkInfo, "?<bookmarkInfo>");
				Map<String, String> bookmarkMap = new HashMap<String, String>();
				Map<String, String> dataTypes = new HashMap<String, String>();
				Map<String, String> formatTxts = new HashMap<String, String>();
				if (bookmarkInfoNode > 0) {
					for (int i = Node.getFirstElement(bookmarkInfoNode); i > 0; i = Node.getNextSibling(i)) {
						// A repeated element name overwrites the earlier entry in all three maps,
						// so the last one wins.
						bookmarkMap.put(Node.getName(i).trim(), Node.getData(i).trim());
						
						// dt defaults to string; number takes format or empty, dateTime takes
						// format or yyyy-MM-dd, and any other dt gets an empty format, e.g. <due
						// dt="dateTime"/> maps due to yyyy-MM-dd.
						String dt = Node.getAttribute(i, "dt", "string").trim();
						String format = "";
						dataTypes.put(Node.getName(i).trim(), dt);
						if (dt.equals("number")) {
							format = Node.getAttribute(i, "format", "");
						} else if (dt.equals("dateTime")) {
							format = Node.getAttribute(i, "format", "yyyy-MM-dd");
						}
						formatTxts.put(Node.getName(i).trim(), format);
					}
				}
				
				ws.updateData(bookmarkMap, dataTypes, formatTxts);
				
				//set output word file
				String guid = GUIDUtil.getGUIDString();
				// The .doc and .htm outputs share one GUID so the caller can reach both from a
				// single returned name.
				String fileNameDoc = guid + ".doc";
				String fileNameHtm = guid + ".htm";
				String strOutputFilePathDoc = AppToolKitProperties.wordOutputFilePath + fileNameDoc;
				String strOutputFilePathHtm = AppToolKitProperties.wordOutputFilePath + fileNameHtm;
				ws.saveToFile(strOutputFilePathDoc);
				ws.saveToHtmFile(strOutputFilePathHtm);
				
				// Returns the output location plus the GUID with no extension; the caller appends
				// .doc or .htm.
				return "\\cordys\\apptoolkit\\word\\output\\" + guid;
			} catch (Exception e) {
				// Every exception, including a WordServiceException from the steps above, is
				// logged and rethrown as a new WordServiceException carrying only the message.
				logger.error("generateWordDoc error", e);
				throw new WordServiceException(e.getMessage());
			} finally {
				ws.closeWordDocument();
			}
		}
	}

	public static int readBookmarksData(String fileName, int bookmarkList) throws WordServiceException {
		synchronized (WordService.wordActiveXComponent) {
			WordService ws = new WordService(resolveDocPath(AppToolKitProperties.wordDataFilePath, fileName));
			try {
				ws.openWordDocument();

				String[] toBeReadBookmarks = new String[0];
				String[] dataTypes = new String[0];
				String[] formatTxts = new String[0];
				// A non-positive handle leaves the three arrays empty, so nothing is read.
				if (bookmarkList > 0) {
					// Arrays are filled in element order by j, e.g. <amount dt="number"
					// format="#,##0"/><due dt="dateTime"/> gives names [amount, due], types
					// [number, dateTime] and formats [#,##0, yyyy-MM-dd].
					toBeReadBookmarks = new String[Node.getNumChildren(bookmarkList)];
					dataTypes = new String[Node.getNumChildren(bookmarkList)];
					formatTxts = new String[Node.getNumChildren(bookmarkList)];
					int j = 0;
					for (int i = Node.getFirstElement(bookmarkList); i > 0; i = Node.getNextSibling(i)) {
						toBeReadBookmarks[j] = Node.getName(i).trim();
						
						String dt = Node.getAttribute(i, "dt", "string").trim();
						String format = "";
						if (dt.equals("number")) {
							format = Node.getAttribute(i, "format", "").trim();
						} else if (dt.equals("dateTime")) {
							format = Node.getAttribute(i, "format", "yyyy-MM-dd").trim();
						}
						dataTypes[j] = dt;
						formatTxts[j] = format;
						j++;
					}
				}
				
				Map<String, String> bookmarkMap = ws.readData(toBeReadBookmarks, dataTypes, formatTxts);
				
				// Each entry readData returns becomes a child element named by the bookmark with
				// its value as text.
				int bookmarkListNode = doc.createElement("bookmarkList");
				
				String key = null;
				String value = null;
				Iterator<String> it = bookmarkMap.keySet().iterator();
				while (it.hasNext()) {
					key = it.next();
					value = bookmarkMap.get(key);
					Node.createTextElement(key, value, bookmarkListNode);
				}
				return bookmarkListNode;
			} finally {
				ws.closeWordDocument();
			}
		}
	}
	
	public static void updateBookmarksData(String fileName, int bookmarkList) throws WordServiceException {
		// The path is resolved before locking, so an invalid name fails without waiting for the
		// Word lock.
		String absoluteFilePath = resolveDocPath(AppToolKitProperties.wordDataFilePath, fileName);
		
		synchronized (WordService.wordActiveXComponent) {
			WordService ws = new WordService(absoluteFilePath);
			try {
				ws.openWordDocument();
				
				Map<String, String> bookmarkMap = new HashMap<String, String>();
				Map<String, String> dataTypes = new HashMap<String, String>();
				Map<String, String> formatTxts = new HashMap<String, String>();
				if (bookmarkList > 0) {
					for (int i = Node.getFirstElement(bookmarkList); i > 0; i = Node.getNextSibling(i)) {
						bookmarkMap.put(Node.getName(i).trim(), Node.getData(i).trim());
						
						String dt = Node.getAttribute(i, "dt", "string").trim();
						String format = "";
						dataTypes.put(Node.getName(i).trim(), dt);
						if (dt.equals("number")) {
							format = Node.getAttribute(i, "format", "").trim();
						} else if (dt.equals("dateTime")) {
							format = Node.getAttribute(i, "format", "yyyy-MM-dd").trim();
						}
						formatTxts.put(Node.getName(i).trim(), format);
					}
				}
				ws.updateData(bookmarkMap, dataTypes, formatTxts);
				// Writes the changes back into the same data file after every bookmark has been
				// updated.
				ws.save();
			} finally {
				ws.closeWordDocument();
			}
		}
	}

	public static String uploadWordDocFile(String fileName, String fileContent) throws WordServiceException {
		try {
			// Only the .doc suffix is checked; the caller's name is then replaced by a fresh GUID,
			// which is returned as the stored name.
			if (!fileName.endsWith(".doc")) {
				throw new WordServiceException("Invalid word file");
			}

			// The MIME decoder ignores line separators inside the Base64 content.
			Base64.Decoder dec = Base64.getMimeDecoder();
			byte[] fileData = dec.decode(fileContent);
			fileName = GUIDUtil.getGUIDString();

			String absoluteFilePath = AppToolKitProperties.wordDataFilePath + fileName + ".doc";
			File file = new File(absoluteFilePath);
			try (FileOutputStream foutData = new FileOutputStream(file)) {
				foutData.write(fileData);
			}

			return fileName;
		} catch (IOException e) {
			logger.error("Error occured when upload file", e);
			throw new WordServiceException("Error occured when upload report file");
		}

	}

	public static String uploadWordTemplateFile(String fileName, String fileContent) throws WordServiceException {
		try {
			// Same flow as uploadWordDocFile, but the file lands in the template folder.
			if (!fileName.endsWith(".doc")) {
				throw new WordServiceException("Invalid word file");
			}

			Base64.Decoder dec = Base64.getMimeDecoder();
			byte[] fileData = dec.decode(fileContent);
			fileName = GUIDUtil.getGUIDString();

			String absoluteFilePath = AppToolKitProperties.wordTemplateFilePath + fileName + ".doc";
			File file = new File(absoluteFilePath);
			try (FileOutputStream foutData = new FileOutputStream(file)) {
				foutData.write(fileData);
			}

			return fileName;
		} catch (IOException e) {
			logger.error("Error occured when upload file", e);
			throw new WordServiceException("Error occured when upload report file");
		}
	}

	public static String getWordTemplateFile(String fileName) throws WordServiceException, IOException {
		String absoluteFilePath = resolveDocPath(AppToolKitProperties.wordTemplateFilePath, fileName);
		File file = new File(absoluteFilePath);

		// A missing file is reported by its given name before any copy is made.
		if (!file.exists()) {
			throw new WordServiceException("No word template which names: " + fileName);
		}

		String outputFileName = GUIDUtil.getGUIDString() + ".doc";
		File outputFile = new File(AppToolKitProperties.wordOutputFilePath + outputFileName);
		// The caller receives a copy under a fresh GUID, so the stored template itself is never
		// handed out.
		FileUtil.copy(file, outputFile);

		return "\\cordys\\apptoolkit\\word\\output\\" + outputFileName;
	}

	public static String getWordDocFile(String fileName) throws WordServiceException, IOException {
		String absoluteFilePath = resolveDocPath(AppToolKitProperties.wordDataFilePath, fileName);
		File file = new File(absoluteFilePath);

		if (!file.exists()) {
			throw new WordServiceException("No word doc which names: " + fileName);
		}

		String outputFileName = GUIDUtil.getGUIDString() + ".doc";
		File outputFile = new File(AppToolKitProperties.wordOutputFilePath + outputFileName);
		FileUtil.copy(file, outputFile);

		return "\\cordys\\apptoolkit\\word\\output\\" + outputFileName;
	}

	private static String resolveDocPath(String baseDir, String fileName) throws WordServiceException {
		// The returned path is the plain concatenation; the canonical forms below serve only the
		// containment check.
		String path = baseDir + fileName + ".doc";
		try {
			// An empty or null base folder is checked against the current directory.
			String base = new File(baseDir == null || baseDir.length() == 0 ? "." : baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The trailing separator keeps a sibling folder from matching, e.g. base /data/tpl
			// must not accept /data/tplx/a.doc; /data/tpl/../x resolves to /data/x.doc and is
			// rejected.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			if (!target.startsWith(prefix)) {
				throw new WordServiceException("Invalid word file: " + fileName);
			}
		} catch (IOException e) {
			throw new WordServiceException("Invalid word file: " + fileName);
		}
		return path;
	}

}
