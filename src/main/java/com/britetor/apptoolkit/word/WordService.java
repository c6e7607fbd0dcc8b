/*
 * Drives Microsoft Word over COM through Jacob to read and fill named bookmarks in a document
 * file. Static initialize starts one hidden Word application whose Documents collection is shared
 * by all instances, and clearUp quits it. Each instance opens its own file with openWordDocument,
 * then reads or writes bookmarks, saves, and finally calls closeWordDocument. dateTime and number
 * values are converted between a fixed canonical text form and a caller-given format. Image values
 * are either long encoded data, which goes to a temporary file, or a path under the installation's
 * web folder.
 */
package com.britetor.apptoolkit.word;

import com.britetor.apptoolkit.exceptions.WordServiceException;
import com.britetor.apptoolkit.logging.AppLogger;
import com.britetor.apptoolkit.util.FileUtil;
import com.eibus.util.system.EIBProperties;
import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComThread;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WordService 
{
	/**
	 * Canonical timestamp pattern: updateData parses incoming dateTime values with it, and
	 * readData formats outgoing values with it.
	 */
	private static String s_simpleDateFormatDef = "yyyy-MM-dd'T'HH:mm:ss.S";
	
	/**
	 * Doc字段类型
	 */
	public static final String	DATATYPE_STRING= "string";
	public static final String	DATATYPE_IMAGE = "image";
	public static final String	DATATYPE_DATETIME = "dateTime";
	public static final String	DATATYPE_NUMBER = "number";
	
	/**
	 * 默认格式化字串
	 */
	public static final String DEFAULT_DATETIME_FORMAT	= "yyyy-MM-dd";
	/**
	 * Default format for string values, where no conversion uses it.
	 */
	public static final String DEFAULT_NUMBER_FORMAT	= "";
	
    private static final AppLogger logger = AppLogger.getAppLogger(WordService.class);
	/// <summary>
	/// 被操作的ActicveX
	/// </summary>
	static public ActiveXComponent wordActiveXComponent = null;
	
	//ActiveX自动化对象的一个实例 (提供对Microsoft Word的引用)
	static private Dispatch wordApp = null;
	
	//包含了一些Microsoft Office对象
	static private Dispatch documents = null;
	
	//一个Word文档对象
	private Dispatch document = null;
	
	/**
	 * Path used by openWordDocument; it also appears in its error message.
	 */
	private String wordFilePath = null;

	/**
	 * bookmarks and bookmarkValues are parallel arrays filled by getBookmarkInfo. Only the names
	 * are returned; the texts stay in bookmarkValues.
	 */
	private String[] bookmarks = null;
	
	private String[] bookmarkValues = null;
	
	/**
	 * 一次性载入，使用完后要clearUp一次，以关闭 word对象
	 * @throws WordServiceException
	 */
	public static void initialize() throws WordServiceException
	{
		try
		{
			// Any failure to start or configure Word is logged and rethrown as
			// WordServiceException.
			wordActiveXComponent = new ActiveXComponent("Word.Application");
			logger.debug("Word version=" + wordActiveXComponent.getProperty("Version"));
			
			wordApp = wordActiveXComponent.getObject();
			//包含了一些Microsoft Office对象
			documents = wordActiveXComponent.getProperty("Documents").toDispatch();
			
			// Visible is set through both the component and the wordApp dispatch.
			wordActiveXComponent.setProperty("Visible", new Variant(false));    //设置word不可见    
			wordActiveXComponent.setProperty("DisplayAlerts", new Variant(false));//不显示警告    
			Dispatch.put(wordApp, "Visible", new Variant(false));           //设置word不可见
		}
		catch(Exception e)
		{
			logger.error("Can not load word, please check whether jacob.dll is in the path and office is installed", e);
			throw new WordServiceException("Can not load word, please check whether jacob.dll is in the path and office is installed");
		}
	}
	/**
	 * 在你使用完以后，你必须clearUp清理用过系统资源
	 */
	public static void clearUp()
	{
		// Requires a successful initialize; otherwise wordActiveXComponent is null here.
		wordActiveXComponent.invoke("Quit", new Variant[0]);//关闭word进程
	}
	
	public WordService(String wordFilePath)
	{
		this.wordFilePath = wordFilePath;
	}
	
	public void openWordDocument() throws WordServiceException
	{
		try{
			//文档路径 
			logger.debug("templateFilePath:"+this.wordFilePath);
			File file = new File(wordFilePath);
			//如果文件路径所对应的文件存在，返回File.exists() true，否则返回false
			if(!file.exists()){
				throw new WordServiceException("The target word file does not exist");
			}
			// Opens through the shared documents collection, so initialize must have run first.
			document = Dispatch.call(documents, "Open", wordFilePath).toDispatch();
		}
		catch(WordServiceException e)
		{
			// Rethrown as is, so that the missing-file message is not replaced by the generic one
			// below.
			throw e;
		}
		catch(Exception e)
		{
			logger.error("Error occured when opening word document", e);
			throw new WordServiceException("Error occured when opening word document:"+wordFilePath);
		}
	}
	/**
	 * 关闭Word文档
	 * 在你不使用这个对象后，你必须closeWordDocument清理过系统资源
	 */
	public void closeWordDocument()
	{
		try {
			if (document != null) {
				Variant f = new Variant(false);    
				// The false argument closes the document without saving, so any unsaved changes
				// are discarded.
				Dispatch.call(document, "Close", f);
				document = null;
			}
		} catch (Exception e) {
			logger.error("Close document error", e);
		} finally {
			// Runs even if Close fails, releasing Jacob's COM resources for the current thread.
			ComThread.Release(); // 不在使用COM,清理释放Jacob所占用的资源
		}
	}

	/**
	 * Reads every bookmark of the open document and refills both arrays, sized to the current
	 * count.
	 */
	public String[] getBookmarkInfo()
	{
		//获取Word中的书签集合 
		Dispatch bookMarks = ActiveXComponent.call(document, "Bookmarks" ).toDispatch();

		//列出Word中的书签 
		int count = Dispatch.call(bookMarks, "Count").getInt();  

		bookmarks = new String[count]; 
		bookmarkValues = new String[count];
		for(int i = 0; i < count; i++)
		{
			// Word collections are 1-based, so array slot i maps to item i + 1.
			Dispatch rangeItem = Dispatch.call(bookMarks, "Item", new Variant(i + 1)).toDispatch(); 
			Dispatch range = Dispatch.call(rangeItem, "Range").toDispatch(); 

			//书签名称 
			bookmarks[i] = Dispatch.call(rangeItem, "Name").toString(); 

			//书签值 
			bookmarkValues[i] = Dispatch.get(range, "Text").toString(); 

			rangeItem = null;
			range = null;
		}
		return bookmarks;
	}
	/***
	 * Prepare data before return Word file and stream
	 * @param bookmarkInfo
	 * @throws WordServiceException
	 */
	public void updateData(Map<String,String> bookmarkInfo, Map<String,String> dataTypes, Map<String,String> formatTxts)  throws WordServiceException
	{
		// dataTypes and formatTxts are looked up by the same key. A key with no type makes the
		// single-bookmark call fail, and that failure surfaces as WordServiceException.
		Iterator<String> it = bookmarkInfo.keySet().iterator();
		while(it.hasNext())
		{
			String key = it.next();
			String value = bookmarkInfo.get(key);
			String dataType = dataTypes.get(key);
			String formatTxt = formatTxts.get(key);
			updateData(key, value, dataType, formatTxt);
		}
	}
	/**
	 * Looks up the bookmark by name and converts the value by type. It then writes text or inserts
	 * a picture, and finally re-adds the bookmark over the range.
	 */
	public void updateData(String bookmarkName,String bookmarkValue, String dataType, String formatTxt) throws WordServiceException{
		try{
			//获取Word中的书签集合
			Dispatch bookMarks = ActiveXComponent.call(document, "Bookmarks" ).toDispatch();  
			Dispatch rangeItem = Dispatch.call(bookMarks, "Item", bookmarkName).toDispatch();  
			Dispatch range = Dispatch.call(rangeItem, "Range").toDispatch();  
			if(range == null){
				throw new WordServiceException("文档中没有名为:"+bookmarkName+"书签");
			}
			// dateTime values must match s_simpleDateFormatDef and are rewritten with formatTxt.
			// number values go through DecimalFormat; for example, "1234.5" with "#,##0.00"
			// becomes "1,234.50".
			if(dataType.equals(WordService.DATATYPE_DATETIME))
			{
				Date date = new SimpleDateFormat(WordService.s_simpleDateFormatDef).parse(bookmarkValue);
				bookmarkValue = new SimpleDateFormat(formatTxt).format(date);
			}else if(dataType.equals(WordService.DATATYPE_NUMBER))
			{
				double d = Double.parseDouble(bookmarkValue);
				NumberFormat formatter = new DecimalFormat(formatTxt);
				bookmarkValue = formatter.format(d);
			}
			// This test is separate from the conversion chain above, so image values reach it
			// unconverted.
			if(dataType.equals(WordService.DATATYPE_IMAGE))
			{
				//在指定书签处插入图片 
				if(bookmarkValue.length() > 200)
				{
					// A value longer than 200 characters is treated as image data that FileUtil
					// writes to a file, which is then inserted.
					File tmpImageFile = FileUtil.generateImageFileByData(bookmarkValue);
					Dispatch.call(Dispatch.get(range, "InLineShapes").toDispatch(), "AddPicture", tmpImageFile.getAbsolutePath()); 
				}else
				{
					// a picture is a file of the web folder, named by its /cordys URL
					if(bookmarkValue.toLowerCase().startsWith("/cordys"))
					{
						// "/cordys/img/a.png" becomes the install directory plus "/web/img/a.png".
						bookmarkValue = EIBProperties.getInstallDir()+"/web"+bookmarkValue.substring("/cordys".length());
					}
					// The canonical path must lie strictly inside the web folder; the trailing
					// separator stops a sibling folder with the same prefix from matching.
					if(!new File(bookmarkValue).getCanonicalPath().startsWith(new File(EIBProperties.getInstallDir()+"/web").getCanonicalPath()+File.separator))
					{
						throw new WordServiceException("Invalid picture file");
					}
					Dispatch.call(Dispatch.get(range, "InLineShapes").toDispatch(), "AddPicture", bookmarkValue); 
				}
			}else
			{
				Dispatch.put(range, "Text", new Variant(bookmarkValue));  
			}
			// In Word, writing a range's text drops the bookmark on it. Re-adding it under the
			// same name lets later reads and updates still find it.
			Dispatch.call(bookMarks, "Add",bookmarkName, range);
		}catch(Exception e)
		{
			// Every failure, including parse errors and a missing bookmark, becomes a
			// WordServiceException that carries only the original message.
			throw new WordServiceException(e.getMessage());
		}
	}
	
	/**
	 * 按书签名读取多个书签的值，按对应的数据类型和格式解析
	 */
	public Map<String, String> readData(String[] toBeReadBookmarks, String[] dataTypes, String[] formatTxts) throws WordServiceException
	{
		// The three arrays are parallel; dataTypes and formatTxts must be at least as long as the
		// names. A repeated name keeps only its last value in the map.
		Map<String, String> resultMap = new HashMap<String, String>();
		for(int i = 0; i < toBeReadBookmarks.length; i++ )
		{
			String bookmarkName = toBeReadBookmarks[i];
			String bookmarkValue = readData(toBeReadBookmarks[i], dataTypes[i], formatTxts[i]);
			resultMap.put(bookmarkName, bookmarkValue);
		}
		return resultMap;
	}
	
	
	/**
	 * Reverses updateData's conversion. dateTime text is parsed with formatTxt and returned in
	 * s_simpleDateFormatDef. number text is parsed with formatTxt, so "1,234.50" with "#,##0.00"
	 * yields "1234.5".
	 */
	public String readData(String bookmarkName, String dataType, String formatTxt) throws WordServiceException{
		try{
			//获取Word中的书签集合
			Dispatch bookMarks = ActiveXComponent.call(document, "Bookmarks" ).toDispatch();
			Dispatch rangeItem = Dispatch.call(bookMarks, "Item", bookmarkName).toDispatch();
			Dispatch range = Dispatch.call(rangeItem, "Range").toDispatch();
			String bookMarkValue = Dispatch.get(range, "Text").toString();
			
			if(bookMarkValue == null)
			{
				// A null text yields an empty string instead of a conversion attempt.
				return "";
			}
			if(dataType.equals(WordService.DATATYPE_DATETIME))
			{
				Date date = new SimpleDateFormat(formatTxt).parse(bookMarkValue);
				bookMarkValue = new SimpleDateFormat(WordService.s_simpleDateFormatDef).format(date);
			}else if(dataType.equals(WordService.DATATYPE_NUMBER))
			{
				NumberFormat formatter = new DecimalFormat(formatTxt);
				bookMarkValue = formatter.parse(bookMarkValue).toString();
			}
			return bookMarkValue;
		}catch(Exception e)
		{
			throw new WordServiceException(e.getMessage());
		}
	}
	
	/**
	 * Treats every value as plain string text with the default format.
	 */
	public void updateData(Map<String,String> bookmarkInfo) throws WordServiceException
	{
		Map<String,String> dataTypes = new HashMap<String, String>();
		Map<String,String> formatTxts = new HashMap<String, String>();
		Iterator<String> it = bookmarkInfo.keySet().iterator();
		while(it.hasNext())
		{
			String key = it.next();
			dataTypes.put(key, WordService.DATATYPE_STRING);
			formatTxts.put(key, WordService.DEFAULT_NUMBER_FORMAT);
		}
		updateData(bookmarkInfo, dataTypes, formatTxts);
	}
	/**
	 * Writes the value as plain text.
	 */
	public void updateData(String bookmarkName,String bookmarkValue) throws WordServiceException
	{
		updateData(bookmarkName, bookmarkValue, WordService.DATATYPE_STRING, WordService.DEFAULT_NUMBER_FORMAT);
	}
	/**
	 * Reads every named bookmark as plain string text.
	 */
	public Map<String,String> readData(String[] toBeReadBookmarks) throws WordServiceException
	{
		String[] dataTypes = new String[toBeReadBookmarks.length];
		String[] formatTxts = new String[toBeReadBookmarks.length];
		for(int i=0; i<toBeReadBookmarks.length;i++)
		{
			dataTypes[i] = WordService.DATATYPE_STRING;
			formatTxts[i] = WordService.DEFAULT_NUMBER_FORMAT;
		}
		return readData(toBeReadBookmarks, dataTypes, formatTxts);
	}
	/**
	 * Returns the bookmark's raw text unconverted.
	 */
	public String readData(String bookmarkName) throws WordServiceException
	{
		return readData(bookmarkName, WordService.DATATYPE_STRING, WordService.DEFAULT_NUMBER_FORMAT);
	}
	

	/***
	 * 在指定书签处插入图片
	 * @param bookmarkName
	 * @param imageFile
	 * @throws WordServiceException
	 */
	public void insertImageAtBookmark(String bookmarkName, File imageFile) throws WordServiceException
	{
		// The picture is added inside the named bookmark's range, and the bookmark is not re-added
		// afterward.
		if(imageFile.exists()){//如果文件路径所对应的文件存在，返回File.exists() true，否则返回false
			//获取Word中的书签集合
			Dispatch bookmarks = Dispatch.call(document, "Bookmarks", bookmarkName).toDispatch();
			Dispatch bookmarkRange = Dispatch.get(bookmarks, "Range").toDispatch();
			Dispatch.call(Dispatch.get(bookmarkRange, "InLineShapes").toDispatch(), "AddPicture", imageFile.getAbsolutePath());
		}else
		{
			throw new WordServiceException("Can not find the image file");
		}
	}
	public void save()
	{
		// Writes back to the file the document was last opened from or saved as.
		Dispatch.call(document, "Save");//这个是保存文件 
	}
	
	//另存为 
	public void saveToFile(String strOutputFilePath )
	{
		 // After SaveAs, Word treats the open document as the new file, so a later save or SaveAs
		 // starts from there.
		 Dispatch.invoke(document, "SaveAs", Dispatch.Method, new Object[]{ // 参数定义
         strOutputFilePath, new Variant(0)}, new int[1]);//wdFormatDocument =  0 
	}
	
	
	public void saveToHtmFile(String strOutputFilePath )
	{
		 // Writes the document as a web page; the open document then refers to that new file.
		 Dispatch.invoke(document, "SaveAs", Dispatch.Method, new Object[]{ // 参数定义
         strOutputFilePath, new Variant(8)}, new int[1]);//wdFormatWebPage =  8 
	}
	
	
}
