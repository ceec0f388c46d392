// Stand-in for the host platform's resource manager (the host can't be had here): no
// translations, every text comes back as given.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }
}
