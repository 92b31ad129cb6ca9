package com.mathworks.mde.find;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Map;

/**
 * What a file type hands the find-files tool to search a file whose text is not the file's bytes
 * (an app designer file holds its code inside): the file's texts, each under a name.
 */
public interface FileTypeContentsProvider {
    boolean appliesTo(File file);

    /** @deprecated the texts as streams; use {@link #getContentReaders}. */
    @Deprecated
    Map<String, InputStream> getContents(File file) throws IOException;

    Map<String, Reader> getContentReaders(File file) throws IOException;
}
