/*
 * Test fixture that installs a process-wide https handler once, when the class loads, and answers
 * from a static map instead of the network. catalog builds well-formed catalog text and serve
 * stores the two documents under their host-and-path keys. The map is read only when a stream is
 * requested, so a test can call serve at any point before the app opens the URL.
 */
package com.daltevo.talkingsms;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers the app's https catalog addresses from this map (host and path to the XML text), so no
 * test reaches the network; an address not in the map fails as a missing file.
 */
public final class Catalogs {

    private static final Map<String, String> files = new HashMap<>();

    static {
        // The JVM accepts only one stream handler factory per process and throws on a second call,
        // so the static block is the only place it is set. Returning null for other protocols
        // leaves them to their default handlers.
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) {
                return new URLConnection(url) {
                    // Nothing to open; the data is produced in getInputStream.
                    @Override
                    public void connect() {
                    }

                    @Override
                    public InputStream getInputStream() throws FileNotFoundException {
                        String xml = files.get(url.getHost() + url.getPath());
                        if (xml == null) {
                            throw new FileNotFoundException(url.toString());
                        }
                        // A fresh stream is made for each request, so the same catalog can be read
                        // any number of times.
                        return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
                    }
                };
            }
        });
    }

    /** A catalog with one app per name, its icon and link made from the name. */
    public static String catalog(String... names) {
        StringBuilder xml = new StringBuilder("<apps>");
        for (String name : names) {
            // Names go in unescaped, so they must be plain XML text.
            xml.append("<app><appName>").append(name).append("</appName><imgUrl>https://img.example/")
                    .append(name).append(".png</imgUrl><appUrl>market://details?id=")
                    .append(name).append("</appUrl></app>");
        }
        return xml.append("</apps>").toString();
    }

    /** Serves the two catalogs that the app reads. */
    public static void serve(String tools, String newApps) {
        // Each call overwrites both entries, so a test can change the catalogs between launches.
        files.put("catalog.example/tools1.xml", tools);
        files.put("catalog.example/newapps.xml", newApps);
    }
}
