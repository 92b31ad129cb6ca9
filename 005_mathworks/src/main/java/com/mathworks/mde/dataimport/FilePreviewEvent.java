package com.mathworks.mde.dataimport;

import java.io.File;
import java.util.EventObject;

/** A request for the text preview of a file. */
public class FilePreviewEvent extends EventObject
{
    private final File fFile;

    FilePreviewEvent(Object source, File file)
    {
        super(source);
        fFile = file;
    }

    public File getFile()
    {
        return fFile;
    }
}
