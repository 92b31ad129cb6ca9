/*
 * Collects each visited file whose extension is neither one that DerivedFilesUtils reports as
 * derived nor "slxc".
 */
package com.mathworks.toolbox.slproject.project.creation.precreationactions.filters;

import com.mathworks.toolbox.slproject.project.matlab.DerivedFilesUtils;

import java.io.File;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Collection;
import java.util.HashSet;

import org.apache.commons.io.FilenameUtils;

public class NonDerivedFilesCollection extends AbstractProjectFileCollection {
    /**
     * Built once when the class loads and shared by all instances; the HashSet keeps the lookup
     * for each visited file fast.
     */
    private static final Collection<String> FILTERED_EXTENSIONS = getFilteredExtensions();

    @Override
    public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) {
        final File f = file.toFile();
        // getExtension takes the text after the last dot, so "model.slxc" yields "slxc" and is
        // skipped. The match is case-sensitive, so "MODEL.SLXC" is still collected.
        final String extension = FilenameUtils.getExtension(f.getName());
        if (!FILTERED_EXTENSIONS.contains(extension)) {
            fFiles.add(f);
        }
        return FileVisitResult.CONTINUE;
    }

    private static Collection<String> getFilteredExtensions() {
        final Collection<String> filteredExtensions = new HashSet<>();
        filteredExtensions.addAll(DerivedFilesUtils.getDerivedExtensions());
        filteredExtensions.add("slxc");
        return filteredExtensions;
    }

}
