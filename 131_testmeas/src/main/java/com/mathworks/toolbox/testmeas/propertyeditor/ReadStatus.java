package com.mathworks.toolbox.testmeas.propertyeditor;

/**
 * Whether a property can be set: always, never, or only while the object is not running.
 */
public enum ReadStatus {
    WRITABLE,
    READ_ONLY,
    WHILE_RUNNING
}
