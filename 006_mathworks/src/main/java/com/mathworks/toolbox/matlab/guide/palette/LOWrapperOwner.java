package com.mathworks.toolbox.matlab.guide.palette;

/**
 * What holds layout wrappers: the layout area, a container's wrapper and the layered list behind
 * them. Index -1 appends; -2 lets the owner place the wrapper inside the container that encloses it.
 */
public interface LOWrapperOwner
{
    void addWrapper(LOControlWrapper wrapper, int index, boolean request);

    void removeWrapper(LOControlWrapper wrapper, boolean request);

    int getIndexOfWrapper(LOControlWrapper wrapper);

    LOControlWrapper findWrapper(Object bean);
}
