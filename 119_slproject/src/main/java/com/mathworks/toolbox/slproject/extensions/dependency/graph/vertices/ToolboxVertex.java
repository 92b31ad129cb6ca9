/*
 * Builds vertices for toolboxes and products. A toolbox is made from an ID and a name. A product
 * is made from a list of identifiers, with each name looked up through ProductIdentifier, and the
 * path and name are the comma-joined lists. Equality from AbstractVertex covers the type and the
 * stored list: [id, name] for a toolbox, only the identifiers for a product.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.graph.vertices;

import com.mathworks.common.icons.FileTypeIcon;
import com.mathworks.product.util.ProductIdentifier;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyType;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.Types;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.Icon;

/**
 * Specialized DependencyVertex for Toolbox and Product instances.
 */
public class ToolboxVertex extends AbstractVertex<List<String>> {
    /**
     * Factory.canCreate checks membership in this list, so only these two types are routed here by
     * VertexCreator.
     */
    public static final Collection<DependencyType> TYPES = Arrays.asList(Types.PRODUCT, Types.TOOLBOX);
    private static final Icon ICON = FileTypeIcon.DOCUMENT.getIcon();

    private final String fName;
    private final String fPath;

    /**
     * Creates a new ToolboxVertex
     *
     * CTOR.
     *
     * @param uuid     the UUID of this dependency type.
     * @param id       the identifier of the parent Toolbox or Product.
     * @param name     the name of the Toolbox or Product this vertex represents.
     */
    public ToolboxVertex(String uuid, String id, String name) {
        // Because the name is part of the stored value, two toolboxes with the same ID but
        // different names are unequal.
        super(uuid, Arrays.asList(id, name));
        fPath = id;
        fName = name;
    }

    // Use this CTOR when creating a composite product
    public ToolboxVertex(String uuid, List<String> identifiers, List<String> names) {
        // Only the identifiers are stored, so the looked-up names do not affect equality or
        // hashing.
        super(uuid, identifiers);
        // For example, identifiers ["A","B"] with names ["X","Y"] give the path "A,B" and the name
        // "X,Y".
        fPath = String.join(",", identifiers);
        fName = String.join(",", names);
    }

    @Override
    public List<String> getLocation() {
        return fValue;
    }

    @Override
    public String getName() {
        return fName;
    }

    @Override
    public String getPath() {
        return fPath;
    }

    @Override
    public String getParentPath() {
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

    private static String getNameFromProductIdentifier(String productID) {
        try {
            return ProductIdentifier.get(productID).getName();
        } catch (Exception e) {
            // If the lookup throws for any reason, the product ID itself is used as the name.
            return productID;
        }
    }

    public static class Factory implements VertexFactory {
        @Override
        public boolean canCreate(String type) {
            // The string is first converted with getType, and then contains tests it against
            // PRODUCT and TOOLBOX with equals.
            return TYPES.contains(DependencyType.getType(type));
        }

        @Override
        public DependencyVertex create(String type, String ... location) {
            if(DependencyType.getType(type) == Types.TOOLBOX) {
                // This needs at least two location entries; fewer throws
                // ArrayIndexOutOfBoundsException, and any extra entries are ignored.
                return new ToolboxVertex(type, location[0], location[1]);
            } else {
                // When reached through canCreate, this branch handles PRODUCT, and every location
                // entry is treated as a product identifier.
                List<String> paths = Arrays.asList(location);
                List<String> names = paths.stream()
                        .map(ToolboxVertex::getNameFromProductIdentifier)
                        .collect(Collectors.toList());
                return new ToolboxVertex(type, paths, names);
            }
        }
    }
}
