package com.mathworks.toolbox.cmlinkutils.file.diffreader;

import java.io.InputStream;
import java.util.List;

/**
 * Implementation of a {@link DiffAwareInputStream} that feeds only the text from the MINE file (that is,
 * any text within "&lt;&lt;&lt;&lt;&lt;&lt;&lt;... =======" portions of diffs).
 */
public class MineDiffAwareInputStream extends DiffAwareInputStream
{
    public MineDiffAwareInputStream(InputStream delegateStream)
    {
        super(delegateStream);
    }

    /**
     * Mine section of a parsed conflict; otherwise the raw bytes of the chunk.
     */
    @Override
    protected List<Integer> getData(DiffReader reader)
    {
        return reader.getMineData();
    }
}
