/*
 * A data holder filled and read through its accessors; with no toString override, it prints in the
 * default Object form.
 */
package me.welvelor.hekrsdk.bean;

import java.io.Serializable;

/**
 * A file that the user uploaded, and its download URL.
 */
public class FileBean implements Serializable {

    private String fileName;
    private String fileOriginName;
    /**
     * A long, so values beyond the int range fit; 0 when never set.
     */
    private long fileSize;
    private String fileCDNUrl;
    /**
     * Kept as the string given; nothing here computes it or checks it against the file.
     */
    private String md5;
    /**
     * Also 0 when absent; its unit isn't fixed by this class.
     */
    private long uploadTime;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileOriginName() {
        return fileOriginName;
    }

    public void setFileOriginName(String fileOriginName) {
        this.fileOriginName = fileOriginName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileCDNUrl() {
        return fileCDNUrl;
    }

    public void setFileCDNUrl(String fileCDNUrl) {
        this.fileCDNUrl = fileCDNUrl;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }
}
