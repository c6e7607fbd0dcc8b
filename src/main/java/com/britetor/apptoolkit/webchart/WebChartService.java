/*
 * Turns an XML chart request into a JPEG file and returns an element that points to it. The
 * constructor reads the request at once: the implementation class name, image width, height and
 * quality, and any free-form parameters. generateChartImage then loads the named class by
 * reflection and asks it for a JFreeChart. It writes the chart into the shared output folder and
 * builds the response. Callers construct first and then call generateChartImage; inside it,
 * persistentImage must run before generateResponse because it sets urlPath.
 */
package com.britetor.apptoolkit.webchart;

import com.britetor.apptoolkit.exceptions.WebChartException;
import com.britetor.apptoolkit.logging.AppLogger;
import com.britetor.apptoolkit.util.AppToolKitProperties;
import com.britetor.apptoolkit.util.GUIDUtil;
import com.eibus.xml.nom.Find;
import com.eibus.xml.nom.Node;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;

/**
 * This class is used to generate the Image from the request
 *
 */
public class WebChartService {

    /**
     * Absolute folder that is both the JPEG target and the folder purged of old images; it is
     * static and public, so every instance shares it.
     */
    public static String imageOutPutPath = AppToolKitProperties.AppToolKitWebPath +
                               "webchart/output/";

    /* relative Path, without the host part */
    public static String imageURLPath = "\\Cordys\\apptoolkit\\webchart\\output\\";

    private static final AppLogger logger =
            AppLogger.getAppLogger(WebChartService.class);
    /**
     * Handle of the request XML node; parseRequest tests each optional child with
     * Find.firstMatch(...) > 0, where 0 means the element is absent.
     */
    private int request = 0;
    private String implementClassName = null;
    /**
     * One entry per child of <param><parameters>, name to trimmed text, passed as-is to the
     * implementation; a repeated element name keeps only the last value.
     */
    private Map<String, String> parameters = new HashMap<String, String>();

    private String filePath = null; /* absolute path */
    private String urlPath = null;  /* relative path */

    /* Generated image, that will be used to draw the chart */
    private JFreeChart chart = null;
    /**
     * Handle of the <image> element built by generateResponse; it stays 0 until generateChartImage
     * gets that far.
     */
    private int response = 0;
    /**
     * Pixel size passed to saveChartAsJPEG; parseRequest falls back to 80 by 60 when the request
     * omits width or height.
     */
    private int iWidth = 0;
    private int iHeight = 0;
    /**
     * JPEG quality handed to ChartUtilities, in the 0.0 to 1.0 range the request comment
     * describes.
     */
    private float fQuality = 1.0f;

    /**
     * Because parsing happens here, a request without <param><classname> fails at construction
     * with WebChartException, and non-numeric width, height or quality text throws
     * NumberFormatException.
     */
    public WebChartService(int request) {
        this.request = request;
            parseRequest();
    }

    private void parseRequest() {
        logger.info("Input request:\n" + Node.writeToString(request, true));
        // The class name is the one required field and is checked first, so nothing else is read
        // when it is missing.
        if (Find.firstMatch(request, "<param><classname>") > 0) {
            this.implementClassName =
                Node.getData(Find.firstMatch(request, "<param><classname>")).trim();

            /* get the width of the image to be shown on the page */
            if (Find.firstMatch(request, "<param><width>") > 0) {
                // Text is trimmed before parsing, so <width> 300 </width> gives 300.
                this.iWidth = Integer.parseInt(Node.getData(Find.firstMatch(request,
                    "<param><width>")).trim());
            } else {
                this.iWidth = 80;
            }

            /* get the height of the image to be shown on the page */
            if (Find.firstMatch(request, "<param><height>") > 0) {
                this.iHeight = Integer.parseInt(Node.getData(Find.firstMatch(request,
                    "<param><height>")).trim());
            } else {
                this.iHeight = 60;
            }

            /* get the quality of the image to be shown on the page
             * supports from 0.0 to 1.0 */
            if (Find.firstMatch(request, "<param><quality>") > 0) {
                this.fQuality = Float.parseFloat(Node.getData(Find.firstMatch(request,
                    "<param><quality>")).trim());
            } else {
                this.fQuality = 1.0f;
            }

            // Each child element becomes one parameter; for example
            // <parameters><region>north</region></parameters> yields region mapped to north.
            int iParam = Find.firstMatch(request, "<param><parameters>");
            if (iParam > 0) {
                int param = Node.getFirstElement(iParam);
                while (param > 0) {
                    this.parameters.put(Node.getName(param).trim(),
                                        Node.getData(param).trim());
                    param = Node.getNextSibling(param);
                }
            }
        } else {
            throw new WebChartException("The implementation class name can not be null");
        }
    }

