package com.mathworks.mlwidgets.explorer.widgets.address;

/** What the address bar shows: the folder's path, which can be edited, or the search box. */
public enum AddressBarMode {
    ADDRESS_MODE,
    SEARCH_MODE
}
