/*
 * Supplies the options a selector offers, and whether and how a no-selection choice appears.
 */
package com.mathworks.toolbox.slproject.project.prefs.global.grouping;

import java.util.Collection;

public interface OptionSelector<T>
{
    Collection<T> getOptionSet();

    boolean hasNoSelectionOption();

    String getNoSelectionDescription();

    String getNoSelectionName();
}
