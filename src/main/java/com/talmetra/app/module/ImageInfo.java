/*
 * Mutable pair of paths for one photo; both stay null until set, so callers should treat a null
 * source like an empty one.
 */
package com.talmetra.app.module;

/**
 * A photo of a publish screen: thumb is the local path or URL shown; an empty source means a local
 * pick that is not uploaded yet, otherwise source is the uploaded server path.
 */
public class ImageInfo {

    private String thumb;
    private String source;

    public ImageInfo() {
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
