/*
 * Remembers the last selected project view node as one string under the fixed key
 * "LastSelectedView", which contains no project name. A path is stored as "root" followed by ":"
 * and each node name. It is rebuilt by splitting on ":" and dropping the leading element.
 */
package com.mathworks.toolbox.slproject.project.prefs.instance;

import com.mathworks.toolbox.slproject.project.GUI.projectui.ImmutableProjectViewNodePath;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectViewNode;

import java.util.Arrays;

public class LastSelectedViewPreference extends ProjectInstancePreferenceManager {
    private static final String SUB_KEY = "LastSelectedView";
    private static final String PATH_ROOT = "root";
    private static final String PATH_SEPARATOR = ":";

    public LastSelectedViewPreference(ProjectInstancePreferenceStorage projectInstancePreferenceStore, ProjectViewNode.Path viewNodePath) {
        super(projectInstancePreferenceStore, SUB_KEY, getEntry(viewNodePath));
    }

    public void setViewNodePath(ProjectViewNode.Path path) {
        setString(getEntry(path));
    }

    /**
     * A stored "root" alone, as written for a null path, splits into one element and gives null;
     * "root:a:b" gives the path [a, b].
     */
    public ProjectViewNode.Path getViewNodePath() {
        String[] split = getString().split(PATH_SEPARATOR);
        if (split.length <= 1) {
            return null;
        }
        split = Arrays.copyOfRange(split, 1, split.length);
        return new ImmutableProjectViewNodePath(split);
    }

    private static String getEntry(ProjectViewNode.Path path) {
        StringBuilder builder = new StringBuilder(PATH_ROOT);
        if (path != null) {
            for (String node : path.getPath()) {
                builder.append(PATH_SEPARATOR);
                builder.append(node);
            }
        }
        return builder.toString();
    }
}
