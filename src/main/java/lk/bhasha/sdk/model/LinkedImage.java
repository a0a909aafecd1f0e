/*
 * Holds an article image's source and link, both fixed at construction. Height and width have
 * setters only and stay 0 until set. The class is Serializable, so it can be passed in bundles or
 * intents.
 */
package lk.bhasha.sdk.model;

import java.io.Serializable;

/**
 * An image of an article and the link it points to
 */
public class LinkedImage implements Serializable {
    private String imgSrc;
    private String imgHref;
    private int height;
    private int width;

    public LinkedImage(String imgSrc, String imgHref) {
        this.imgSrc = imgSrc;
        this.imgHref = imgHref;
    }

    public String getImgSrc() {
        return imgSrc;
    }

    public String getImgHref() {
        return imgHref;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
