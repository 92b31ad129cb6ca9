package com.mathworks.toolbox.distcomp.util.zip;

import java.io.IOException;
import java.util.zip.ZipOutputStream;

/**
 * Writes one entry, name and bytes, into a zip stream.
 */
public interface ZipEntryWriter {

    void writeEntry(ZipOutputStream zipOutputStream) throws IOException;
}
