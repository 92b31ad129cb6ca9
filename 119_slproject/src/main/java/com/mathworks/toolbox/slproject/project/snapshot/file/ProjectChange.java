/*
 * A single change shown in a snapshot comparison: its change kind, message id, display name and
 * type id.
 */
package com.mathworks.toolbox.slproject.project.snapshot.file;

import com.mathworks.toolbox.cmlinkutils.types.ChangeType;

public interface ProjectChange {
    public ChangeType getChangeType();
    public String getChangeID();
    public String getName();
    public String getTypeID();
}
