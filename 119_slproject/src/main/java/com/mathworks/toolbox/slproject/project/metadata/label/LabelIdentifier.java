/*
 * Identity of a label: name and read-only state, plus what it inherits from Unique.
 */
package com.mathworks.toolbox.slproject.project.metadata.label;

import com.mathworks.toolbox.shared.computils.util.Unique;

public interface LabelIdentifier extends Unique {
    String getName();
    LabelReadOnlyState getReadOnlyState();
}
