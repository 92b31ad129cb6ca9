/*
 * Supplies the cache file, project root and file list that dependency analysis needs.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.managers;

import java.io.File;
import java.util.Collection;

public interface ProjectInfo {
   File getCachePath();

   File getProjectRoot();

   Collection<File> getProjectFiles();
}
