/*
 * Joins the read-only file handler contract with the describable and storable contracts in one
 * type.
 */
package com.mathworks.toolbox.slproject.project.managers.writeprotection;

import com.mathworks.toolbox.slproject.project.prefs.Storable;
import com.mathworks.toolbox.slproject.project.util.DescribableObject;

public interface DescriptiveReadOnlyFileHandler extends ReadOnlyFileHandler, DescribableObject, Storable {
}
