/*
 * Read-only holder of an upload URI and a download URL; the class itself never assigns either
 * field.
 */
package com.lorrera.app.models;

public class ResumableUpload {

    private String uploadUri;
    private String downloadUrl;

    public String getUploadUri() {
        return uploadUri;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
