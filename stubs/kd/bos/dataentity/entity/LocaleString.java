/*
 * Stand-in for the platform's multi-language text: a map of language to text; this stand-in has no
 * current language and gives the first text it holds.
 */
package kd.bos.dataentity.entity;

import java.util.Map;

public class LocaleString {

    private final Map<String, String> texts;

    private LocaleString(Map<String, String> texts) {
        this.texts = texts;
    }

    public static LocaleString fromMap(Map<String, String> texts) {
        return new LocaleString(texts);
    }

    public String getLocaleValue() {
        return texts.values().stream().findFirst().orElse(null);
    }
}
