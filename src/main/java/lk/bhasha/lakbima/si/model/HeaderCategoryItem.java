/*
 * List row wrapping one post under a category section; isSection is false. It does not override
 * equals, so list lookups compare by identity.
 */
package lk.bhasha.lakbima.si.model;

public class HeaderCategoryItem implements Header {
	private static final long serialVersionUID = 1L;
	private NewsObject.Post post;

	public HeaderCategoryItem(NewsObject.Post newsObject) {
		this.post = newsObject;
	}

	@Override
	public boolean isSection() {
		return false;
	}

	public NewsObject.Post getNewsObject() {
		return post;
	}

	public void setNewsObject(NewsObject.Post newsObject) {
		this.post = newsObject;
	}

}
