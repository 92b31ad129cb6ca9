package com.mathworks.matlab.api.explorer;

/** Sets the decorations (icon, type, description, detail panel...) of the entries it applies to. */
public interface FileInfoProvider {

    boolean isApplicable(FileSystemEntry entry);

    void configureDecorations(FileSystemEntry entry, FileDecorators decorators, FileDecorations decorations);
}
