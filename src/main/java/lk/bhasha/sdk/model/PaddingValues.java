package lk.bhasha.sdk.model;

/*
   Data class holding padding values for text views and image views
 */
public class PaddingValues {
    /**
     * Every side starts at 0, so a side that is never set adds no padding.
     */
    public int top = 0;
    public int bottom = 0;
    public int right = 0;
    public int left = 0;
}
