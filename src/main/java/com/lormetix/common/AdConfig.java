/*
 * Holds one process-wide set of on/off flags for fullscreen and banner ad providers and can
 * overwrite them from an XML document read from a URL. getInstance lazily creates the shared
 * object, and callers then read or write the public fields directly. loadConfig streams the
 * document and, for each item element with a known id, sets the matching flag to whether its value
 * is exactly "1". Flags the document does not name keep their defaults or whatever an earlier load
 * set, so repeated loads layer on top of each other.
 */
package com.lormetix.common;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AdConfig {

    /**
     * Stays null until the first getInstance call and is never reset afterwards.
     */
    private static AdConfig instance;
    public boolean admobFullscreen = true;
    public boolean adbuddiz = false;
    public boolean startapp = false;
    public boolean appodeal = false;
    public boolean appbrain = false;
    public boolean admobBanner = true;
    public boolean appbrainBanner = false;
    public boolean appodealBanner = false;

    /**
     * The class-level lock makes concurrent first calls share a single instance instead of each
     * creating their own.
     */
    public static synchronized AdConfig getInstance() {
        if (null == instance) {
            instance = new AdConfig();
        }

        return instance;
    }

    /**
     * Throws IOException if the URL cannot be opened or read, and XmlPullParserException on
     * malformed XML. Flags set before such an error keep their new values, because nothing is
     * rolled back.
     */
    public void loadConfig(URL url) throws IOException, XmlPullParserException {
        FileUtils.logDebug("Get Ad type start");
        FileUtils.logDebug(url.toString());
        InputStream urlStream = url.openStream();
        try {
            XmlPullParser parser = Xml.newPullParser();

            // With namespace processing on, getName returns the local name, so a prefixed item
            // element still matches the tag check below.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(urlStream, "UTF-8");

            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    // The tag name is matched case-insensitively and every other element,
                    // including the root, is skipped, so nesting depth does not matter.
                    if (tag.equalsIgnoreCase("item")) {
                        // Each item is expected to carry both an id and a value attribute, because
                        // both strings are dereferenced below without a null check.
                        final String idAttr = parser.getAttributeValue(null, "id");
                        final String valueAttr = parser.getAttributeValue(null, "value");

                        FileUtils.logDebug("\"" + valueAttr + "\"");

                        // Ids are compared case-insensitively but values are not: for example,
                        // id="AdMob_Banner" value="1" sets admobBanner true, while value="true" or
                        // " 1" sets it false. Unknown ids are ignored.
                        if (idAttr.equalsIgnoreCase("admob_fullscreen")) {
                            admobFullscreen = valueAttr.equals("1");
                            FileUtils.logDebug(String.valueOf(admobFullscreen));
                        } else if (idAttr.equalsIgnoreCase("adbuddiz")) {
                            adbuddiz = valueAttr.equals("1");
                            FileUtils.logDebug(String.valueOf(adbuddiz));
                        } else if (idAttr.equalsIgnoreCase("startapp")) {
                            startapp = valueAttr.equals("1");
                            FileUtils.logDebug(String.valueOf(startapp));
                        } else if (idAttr.equalsIgnoreCase("appodeal")) {
                            appodeal = valueAttr.equals("1");
                            FileUtils.logDebug(String.valueOf(appodeal));
                        } else if (idAttr.equalsIgnoreCase("appbrain")) {
                            appbrain = valueAttr.equals("1");
                            FileUtils.logDebug(String.valueOf(appbrain));
                        } else if (idAttr.equalsIgnoreCase("admob_banner")) {
                            admobBanner = valueAttr.equals("1");
                            FileUtils.logDebug(String.valueOf(admobBanner));
                        } else if (idAttr.equalsIgnoreCase("appodeal_banner")) {
                            appodealBanner = valueAttr.equals("1");
                            FileUtils.logDebug(String.valueOf(appodealBanner));
                        } else if (idAttr.equalsIgnoreCase("appbrain_banner")) {
                            appbrainBanner = valueAttr.equals("1");
                            FileUtils.logDebug(String.valueOf(appbrainBanner));
                        }
                    }
                }
            }
        } finally {
            // Runs on both success and failure. It logs the final flag state, then closes the
            // stream, and any close error is logged and swallowed so it cannot replace an
            // exception thrown while parsing.
            try {
                FileUtils.logDebug("ADMOD_FULLSCREEN: " + String.valueOf(admobFullscreen));
                FileUtils.logDebug("ADBUDDIZ: " + String.valueOf(adbuddiz));
                FileUtils.logDebug("STARTAPP: " + String.valueOf(startapp));
                FileUtils.logDebug("APPODEAL: " + String.valueOf(appodeal));
                FileUtils.logDebug("APPBRAIN: " + String.valueOf(appbrain));

                FileUtils.logDebug("ADMOD_BANNER: " + String.valueOf(admobBanner));
                FileUtils.logDebug("APPODEAL_BANNER: " + String.valueOf(appodealBanner));
                FileUtils.logDebug("APPBRAIN_BANNER: " + String.valueOf(appbrainBanner));

                urlStream.close();
            } catch (Throwable throwable) {
                FileUtils.logDebug("Failed to close stream: " + throwable.toString());
            }
        }
    }


}
