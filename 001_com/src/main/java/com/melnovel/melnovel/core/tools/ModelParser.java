/*
 * Splits a model name on runs of spaces, underscores or hyphens when that yields two or more
 * words. Otherwise it splits into leading letters and the rest, provided a digit plus at least one
 * more character follows. For example, "YS_M10" gives YS and M10, and "Y916" gives Y and 916; any
 * other name comes back whole.
 */
package com.melnovel.melnovel.core.tools;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 型号解析器
 */
public abstract class ModelParser {

    static public String[] parse(String modelName) {

        String [] words = modelName.split("[\\s_-]+");

        if (words.length >= 2) {
            return words;
        } else {
            Pattern pattern = Pattern.compile("^([A-Za-z]+)(\\d.+)");
            Matcher matcher = pattern.matcher(modelName);

            if(matcher.matches()){
                ArrayList<String> results = new ArrayList<>();
                for (int i = 0; i < matcher.groupCount(); ++i) {
                    results.add(matcher.group(i + 1));
                }
                return results.toArray(new String[0]);
            }
        }
        return new String[] {modelName};
    }
}
