package com.mathworks.hg.peer.ui.borders;

/**
 * A border whose width in pixels is set by the panel's BorderWidth.
 */
public interface BorderWithThickness {
    int getThickness();
}
