package com.mathworks.instwiz;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers of the install wizard.
 */
public final class WIUtilities {

    private WIUtilities() {
    }

    /**
     * Replaces each $NAME, ${NAME} or %NAME% of an environment variable that is set with its value; others
     * stay as written.
     */
    public static String replaceEnvVarsWithValues(String text) {
        Matcher m = Pattern.compile("\\$\\{(\\w+)\\}|\\$(\\w+)|%(\\w+)%").matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String name = m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3);
            String value = System.getenv(name);
            m.appendReplacement(out, Matcher.quoteReplacement(value != null ? value : m.group()));
        }
        m.appendTail(out);
        return out.toString();
    }

    /**
     * Closes the three standard streams of a finished process.
     */
    public static void closeStreams(Process process) throws IOException {
        try {
            process.getInputStream().close();
            process.getErrorStream().close();
        } finally {
            process.getOutputStream().close();
        }
    }
}
