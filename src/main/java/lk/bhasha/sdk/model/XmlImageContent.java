/*
 * Image variant of XmlParentContent; setImage returns this so creating and filling can be chained.
 */
package lk.bhasha.sdk.model;

/**
 * Data class for image content
 */
public class XmlImageContent extends XmlParentContent {
    private LinkedImage image;

    public LinkedImage getImage() {
        return image;
    }

    public XmlImageContent setImage(LinkedImage image) {
        this.image = image;
        return this;
    }

}
