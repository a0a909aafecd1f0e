/*
 * SQLite store for news categories and for whether each one is selected. A single process-wide
 * instance comes from getInstance. onCreate makes only the news_categorie table, and any version
 * change drops and rebuilds it, which loses stored selections. Rows are added one per category,
 * read back sorted by _order, flipped with updateIsSelected, and the selected ids are joined into
 * a comma string. The write methods close the database after each call, while the read methods
 * close only their cursor.
 */
package lk.bhasha.lakbima.si.utill;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import lk.bhasha.lakbima.si.model.NewsCategorie;

public class DatabaseHandler extends SQLiteOpenHelper {

	// All Static variables
	private static final int DATABASE_VERSION = 10;
	private static final String DATABASE_NAME = "puvath_news_sources";

	// TABLES
	public static final String TABLE_NEWS_CHANEELS = "news_channels";
	public static final String TABLE_NEWS_CATEGORIE = "news_categorie";
	// Table Columns names
	// news_channels
	public static final String KEY_NEWS_CHANNEL_ID = "id";
	public static final String KEY_NEWS_CHANNEL_NAME = "name";
	public static final String KEY_NEWS_CHANNEL_NAME_EN = "nameEn";
	public static final String KEY_NEWS_CHANNEL_ICON = "icon";
	public static final String KEY_NEWS_CHANNEL_COVER = "cover";
	public static final String KEY_NEWS_CHANNEL_LANG = "lang";
	public static final String KEY_NEWS_CHANNEL_CHANNEL_ID = "channel_id";
	public static final String KEY_NEWS_CHANNEL_IS_SELECTED = "isSelected";
	// news_categorie
	public static final String KEY_NEWS_CATEGORIE_ID = "id";
	public static final String KEY_NEWS_CATEGORIE_NAME_EN = "nameEn";
	public static final String KEY_NEWS_CATEGORIE_NAME_SI = "nameSi";
	public static final String KEY_NEWS_CATEGORIE_NAME_TA = "nameTa";
	public static final String KEY_NEWS_CATEGORIE_BG_COLOUR = "bgColour";
	/**
	 * The leading underscore keeps the name from clashing with the SQL keyword ORDER, which the
	 * ORDER BY queries below would otherwise need quoted.
	 */
	public static final String KEY_NEWS_CATEGORIE_ORDER = "_order";
	public static final String KEY_NEWS_CATEGORIE_IS_SELECTED = "isSelected";

	/**
	 * Holds the instance returned by getInstance. It is built from the application context, so no
	 * Activity is held by it.
	 */
	private static DatabaseHandler mInstance = null;

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static DatabaseHandler getInstance(Context ctx) {

		if (mInstance == null) {
			mInstance = new DatabaseHandler(ctx.getApplicationContext());
		}
		return mInstance;
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The id column has no declared type or key, so SQLite stores ids as given and the same id
		// can be inserted twice. The read methods take columns by position, so this column order
		// must stay 0 id, 1 nameEn, 2 nameSi, 3 nameTa, 4 bgColour, 5 _order, 6 isSelected.
		String CREATE_NEWS_CATEGORIE_TABLE = "CREATE TABLE "
				+ TABLE_NEWS_CATEGORIE + "(" + KEY_NEWS_CATEGORIE_ID + ","
				+ KEY_NEWS_CATEGORIE_NAME_EN + " TEXT,"
				+ KEY_NEWS_CATEGORIE_NAME_SI + " TEXT,"
				+ KEY_NEWS_CATEGORIE_NAME_TA + " TEXT,"
				+ KEY_NEWS_CATEGORIE_BG_COLOUR + " TEXT,"
				+ KEY_NEWS_CATEGORIE_ORDER + " INTEGER,"
				+ KEY_NEWS_CATEGORIE_IS_SELECTED + " BOOLEAN)";

		db.execSQL(CREATE_NEWS_CATEGORIE_TABLE);
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NEWS_CATEGORIE);

