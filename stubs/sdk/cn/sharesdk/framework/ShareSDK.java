/*
 * Stand-in for ShareSDK (social sharing), which no registry serves: written from the app's calls.
 * Nothing leaves the device; each Platform keeps what it last shared and reports success.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {
    private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

    /** Nothing to set up in the stand-in. */
    public static void initSDK(Context context, String appKey) {
    }

    /** One Platform per name, kept for the life of the process. */
    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = new Platform();
            platforms.put(name, platform);
        }
        return platform;
    }
}
