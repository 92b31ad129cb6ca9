package com.mathworks.toolbox.cmlinkutils.file.diffreader;

import java.io.InputStream;
import java.util.List;

/**
 * Implementation of a {@link DiffAwareInputStream} that feeds only the text from the BASE file (that is,
 * any text within "|||||||... =======" portions of diffs).
 */
public class BaseDiffAwareInputStream extends DiffAwareInputStream
{
    public BaseDiffAwareInputStream(InputStream delegateStream)
    {
        super(delegateStream);
    }

    /**
     * Base section of a parsed conflict; otherwise every byte read for that chunk.
     */
    @Override
    protected List<Integer> getData(DiffReader reader)
    {
        return reader.getBaseData();
    }

}
