/*
 * A ButtonFactory decorator that widens each button to the widest of several reference labels, so
 * buttons built from any of the given property sets share one preferred width. The delegate builds
 * the real button, then getMaxWidth builds a throwaway button per property set, with a null action
 * and the same name, and takes the largest preferred width. The height stays as the delegate
 * computed it.
 */
package com.mathworks.wizard.ui.components;

import com.mathworks.wizard.ui.ButtonProperties;
import com.mathworks.wizard.ui.ComponentName;

import java.awt.Dimension;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;

final class MinimumSizeButtonFactory implements ButtonFactory {
    
    private final List<ButtonProperties>    props;
    private final ButtonFactory             buttonFactory;
    
    MinimumSizeButtonFactory(final ButtonFactory buttonFactory, final ButtonProperties... props) {
        this.buttonFactory = buttonFactory;
        this.props = Arrays.asList(props);
    }
    
    @Override
    public JButton createButton(final ButtonProperties props, final Action action, final ComponentName name) {
        final JButton button = buttonFactory.createButton(props, action, name);
        final Dimension preferredSize = button.getPreferredSize();
        final int realWidth = getMaxWidth(name, preferredSize.width);
        button.setPreferredSize(new Dimension(realWidth, preferredSize.height));
        return button;
    }

    /**
     * For example, a button 80 wide with reference widths 75 and 95 gets 95. With no reference
     * properties, the button keeps its own width.
     */
    private int getMaxWidth(final ComponentName name, final int width) {
        int maxWidth = width;

        for (final ButtonProperties prop : props) {
            final int buttonWidth = buttonFactory.createButton(prop, null, name).getPreferredSize().width;
            maxWidth = Math.max(maxWidth, buttonWidth);
        }

        return maxWidth;
    }
}
