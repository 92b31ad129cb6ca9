package com.mathworks.toolbox.slproject.project.prefs.global.grouping;

import com.mathworks.toolbox.slproject.project.prefs.Storable;
import com.mathworks.toolbox.slproject.project.prefs.grouping.PreferenceItem;
import com.mathworks.toolbox.slproject.project.util.DescribableObject;

/**
 * A preference item where one selects from a predefined set of options.
 *
 * An example could be a color picker where the set consists of all shades of red, blue, and green.
 *
 * @param <T>
 *            the type of the object to be selected
 */
public interface OptionSelectorPreferenceItem<T extends DescribableObject & Storable> extends
                                                                                             PreferenceItem<T>,
                                                                                             OptionSelector<T>
{
}
