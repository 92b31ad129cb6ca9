package com.mathworks.toolbox.shared.computils.file.diffreader.states;

/**
 * Final state, reached once the "theirs" region has been read.
 */
public class ValidState implements DiffReaderState
{
    @Override
    public boolean read(final int character)
    {
        // Terminal state: it consumes nothing and always reports done.
        return true;
    }

    @Override
    public boolean isValid()
    {
        return true;
    }
}
