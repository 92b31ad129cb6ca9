package com.mathworks.matlab.api.explorer;

/** The decoration values known so far for one entry. */
public interface FileDecorations {

    /** @return the value of the decoration, or its default value when none is set. */
    <T> T get(FileDecoration<T> decoration);
}
