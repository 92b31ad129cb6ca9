package com.mathworks.mwt;

/** Marks a component that a layout sizes to fit its content. */
public interface MWSizeComponentToFit {
}
