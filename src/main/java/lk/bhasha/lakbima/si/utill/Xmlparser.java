/*
 * Fetches a feed on a background thread and turns each RSS item, or each Atom entry when there are
 * no items, into a NewsObject.Post collected in rss. doInBackground calls readXMLFile, which
 * checks connectivity, opens the URL through validateWeblink, downloads the text again with
 * getXmlFromUrl, parses it with getDomElement and reads each field through getValue. onPreExecute
 * and onPostExecute do nothing, so the posts remain in the rss field of this instance. The pattern
 * field is scratch state that every getImageLink call overwrites.
 */
package lk.bhasha.lakbima.si.utill;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import lk.bhasha.lakbima.si.activities.DashboardActivity;
import lk.bhasha.lakbima.si.model.NewsObject;

import org.apache.commons.io.IOUtils;
import org.apache.http.client.ClientProtocolException;
import org.w3c.dom.Attr;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Downloads and parses an RSS or Atom feed into posts.
 */
public class Xmlparser extends AsyncTask<Void, Void, Void> {
    private static final String TAG = Xmlparser.class.getName();
    Document doc;
    String xml_url;
    Pattern pattern;
    ArrayList<String> scripts, links;
    /**
     * Replaced by a new list on each run that passes the online and URL checks; otherwise it keeps
     * its previous value, which is null on a new instance.
     */
    private ArrayList<NewsObject.Post> rss;
    private Context mContext;
    DashboardActivity activity;


    public Xmlparser(String url, Context context, DashboardActivity activity) {
        scripts = new ArrayList<String>();
        xml_url = url;
        mContext = context;
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
    }

    /**
     * Read xml.
     */
    private void readXMLFile() {
        boolean isOnline = isOnline();
        // Both checks must pass. validateWeblink opens its own connection, so each fetch makes two
        // connections to the feed URL.
        if (isOnline && validateWeblink(xml_url)) {
            rss = new ArrayList<NewsObject.Post>();
            String xml = getXmlFromUrl(xml_url); // getting XML from URL
            // getXmlFromUrl returns null on any failure. new StringReader(null) then throws inside
            // getDomElement's catch-all, so doc comes back null and no posts are built.
            doc = getDomElement(xml); // getting DOM element
            if (doc != null) {
                NodeList nl = doc.getElementsByTagName("item");
                int length = nl.getLength();
                // RSS uses <item> and Atom uses <entry>; entries are read only when the document
                // has no item at all.
                if (length < 1) {
                    nl = doc.getElementsByTagName("entry");
                    length = nl.getLength();

                }
                // looping through all item nodes <item>
                for (int i = 0; i < length; i++) {
                    Element e = (Element) nl.item(i);

                    NewsObject.Post rssObject = new NewsObject().new Post();
                    rssObject.setTitle(lk.bhasha.sdk.util.AppHandler.getString(mContext, getValue(e, "title")));

                    // Body text is taken from content:encoded first, then description, then Atom's
                    // content. Title and body both pass through AppHandler.getString with the
                    // context.
                    if (getValue(e, "content:encoded") != null) {
                        rssObject.setContent(lk.bhasha.sdk.util.AppHandler.getString(mContext, getValue(e, "content:encoded")));
                    } else if (getValue(e, "description") != null) {
                        rssObject.setContent(lk.bhasha.sdk.util.AppHandler.getString(mContext, getValue(e, "description")));
                    } else if (getValue(e, "description") != null) {
                        rssObject.setContent(lk.bhasha.sdk.util.AppHandler.getString(mContext, getValue(e, "description")));
                    } else {
                        rssObject.setContent(lk.bhasha.sdk.util.AppHandler.getString(mContext, getValue(e, "content")));
                    }

                    String url = (getImageLink(rssObject.getContent(), getValue(e, "media:content")));
                    // The url attribute of media:content comes first, else the first <img> in the
                    // body. A result without http: or https: anywhere, including "", leaves the
                    // thumbnail empty.
                    if (url.contains("http:") || url.contains("https:"))
                        rssObject.setThumb(url);
                    else
                        rssObject.setThumb("");
                    //set published date
                    if (getValue(e, "pubDate") != null)
                        rssObject.setPublished(getValue(e, "pubDate"));
                    else if (getValue(e, "published") != null) {
                        // Atom times are rewritten by dateFormater into the pubDate layout, while
                        // an RSS pubDate is stored as sent; when none of the three tags is
                        // present, published is not set.
                        rssObject.setPublished(dateFormater(getValue(e, "published")));
                    } else if (getValue(e, "updated") != null) {
                        rssObject.setPublished(dateFormater(getValue(e, "updated")));
                    }
                    rssObject.setLink(getValue(e, "link"));

                    // An Atom <link> carries its target in href and has no text, so getValue gives
                    // "" and the alternate link is looked up instead.
                    if (rssObject.getLink() != null && rssObject.getLink().equals("")) {
                        rssObject.setLink(getAlternativeRef(e, "alternate"));
                    }
                    if (rssObject.getTitle() != null) {
                        rss.add(rssObject);
                    }
                }
            }
        }
    }

