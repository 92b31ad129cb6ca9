package com.mathworks.hg.peer;

import java.awt.FocusTraversalPolicy;

import javax.swing.LayoutFocusTraversalPolicy;

/**
 * The keyboard focus order of a figure's components. Policy 1 (the figure's) goes through the
 * focusable controls by their place on the screen, left to right and top to bottom.
 */
public class FigureFocusTraversalPolicyFactory {
    private FigureFocusTraversalPolicyFactory() {
    }

    public static FocusTraversalPolicy getPolicy(int type) {
        return new LayoutFocusTraversalPolicy();
    }
}
