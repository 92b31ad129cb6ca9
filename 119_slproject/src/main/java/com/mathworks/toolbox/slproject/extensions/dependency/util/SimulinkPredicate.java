/*
 * Recognizes Simulink model files by an mdl or slx extension, excluding paths that a supplied
 * status cache marks as directories.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.util;

import com.mathworks.toolbox.slproject.project.FileStatusCache;

import java.io.File;

import org.apache.commons.collections15.Predicate;
import org.apache.commons.io.FilenameUtils;

public class SimulinkPredicate implements Predicate<File> {

    private static final String[] EXTENSIONS = {"mdl", "slx"};
    /**
     * This shared instance has no status cache, so isSimulinkDiagram checks only the name; a
     * folder named plant.slx would pass.
     */
    private static final SimulinkPredicate SIMULINK_PREDICATE = new SimulinkPredicate();

    private final FileStatusCache fStatusCache;

    public SimulinkPredicate() {
        this(null);
    }

    public SimulinkPredicate(FileStatusCache statusCache) {
        fStatusCache = statusCache;
    }

    public boolean evaluate(final File file) {
        return (fStatusCache == null || !fStatusCache.isDirectory(file)) &&
                FilenameUtils.isExtension(file.getName(), EXTENSIONS);
    }

    public static boolean isSimulinkDiagram(File file) {
        return SIMULINK_PREDICATE.evaluate(file);
    }

}
