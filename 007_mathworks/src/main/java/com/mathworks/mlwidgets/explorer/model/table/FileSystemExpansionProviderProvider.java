package com.mathworks.mlwidgets.explorer.model.table;

/** Gives the expansion provider of the view's configuration at the time of asking. */
public interface FileSystemExpansionProviderProvider {
    FileSystemExpansionProvider get();
}
