/*
 * An export profile that can also be saved or discarded and can report whether it holds unsaved
 * edits.
 */
package com.mathworks.toolbox.slproject.project.archiving.profile.savable;

import com.mathworks.toolbox.cmlinkutils.types.Savable;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportProfile;

public interface SavableExportProfile extends ExportProfile, Savable<ProjectException> {
    boolean needsSave();
}
