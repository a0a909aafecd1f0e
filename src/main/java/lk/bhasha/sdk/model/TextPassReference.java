/*
 * Mutable box around one string, readable and replaceable through the public field or accessors.
 */
package lk.bhasha.sdk.model;

public class TextPassReference {

    public String text;

    public TextPassReference(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

}
