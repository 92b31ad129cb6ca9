/*
 * Answers read-only questions about the loaded project for callers that pass plain path strings:
 * source control status, labels per file, and files whose dependency warnings are suppressed. Each
 * method looks up the project through Utils and returns a fallback (UNKNOWN, an empty collection
 * or null) when no project is loaded. Most also log failures instead of throwing.
 */
package com.mathworks.toolbox.slprojectdependency;

import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.util.internalapi.InternalFileState;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyMetadata;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.metadata.label.FileLabel;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections15.Factory;
import org.apache.commons.collections15.map.LazyMap;

public class Queries {
    private Queries() {
    }

    public static String getFileSourceControlStatus(String filePath) {
        ProjectManagementSet set = Utils.getProjectManagementSet();
        if (set == null) {
            // Returns the LocalStatus enum name as a string; UNKNOWN covers both having no project
            // and having no cached state for the file.
            return LocalStatus.UNKNOWN.name();
        }

        InternalFileState fileState = set.getProjectCMStatusCache().getFileState(new File(filePath));

        if (fileState == null) {
            return LocalStatus.UNKNOWN.name();
        } else {
            return fileState.getLocalStatus().name();
        }
    }

    public static Map<String, Set<String>> getLabelsUsedByFiles(HashSet<String> fileNames) {
        // The lazy map creates an empty set the first time a category is looked up, so only
        // categories with at least one label appear. The returned map keeps this behaviour for the
        // caller's own gets.
        Map<String, Set<String>> labelsByCategory = LazyMap.decorate(new HashMap<>(), (Factory<Set<String>>) HashSet::new);

        ProjectManagementSet projectSet = Utils.getProjectManagementSet();
        if (projectSet == null) {
            return labelsByCategory;
        }

        try {
            ProjectManager project = projectSet.getProjectManager();

            Collection<File> projectFiles = (Collection<File>) (Collection) project.getProjectFiles();
            for (File projectFile : projectFiles) {
                // Matching uses the exact absolute path string, so names must be given in the same
                // absolute form. For example, /p/a.m with labels Status:Done and Priority:High
                // yields {Status=[Done], Priority=[High]}.
                if (!fileNames.contains(projectFile.getAbsolutePath())) {
                    continue;
                }
                for (FileLabel label : (Collection<FileLabel>) (Collection) project.getLabels(projectFile)) {
                    labelsByCategory.get(label.getCategory().getName()).add(label.getName());
                }
            }
        } catch (Exception e) {
            ProjectExceptionHandler.logException(e);
        }

        return labelsByCategory;
    }

    public static String getLabel(String filePath, String categoryName) {
        ProjectManagementSet set = Utils.getProjectManagementSet();
        if (set == null) {
            return null;
        }
        try {
            File file = new File(filePath);
            ProjectManager project = set.getProjectManager();
            if (!project.isFileInProject(file)) {
                return null;
            }

            for (FileLabel label : (Collection<FileLabel>) (Collection) project.getLabels(file)) {
                // Returns the first label in the named category. Objects.equals lets a null
                // category name match only a category whose name is null.
                if (Objects.equals(categoryName, label.getCategory().getName())) {
                    return label.getName();
                }
            }
        } catch (Exception e) {
            ProjectExceptionHandler.logException(e);
        }

        return null;
    }

    public static Collection<String> getSuppressedFiles() {
        try {
            ProjectManagementSet set = Utils.getProjectManagementSet();
            if (set != null) {
                // External files are the ones whose warnings hideWarnings suppressed, and their
                // paths come back as a set.
                return new DependencyMetadata(set.getProjectManager()).getExternalFiles().stream()
                    .map(File::getPath)
                    .collect(Collectors.toSet());
            }
        } catch (Exception e) {
            ProjectExceptionHandler.logException(e);
        }

        return Collections.emptySet();
    }
}
