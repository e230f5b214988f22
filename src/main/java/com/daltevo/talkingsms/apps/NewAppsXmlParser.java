/*
 * Reuses ToolsXmlParser.readApps, so both catalogs share one format.
 */
package com.daltevo.talkingsms.apps;

/** Reads the new-apps catalog and adds its apps after the tools in AppCache.apps. */
public class NewAppsXmlParser {

    public void parseXmlData(String url) throws Exception {
        // Needs AppCache.apps already set by the tools parse. It appends only after the whole
        // catalog is read, so a failing catalog adds nothing.
        AppCache.apps.addAll(ToolsXmlParser.readApps(url));
    }
}
