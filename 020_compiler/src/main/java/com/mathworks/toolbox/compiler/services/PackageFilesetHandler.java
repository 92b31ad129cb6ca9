/*
 * Maps package fileset operations onto the Configuration's fileset with the package key,
 * converting path strings into the forms the fileset expects.
 */
package com.mathworks.toolbox.compiler.services;

import com.mathworks.deployment.services.FilenameUtils;
import com.mathworks.project.impl.model.Configuration;

import java.io.File;
import java.util.Set;

public class PackageFilesetHandler implements PackageFileset {

    @Override
    public void addPackagedFile(Configuration configuration, String... filePaths) {
        // Add takes the paths converted into a fileset, while remove below takes them converted
        // into a list.
        configuration.getFileSet("fileset.package").add(FilenameUtils.stringsToFileSet(filePaths));
    }

    @Override
    public void removePackagedFile(Configuration configuration, String... filePaths) {
        configuration.getFileSet("fileset.package").remove(FilenameUtils.stringsToFileList(filePaths));
    }

    @Override
    public Set<File> getPackagedFiles(Configuration configuration) {
        return configuration.getFileSet("fileset.package").getFiles();
    }

    @Override
    public long getPackagedFileSize(Configuration configuration) {
        // The size comes from the fileset's own estimate, not from measuring the files here.
        return configuration.getFileSet("fileset.package").getSizeEstimate();
    }
}
