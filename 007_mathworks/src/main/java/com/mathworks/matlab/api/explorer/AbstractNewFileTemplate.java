package com.mathworks.matlab.api.explorer;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

/**
 * Simple convenience implementation of {@link NewFileTemplate} which assumes the default
 * content is UTF-8 text.
 */
public abstract class AbstractNewFileTemplate extends AbstractNewFileTemplateWithIcon {
    /**
     * Write the default content of the new file with the given {@link FileLocation} to the
     * given {@link FileSystemTransaction}.
     *
     * @param tx the {@link FileSystemTransaction} to use
     * @param newFile the new file created using this template
     * @throws IOException
     */    
    @Override
    public void writeDefaultContent(FileSystemTransaction tx, FileLocation newFile) throws IOException { 
        // Declared outside the try so the finally block can close it. It stays null if
        // getOutputStream throws, which is why close is guarded.
        OutputStreamWriter writer = null;
        try {
            writer = new OutputStreamWriter(tx.getOutputStream(newFile), StandardCharsets.UTF_8);
            // Closing the writer in finally flushes the UTF-8 encoder and closes the transaction's
            // stream, even when writing fails.
            writeDefaultContent(writer, newFile);
        } finally {
	    if (writer != null) {
                writer.close();
            }
        }
    }
}
