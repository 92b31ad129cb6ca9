package com.mathworks.mlwidgets.explorer.util;

import com.mathworks.fileutils.MatlabPath;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.MatlabPathModel;

import java.util.ArrayList;
import java.util.List;

/** Adds folders to the engine's search path and removes them, as the file views' path actions do. */
public final class MLPathUtils {

    private MLPathUtils() {
    }

    /**
     * @param atTop     whether the folders go before the path's other folders (else after them)
     * @param recursive whether the folders' subfolders go too
     * @param folders   the folders, as entries or locations
     */
    public static void addToPath(MatlabPathModel model, boolean atTop, boolean recursive, List<?> folders,
                                 CompletionObserver observer) {
        String[] paths = toPaths(folders);
        if (paths.length == 0) {
            return;
        }
        if (recursive) {
            MatlabPath.prependRecursively(paths, observer);
        } else if (atTop) {
            MatlabPath.prepend(paths, observer);
        } else {
            MatlabPath.append(paths, observer);
        }
    }

    /** @param recursive whether the folders' subfolders that are on the path leave it too */
    public static void removeFromPath(MatlabPathModel model, boolean recursive, List<?> folders,
                                      CompletionObserver observer) {
        List<String> paths = new ArrayList<String>();
        for (String path : toPaths(folders)) {
            paths.add(path);
            if (recursive) {
                FileLocation folder = new FileLocation(path);
                for (FileLocation onPath : model.getPath()) {
                    if (!onPath.equals(folder) && onPath.hasPrefix(folder)) {
                        paths.add(onPath.toString());
                    }
                }
            }
        }
        if (!paths.isEmpty()) {
            MatlabPath.remove(paths.toArray(new String[0]), observer);
        }
    }

    private static String[] toPaths(List<?> folders) {
        List<String> paths = new ArrayList<String>();
        for (Object folder : folders) {
            if (folder instanceof FileSystemEntry) {
                paths.add(((FileSystemEntry) folder).getLocation().toString());
            } else if (folder != null) {
                paths.add(folder.toString());
            }
        }
        return paths.toArray(new String[0]);
    }
}
