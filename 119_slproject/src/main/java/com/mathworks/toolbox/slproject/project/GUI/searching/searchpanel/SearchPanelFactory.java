/*
 * Supplies the five widgets that SearchPanel assembles; SearchPanel calls each create method once
 * per constructor call and passes its hint string to createSearchBar unchanged.
 */
package com.mathworks.toolbox.slproject.project.GUI.searching.searchpanel;

import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.project.GUI.searching.widgets.SearchBar;

public interface SearchPanelFactory<T>
{
    public DisposableComponent createFacetPanel();
    public DisposableComponent createSearchResultsPalette();
    public DisposableComponent createFilterComboBox();
    public DisposableComponent createProgressWidget();
    public SearchBar createSearchBar(final String hint);
}
