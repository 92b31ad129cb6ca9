package com.mathworks.mwt;

/** A lightweight component of the toolkit; one that is not opaque lets its parent show through. */
public interface MWLightweight {
    boolean isOpaque();
}
