package com.mathworks.mde.dataimport;

import java.util.EventListener;

/** An importer that is asked for the text preview of a file. */
public interface FilePreviewListener extends EventListener
{
    void filePreviewEvent(FilePreviewEvent event);
}
