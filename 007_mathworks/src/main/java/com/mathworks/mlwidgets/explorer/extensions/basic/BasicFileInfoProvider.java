package com.mathworks.mlwidgets.explorer.extensions.basic;

import com.mathworks.common.icons.FileTypeIcon;
import com.mathworks.matlab.api.explorer.CoreFileDecoration;
import com.mathworks.matlab.api.explorer.FileDecorations;
import com.mathworks.matlab.api.explorer.FileDecorators;
import com.mathworks.matlab.api.explorer.FileInfoProvider;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.util.MLFileSystemUtils;

import java.util.Locale;

import javax.swing.Icon;

/** The icon and type name of every file, from its extension; later providers refine them. */
public final class BasicFileInfoProvider implements FileInfoProvider {

    @Override
    public boolean isApplicable(FileSystemEntry entry) {
        return true;
    }

    @Override
    public void configureDecorations(FileSystemEntry entry, FileDecorators decorators, FileDecorations decorations) {
        decorators.set(CoreFileDecoration.TYPE_NAME, MLFileSystemUtils.getDefaultTypeName(entry));
        decorators.set(CoreFileDecoration.ICON, iconOf(entry));
    }

    static Icon iconOf(FileSystemEntry entry) {
        if (entry.isFolder()) {
            return FileTypeIcon.GENERIC.getIcon();
        }
        String extension = entry.getLocation().getExtension();
        extension = extension == null ? "" : extension.toLowerCase(Locale.ENGLISH);
        switch (extension) {
            case "m":
                return FileTypeIcon.M.getIcon();
            case "mat":
                return FileTypeIcon.MAT.getIcon();
            case "fig":
                return FileTypeIcon.FIG.getIcon();
            case "p":
                return FileTypeIcon.P.getIcon();
            case "mdl":
            case "slx":
                return FileTypeIcon.MDL.getIcon();
            case "html":
            case "htm":
                return FileTypeIcon.HTML.getIcon();
            case "pdf":
                return FileTypeIcon.PDF.getIcon();
            case "prj":
                return FileTypeIcon.MATLAB_PROJECT.getIcon();
            case "csv":
            case "txt":
            case "dat":
                return FileTypeIcon.DATA.getIcon();
            default:
                return FileTypeIcon.DOCUMENT.getIcon();
        }
    }
}
