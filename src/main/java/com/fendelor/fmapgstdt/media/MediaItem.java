/*
 * Holds one photo-list entry as a type and a path; the no-argument constructor makes type 0, the
 * add-photo cell, with an empty path.
 */
package com.fendelor.fmapgstdt.media;

/**
 * 照片列表项：type 0 是"添加照片"格，其余是照片
 */
public class MediaItem {

    int type;
    String path;

    public MediaItem() {
        this(0, "");
    }

    public MediaItem(int type, String path) {
        this.type = type;
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
