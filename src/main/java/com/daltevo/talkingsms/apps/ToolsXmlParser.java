/*
 * Downloads an XML catalog from a URL and turns each app element into an AppInfo using a pull
 * parser. readApps fills a fresh list and returns it only when the document ends without error, so
 * the assignment in parseXmlData is all-or-nothing and a failed read leaves the earlier list in
 * place. NewAppsXmlParser calls the same reader.
 */
package com.daltevo.talkingsms.apps;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Reads the tools catalog into AppCache.apps. A catalog has the form
 * &lt;apps&gt;&lt;app&gt;&lt;appName/&gt;&lt;imgUrl/&gt;&lt;appUrl/&gt;&lt;/app&gt;...&lt;/apps&gt;.
 */
public class ToolsXmlParser {

    /** Replaces AppCache.apps with the catalog's apps once the whole catalog is read. */
    public void parseXmlData(String url) throws Exception {
        AppCache.apps = readApps(url);
    }

    static ArrayList<AppInfo> readApps(String url) throws Exception {
        ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
        // Try-with-resources closes the stream whether parsing ends normally or throws.
        try (InputStream in = new URL(url).openStream()) {
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser detect the encoding from the document.
            parser.setInput(in, null);
            String appName = null, imgUrl = null, appUrl = null, text = "";
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    // Clearing the text at each start tag means an empty element such as <appUrl/>
                    // yields an empty string.
                    text = "";
                } else if (event == XmlPullParser.TEXT) {
                    // Trimmed, so indentation around the values is dropped.
                    text = parser.getText().trim();
                } else if (event == XmlPullParser.END_TAG) {
                    String tag = parser.getName();
                    if (tag.equals("appName")) {
                        appName = text;
                    } else if (tag.equals("imgUrl")) {
                        imgUrl = text;
                    } else if (tag.equals("appUrl")) {
                        appUrl = text;
                    } else if (tag.equals("app")) {
                        // Each field is taken as last set, so the three child tags may appear in
                        // any order inside app. Other tags, such as apps, are ignored.
                        apps.add(new AppInfo(appName, imgUrl, appUrl));
                    }
                }
            }
        }
        return apps;
    }
}
