package com.mathworks.widgets;

/**
 * This customizes popup menu contents as they are about to be shown.
 *
 * @see com.mathworks.mwswing.PopupMenuCustomizer
 */
public interface PopupMenuCustomizer extends com.mathworks.mwswing.PopupMenuCustomizer {
}
