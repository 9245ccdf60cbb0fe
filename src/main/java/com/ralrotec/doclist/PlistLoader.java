/*
 * Reads a raw resource line by line into one string and parses it with xmlwise Plist into a
 * HashMap. When the text can't be parsed, the map comes back empty.
 */
package com.ralrotec.doclist;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import xmlwise.Plist;

/**
 * Reads a raw resource as text and hands it to Plist.fromXml.
 */
public class PlistLoader {
    public static HashMap loadPlist(int plistFileID, Context context) {
        HashMap <String, Object> root = new HashMap<String, Object> ();
        // An unknown id throws Resources.NotFoundException here, outside any catch.
        InputStream inputStreamReader = context.getResources().openRawResource(plistFileID);
        BufferedReader in = new BufferedReader(new InputStreamReader(inputStreamReader));
        StringBuilder sb1 = new StringBuilder();
        try  {
            String line;

            while ((line = in.readLine()) != null) {
                // A newline goes only between lines, so the text loses just its final line break.
                if (sb1.length() > 0) {
                    sb1.append("\n");
                }
                sb1.append(line);
            }
        } catch (Exception ignored ) {
        } finally {
            try {
                in.close();
            } catch (Exception ignored) {
            }
        }
        String plistFile = sb1.toString();
        try {
            // After a read error the parse gets whatever was read so far; a parse error is logged
            // and leaves the map empty.
            root.putAll (Plist.fromXml(plistFile));
        } catch (Exception e) {
            Log.i("Exception", e.getLocalizedMessage());
        }
        return root;
    }
}
