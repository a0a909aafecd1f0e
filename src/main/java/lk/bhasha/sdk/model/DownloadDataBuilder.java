package lk.bhasha.sdk.model;

import java.util.HashMap;

/**
 * The request a {@link lk.bhasha.sdk.service.DownloadData} sends
 */
public class DownloadDataBuilder {
    private String url;
    private int what;
    private String method;
    private String rawData;
    private HashMap<String, String> headers;

    /**
     * @param url    request url
     * @param what   request code, handed back to the listener
     * @param method HTTP method, e.g. "GET" or "POST"
     */
    public DownloadDataBuilder init(String url, int what, String method) {
        this.url = url;
        this.what = what;
        this.method = method;
        return this;
    }

    /**
     * The setters return this, so calls chain: init(url, 1, "POST").setRawData(body). rawData and
     * headers stay null unless set.
     */
    public DownloadDataBuilder setRawData(String rawData) {
        this.rawData = rawData;
        return this;
    }

    /**
     * The map itself is stored, so later changes to it show in the request.
     */
    public DownloadDataBuilder setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public int getWhat() {
        return what;
    }

    public String getMethod() {
        return method;
    }

    public String getRawData() {
        return rawData;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }
}
