/*
 * Read-only setting of a label; LabelDefinitionSet starts at WRITABLE.
 */
package com.mathworks.toolbox.slproject.project.metadata.label;

public enum LabelReadOnlyState {
    READ_ONLY,
    WRITABLE,
    INHERITED
}
