package lk.bhasha.lakbima.si.model;

import java.io.Serializable;
import java.util.List;

/**
 * The comments of a post as the server answers them: {"comments":[...]}.
 */
public class NewsCommentObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<Comment> comments;

	/**
	 * There are no accessors here. Gson fills the fields by name, and Java serialization carries
	 * them along.
	 */
	public static class Comment implements Serializable {
		private static final long serialVersionUID = 1L;
		private int id;
		private int post;
		private String user;
		private String comment;
		private String created;
	}
}
