/*
 * List row wrapping one post but reporting itself as a section. Its equals is identity only, so
 * two rows holding the same post never match in a contains check.
 */
package lk.bhasha.lakbima.si.model;

public class NewsItemImage implements Header {
	private static final long serialVersionUID = 1L;
	private NewsObject.Post post;

	public NewsItemImage(NewsObject.Post newsObject) {
		this.post = newsObject;
	}

	@Override
	public boolean isSection() {
		return true;
	}

	public NewsObject.Post getNewsObject() {
		return post;
	}

	public void setNewsObject(NewsObject.Post newsObject) {
		this.post = newsObject;
	}

	@Override
	public boolean equals(Object o) {
		return this == o;
	}

}
