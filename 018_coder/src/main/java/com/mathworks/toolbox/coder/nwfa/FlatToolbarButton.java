package com.mathworks.toolbox.coder.nwfa;

import com.mathworks.mwswing.MJButton;
import com.mathworks.toolbox.coder.wfa.core.Animator;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * A toolbar button painted in the flat toolbar style.
 */
public class FlatToolbarButton extends BaseToolbarComponent {

    private final AbstractButton fButton;
    private final ToolbarButtonSupport fStyleSupport;
    private boolean fShowText;

    /**
     * Create an instance.
     * 
     * @param a The action for the button.
     * @param style The style for toolbar buttons.
     * @param animator The animator for toolbar buttons.
     */
    public FlatToolbarButton(final Action a, final ToolbarStyle style, final Animator animator) {
        this(a, new ToolbarButtonSupport(animator, style));
    }
    
    /**
     * Create an instance.
     * 
     * @param a The action for the button.
     * @param tbs The style support for toolbar buttons.
     */
    protected FlatToolbarButton(final Action a, final ToolbarButtonSupport tbs) {
        // This must be assigned before createButton, because the created button's getters and
        // paint code read the support immediately.
        fStyleSupport = tbs;
        fButton = createButton(a);
        // init runs only once the button exists, since it is given that button.
        fStyleSupport.init(fButton);
        
        setShowText(true);

        // The optional "ComponentName" action value must be a String, or the cast fails.
        if (a.getValue("ComponentName") != null) {
            fButton.setName((String) a.getValue("ComponentName"));
        }
    }

    /**
     * Set whether this toolbar button should show its text.
     * 
     * @param b {@code true} to show the text; {@code false} otherwise
     */
    public void setShowText(final boolean b) {
        fShowText = b;
        fButton.revalidate();
        fButton.repaint();
    }

    /**
     * Returns the button.
     * 
     * @return the button component
     */
    public AbstractButton getComponent() {
        return fButton;
    }
    
    /**
     * Create the button component for this toolbar button.
     * 
     * @param a The action for the button.
     * @return The button for the action.
     */
    protected AbstractButton createButton(final Action a) {
        return new StyledButton(a);
    }

    @Override
    protected ToolbarButtonSupport getToolbarButtonSupport() {
        return fStyleSupport;
    }

    /**
     * The toolbar button for flat-style toolbars.
     */
    private class StyledButton extends MJButton {
        StyledButton(final Action a) {
            super(a);
        }

        @Override
        public void updateUI() {
            setUI(new BasicButtonUI() {
                @Override
                protected void paintText(final Graphics g,
                                         final JComponent c,
                                         final Rectangle textRect,
                                         final String text) {
                    // Text is always drawn by the style support, which also knows whether the
                    // effect buffer is being painted.
                    fStyleSupport.paintText(g, textRect, text, isPaintingEffectBuffer());
                }

                @Override
                protected void paintIcon(final Graphics g,
                                         final JComponent c,
                                         final Rectangle iconRect) {
                    // The icon is left out of the effect buffer, while the text still goes in.
                    if (!isPaintingEffectBuffer()) {
                        super.paintIcon(g, c, iconRect);
                    }
                }
            });
        }

        @Override
        protected void paintComponent(final Graphics g) {
            // The background is left out of the effect buffer, so only the text contributes to it.
            if (!isPaintingEffectBuffer()) {
                fStyleSupport.fillBackground(g, new Rectangle(0, 0, getWidth(), getHeight()));
            }
            super.paintComponent(g);
        }
        
        @Override
        public Color getBackground() {
            return fStyleSupport.getBackground();
        }

        @Override
        public Color getForeground() {
            return fStyleSupport.getForeground();
        }

        @Override
        public Font getFont() {
            return fStyleSupport.getFont();
        }

        @Override
        public Icon getIcon() {
            // With icons turned off, the icon is hidden only while text is shown. A text-less
            // button keeps its icon so it is not left empty.
            return !fStyleSupport.getStyle().isUseIcons() && fShowText ? null :
                fStyleSupport.processIcon(super.getIcon());
        }

        @Override
        public String getText() {
            // Returning null while text is hidden makes the UI reserve no text space.
            return fStyleSupport != null && fShowText ? fStyleSupport.processText(super.getText()) : null;
        }

        @Override
        public boolean isOpaque() {
            // Not opaque, so the parent shows through; the background comes only from
            // fillBackground.
            return false;
        }

        @Override
        public boolean isBorderPainted() {
            return false;
        }
    }
}
