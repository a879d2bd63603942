/*
 * Groups three photo path strings as a serializable bean. Each field is stored independently, so
 * nothing here ensures that minpath or maxpath exist or match path.
 */
package com.dd.dds.android.doctor.dto;

import java.io.Serializable;

/**
 * 照片路径（原图、小图、大图）
 */
public class VoPhotoPath implements Serializable{

    private static final long serialVersionUID = 1102808388448976673L;
    
    private String path;
    private String minpath;
    private String maxpath;
   
    public String getPath() {
        return this.path;
    }
    public void setPath(String path) {
        this.path = path;
    }
    public String getMinpath() {
        return this.minpath;
    }
    public void setMinpath(String minpath) {
        this.minpath = minpath;
    }
    public String getMaxpath() {
        return this.maxpath;
    }
    public void setMaxpath(String maxpath) {
        this.maxpath = maxpath;
    }
}
