/*
 * Looks up a file's icon and type name through the explorer's decoration registry. Each public
 * call first turns the File into a FileSystemEntry, built from native stat data when stat returns
 * an entry and from default values when it returns null. It then asks UiFileSystemUtils for the
 * matching decoration synchronously, so the caller waits for the result. Icons shorter than the
 * resolution-scaled 16-pixel size are scaled up when resolution scaling is on.
 */
package com.mathworks.toolbox.slproject.project.util.icon;

import com.mathworks.cfbutils.NativeCfb;
import com.mathworks.cfbutils.StatEntry;
import com.mathworks.matlab.api.explorer.CoreFileDecoration;
import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.ExplorerExtensionRegistry;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.mlwidgets.explorer.util.UiFileSystemUtils;
import com.mathworks.util.IconUtils;
import com.mathworks.util.ResolutionUtils;

import java.io.File;

import javax.swing.Icon;

public class ExplorerFileIconProvider implements FileIconProvider
{
    /**
     * Sixteen pixels scaled for the display resolution, used as the least height an icon from
     * getIcon should have.
     */
    private static final int ICON_SIZE = ResolutionUtils.scaleSize(16);

    private final FileSystem fFileSystem = RealFileSystem.getInstance();
    private final ExtensionRegistry fRegistry = ExplorerExtensionRegistry.getInstance();

    public Icon getIcon(final File file)
    {
        return getIcon(getFileSystemEntry(file));
    }

    public String getType(final File file)
    {
        return getType(getFileSystemEntry(file));
    }

    private FileSystemEntry getFileSystemEntry(File file)
    {
        final FileLocation location = new FileLocation(file);

        // The absolute path is passed, so a relative File is resolved against the working
        // directory before the native lookup.
        final StatEntry stat = NativeCfb.getStat(file.getAbsolutePath());
        if (stat == null) {
            // No stat information is available, so create a default entry for the file.
            return new FileSystemEntry(fFileSystem, location, true,
                                       false, 0, 0, 0);
        } else {
            return new FileSystemEntry(fFileSystem, location, stat, true);
        }
    }

    private String getType(FileSystemEntry fileSystemEntry)
    {
        // The cast relies on the TYPE_NAME decoration being a String.
        return (String)UiFileSystemUtils.getDecorationSynchronously(fileSystemEntry,
                                                                    CoreFileDecoration.TYPE_NAME,
                                                                    fRegistry);
    }

    private Icon getIcon(FileSystemEntry fileSystemEntry)
    {
        Icon decorationSynchronously = (Icon)UiFileSystemUtils.getDecorationSynchronously(fileSystemEntry, CoreFileDecoration.ICON, fRegistry);
        // Only the height is compared, and only smaller icons are scaled: if ICON_SIZE were 32, a
        // 16-pixel icon would become 32 by 32, while a 32-pixel or taller icon would be returned
        // unchanged.
        if (decorationSynchronously.getIconHeight() < ICON_SIZE) {
            // With scaling off, a short icon is returned at its own size.
            if (ResolutionUtils.scalingEnabled()) {
                decorationSynchronously = IconUtils.createScaledIcon(decorationSynchronously, ICON_SIZE, ICON_SIZE);
            }
        }
        return decorationSynchronously;
    }
}
