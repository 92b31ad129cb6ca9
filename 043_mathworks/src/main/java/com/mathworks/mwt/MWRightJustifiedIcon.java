package com.mathworks.mwt;

/** Marks an icon that a layout puts at the right edge. */
public interface MWRightJustifiedIcon {
}
