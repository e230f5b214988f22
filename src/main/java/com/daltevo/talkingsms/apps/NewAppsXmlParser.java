package com.daltevo.talkingsms.apps;

import java.util.ArrayList;

/** Reads the new-apps catalog and adds its apps after the tools in AppCache.apps. */
public class NewAppsXmlParser {

    public void parseXmlData(String url) throws Exception {
        ArrayList<AppInfo> apps = ToolsXmlParser.readApps(url);
        if (AppCache.apps == null) {
            AppCache.apps = apps;
        } else {
            AppCache.apps.addAll(apps);
        }
    }
}
