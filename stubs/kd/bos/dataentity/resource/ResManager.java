/*
 * Stand-in for the platform's resource texts: it has no translations, so it returns the given text
 * with {0}, {1}... filled from the params when there are any.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... params) {
        String result = text;
        for (int i = 0; params != null && i < params.length; i++) {
            result = result.replace("{" + i + "}", String.valueOf(params[i]));
        }
        return result;
    }
}
