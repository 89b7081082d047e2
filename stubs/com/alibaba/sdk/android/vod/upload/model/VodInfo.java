/*
 * Every field starts null and is only stored. Tags can be set but not read back, since setTags has
 * no getter here.
 */
package com.alibaba.sdk.android.vod.upload.model;

import java.util.List;

/**
 * Stand-in for the upload SDK's description of a video; the client fills file name and size.
 */
public class VodInfo {

    private String title;
    private String desc;
    private Integer cateId;
    private String coverUrl;
    private Boolean isProcess;
    private Boolean isShowWaterMark;
    private Integer priority;
    private String userData;
    private List<String> tags;
    private String fileName;
    private Long fileSize;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public Integer getCateId() { return cateId; }
    public void setCateId(Integer cateId) { this.cateId = cateId; }
    public String getCoverUrl() { return coverUrl; }
    public void setCoverUrl(String coverUrl) { this.coverUrl = coverUrl; }
    public Boolean getIsProcess() { return isProcess; }
    public void setIsProcess(Boolean isProcess) { this.isProcess = isProcess; }
    public Boolean getIsShowWaterMark() { return isShowWaterMark; }
    public void setIsShowWaterMark(Boolean isShowWaterMark) { this.isShowWaterMark = isShowWaterMark; }
    public Integer getPriority() { return priority; }
    public void setPriority(Integer priority) { this.priority = priority; }
    public String getUserData() { return userData; }
    public void setUserData(String userData) { this.userData = userData; }
    public void setTags(List<String> tags) { this.tags = tags; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public Long getFileSize() { return fileSize; }
    public void setFileSize(Long fileSize) { this.fileSize = fileSize; }
}
