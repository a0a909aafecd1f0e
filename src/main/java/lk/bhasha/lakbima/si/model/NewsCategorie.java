/*
 * Wraps the category model that Gson reads from the bundled categories JSON and that the database
 * stores. Categorie holds an id, names in three languages, a background colour, an order and a
 * selected flag.
 */
package lk.bhasha.lakbima.si.model;

/**
 * A news category (the bundled res/raw/news_categories.json holds a list of them).
 */
public class NewsCategorie {

	/**
	 * Only the id and the three names have getters; the colour, order and selected flag have
	 * setters only. This is an inner class, so each instance is tied to an enclosing
	 * NewsCategorie.
	 */
	public class Categorie {
		private int id;
		private String nameEn;
		private String nameSi;
		private String nameTa;
		private String bgcolor;
		private int order;
		private boolean selected;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getNameEn() {
			return nameEn;
		}

		public void setNameEn(String nameEn) {
			this.nameEn = nameEn;
		}

		public String getNameSi() {
			return nameSi;
		}

		public void setNameSi(String nameSi) {
			this.nameSi = nameSi;
		}

		public String getNameTa() {
			return nameTa;
		}

		public void setNameTa(String nameTa) {
			this.nameTa = nameTa;
		}

		public void setBgcolor(String bgcolor) {
			this.bgcolor = bgcolor;
		}

		public void setOrder(int order) {
			this.order = order;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}
	}
}
