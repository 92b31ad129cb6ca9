/*
 * Lets a file search read .mlapp files as plain text. appliesTo accepts a file when
 * MLFileUtils.isMlappFile approves its name. getContentReaders then pulls the app code out through
 * MlappFileUtils and hands it back as an in-memory reader. The stream-based getContents is
 * deprecated and always throws.
 */
package com.mathworks.toolbox.matlab.appdesigner;

import com.mathworks.jmi.MLFileUtils;
import com.mathworks.mde.find.FileTypeContentsProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

public final class MlappFileTypeContentsProvider implements FileTypeContentsProvider
{
    public MlappFileTypeContentsProvider()
    {
    }

    public boolean appliesTo(File file)
    {
        return MLFileUtils.isMlappFile(file.getName());
    }
    
    @Deprecated
    public Map<String, InputStream> getContents(File file) throws IOException
    {
        // Callers must use getContentReaders; this stream-based entry point is never served.
        throw new UnsupportedOperationException("Deprecated");
    }

    public Map<String, Reader> getContentReaders(File file) throws IOException
    {
        Map<String, Reader> cachedFileContent = new HashMap();
        // A read failure reaches the caller as an IOException, and no map is returned. On success
        // the map holds one entry, keyed by the bare file name such as "app1.mlapp".
        String code = MlappFileUtils.getCode(file);
        cachedFileContent.put(file.getName(), new StringReader(code));
        return cachedFileContent;
    }
}
