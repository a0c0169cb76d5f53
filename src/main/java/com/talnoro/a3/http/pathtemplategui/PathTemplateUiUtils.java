/*
 * Checks each braced variable name in a path template and returns a formatted error message for
 * the first invalid name, or null if all are valid.
 */
package com.talnoro.a3.http.pathtemplategui;

import com.talnoro.a3.http.pathtemplate.PathTemplate;
import com.talnoro.http.nls.GHMessages;

import java.text.MessageFormat;
import java.util.regex.Matcher;

public class PathTemplateUiUtils {

    private PathTemplateUiUtils() {
    }

    public static String checkValid(String tmpl) {
        final Matcher matcher = PathTemplate.VAR_PATTERN.matcher(tmpl);
        while (matcher.find()) {
            String var = matcher.group(1);
            // For example, "{user-id}" fails, because '-' is not a letter, digit, '%' or '_'.
            if (PathTemplate.INVALID_NAME_PATTERN.matcher(var).find()) {
                return MessageFormat.format(GHMessages.PathTemplate_invalidName, var);
            }
        }

        return null;
    }
}
