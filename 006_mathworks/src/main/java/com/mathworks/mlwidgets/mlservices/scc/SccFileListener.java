package com.mathworks.mlwidgets.mlservices.scc;

import com.mathworks.services.FileEvent;
import com.mathworks.services.FileListener;

/**
 * Follows the files of an SccFileProvider for source control: besides the file events, the
 * changes of selection and the closing of untitled buffers.
 */
public interface SccFileListener extends FileListener {
    void fileSelectionChanged(FileEvent e);

    void untitledBufferClosed(FileEvent e);
}
