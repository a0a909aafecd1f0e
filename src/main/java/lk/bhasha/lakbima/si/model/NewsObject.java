/*
 * Models a server news answer as a list of posts. Each post has an id, a category, a title,
 * content, a thumbnail, publish times and a link. Both classes are Serializable with
 * serialVersionUID fixed at 1.
 */
package lk.bhasha.lakbima.si.model;

import java.io.Serializable;
import java.util.List;

/**
 * A news answer of the server: {"posts":[...]}.
 */
public class NewsObject implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Stays null when the JSON has no posts key.
	 */
	private List<Post> posts;

	public List<Post> getPosts() {
		return posts;
	}

	/**
	 * This is an inner class, not a static nested one. Serializing a Post therefore also writes
	 * its enclosing NewsObject, which is Serializable too.
	 */
	public class Post implements Serializable {
		private static final long serialVersionUID = 1L;
		private int id;
		private int category;
		private String title;
		private String content;
		private String thumb;
		private String published;
		private String actualtime;
		private String link;
		/**
		 * The field is transient, so neither Gson nor Java serialization keeps it. Every freshly
		 * read post therefore reports false, meaning its title is treated as not yet converted.
		 */
		private transient boolean titleConverted;

		public int getId() {
			return id;
		}

		public int getCategory() {
			return category;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getThumb() {
			return thumb;
		}

		public void setThumb(String thumb) {
			this.thumb = thumb;
		}

		public String getPublished() {
			return published;
		}

		public void setPublished(String published) {
			this.published = published;
		}

		public String getActualtime() {
			return actualtime;
		}

		public String getLink() {
			return link;
		}

		public void setLink(String link) {
			this.link = link;
		}

		public boolean _getTitleConverted() {
			return titleConverted;
		}

		public void _setTitleConverted(boolean titleConverted) {
			this.titleConverted = titleConverted;
		}
	}
}
