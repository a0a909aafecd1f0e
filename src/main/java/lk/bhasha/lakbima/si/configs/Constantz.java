/*
 * Holds one global flag, haspage, which RecentFragment sets back to true whenever a category list
 * starts over.
 */
package lk.bhasha.lakbima.si.configs;

public class Constantz {

    public static boolean haspage = true;
}
