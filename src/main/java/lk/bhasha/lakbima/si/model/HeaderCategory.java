/*
 * List row that marks a category section, keyed by an int category value.
 */
package lk.bhasha.lakbima.si.model;

public class HeaderCategory implements Header {
	private static final long serialVersionUID = 1L;
	private int cagetgoryName;

	@Override
	public boolean isSection() {
		return true;
	}

	public HeaderCategory(int cName) {
		this.cagetgoryName = cName;
	}

	public int getCagetgoryName() {
		return cagetgoryName;
	}

	public void setCagetgoryName(int cagetgoryName) {
		this.cagetgoryName = cagetgoryName;
	}

	/**
	 * Equality compares only the int, so two rows for the same category match and a list contains
	 * check finds the earlier one.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof HeaderCategory
				&& cagetgoryName == ((HeaderCategory) obj).cagetgoryName;
	}
}