    private String dateFormater(String uDate) {
        String finalPostedDate = "";
        try {
            // After the fraction is removed, Z is turned into +0000 and the offset colon is
            // dropped, a time part such as T10:15:30.123+05:30 becomes T10:15:30+0530, which the Z
            // letter here accepts. Text that still fails to parse gives "".
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            // Atom times: fraction of a second optional, "Z" or an offset with a colon
            Date date = formatter.parse(uDate.replaceFirst("\\.\\d+", "").replaceFirst("Z$", "+0000").replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2"));

            // Output follows the device's default locale and time zone, so day names, month names
            // and the offset can differ from the feed's.
            SimpleDateFormat newFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z");
            finalPostedDate = newFormat.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return finalPostedDate;
    }


    @Override
    protected void onPostExecute(Void result) {
    }

    /**
     * getElementsByTagName searches every descendant, not only direct children, and the first
     * match wins. The parser is not namespace-aware, so prefixed names such as content:encoded
     * match as literal tag names. For media:content the url attribute is returned, which DOM gives
     * as "" when absent; no match returns null.
     */
    public String getValue(Element item, String tagName) {
        NodeList nodes;

        nodes = item.getElementsByTagName(tagName);

        if (nodes.getLength() > 0) {
            if (!tagName.equals("media:content")) {
                return getElementValue(nodes.item(0));
            } else {
                Element thumbUrl = (Element) nodes.item(0);
                return thumbUrl.getAttribute("url");
            }
        } else {
            return null;
        }

    }

    private String getAlternativeRef(Element item, String rel) {
        boolean validRel = false;
        boolean validType = false;
        String returnVal = "";
        // Checks each <link> below item for the given rel and the Atom type, and keeps the href of
        // the last link where both held.
        int numOfItems = item.getElementsByTagName("link").getLength();
        for (int y = 0; y < numOfItems; y++) {
            Node eNode = item.getElementsByTagName("link").item(y);
            NamedNodeMap attributes = eNode.getAttributes();
            for (int g = 0; g < attributes.getLength(); g++) {
                Attr attribute = (Attr) attributes.item(g);
                if (attribute.getNodeName().equals("rel")) {
                    if (attribute.getNodeValue().equals(rel))
                        validRel = true;
                    else
                        validRel = false;
                }
                if (attribute.getNodeName().equals("type")) {
                    if (attribute.getNodeValue().equals("application/atom+xml"))
                        validType = true;
                    else
                        validType = false;
                }


            }
            if (validRel && validType) {
                try {
                    returnVal = eNode.getAttributes().getNamedItem("href").getNodeValue();
                } catch (Exception e) {
                    returnVal = e.toString();
                }
            }

        }
        // A reference comparison with the literal that returnVal started as: it matches when no
        // link qualified, and that case is turned into null.
        if (returnVal == "")
            returnVal = null;

        return returnVal;
    }

    /**
     * Getting XML from URL making HTTP request
     */
    private String getXmlFromUrl(String stringurl) {
        String xml = null;
        try {

            URL url = new URL(stringurl);
            URLConnection con = url.openConnection();
            // the charset is in the content type (the content encoding names a compression)
            String type = con.getContentType();
            // For a Content-Type of text/xml; charset=ISO-8859-1 the splits give ISO-8859-1; with
            // no charset, the text is decoded as UTF-8.
            String encoding = type != null && type.contains("charset=") ? type.split("charset=")[1].split(";")[0].trim() : null;
            encoding = encoding == null ? "UTF-8" : encoding;
            InputStream in = con.getInputStream();
            xml = getString(in, encoding);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return xml;
    }

    /**
     * Buffers the whole stream in memory in 4,096-byte reads, then decodes it once with the given
     * charset. The builder is filled only after decoding succeeds, so any error, such as an
     * unknown charset name, returns "" rather than partial text.
     */
    public static String getString(InputStream in, String encoding) {

        StringBuilder xml = new StringBuilder();
        try {
            byte[] bytes = new byte[4096];
            int len;

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            while ((len = in.read(bytes)) > 0) {
                out.write(bytes, 0, len);
            }
            xml.append(IOUtils.toString(new ByteArrayInputStream(out.toByteArray()), encoding));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return xml.toString();
    }

    /**
     * Getting XML DOM element
     *
     * @param xml the XML text
     */
    private Document getDomElement(String xml) {
        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

        try {

            // Keep external entities and DTDs out of the parse where the parser supports it
            try {
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (ParserConfigurationException e) {
                // features not supported by this parser
            }
            // Coalescing turns CDATA sections into ordinary text nodes joined with their
            // neighbours, which lets getElementValue read CDATA bodies such as content:encoded
            // through its TEXT_NODE check.
            dbf.setCoalescing(true);
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xml));
            // Any setup or parse error is logged and leaves doc null, which readXMLFile treats as
            // having no posts.
            doc = db.parse(is);

        } catch (ParserConfigurationException e) {
            Log.e(TAG + "Error :", e.getMessage());
        } catch (SAXException e) {
            Log.e(TAG + "Error :", e.getMessage());
        } catch (IOException e) {
            Log.e(TAG + "Error :", "IO Exception in getDomElements");
        } catch (Exception e) {
            Log.e(TAG + "Error :", "Exception in getDomElements");
        }
        return doc;
    }

    /**
     * To get element value
     *
     * @param elem the node to read
     */
    private final String getElementValue(Node elem) {
        // Joins the element's direct text children. When that gives nothing, it falls back to the
        // first child if that child is character data (text, CDATA or a comment), else "".
        Node child;
        String text = "";
        if (elem != null) {
            if (elem.hasChildNodes()) {
                for (child = elem.getFirstChild(); child != null; child = child.getNextSibling()) {
                    if (child.getNodeType() == Node.TEXT_NODE) {

                        text += child.getNodeValue();
                    }
                }
                boolean isValid = !text.isEmpty();
                if (isValid)
                    return text;
            }
        }

        Element line = (Element) elem;
        text = getCharacterDataFromElement(line);
        return text;
    }

    /**
     * Accepts only ASCII letters and digits; the empty string also matches because of the *
     * quantifier.
     */
    public boolean isAlphaNumeric(String s) {
        String pattern = "^[a-zA-Z0-9]*$";
        return s.matches(pattern);
    }

    /**
     * Reads only the first child; Text, CDATA and Comment nodes are all CharacterData, while an
     * element child or no child gives "".
     */
    public static String getCharacterDataFromElement(Element e) {
        String charData = "";
        Node child = e.getFirstChild();
        if (child instanceof CharacterData) {
            CharacterData cd = (CharacterData) child;
            charData = cd.getData();
        }
        return charData;
    }

    @Override
    protected Void doInBackground(Void... params) {
        readXMLFile();
        return null;
    }

    /**
     * Extract image urls from html content
     *
     * @param html      content to search for an image tag
     * @param dom_image image link taken from the feed item, used first when set
     */
    @SuppressLint("DefaultLocale")
    private String getImageLink(String html, String dom_image) {
        String image_url = "";

        if ((dom_image = (dom_image != null && dom_image != "") ? dom_image : null) != null)
            image_url = dom_image;
        else if (html != null) {

            pattern = Pattern.compile("<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>");
            Matcher matcher = pattern.matcher(html);
            if (matcher.find()) {

                // group(0) is the whole first img tag, and the split keeps everything after src="
                // or src='. A tag written with spaces around the equals sign has neither marker
                // and yields "".
                image_url = matcher.group(0);
                if (image_url.indexOf("src=\"") != -1)
                    image_url = image_url.split("src=\"")[1];
                else if (image_url.indexOf("src='") != -1)
                    image_url = image_url.split("src='")[1];
                else
                    return "";

                pattern = Pattern.compile("jpg|png|gif|" + "bmp|jpeg", Pattern.CASE_INSENSITIVE);

                Matcher type = pattern.matcher(image_url);
                if (type.find()) {
                    // The zero-width split cuts right after the first image extension, so a tail
                    // such as h/a.jpg" alt="x"> becomes h/a.jpg; when no extension is present, the
                    // value ends at its first quote.
                    image_url = image_url.split("(?i)(?<=(jpg|png|gif|bmp|jpeg))")[0];
                } else {

                    if (image_url.indexOf("'") != -1 || image_url.indexOf("\"") != -1) {
                        if (image_url.indexOf("\"") != -1) {
                            image_url = image_url.substring(0, image_url.indexOf("\""));
                        } else {
                            image_url = image_url.substring(0, image_url.indexOf("'"));
                        }
                    }
                }

            }
        }
        return image_url;
    }

    /**
     * Validate web link.
     *
     * @param link the link
     * @return true, if successful
     */
    private boolean validateWeblink(String link) {

        // Only connects, without reading; a malformed URL or a connection error gives false.
        boolean exists;

        try {
            URL geturl = new URL(link);
            URLConnection connection = geturl.openConnection();
            connection.connect();
            exists = true;


        } catch (final MalformedURLException e) {
            exists = false;
        } catch (IOException e) {
            exists = false;
        }
        return exists;
    }

    /**
     * A network that is still connecting counts as online; no active network gives false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Counts non-overlapping occurrences of needle and of needle1 separately and adds the two
     * counts, so ("aaa", "aa", "a") gives 1 + 3 = 4. Both needles must be non-empty, because an
     * empty needle is found at index 0 on every pass.
     */
    public static int countOccurrences(String haystack, String needle, String needle1) {
        int count = 0;
        String originalString = haystack;
        while (haystack.indexOf(needle) != -1) {
            haystack = haystack.substring(haystack.indexOf(needle) + needle.length());
            count++;
        }
        haystack = originalString;
        while (haystack.indexOf(needle1) != -1) {
            haystack = haystack.substring(haystack.indexOf(needle1) + needle1.length());
            count++;
        }

        return count;
    }
}
