/*
 * Focus traversal skips any component that has negative width or height, or that implements
 * OverridesFocusTraversalRules and asks to be always skipped. All other components follow the
 * usual LayoutFocusTraversalPolicy rules.
 */
package com.mathworks.wizard.ui;

import java.awt.Component;

import javax.swing.LayoutFocusTraversalPolicy;

final class FocusTraversalPolicyImpl extends LayoutFocusTraversalPolicy {

    @Override
    protected boolean accept(final Component aComponent) {
        boolean result = aComponent.getWidth() >= 0
                && aComponent.getHeight() >= 0
                && (!(aComponent instanceof OverridesFocusTraversalRules) || !((OverridesFocusTraversalRules) aComponent).alwaysSkipFocusTraversal())
                && super.accept(aComponent);
        return result;
    }

}
