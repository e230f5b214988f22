/*
 * An immutable holder that ToolsXmlParser.readApps builds for each closed app element; callers
 * read it only through its three getters.
 */
package com.daltevo.talkingsms.apps;

/** One app of a catalog: its name, icon address and store link. */
public class AppInfo {

    private final String appName;
    private final String imgUrl;
    private final String appUrl;

    /**
     * Stores the values exactly as given, with no checks.
     */
    public AppInfo(String appName, String imgUrl, String appUrl) {
        this.appName = appName;
        this.imgUrl = imgUrl;
        this.appUrl = appUrl;
    }

    public String getAppName() {
        return appName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getAppUrl() {
        return appUrl;
    }
}
