/*
 * Wraps a string, removing every "&zwj;" entity at construction; setText stores its value
 * unchanged, and a null title throws.
 */
package lk.bhasha.lakbima.si.utill;

public class TextPassReference {
    public String text;

    public TextPassReference(String title) {
        super();
        this.text = title.replace("&zwj;", "");
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }


}
