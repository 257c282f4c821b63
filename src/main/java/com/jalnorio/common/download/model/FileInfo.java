/*
 * Holds one transfer record as plain serializable fields with getters and setters. FileDownloadDao
 * fills it from a file_up_down row and writes it back, and TaskManager receives these same
 * objects.
 */
package com.jalnorio.common.download.model;

import java.io.Serializable;

public class FileInfo implements Serializable{
    
    private static final long serialVersionUID = 1L;

    /**
     * The row _id. It is 0 until FileDownloadDao.insert stores the id SQLite assigned, and it is
     * the key used when updating or deleting the row.
     */
    private long id;
    
    private String fileId;
    
    private String fileName;
    
    private long fileSize;
    
    private String coverPath;
    
    private String filePath;
    
    /**
     * Written to and read from the state column as an int; no meaning is given to its values here.
     */
    private int state;
    
    private String hash;
    
    private String fileTitle;
    
    private String fileClassify;
    
    private String fileTags;
    
    private String fileDesc;
    
    /**
     * A percentage from 0 to 100 that is not stored in the table; FileDownloadDao.queryAll
     * computes it from opSize and fileSize.
     */
    private int progress;
    
    /**
     * The byte count already transferred, kept in the op_size column. FileDownloadDao.insert does
     * not write it; only update does.
     */
    private long opSize;
    
    /**
     * Has no column and is never persisted, so it is lost when records are reloaded from the
     * table.
     */
    private String note;
    
    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * The task's key: its row id, the one TaskManager and the upload broadcasts use.
     */
    public String getTaskId() {
        return String.valueOf(id);
    }

    
    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }
    
    public String getFileTitle() {
        return fileTitle;
    }

    public void setFileTitle(String fileTitle) {
        this.fileTitle = fileTitle;
    }

    public String getFileClassify() {
        return fileClassify;
    }

    public void setFileClassify(String fileClassify) {
        this.fileClassify = fileClassify;
    }

    public String getFileTags() {
        return fileTags;
    }

    public void setFileTags(String fileTags) {
        this.fileTags = fileTags;
    }

    public String getFileDesc() {
        return fileDesc;
    }

    public void setFileDesc(String fileDesc) {
        this.fileDesc = fileDesc;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getOpSize() {
        return opSize;
    }

    public void setOpSize(long opSize) {
        this.opSize = opSize;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
    
}
