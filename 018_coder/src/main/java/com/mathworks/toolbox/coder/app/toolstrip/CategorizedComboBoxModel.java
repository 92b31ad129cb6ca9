/*
 * Supplies a categorized combo box through callbacks: the default value, the category names and
 * each category's items are handed to a ParameterRunnable, while conversion between values, list
 * items and collapsed icons is answered directly.
 */
package com.mathworks.toolbox.coder.app.toolstrip;

import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.util.ParameterRunnable;

import java.util.List;

import javax.swing.Icon;

/**
 * Model for {@link CategorizedComboBox}.
 */
public interface CategorizedComboBoxModel<T>
{
    void getDefault(final ParameterRunnable<T> callback);

    void getCategories(final ParameterRunnable<List<String>> callback);

    void getItems(final String category,
                  final ParameterRunnable<List<T>> callback);

    ListItem createItem(final T value);

    T getValue(final ListItem item);

    Icon getCollapsedIcon(final T value);
}