		// Create tables again
		onCreate(db);
	}

	/*
	 * news_categorie
	 */

	public void addNewsCategory(NewsCategorie.Categorie cat) {
		SQLiteDatabase db = this.getWritableDatabase();

		// Only the id and the Sinhala name come from cat. The other columns get fixed values,
		// _order 1 and isSelected false, so a newly added category starts unselected.
		ContentValues values = new ContentValues();
		values.put(KEY_NEWS_CATEGORIE_ID, cat.getId()); // id
		values.put(KEY_NEWS_CATEGORIE_NAME_EN, "en"); // nameEn
		values.put(KEY_NEWS_CATEGORIE_NAME_SI, cat.getNameSi()); // nameSi
		values.put(KEY_NEWS_CATEGORIE_NAME_TA, "ta"); // nameTa
		values.put(KEY_NEWS_CATEGORIE_BG_COLOUR, "clr"); // bgColour
		values.put(KEY_NEWS_CATEGORIE_ORDER, 1); // _order
		values.put(KEY_NEWS_CATEGORIE_IS_SELECTED, false); // isSelected

		// Inserting Row
		db.insert(TABLE_NEWS_CATEGORIE, null, values);
		db.close(); // Closing database connection
	}

	// Getting All News Categories
	public List<NewsCategorie.Categorie> getAllNewsCategories() {
		List<NewsCategorie.Categorie> categories = new ArrayList<NewsCategorie.Categorie>();
		// Sorted by _order. Rows that share the same _order value come back in no set order among
		// themselves.
		String selectQuery = "SELECT * FROM " + TABLE_NEWS_CATEGORIE + " ORDER BY " + KEY_NEWS_CATEGORIE_ORDER;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				NewsCategorie.Categorie cat = (new NewsCategorie()).new Categorie();
				cat.setId(cursor.getInt(0));
				cat.setNameEn(cursor.getString(1));
				cat.setNameSi(cursor.getString(2));
				cat.setNameTa(cursor.getString(3));
				cat.setBgcolor(cursor.getString(4));
				cat.setOrder(cursor.getInt(5));
				// Booleans are stored as integers, so any value above 0 counts as selected.
				cat.setSelected((cursor.getInt(6)) > 0);
				categories.add(cat);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return categories;
	}

	// get all with comma separated
	public String getAllNewsCategoriesAsAString() {
		String categoryIds = "";
		// Only rows with isSelected = 1 count. Each id is prefixed with a comma, so selected ids 3
		// and 7 give ",3,7", and no selected rows give an empty string.
		String selectQuery = "SELECT * FROM " + TABLE_NEWS_CATEGORIE + " WHERE " + KEY_NEWS_CATEGORIE_IS_SELECTED + " = 1";

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				int cat = cursor.getInt(0);
				categoryIds += "," + cat;
			} while (cursor.moveToNext());
		}
		cursor.close();

		return categoryIds;
	}

	// get single news category
	public NewsCategorie.Categorie getNewsCategorieById(int id) {
		NewsCategorie.Categorie cat = null;
		SQLiteDatabase db = this.getReadableDatabase();
		// Only the first matching row is read; the method returns null when no row has this id.
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NEWS_CATEGORIE
				+ " WHERE " + KEY_NEWS_CATEGORIE_ID + " = " + id, null);

		if (cursor.moveToFirst()) {
			cat = (new NewsCategorie()).new Categorie();
			cat.setId(cursor.getInt(0));
			cat.setNameEn(cursor.getString(1));
			cat.setNameSi(cursor.getString(2));
			cat.setNameTa(cursor.getString(3));
			cat.setBgcolor(cursor.getString(4));
			cat.setOrder(cursor.getInt(5));
			cat.setSelected(cursor.getInt(6) > 0);
		}
		cursor.close();
		return cat;
	}

	// check if the table has data
	public boolean getHasData() {
		String selectQuery = "SELECT * FROM " + TABLE_NEWS_CATEGORIE;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// True when at least one category row exists; getCount walks the whole result to count
		// rows.
		boolean hasData = cursor.getCount() > 0;
		cursor.close();
		return hasData;
	}

	public boolean updateIsSelected(int id, boolean status) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_NEWS_CATEGORIE_IS_SELECTED, status);
		// Sets the flag on every row with this id. It returns true when at least one row changed,
		// and false for an id that is not stored.
		Boolean res = db.update(TABLE_NEWS_CATEGORIE, values,
				KEY_NEWS_CATEGORIE_ID + " = ?",
				new String[] { String.valueOf(id) }) > 0;
		db.close();
		return res;
	}

	public void deleteAll() {
		SQLiteDatabase db = this.getWritableDatabase();
		// Removes every category row but keeps the table.
		db.execSQL("delete from " + TABLE_NEWS_CATEGORIE);
		db.close();
	}

}
