/*
 * Declares adding, removing and listing a project's packaged files, plus an estimate of their
 * size.
 */
package com.mathworks.toolbox.compiler.services;

import com.mathworks.project.impl.model.Configuration;

import java.io.File;
import java.util.Set;

public interface PackageFileset{
    void addPackagedFile(Configuration configuration, String... filePaths);
    void removePackagedFile(Configuration configuration, String... filePaths);
    Set<File> getPackagedFiles(Configuration configuration);
    long getPackagedFileSize(Configuration configuration);
}
