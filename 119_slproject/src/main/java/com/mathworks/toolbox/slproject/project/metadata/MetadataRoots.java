/*
 * Lists the folders, relative to a project root, where project metadata may live. Three selectable
 * roots with resources/project as default, plus two hidden roots that are supported but never
 * offered for selection.
 */
package com.mathworks.toolbox.slproject.project.metadata;

import com.mathworks.toolbox.shared.computils.collections.CollectionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class MetadataRoots {
    private static final String DEFAULT = "resources/project";

    private static final Collection<String> SELECTABLE_ROOTS = Arrays.asList(DEFAULT, ".SimulinkProject", "_SimulinkProject");
    private static final Collection<String> HIDDEN_ROOTS = Arrays.asList("resources/.Project", "resources/_Project");

    public static Collection<String> getSupportedRootFolders() {
        return CollectionUtil.join(SELECTABLE_ROOTS, HIDDEN_ROOTS);
    }

    public static Collection<String> getSelectableRoots() {
        // Returns a new list each call, so callers may change it without touching the fixed
        // constant.
        return new ArrayList<String>(SELECTABLE_ROOTS);
    }

    public static String getDefault() {
        return DEFAULT;
    }
}
