package com.mathworks.mde.dataimport;

import java.io.File;
import java.util.EventObject;

/** A request to preview a media file; its type is 1 for a movie, 2 for an image, 3 for a sound. */
public class MultimediaEvent extends EventObject
{
    private final File fFile;
    private final int fType;

    MultimediaEvent(Object source, File file, int type)
    {
        super(source);
        fFile = file;
        fType = type;
    }

    public File getFile()
    {
        return fFile;
    }

    public int getType()
    {
        return fType;
    }
}
