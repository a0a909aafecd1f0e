/*
 * Script-text variant of XmlParentContent; setScriptContent returns this so calls can be chained.
 */
package lk.bhasha.sdk.model;

public class XmlScriptContent extends XmlParentContent {
    private String scriptContent;

    public String getScriptContent() {
        return scriptContent;
    }

    public XmlScriptContent setScriptContent(String scriptContent) {
        this.scriptContent = scriptContent;
        return this;
    }
}
