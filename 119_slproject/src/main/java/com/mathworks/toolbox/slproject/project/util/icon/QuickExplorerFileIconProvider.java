package com.mathworks.toolbox.slproject.project.util.icon;

import com.mathworks.common.icons.FileTypeIcon;
import com.mathworks.toolbox.shared.computils.file.FileUtil;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.Icon;

/**
 * Uses a known icon for MATLAB code files.
 * <p>
 * For all other files the icon is taken from the explorer.
 */
public class QuickExplorerFileIconProvider extends ExplorerFileIconProvider
{
    /**
     * Entries include the leading dot and are matched exactly, so the letter case must agree with
     * the extension found for the file.
     */
    private static final Collection<String> MATLAB_TYPES = new HashSet<>();
    static {
        MATLAB_TYPES.add(".m");
        MATLAB_TYPES.add(".mlx");
    }

    @Override
    public Icon getIcon(File file)
    {
        // MATLAB code files skip both the native stat and the explorer lookup.
        if (isMatlabCode(file)) {
            return FileTypeIcon.M.getIcon();
        }
        return super.getIcon(file);
    }

    private static boolean isMatlabCode(File file)
    {
        final String fileExtension = FileUtil.getFileExtension(file);
        // A file with no extension is never treated as MATLAB code.
        return fileExtension != null && MATLAB_TYPES.contains(fileExtension);
    }
}
