/*
 * Lazily creates one shared NavigationContext over the virtual file system and the explorer
 * extension registry. It is rooted at the native current directory, or at MATLAB's current
 * directory if that location is rejected. If both are invalid, an IllegalStateException is raised.
 */
package com.mathworks.mde.explorer;

import com.mathworks.cfbutils.NativeCfb;
import com.mathworks.fileutils.MatlabPath;
import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mlwidgets.explorer.model.ExplorerExtensionRegistry;
import com.mathworks.mlwidgets.explorer.model.navigation.InvalidLocationException;
import com.mathworks.mlwidgets.explorer.model.navigation.NavigationContext;
import com.mathworks.mlwidgets.explorer.model.vfs.VirtualFileSystem;
import com.mathworks.mlwidgets.explorer.util.MLFileSystemUtils;

/**
 * Provides a static instance to be used for navigationContext
 * 
 * @exclude
 */
public class NavigationContextProvider {

    /**
     * Built on the first getContext call and returned unchanged afterwards.
     */
    private static NavigationContext navigationContext;
    
    public static NavigationContext getContext() {
        // A failed creation throws and leaves the field null, so the next call tries again.
        if (navigationContext == null) {
            final ExtensionRegistry extensions
                    = ExplorerExtensionRegistry.getInstance();
            final VirtualFileSystem fSystem
                    = VirtualFileSystemInstance.getInstance();
            navigationContext = createNavigationContext(extensions, fSystem);
        }
        return navigationContext;
    }

    private static NavigationContext createNavigationContext(
            final ExtensionRegistry extensions, final VirtualFileSystem system) {
        NavigationContext context;
        // Passes the case-corrected form of the native current directory, since the location must
        // be valid or the constructor throws InvalidLocationException.
        try {
            context = new NavigationContext(system, extensions,
                    new FileLocation(MLFileSystemUtils
                            .getCaseCorrectFile(NativeCfb
                                    .getCurrentDirectory())));
        } catch (InvalidLocationException x) {
            // Second attempt uses MATLAB's own current directory with the same case correction.
            context = getNavigationContextUsingMatlabPath(extensions, system);
        }

        return context;
    }

    private static NavigationContext getNavigationContextUsingMatlabPath(
            final ExtensionRegistry extensions, final VirtualFileSystem system) {
        // If this location is also invalid, the checked exception is wrapped as an unchecked
        // IllegalStateException, with the cause kept.
        try {
            return new NavigationContext(system, extensions,
                    new FileLocation(MLFileSystemUtils
                            .getCaseCorrectFile(MatlabPath.getCWD())));
        } catch (InvalidLocationException e) {
            // Neither the native nor the MATLAB current directory is usable.
            throw new IllegalStateException(
                    "User home directory is not a valid directory", e);
        }
    }

}
