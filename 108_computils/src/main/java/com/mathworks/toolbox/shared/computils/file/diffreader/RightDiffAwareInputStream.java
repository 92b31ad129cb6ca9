/*
 * Mirrors the left-side stream: getData returns the DiffReader's right-side list, which
 * RightReadState stores through setRData once it finds the closing marker.
 */
package com.mathworks.toolbox.shared.computils.file.diffreader;

import java.io.InputStream;
import java.util.List;

/**
 * A DiffAwareInputStream that outputs the right side
 */
public class RightDiffAwareInputStream extends DiffAwareInputStream
{
    public RightDiffAwareInputStream(InputStream fInputStream)
    {
        super(fInputStream);
    }

    @Override
    protected List<Integer> getData(DiffReader diffReader)
    {
        return diffReader.getRData();
    }
}
