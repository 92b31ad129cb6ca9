package com.mathworks.toolstrip.components.gallery.view;

import com.mathworks.mwswing.MJButton;

/**
 * The button a gallery shows over its items to hint at an action (for an empty gallery).
 */
class HintButton extends MJButton {
    HintButton() {
        setFocusable(false);
    }
}
