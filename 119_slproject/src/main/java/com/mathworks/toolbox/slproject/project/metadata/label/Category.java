/*
 * A category's identity combined with management of its labels.
 */
package com.mathworks.toolbox.slproject.project.metadata.label;

public interface Category extends CategoryIdentifier, LabelManager {
}
