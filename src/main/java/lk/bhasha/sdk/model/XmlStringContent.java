/*
 * String variant of XmlParentContent holding markup text and a growing list of reference links.
 */
package lk.bhasha.sdk.model;

import java.util.ArrayList;

/**
 * Data Class for String Content of the XML files
 */
public class XmlStringContent extends XmlParentContent {
    private String xmlString = "";
    private ArrayList<String> refLinks;

    public XmlStringContent() {
    }

    /**
     * Copies into a new list so later additions leave the source untouched; a null source list
     * becomes empty.
     */
    public XmlStringContent(XmlStringContent copyInstance) {
        //copy the string
        this.xmlString = copyInstance.getXmlString();

        //copy array content
        if (copyInstance.getRefLinks() != null)
            this.refLinks = new ArrayList<>(copyInstance.getRefLinks());
        else
            this.refLinks = new ArrayList<>();
    }

    public String getXmlString() {
        return xmlString;
    }

    public XmlStringContent setXmlString(String xmlString) {
        this.xmlString = xmlString;
        return this;
    }

    /**
     * Null until the first link is added, unless built by the copy constructor.
     */
    public ArrayList<String> getRefLinks() {
        return refLinks;
    }

    /**
     * Appends one link rather than replacing the list, creating it on first use.
     */
    public void setRefLinks(String refLink) {
        if (refLinks == null) refLinks = new ArrayList<>();
        refLinks.add(refLink);
    }

}
