package com.mathworks.toolbox.cmlinkutils.file.diffreader;

import java.io.InputStream;
import java.util.List;

/**
 * Implementation of a {@link DiffAwareInputStream} that feeds only the text from the THEIRS file (that is,
 * any text within "=======... &gt;&gt;&gt;&gt;&gt;&gt;&gt;" portions of diffs).
 */
public class TheirsDiffAwareInputStream extends DiffAwareInputStream
{
    public TheirsDiffAwareInputStream(InputStream delegateStream)
    {
        super(delegateStream);
    }

    /**
     * Theirs section of a parsed conflict; otherwise the raw bytes of the chunk.
     */
    @Override
    protected List<Integer> getData(DiffReader reader)
    {
        return reader.getTheirsData();
    }

}
