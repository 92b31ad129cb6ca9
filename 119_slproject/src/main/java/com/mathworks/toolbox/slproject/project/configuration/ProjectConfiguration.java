/*
 * Wraps a MetadataNode that stores project settings as string attributes, with booleans written as
 * "1" or "0"; the only setting here is StartInProjectRoot. Reads use a process-wide static default
 * when the node has no such attribute. Changing that default therefore affects every instance that
 * has no stored value. getDiffReport compares the attributes of two configurations.
 */
package com.mathworks.toolbox.slproject.project.configuration;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.metadata.MetadataNode;

import java.util.ArrayList;
import java.util.Collection;

public class ProjectConfiguration {
    private final MetadataNode fMetadataNode;
    private static final String START_IN_PROJECT_ROOT = "StartInProjectRoot";
    /**
     * The field is volatile so that a default set on one thread is seen by readers on other
     * threads.
     */
    private static volatile boolean sDefaultStartInProjectRoot = true;

    public ProjectConfiguration(MetadataNode metadataNode) {
        fMetadataNode = metadataNode;
    }

    public static void setDefaultStartInProjectRoot(boolean bool) {
        sDefaultStartInProjectRoot = bool;
    }

    public static boolean getDefaultStartInProjectRoot() {
        return sDefaultStartInProjectRoot;
    }

    public boolean startInProjectRoot() {
        return getValue(START_IN_PROJECT_ROOT, sDefaultStartInProjectRoot);
    }

    /**
     * Writes the same StartInProjectRoot attribute that startInProjectRoot reads.
     */
    public void setStartupFolder(boolean enabled) throws ProjectException {
        setValue(START_IN_PROJECT_ROOT, enabled);
    }

    private void setValue(String key, boolean value) throws ProjectException {
        fMetadataNode.put(key, booleanToString(value));
    }

    private boolean getValue(String attributeName, boolean defaultValue) {
        if (fMetadataNode.getAttributeKeys().contains(attributeName)) {
            // Any stored value other than exactly "1", for example "true", reads as false.
            return fMetadataNode.get(attributeName).equals("1");
        }
        return defaultValue;
    }

    private static String booleanToString(boolean value) {
        return (value ? "1" : "0");
    }

    public MetadataNode getMetadataNode() {
        return fMetadataNode;
    }

    /**
     * Reports only keys present in both nodes whose values differ, in the form "key : otherValue
     * -> thisValue"; a key found in only one node is not reported. For example, "0" in other and
     * "1" here gives "StartInProjectRoot : 0 -> 1".
     */
    public Collection<String> getDiffReport(ProjectConfiguration other) {
        final Collection<String> diffs = new ArrayList<String>();

        final MetadataNode otherMetadata = other.fMetadataNode;
        final MetadataNode thisMetadata = fMetadataNode;

        final Collection<String> otherKeys = otherMetadata.getAttributeKeys();
        for (String key : thisMetadata.getAttributeKeys()) {
            if (otherKeys.contains(key)) {
                final String thisValue = thisMetadata.get(key);
                final String otherValue = otherMetadata.get(key);

                if (otherValue != null && thisValue.equals(otherValue)) {
                    continue;
                }

                final StringBuilder builder = new StringBuilder();
                builder.append(key).append(" : ");

                // When the other node's value is null, the entry is just "key : thisValue".
                if (otherValue != null) {
                    builder.append(otherValue).append(" -> ");
                }

                builder.append(thisValue);

                diffs.add(builder.toString());
            }
        }

        return diffs;
    }
}
