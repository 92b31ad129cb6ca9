package com.mathworks.instutil;

/**
 * The system search path (the Path variable) as the installer reads and edits it.
 */
public interface SystemPath {

    String getValue();

    /** The value with any variable references in it replaced by their values. */
    String getExpandedValue();

    void removeElement(String dir);

    void addElementBeforeOlderAndSameProductVersions(String productRoot, String productVersion);
}
