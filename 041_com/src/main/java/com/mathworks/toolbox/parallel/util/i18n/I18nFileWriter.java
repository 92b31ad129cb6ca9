/*
 * Writes characters to a file in a charset named by the caller, by wrapping a FileOutputStream in
 * a buffered OutputStreamWriter; each Writer method forwards to that one inner writer.
 */
package com.mathworks.toolbox.parallel.util.i18n;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

/**
 * File writer which allows the charset to be set as with OutputStreamWriter.
 *
 */
public class I18nFileWriter extends Writer {

    private final Writer fOutputStreamWriter;

    public I18nFileWriter(String fileName, boolean append, String csn)
        throws UnsupportedEncodingException, FileNotFoundException {
                // The file is opened, and created or truncated unless append is true, before the
                // charset name is checked.
                FileOutputStream fileStream = new FileOutputStream( fileName, append);
                try {
                    fOutputStreamWriter = new BufferedWriter(
                        new OutputStreamWriter(
                            fileStream,
                            csn));
                } catch (UnsupportedEncodingException e) {
                    // A bad charset leaves no object to close later, so the stream opened above
                    // must be closed here or its handle leaks.
                    try {
                        fileStream.close();
                    } catch (IOException closeError) {
                        // the encoding failure is the one reported to the caller
                    }
                    throw e;
                }
    }

    @Override
    public void write(char[] cbuf, int off, int len) throws IOException {
        fOutputStreamWriter.write(cbuf, off, len);
    }

    @Override
    public void flush() throws IOException {
        fOutputStreamWriter.flush();
    }

    @Override
    public void close() throws IOException {
        // Closing the buffered writer first flushes pending text, then closes the file stream.
        fOutputStreamWriter.close();
    }

}
