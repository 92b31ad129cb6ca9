/*
 * Picks an icon for an entry point. Its own icon comes first. An entry with no file gets the
 * generic file icon. Otherwise its file's icon comes from a QuickExplorerFileIconProvider, which
 * uses the MATLAB code icon for .m and .mlx files.
 */
package com.mathworks.toolbox.slproject.project.util.icon;

import com.mathworks.common.icons.FileTypeIcon;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;

import javax.swing.Icon;

public class ShortcutIconProvider
{
    private final QuickExplorerFileIconProvider fFileIconProvider;

    public ShortcutIconProvider()
    {
        fFileIconProvider = new QuickExplorerFileIconProvider();
    }

    public Icon getIconFor(EntryPoint entry) {
        final Icon shortcutIcon = entry.getIcon();
        if (shortcutIcon != null) {
            return shortcutIcon;
        }

        if (entry.getFile() == null) {
            return FileTypeIcon.GENERIC.getIcon();
        }

        return fFileIconProvider.getIcon(entry.getFile());
    }
}
