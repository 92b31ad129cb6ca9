package com.mathworks.mde.explorer;

import com.mathworks.matlab.api.explorer.AutoMounter;
import com.mathworks.mlwidgets.explorer.model.ExplorerExtensionRegistry;
import com.mathworks.mlwidgets.explorer.model.editorfs.EditorFileSystem;
import com.mathworks.mlwidgets.explorer.model.overlayfs.OverlayFileSystem;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.mlwidgets.explorer.model.vfs.VirtualFileSystem;

/** The file system of the file browser's views, as the Explorer builds its own: made once, shared. */
final class VirtualFileSystemInstance {
    private static VirtualFileSystem sInstance;

    private VirtualFileSystemInstance() {
    }

    static synchronized VirtualFileSystem getInstance() {
        if (sInstance == null) {
            sInstance = new VirtualFileSystem(new OverlayFileSystem(RealFileSystem.getInstance(),
                    EditorFileSystem.getInstance(), EditorFileSystem.getInstance().getDirtyPredicate()));
            for (AutoMounter mounter : ExplorerExtensionRegistry.getInstance().getAutoMounters()) {
                sInstance.addAutoMounter(mounter);
            }
        }
        return sInstance;
    }
}
