/*
 * Formats file paths as tab-indented lines for log messages, optionally truncating after a set
 * count and adding a trailing total.
 */
package com.mathworks.toolbox.slproject.project.logging;

import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.util.Collection;

public class FileCollectionDescriptor {
    private final int fFileLimit;
    private final boolean fFileListLimited;

    public FileCollectionDescriptor(final int fileLimit) {
        fFileLimit = fileLimit;
        // A negative limit, such as -1, turns truncation off.
        fFileListLimited = (fileLimit > -1);
    }

    public String getDescription(final Collection<File> files) {
        final StringBuilder result = new StringBuilder();

        int fileCount = 1;
        for (final File file : files) {
            result.append(String.format("\t"));
            result.append(file.getAbsolutePath());
            result.append(String.format("\n"));

            // With limit 3 and five files, three paths print and then "... 5" plus the localized
            // word, so the count is the full size. A non-empty list always shows its first path,
            // even with limit 0.
            if (fFileListLimited && ((fileCount++) >= fFileLimit)) {
                final String fileString = SlProjectResources.getString("project.logging.Files");

                result.append(String.format("\t... %d %s", files.size(), fileString));
                break;
            }
        }

        return result.toString();
    }
}
