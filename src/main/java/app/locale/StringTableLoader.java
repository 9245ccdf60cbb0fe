package app.locale;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class StringTableLoader {

    protected ArrayList<String> keys;
    protected ArrayList<String> values;
    protected HashMap<String, String> map;
    protected int rawResourceId;
    protected int bufferSize;
    protected Context context;
    protected String currentSection;
    protected Entry valueBuilder;

    public StringTableLoader(Context context, int resourceId)
    {
        // Uses a default reader buffer of 256000 characters.
        this(context, resourceId, 256000);
    }

    public StringTableLoader(Context context, int resourceId, int bufferSize)
    {
        this.rawResourceId = resourceId;
        this.context = context;
        this.bufferSize = bufferSize;
        map = new HashMap<>();
        keys = new ArrayList<>();
        values = new ArrayList<>();
    }

    /**
     * A duplicate key overwrites its value in map but is appended again to keys and values.
     */
    protected void addEntry(String key, String value) {
        map.put(key, value);
        keys.add(key);
        values.add(value);
    }

    public HashMap<String, String> getTranslations() {
        return map;
    }

    /**
     * Only spaces and tabs count as blank.
     */
    protected boolean isBlank(String line) {
        if(line.length() == 0) return true;
        for (int i = 0; i < line.length(); i++) {
            if(line.charAt(i) != ' ' && line.charAt(i) != '\t') return false;
        }
        return true;
    }

    /**
     * These checks index the first or last two characters, so a line shorter than two characters
     * never matches.
     */
    protected boolean isBlockEnd(String line) {
        int size = line.length();
        return size >= 2 && line.charAt(size - 2) == '*' &&
                line.charAt(size - 1) == '/';
    }

    protected boolean isBlockStart(String line) {
        return line.length() >= 2 && line.charAt(0) == '/' &&
                line.charAt(1) == '*';
    }

    /**
     * A line that begins with a quote never ends a multiline value.
     */
    protected boolean isValueEnd(String line) {
        int size = line.length();
        return size >= 2 && line.charAt(0) != '\"' &&
                line.charAt(size - 2) == '\"' &&
                line.charAt(size - 1) == ';';
    }

    protected boolean isCommentLine(String line) {
        return (line.length() >= 2 && line.charAt(0) == '/' &&
                line.charAt(1) == '/') ||
                (isBlockStart(line) && isBlockEnd(line));
    }

    protected boolean isMultilineStart(String line) {
        // Indexes without a length check, so it needs a non-empty line; processLine drops empty
        // lines before this is reached.
        return line.charAt(0) == '"' && line.charAt(line.length() - 1) == '\\';
    }

    protected void processLine(String line) {
        if(isBlank(line)) return;
        // currentSection is null until load sets it, so lines must be fed only through load.
        switch (currentSection) {
            case "NONE":
                processEntry(line);
                break;
            case "Multiline comments":
                processComment(line);
                break;
            case "Multiline value":
                processValue(line);
                break;
        }
    }
    protected void processComment(String line) {
        if(!isBlockStart(line)) {
            if(isBlockEnd(line)) {
                currentSection = "NONE";
            }
        }
    }
    protected void processValue(String line) {
        valueBuilder.appendLine(line);
        if(isValueEnd(line)) {
            currentSection = "NONE";
            addEntry(valueBuilder.getKey(), valueBuilder.getValue());
        }
    }
    protected void processEntry(String line) {
        if(!isCommentLine(line)) {
            // Any other line is parsed as one complete entry. A line without the " = " separator
            // throws from parse, and the exception propagates out of load.
            if(isBlockStart(line)) {
                currentSection = "Multiline comments";
            } else if(isMultilineStart(line)) {
                currentSection = "Multiline value";
                // The Entry starts empty, and the first line goes through appendLine so its
                // trailing backslash becomes a newline.
                valueBuilder = new Entry();
                valueBuilder.appendLine(line);
            } else {
                valueBuilder = new Entry(line);
                addEntry(valueBuilder.getKey(), valueBuilder.getValue());
            }
        }
    }

    public void load() throws IOException {
        currentSection = "NONE";
        map.clear();
        keys.clear();
        values.clear();
        InputStream inputStream = context.getResources().openRawResource(rawResourceId);
        InputStreamReader reader = new InputStreamReader(inputStream);
        BufferedReader bufferedReader = new BufferedReader(reader, bufferSize);
        String line;
        try {
            while((line = bufferedReader.readLine()) != null) {
                processLine(line);
            }
        } finally {
            bufferedReader.close();
        }
    }

    protected static class Entry {
        protected StringBuilder buffer;
        protected String key;
        protected String value;
        protected boolean complete;
        public Entry() { this(""); }
        public Entry(String line) {
            this.buffer = new StringBuilder(100);
            this.buffer.append(line);
            complete = false;
        }
        /**
         * Replaces the line's last character with a newline. A continued line loses its trailing
         * backslash that way; on the final line the ';' becomes a newline, which parse then strips
         * along with the closing quote.
         */
        public void appendLine(String line) {
            buffer.append(line);
            int size = buffer.length();
            buffer.setCharAt(size - 1, '\n');
        }
        /**
         * The separator is five characters long: quote, space, equals, space, quote.
         */
        protected int indexOfSeparator() {
            return buffer.indexOf("\" = \"");
        }
        public String getKey() {
            // parse runs once and changes buffer in place, so complete keeps a second call from
            // stripping characters again.
            if(!complete) parse();
            return key;
        }
        public String getValue() {
            if(!complete) parse();
            return value;
        }
        // Parses a line of the form "key" = "value"; and unescapes quotes and newlines
        protected void parse() {
            int index;
            // Removes the opening quote, then the last two characters. For "k" = "v"; this leaves
            // k" = "v.
            buffer.deleteCharAt(0);
            buffer.deleteCharAt(buffer.length() - 1);
            buffer.deleteCharAt(buffer.length() - 1);
            int equalsIndex = indexOfSeparator();
            if(equalsIndex == -1) {
                throw new IllegalArgumentException("Non equal sign found!");
            }
            // Each removal before the separator shifts it left by one. For example, a\"b" = "c
            // becomes a"b" = "c, the separator moves from 4 to 3, and the result is key a"b and
            // value c.
            while((index = buffer.indexOf("\\\"")) != -1) {
                buffer.deleteCharAt(index);
                if(index < equalsIndex) equalsIndex --;
            }
            // Each two-character \n escape becomes a single newline character, shifting the
            // separator in the same way.
            while((index = buffer.indexOf("\\n")) != -1) {
                buffer.replace(index, index + 2, "\n");
                if(index < equalsIndex) equalsIndex --;
            }
            key = buffer.substring(0, equalsIndex);
            // Adding 5 skips the separator to reach the value.
            value = buffer.substring(equalsIndex + 5);
            complete = true;
        }
    }
}
