package com.mathworks.toolbox.slproject.extensions.dependency.graph.vertices;

import com.mathworks.common.icons.FileTypeIcon;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

/**
 * Class which represents a fallback DependencyVertex implementation that is used when
 * there is no UUID-specific implementation for a given type.
 */
public class DefaultVertex extends AbstractVertex<List<String>> {
    private static final Icon DEFAULT_ICON = FileTypeIcon.DOCUMENT.getIcon();

    /**
     * CTOR.
     *
     * @param uuid     the UUID representing the type of this vertex.
     * @param location the location of this vertex.
     */
    public DefaultVertex(String uuid, String ... location) {
        // Arrays.asList does not copy, so later writes to the caller's array show through, yet the
        // hash was fixed at construction.
        super(uuid, Collections.unmodifiableList(Arrays.asList(location)));
    }

    @Override
    public List<String> getLocation() {
        return fValue;
    }

    @Override
    public String getName() {
        // An empty location throws IndexOutOfBoundsException.
        return fValue.get(fValue.size() - 1);
    }

    @Override
    public String getPath() {
        return generatePath(fValue, fValue.size());
    }

    @Override
    public String getParentPath() {
        // Drops the last part: ["a", "b"] gives "a", and a single part gives "".
        return generatePath(fValue, fValue.size() - 1);
    }

    @Override
    public String getDescription() {
        return getType().getName();
    }

    @Override
    public Icon getIcon() {
        return DEFAULT_ICON;
    }

    @Override
    public boolean isFile() {
        return false;
    }

    @Override
    public File getFile() {
        return null;
    }

    /**
     * Joins the first endIndex parts with "; ". For ["a", "b", "c"], 3 gives "a; b; c" and 0 gives
     * "".
     */
    private static String generatePath(List<String> fullPath, int endIndex) {
        StringBuilder pathBuilder = new StringBuilder();

        for(int i = 0 ; i < endIndex; i++) {
            pathBuilder.append(fullPath.get(i));
            if(i < endIndex - 1) {
                pathBuilder.append("; ");
            }
        }

        return pathBuilder.toString();
    }
}
