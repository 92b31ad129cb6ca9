/*
 * Picks the left side for the DiffAwareInputStream base: its getData returns the list that the
 * DiffReader stored through setLData.
 */
package com.mathworks.toolbox.shared.computils.file.diffreader;

import java.io.InputStream;
import java.util.List;

/**
 * A DiffAwareInputStream that outputs the left side
 */
public class LeftDiffAwareInputStream extends DiffAwareInputStream
{
    public LeftDiffAwareInputStream(InputStream fInputStream)
    {
        super(fInputStream);
    }

    @Override
    protected List<Integer> getData(DiffReader diffReader)
    {
        return diffReader.getLData();
    }
}
