package com.mathworks.toolbox.slproject.project.managers.writeprotection;

import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Thrown if the metadata is read only.
 */
public class ReadOnlyMetadataException extends CoreProjectException {

    /**
     * @param readOnlyFiles List of the read only files that cause this exception to be thrown.
     */
    public ReadOnlyMetadataException(final Collection<File> readOnlyFiles) {
        super("file.canMakeMetadataFilesWritable", generateList(readOnlyFiles));
    }

    /**
     * Sorts a copy so the message lists files in a stable order and the caller's collection is
     * untouched. For {b.m, a.m} under /p: "/p/a.m\n/p/b.m\n".
     */
    private static String generateList(final Collection<File> readOnlyFiles) {
        final List<File> list = new ArrayList<>(readOnlyFiles);
        Collections.sort(list);
        final StringBuilder builder = new StringBuilder();

        for (final File file : list) {
            builder.append(file.getAbsoluteFile());
            builder.append("\n");
        }
        return builder.toString();
    }
}
