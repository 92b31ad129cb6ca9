/*
 * Represents the base workspace as a single shared vertex that the factory returns for every
 * request. That vertex holds no location value, its path is the type's UUID, and it has no parent
 * or file.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.graph.vertices;

import com.mathworks.common.icons.VariableIcon;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyType;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.Types;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;

import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

/**
 * A Vertex used to represent the base workspace in a dependency analysis results.
 */
public class BaseWorkspaceVertex extends AbstractVertex<Void> {
    private static final DependencyType TYPE = Types.BASE_WORKSPACE;
    private static final Icon ICON = VariableIcon.MATRIX.getIcon();
    /**
     * INSTANCE must stay below TYPE. The constructor calls TYPE.getUUID(), which would throw
     * NullPointerException if TYPE were still unset during class initialization.
     */
    private static final BaseWorkspaceVertex INSTANCE = new BaseWorkspaceVertex();
    private BaseWorkspaceVertex() {
        // With a null value, AbstractVertex hashes it as 0, so the hash comes from the UUID alone
        // and toString gives "null (type)".
        super(TYPE.getUUID(), null);
    }

    @Override
    public List<String> getLocation() {
        // The location is a single element, the type UUID that getPath returns.
        return Collections.singletonList(getPath());
    }

    @Override
    public String getName() {
        return DependencyResources.getString("vertex.name.workspace.base");
    }

    @Override
    public String getPath() {
        return TYPE.getUUID();
    }

    @Override
    public String getParentPath() {
        // A null parent marks this vertex as top level with no enclosing path.
        return null;
    }

    @Override
    public String getDescription() {
        return fType.getName();
    }

    @Override
    public Icon getIcon() {
        return ICON;
    }

    @Override
    public boolean isFile() {
        return false;
    }

    @Override
    public File getFile() {
        return null;
    }

    public static class Factory implements VertexFactory {
        @Override
        public boolean canCreate(String type) {
            return TYPE.getUUID().equals(type);
        }

        @Override
        public DependencyVertex create(String type, String ... location) {
            // The type and location arguments are ignored, and every call returns the same object.
            return INSTANCE;
        }
    }
}
