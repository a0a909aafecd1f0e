package lk.bhasha.lakbima.si.model;

import java.util.ArrayList;

/**
 * A news body made ready for the views: the text with its tags, the scripts and the text links.
 */
public class NeutralizeNewsItem {
	private String text;
	/**
	 * The lists are null until set, and the setters store the given list objects, not copies.
	 */
	private ArrayList<String> scripts;
	private ArrayList<String> textLinks;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public ArrayList<String> getScripts() {
		return scripts;
	}

	public void setScripts(ArrayList<String> scripts) {
		this.scripts = scripts;
	}

	public ArrayList<String> getTextLinks() {
		return textLinks;
	}

	public void setTextLinks(ArrayList<String> textLinks) {
		this.textLinks = textLinks;
	}
}
