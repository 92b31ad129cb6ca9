package com.mathworks.mlwidgets.explorer.model.navigation;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.SearchCriteria;

/** Told when a view goes to another folder, and when a search starts or ends. */
public interface NavigationListener {
    void navigationChange(FileLocation oldLocation, FileLocation newLocation);

    void searchStarted(SearchCriteria criteria);

    void searchEnded();
}
