/*
 * A plain holder filled through its setters, and url and fileName stay null until they are set.
 */
package models;

/**
 * Where a bought building's file is downloaded from, and the name to save it under.
 */
public class DownloadInfo {

    private String url;
    private String fileName;

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }

    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
}
