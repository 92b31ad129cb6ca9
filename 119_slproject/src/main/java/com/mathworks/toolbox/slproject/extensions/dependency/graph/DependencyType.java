package com.mathworks.toolbox.slproject.extensions.dependency.graph;

import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;

import java.util.HashMap;
import java.util.Map;

/**
 * Hierarchical type identified by a comma-separated UUID such as "MATLAB,UI,UI2". There is one
 * instance per UUID string, so == compares types.
 */
public final class DependencyType implements Unique {
    private static final String SEPARATOR = ",";
    /**
     * Guarded by the class lock taken in getType(String).
     */
    private static final Map<String, DependencyType> TYPE_MAP = new HashMap<String, DependencyType>();
    
    /**
     * The UUID of this type
     */
    private final String fUUID;

    /**
     * The translated name of this type
     */
    private final String fName;
    
    /**
     * The base type
     */
    private final DependencyType fBase;
    
    /**
     * The parent type
     */
    private final DependencyType fParent;
    
    /**
     * The leaf type
     */
    private final DependencyType fLeaf;
    
    /**
     * For "A,B,C" the base is "A", the leaf is "C" and the parent is "A,B". A single-segment type
     * is its own base and leaf and has a null parent.
     */
    private DependencyType(final String name) {
        fUUID = name;
        final String[] references = fUUID.split(SEPARATOR);
        // The translated names of the segments are joined with ", ".
        fName = getTranslatedName(references);
        fBase = references.length > 1 ? getType(references[0]) : this;
        fLeaf = references.length > 1 ? getType(references[references.length - 1]) : this;
        // Drops the last segment and its comma: "A,B,C" has length 5, minus 1 + 1, which leaves
        // the 3 characters "A,B".
        fParent = references.length > 1 ? getType(fUUID.substring(0, fUUID.length() - (references[references.length - 1].length() + 1))) : null;
    }

    /**
     * Returns the type specified by the name
     * @param name -  the string id of the type
     * @return the type
     */
    public synchronized static DependencyType getType(String name) {
        // The constructor calls getType again for base, leaf and parent while this lock is held.
        // The lock is reentrant, so the call does not deadlock.
        DependencyType result = TYPE_MAP.get(name);
        if (result == null) {
            result = new DependencyType(name);
            TYPE_MAP.put(name, result);
        }
        return result;
    }

    /**
     * Returns the type specified by the name by appending the suffixes
     * @param name -  the string id of the type
     * @param suffixes - the strings to append to the name
     * @return the type
     */
    public static DependencyType getType(String name, final String... suffixes) {
        // For example, ("MATLAB", "UI") gives "MATLAB,UI". With no suffixes, the name itself is
        // looked up.
        final StringBuilder builder = new StringBuilder(name);
        for (String suffix : suffixes) {
            builder.append(SEPARATOR).append(suffix);
        }
        return getType(builder.toString());
    }

    /**
     * Returns the type specified by the type name appending the suffixes
     * @param base - the base type
     * @param suffixes - the strings to append to the name
     * @return the type
     */
    public static DependencyType getType(DependencyType base, final String... suffixes) {
        return getType(base.getUUID(), suffixes);
    }

    /**
     * Returns the type specified by the type name appending the types of DependencyType to it
     * @param base - the base type
     * @param suffixes - the types to append to the name
     * @return the type
     */
    public static DependencyType getType(DependencyType base, final DependencyType... suffixes) {
        // Appends whole UUIDs, so a compound suffix adds all of its segments.
        final StringBuilder builder = new StringBuilder(base.getUUID());
        for (DependencyType suffix : suffixes) {
            builder.append(SEPARATOR).append(suffix.getUUID());
        }
        return getType(builder.toString());
    }
    
    @Override
    public String getUUID() {
        return fUUID;
    }
    
    public String getName() {
        return fName;
    }
    
    /**
     * Returns the base type. For example, if this type "MATLAB,UI" it will return
     * "MATLAB".
     * 
     * @return the base type
     */
    public DependencyType getBaseType() {
        return fBase;
    }
    
    /**
     * Returns the parent type. For example, if this type "MATLAB,UI,UI2" it will return
     * "MATLAB,UI".
     * 
     * @return the parent type
     */
    public DependencyType getParentType() {
        return fParent;
    }
    
    /**
     * Returns the leaf type. For example, if this type "MATLAB,UI" it will return
     * "UI".
     * 
     * @return the leaf type
     */
    public DependencyType getLeafType() {
        return fLeaf;
    }

    @Override
    public String toString() {
        return fUUID;
    }
    
    private static String getTranslatedName(String[] references) {
        final StringBuilder sb = new StringBuilder();
        for (String name : references) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(DependencyResources.getReferenceType(name));
        }
        return sb.toString();
    }
}
