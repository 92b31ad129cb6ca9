package com.mathworks.instutil.args;

import com.mathworks.instutil.InstUtilResourceBundle;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes the reader of the arguments file: "arguments.txt" in the given folder, its arguments
 * separated by blanks (a quoted argument may hold blanks), lines starting with # left out.
 */
public final class ArgumentsUtilityFactory {

    static final String FILE_NAME = "arguments.txt";

    private ArgumentsUtilityFactory() {
    }

    public static ArgumentsUtility createArgumentsUtility(final Logger logger, InstUtilResourceBundle resources) {
        return new ArgumentsUtility() {
            public List<String> read(String folder) throws IOException {
                List<String> args = new ArrayList<String>();
                File file = new File(folder, FILE_NAME);
                if (!file.isFile()) {
                    return args;
                }
                Pattern token = Pattern.compile("\"([^\"]*)\"|(\\S+)");
                for (String line : Files.readAllLines(file.toPath(), Charset.defaultCharset())) {
                    if (line.trim().startsWith("#")) {
                        continue;
                    }
                    Matcher m = token.matcher(line);
                    while (m.find()) {
                        args.add(m.group(1) != null ? m.group(1) : m.group(2));
                    }
                }
                if (logger != null) {
                    logger.info(file + ": " + args);
                }
                return args;
            }
        };
    }
}
