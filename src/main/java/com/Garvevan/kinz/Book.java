/*
 * Serializable book entry that also goes through Gson in BookManager; books the user added begin
 * as downloaded with progress 100, and catalogue books begin at progress 0, not downloaded.
 */
package com.Garvevan.kinz;

import java.io.Serializable;

public class Book implements Serializable {
    private String title;
    private String url;
    private String sectionName;
    private boolean isUserAdded;
    private int downloadProgress;
    private boolean isDownloaded;

    /**
     * The isUserAdded flag sets the starting state, e.g. true gives progress 100 and downloaded
     * true.
     */
    public Book(String title, String url, String sectionName, boolean isUserAdded) {
        this.title = title;
        this.url = url;
        this.sectionName = sectionName;
        this.isUserAdded = isUserAdded;
        this.downloadProgress = isUserAdded ? 100 : 0;
        this.isDownloaded = isUserAdded;
    }
    /**
     * User-added books keep their state, since their files are already local and cannot be
     * downloaded again.
     */
    public void resetDownloadStatus() {
        if (!isUserAdded) {
            downloadProgress = 0;
            isDownloaded = false;
        }
    }
    public boolean isUserAdded() {
        return isUserAdded;
    }
    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }
    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int progress) {
        this.downloadProgress = progress;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.isDownloaded = downloaded;
    }
}
