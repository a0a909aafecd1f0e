/*
 * Wraps a string exactly as given; the constructor and setText both store the value unchanged.
 */
package lk.bhasha.lakbima.si.utill;

public class TextPassRefference {
    public String text;

    public TextPassRefference(String title) {
        super();
        this.text = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }


}
