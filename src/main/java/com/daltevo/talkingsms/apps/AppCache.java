/*
 * A static holder that the catalog parsers write and the main screen reads.
 */
package com.daltevo.talkingsms.apps;

import java.util.ArrayList;

/** The apps read from the catalogs, tools first, then new apps. */
public class AppCache {

    /**
     * Null until ToolsXmlParser.parseXmlData assigns it.
     */
    public static ArrayList<AppInfo> apps;
}
