/*
 * Exposes static upload and download calls that forward unchanged to managers obtained once from
 * UploadFactory. The instance insert, update and delete hooks do nothing.
 */
package com.britetor.apptoolkit.upload;

import com.cordys.cpc.bsf.busobject.BusObjectConfig;
import com.britetor.apptoolkit.exceptions.UploadException;
import com.britetor.apptoolkit.upload.interfaces.DownloadInterface;
import com.britetor.apptoolkit.upload.interfaces.UploadInterface;

public class UploadFacade extends UploadFacadeBase {
    public UploadFacade() {
        this(null);
    }

    public UploadFacade(BusObjectConfig config) {
        super(config);
    }
    /**
     * The managers are held in static fields and obtained at class initialization, so every call
     * shares the same instances.
     */
    private static UploadInterface uploadManager = UploadFactory
            .getUploadManager();
    private static DownloadInterface downManager = UploadFactory
            .getDownloadManager();

    /**
     * Passes the arguments through unchanged; any validation and storage happen inside the upload
     * manager.
     */
    public static String uploadFile(String fileName, String fileType,
            String fileContent) throws UploadException {
        return uploadManager.uploadFile(fileName, fileType, fileContent);
    }

    public static String downloadFile(String GUID) throws DownloadException {
        return downManager.downloadFile(GUID);
    }
    @Override
    public void onDelete() {
        //do nothing
    }

    @Override
    public void onInsert() {
        //do nothing
    }

    @Override
    public void onUpdate() {
        //do nothing
    }
}
