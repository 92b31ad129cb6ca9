package com.mathworks.toolbox.slproject.project.metadata;

/**
 * One step of a MetadataPath, a type plus a location; serialized as type, delimiter, location.
 */
public interface PathElement {
    String getLocation();

    String getType();
}
