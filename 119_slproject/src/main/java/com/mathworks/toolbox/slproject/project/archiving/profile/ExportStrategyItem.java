/*
 * Export filter entry made of a UUID, a type string and a data string.
 */
package com.mathworks.toolbox.slproject.project.archiving.profile;

import com.mathworks.toolbox.shared.computils.util.Unique;

public interface ExportStrategyItem extends Unique
{
    String getData();
    String getType();
}
