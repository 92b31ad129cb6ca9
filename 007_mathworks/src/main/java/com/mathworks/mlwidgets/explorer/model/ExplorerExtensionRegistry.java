package com.mathworks.mlwidgets.explorer.model;

import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.mlwidgets.explorer.extensions.basic.BasicFileInfoProvider;
import com.mathworks.mlwidgets.explorer.extensions.basic.BasicTableActionProvider;
import com.mathworks.mlwidgets.explorer.extensions.basic.CoreExternalActionProvider;
import com.mathworks.mlwidgets.explorer.extensions.basic.CoreReadActionProvider;
import com.mathworks.mlwidgets.explorer.extensions.basic.CoreWriteActionProvider;

/** The extensions every file browser of the desktop uses. */
public final class ExplorerExtensionRegistry extends ExtensionRegistry {
    private static ExplorerExtensionRegistry sInstance;

    private ExplorerExtensionRegistry() {
        addInfoProvider(new BasicFileInfoProvider());
        addActionProvider(new CoreReadActionProvider());
        addActionProvider(new CoreWriteActionProvider());
        addActionProvider(new CoreExternalActionProvider());
        addActionProvider(new BasicTableActionProvider());
    }

    public static synchronized ExplorerExtensionRegistry getInstance() {
        if (sInstance == null) {
            sInstance = new ExplorerExtensionRegistry();
        }
        return sInstance;
    }
}
