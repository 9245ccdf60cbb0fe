/*
 * Holds the current language and the translation table that translate reads. setLanguage maps an
 * index to a language code, looks the code up in resourceIds (filled by
 * UpgradeManager.loadStrings) and loads the matching raw table on a new thread with
 * StringTableLoader. A generation counter guarded by the class lock lets only the latest request
 * install its table. reader is cleared at the start of every request, so text passes through
 * untranslated until a table arrives. init must supply the Context before any load runs.
 */
package app.locale;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;

public class LocaleManager {
    static String languageCode = "en";
    static int languageIndex = 0;
    public static Context appContext;
    public static HashMap<String, Integer> resourceIds = new HashMap<>();
    public static HashMap<Integer, String> indexToCode = new HashMap<>();
    /**
     * Non-null only while a loaded table is installed, and translate checks this field rather than
     * translations.
     */
    public static volatile StringTableLoader reader = null;
    public static volatile HashMap<String, String> translations = null;
    /**
     * Incremented on each setLanguage call. A load whose generation no longer matches throws its
     * result away.
     */
    private static volatile int loadGeneration = 0;

    public static int getLanguageIndex() {
        return languageIndex;
    }
    public static void init(Context context, int localeIndex) {
        languageIndex = localeIndex;
        LocaleManager.appContext = context;
    }
    public static String translate(String input) {
        // reader and translations are assigned together under the lock, reader last, so a non-null
        // reader means translations is already set.
        if(reader == null) return input;
        String translation = translations.get(input);
        return translation == null ? input : translation;
    }

    public static int setLanguage(int localeIndex) {
        languageIndex = localeIndex;
        try {
            // The index table is filled on the first call only. Index 0 is not in it and stands
            // for the device locale.
            if(indexToCode.size() <= 0) {
                indexToCode.put(1, "en");
                indexToCode.put(2, "es");
                indexToCode.put(3, "pt");
                indexToCode.put(4, "de");
                indexToCode.put(5, "fr");
                indexToCode.put(6, "ja");
                indexToCode.put(7, "hans");
                indexToCode.put(8, "hant");
                indexToCode.put(9, "ko");
                indexToCode.put(10, "vi");
                indexToCode.put(11, "it");
                indexToCode.put(12, "ru");
                indexToCode.put(13, "nl");
                indexToCode.put(14, "th");
                indexToCode.put(15, "ar");
                indexToCode.put(16, "tr");
                indexToCode.put(17, "hi");
                indexToCode.put(18, "ms");
                indexToCode.put(19, "bn");
                indexToCode.put(20, "jv");
            }
            if(languageIndex == 0) {
                // Lowercasing Locale.toString gives forms such as en_us, or zh_cn_#hans when a
                // script is present.
                languageCode = Locale.getDefault().toString().toLowerCase();
            } else {
                languageCode = indexToCode.get(localeIndex);
                // An unknown index falls back to index 1.
                if(languageCode == null) languageCode = indexToCode.get(1);
                if (languageCode == null) languageCode = "en";
            }
            final int generation;
            synchronized (LocaleManager.class) {
                // Clearing reader first makes translate pass text through until the new table is
                // installed. If no resource matches, output stays untranslated.
                reader = null;
                generation = ++loadGeneration;
            }
            Integer id = resourceIds.get(languageCode);
            // Fall back to the two-letter code, then to the script part after '#'
            if (id == null && languageCode.length() > 2) {
                String code = languageCode.substring(0, 2);
                id = resourceIds.get(code);
                if(id == null  && languageCode.length() > 2) {
                    // Example: for zh_cn_#hans the full code misses and zh misses, so the part
                    // after '#', hans, is tried.
                    int location = languageCode.indexOf('#');
                    if(location > 0 && location < languageCode.length() - 1) {
                        code = languageCode.substring(location + 1, languageCode.length());
                        id = resourceIds.get(code);
                    }
                }
            }
            if(id != null) {
                final Integer resourceId = id;
                // Each call starts its own thread. Only the load started by the latest call
                // installs its table.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        loadTranslations(resourceId, generation);
                    }
                }).start();
            }
        } catch (Exception ex) { }

        return languageIndex;
    }
    /**
     * Uses the current generation, so any later setLanguage call supersedes this load.
     */
    public static void loadTranslations(int resourceId) {
        loadTranslations(resourceId, loadGeneration);
    }
    private static void loadTranslations(int resourceId, int generation) {
        // Any failure, including a missing resource or a parse error from StringTableLoader, is
        // swallowed and leaves reader unchanged.
        try {
            final long startTime = System.nanoTime();
            StringTableLoader newReader = new StringTableLoader(appContext, resourceId);
            newReader.load();
            final long stopTime = System.nanoTime();
            synchronized (LocaleManager.class) {
                // A newer setLanguage call has bumped the generation, so this older result is
                // dropped.
                if (generation != loadGeneration) return;
                translations = newReader.getTranslations();
                reader = newReader;
            }
            final long time = stopTime - startTime;
            Log.i("*Language", String.format("Reading Time %d ms", time / 1000000));
        } catch (Exception ignored) {
        }
    }

}
