package com.mathworks.mlwidgets.explorer.util;

/**
 * A component of a file view that sets its own colours and fonts: the view's font and colour
 * preferences pass it by.
 */
public interface ExplicitColorAndFontProvider {
}
