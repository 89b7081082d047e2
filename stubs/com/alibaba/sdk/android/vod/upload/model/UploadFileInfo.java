package com.alibaba.sdk.android.vod.upload.model;

/**
 * Stand-in for the upload SDK's queued file: where it comes from, where it goes and how far it is.
 */
public class UploadFileInfo {

    String filePath;
    String endpoint;
    String bucket;
    String object;
    String status = "WAITING";
    VodInfo vodInfo;
    /** Set by setUploadAuthAndAddress in auth mode: the folder the file is copied to. */
    public String uploadAddress;
    public String uploadAuth;
    /** Bytes already copied, so that a paused file goes on where it stopped. */
    public long uploaded;

    public UploadFileInfo(String filePath, String endpoint, String bucket, String object, VodInfo vodInfo) {
        this.filePath = filePath;
        this.endpoint = endpoint;
        this.bucket = bucket;
        this.object = object;
        this.vodInfo = vodInfo;
    }

    public String getFilePath() { return filePath; }
    public String getEndpoint() { return endpoint; }
    public String getBucket() { return bucket; }
    public String getObject() { return object; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public VodInfo getVodInfo() { return vodInfo; }
}
