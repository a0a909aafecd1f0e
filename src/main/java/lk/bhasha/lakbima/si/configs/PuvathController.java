/*
 * Keeps app-wide lists on the Application object so that activities share them for the life of the
 * process. DashboardActivity copies the headers at creation, and DetailNewsActivity pages over
 * them directly.
 */
package lk.bhasha.lakbima.si.configs;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import lk.bhasha.lakbima.si.model.Header;
import lk.bhasha.lakbima.si.model.NewsObject;

/**
 * The application: keeps the dashboard headers and the posts of a pushed list.
 */
public class PuvathController extends Application {

    private ArrayList<Header> headers = new ArrayList<Header>();
    private List<NewsObject.Post> newsObjects = new ArrayList<NewsObject.Post>();

    public ArrayList<Header> getHeaders() {
        return headers;
    }

    /**
     * This replaces the list object. Anyone already holding the old list from getHeaders keeps
     * seeing the old one.
     */
    public void setHeaders(ArrayList<Header> headers) {
        this.headers = headers;
    }

    public List<NewsObject.Post> getNewsObjects() {
        return newsObjects;
    }
}