    /**
     * Loads the class, gets the chart, writes the file and returns the response handle; every
     * failure comes out as WebChartException.
     */
    public int generateChartImage() throws WebChartException {
        try {
            // The class needs a public no-argument constructor for newInstance to succeed.
            Class cl = Class.forName(this.implementClassName);
            Object ob = cl.newInstance();
            if (ob instanceof WebChartInterface) {
                WebChartInterface wci = (WebChartInterface)ob;
                chart = wci.generateImage(this.parameters);
                // A null chart is rejected before any file is written or any old file purged.
                if (this.chart == null) {
                    throw new WebChartException("No chart generated");
                }

                /* Generate the image to the specified folder, folder path
                   is specified in the imageOutPutPath Variable*/
                persistentImage();
                // Uses the urlPath that persistentImage has just set.
                generateResponse();
                logger.debug("Response is: " +
                             Node.writeToString(this.response, true));
                return this.response;
            } else {
                throw new WebChartException("Class:" +
                                            this.implementClassName +
                                            "has not implement the interface: BusObjectIteratorDataSource or BusObjectDataSource");
            }
        } catch (ClassNotFoundException e) {
            throw new WebChartException(
                    "Can not find the class" + this.implementClassName +
                    ", check if it is on the classpath");
        } catch (WebChartException e) {
            // Rethrown unchanged so the generic catch below does not re-wrap it.
            throw e;
        } catch (Exception e) {
            // Any other failure, such as instantiation errors or runtime errors from the
            // implementation, is logged in full and passed on with only its message.
            logger.error("Unexpected error", e);
            throw new WebChartException(e.getLocalizedMessage());
        }
    }

    /**
     * The element is created in the request's document but not attached to any parent; the caller
     * receives it through the returned handle.
     */
    private void generateResponse() {
        /* Generate the image URL to response */
        this.response =
                Node.getDocument(this.request).createElement("image");
        Node.createTextElement("imageUrl", this.urlPath, this.response);
    }

    /**
     * Purges stale images, then writes this chart under a unique name.
     */
    private void persistentImage() throws WebChartException {
        try {
            Date currentDateTime = new Date(); //当前日期/时间
            SimpleDateFormat vSimpleDateFormat = new SimpleDateFormat(
              "yyyyMMddHHmmss");
            File[] vFileList = (new File(imageOutPutPath)).listFiles(); //获取指定目录下的文件
            for (int kIndex = 0; kIndex < vFileList.length; kIndex++) {
                // Deletes regular files whose names contain .jpg anywhere and were last modified
                // more than 60*1000 ms (60 s) ago. A file written 90 s ago goes and one written 30
                // s ago stays, so a returned URL stays valid for at least a minute.
                if (vFileList[kIndex].isFile() &&
                    (vFileList[kIndex].getName().indexOf(".jpg") != -1) &&
                    ( (currentDateTime.getTime() -
                       vFileList[kIndex].lastModified()) > 60*
                      1000)) {
                    vFileList[kIndex].delete();
                }
            }
            // the time and a GUID, so two charts of one class in one second get their own files
            String strTime = vSimpleDateFormat.format(currentDateTime) + GUIDUtil.getGUIDString(); //当前日期时间
            // The name is the class name, the 14-digit time stamp and a GUID, so the fully
            // qualified class name a.B gives a.B, then 14 digits, then the GUID, then .jpg.
            this.filePath = imageOutPutPath + this.implementClassName+strTime +".jpg";
            // Built from the same name under the URL prefix, so the URL and the written file refer
            // to the same image.
            this.urlPath = imageURLPath + this.implementClassName+strTime +".jpg";

            /* Generate Image */
            ChartUtilities.saveChartAsJPEG(new File(this.filePath), this.fQuality, this.chart,
                                           this.iWidth, this.iHeight);
        } catch (Exception e) {
            // A failure in the purge or the write is logged with its cause; the caller gets only a
            // generic WebChartException.
            logger.error(e.getLocalizedMessage(), e);
            throw new WebChartException("Error occured when persistent the image file ");
        }
    }


}
