package com.mathworks.toolbox.coder.nide;

/**
 * Context handed to a code info support through init. T is the type of the location values.
 */
public interface CodeInfoContext<T> {
    /**
     * Marks all the locations as invalid.
     */
    void invalidateAll();

    /**
     * Marks the specific location as invalid.
     *
     * @param location The location to invalidate.
     */
    void invalidate(CodeInfoLocation<T> location);

    void update();

    Nide getNide();

    CodeInfoModel getCodeInfoModel();
}
