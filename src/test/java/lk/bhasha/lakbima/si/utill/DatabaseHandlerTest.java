/*
 * Checks DatabaseHandler's category table through its singleton: adding rows, listing them in
 * insertion order, looking one up by id, building the comma string of selected ids, and deleting
 * everything. A @Before method resets the singleton by reflection so that each test opens the
 * database on the current application.
 */
package lk.bhasha.lakbima.si.utill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import lk.bhasha.lakbima.si.model.NewsCategorie;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    private DatabaseHandler db;

    @Before
    public void freshDatabase() throws Exception {
        // DatabaseHandler keeps its instance (on an earlier test's context) in a static: start from none
        Field instance = DatabaseHandler.class.getDeclaredField("mInstance");
        // The field is private, so access is opened first; passing null as the target works
        // because the field is static.
        instance.setAccessible(true);
        instance.set(null, null);
        db = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void categoriesAreKeptFoundByIdAndDeleted() {
        assertFalse(db.getHasData());
        // Ids go in as 2, 4, 3, so the listing below shows rows come back in insertion order, not
        // sorted by id.
        db.addNewsCategory(category(2, "විදෙස්"));
        db.addNewsCategory(category(4, "ව්‍යාපාර"));
        db.addNewsCategory(category(3, "ක්‍රීඩා"));
        assertTrue(db.getHasData());
        List<String> names = new ArrayList<>();
        for (NewsCategorie.Categorie categorie : db.getAllNewsCategories()) {
            names.add(categorie.getId() + " " + categorie.getNameSi());
        }
        assertEquals(List.of("2 විදෙස්", "4 ව්‍යාපාර", "3 ක්‍රීඩා"), names);
        assertEquals("ව්‍යාපාර", db.getNewsCategorieById(4).getNameSi());
        // An id that was never added gives null, not an exception.
        assertNull(db.getNewsCategorieById(9));

        // a category is added unselected: none in the server's comma list of selected ones
        assertEquals("", db.getAllNewsCategoriesAsAString());

        // After deleteAll, getHasData is false again and the list is empty rather than null.
        db.deleteAll();
        assertFalse(db.getHasData());
        assertTrue(db.getAllNewsCategories().isEmpty());
    }

    private static NewsCategorie.Categorie category(int id, String nameSi) {
        // Categorie is an inner class, so it needs a NewsCategorie instance to be built; only the
        // id and Sinhala name are set.
        NewsCategorie.Categorie categorie = new NewsCategorie().new Categorie();
        categorie.setId(id);
        categorie.setNameSi(nameSi);
        return categorie;
    }
}
