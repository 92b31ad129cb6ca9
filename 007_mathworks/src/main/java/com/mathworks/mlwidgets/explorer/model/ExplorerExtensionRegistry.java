package com.mathworks.mlwidgets.explorer.model;

import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.mlwidgets.explorer.extensions.basic.BasicFileInfoProvider;

/** The extensions every file browser of the desktop uses. */
public final class ExplorerExtensionRegistry extends ExtensionRegistry {
    private static ExplorerExtensionRegistry sInstance;

    private ExplorerExtensionRegistry() {
        addInfoProvider(new BasicFileInfoProvider());
    }

    public static synchronized ExplorerExtensionRegistry getInstance() {
        if (sInstance == null) {
            sInstance = new ExplorerExtensionRegistry();
        }
        return sInstance;
    }
}
