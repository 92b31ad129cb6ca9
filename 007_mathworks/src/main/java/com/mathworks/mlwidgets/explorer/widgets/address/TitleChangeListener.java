package com.mathworks.mlwidgets.explorer.widgets.address;

/** Told the title that the address bar's folder gives its window. */
public interface TitleChangeListener {
    void updateTitle(String title);
}
