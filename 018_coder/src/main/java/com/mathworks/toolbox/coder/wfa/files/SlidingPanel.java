/*
 * Lays out child components in a single horizontal row with its own positioning code and paints a
 * translucent highlight rectangle behind whichever added button is selected. When another button
 * becomes selected, the global animator slides the highlight toward that button. Each added
 * AbstractButton gets two shared listeners: the item listener reacts to selection, and the
 * component listener rebuilds the highlight when the active button moves or resizes. fRectangle is
 * the shared state: the listeners, the first selection and each animation step write it, and
 * paintChildren reads it. MonochromeToggleButton is an icon-only toggle that shows a grey copy of
 * its icon while unselected.
 */
package com.mathworks.toolbox.coder.wfa.files;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJToggleButton;
import com.mathworks.toolbox.coder.wfa.core.Animation;
import com.mathworks.toolbox.coder.wfa.core.AnimationTrack;
import com.mathworks.toolbox.coder.wfa.core.Animator;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.event.MouseInputAdapter;

/**
 * An animated panel that highlights its selected button.
 * <p>
 * The selected button is surrounded by a highlighted rectangle that moves from one button to
 * another via an animated translation when a new button is selected.
 * </p>
 */
public final class SlidingPanel extends MJPanel {
    
    /** Switches the active component when a button becomes selected */
    private final ItemListener fItemListener;
    
    /** Triggers correct rectangle re-drawing when a component's geometry changes */
    private final ComponentListener fComponentListener;

    /** Padding in between components */
    private final int fPadding = 4;
    
    /** A reference to the global animator */
    private final Animator fAnimator;
    
    /** A reference to the active component */
    private Component fActive;

    /** An animation for component translation */
    private Animation fAnimation;
    
    /** The rectangle currently painted on the panel */
    private Rectangle fRectangle;
    
    /**
     * Creates a new {@code SlidingPanel}.
     */
    SlidingPanel() {
        // With no layout manager set, the doLayout and getPreferredSize overrides below position
        // and size the children.
        super(null); // Disable Swing layout manager
        // Not opaque, so the parent's background shows through under the translucent highlight.
        setOpaque(false);
        
        fAnimator = Animator.getGlobalAnimator();

        // Only SELECTED transitions matter; the previous button's deselection needs no handling
        // because the next selection moves the highlight. The loop ensures the event source is
        // still a child of this panel.
        fItemListener = new ItemListener() {
            @Override public void itemStateChanged(ItemEvent event) {
                if (event.getStateChange() != ItemEvent.SELECTED) {
                    return;
                }
                for (Component c : getComponents()) {
                    if (c == event.getSource()) {
                        switchActiveComponent((Component) event.getSource());
                        return;
                    }
                }
            }
        };
        
        fComponentListener = new ComponentAdapter() {
            
            // Only the active button's geometry matters. grow(1, 1) pads one pixel on every side,
            // so bounds (5, 5, 10, 20) become (4, 4, 12, 22). getBounds returns a new Rectangle,
            // so growing it does not touch the button.
            private void remakeRectangle(ComponentEvent event) {
                if (fActive != null && event.getComponent() == fActive) {
                    fRectangle = fActive.getBounds();
                    fRectangle.grow(1, 1);
                    repaint();
                }
            }
            
            @Override public void componentResized(ComponentEvent event) {
                remakeRectangle(event);
            }

            @Override public void componentMoved(ComponentEvent event) {
                remakeRectangle(event);
            }
        };
    }
    
    /**
     * Selecting the already active button does nothing. The first selection places the highlight
     * directly; later ones animate from the current rectangle, which may be partway through an
     * earlier slide.
     */
    private void switchActiveComponent(final Component component) {
        if (component == fActive) {
            return;
        }
        fActive = component;
        if (fRectangle == null) {
            fRectangle = component.getBounds();
            fRectangle.grow(1, 1);
            repaint();
        } else {
            // start stays fixed because animation steps assign new Rectangles to fRectangle
            // instead of mutating the old one.
            final Rectangle start = fRectangle,
                            end = component.getBounds();
            end.grow(1, 1);
            fAnimation = new Animation() {
                @Override public void step(double phi) {
                    // Each switch replaces fAnimation, so steps from an older animation return
                    // here, and the new slide starts from wherever the old one left fRectangle.
                    if (this != fAnimation) {
                        return; // We are enforcing that only one animation can be on at a time
                    }
                    fRectangle = tweenRectangles(start, end, phi);
                    repaint();
                }                                   
            };
            fAnimator.animate(AnimationTrack.HILL, fAnimation);
        }
    }
    
    /**
     * Interpolates size and center linearly and derives the corner from the center, so a change in
     * size is split evenly between both sides. For r1 = (0, 0, 10, 10), r2 = (20, 0, 30, 10) and
     * phi = 0.5: width is 20, center x is 5 + (35 - 5) * 0.5 = 20, so x = 10. getBounds rounds out
     * to the enclosing integer rectangle.
     */
    private Rectangle tweenRectangles(Rectangle r1, Rectangle r2, double phi) {
        double width = r1.width + (r2.width - r1.width) * phi;
        double height = r1.height + (r2.height - r1.height) * phi;
        double x = r1.getCenterX() + (r2.getCenterX() - r1.getCenterX()) * phi - width / 2;
        double y = r1.getCenterY() + (r2.getCenterY() - r1.getCenterY()) * phi - height / 2;
        return new Rectangle2D.Double(x, y, width, height).getBounds();
    }
    
    /**
     * The highlight is painted before super.paintChildren, so the buttons draw on top of it. The
     * gradient runs from the bottom edge (alpha 10) to the top edge (alpha 110), with a stop at
     * 12% of the way up.
     */
    @Override protected void paintChildren(Graphics g) {
        if (fRectangle != null) {
            // A copy of the graphics context keeps the paint and color changes out of the
            // children's painting; it is disposed after use.
            Graphics2D g2 = (Graphics2D) g.create();
            Paint paint = new LinearGradientPaint(0.0f,
                                                  getHeight(),
                                                  0.0f,
                                                  0.0f,
                                                  new float[] { 0.0f, .12f, 1.0f },
                                                  new Color[] { new Color(239, 243, 248, 10),
                                                                new Color(239, 243, 248, 95),
                                                                new Color(239, 243, 248, 110), });
            g2.setPaint(paint);
            g2.fill(fRectangle);
            // The outline rectangle is shifted one pixel right and down from the fill and is one
            // pixel narrower and shorter.
            Rectangle r2 = new Rectangle(fRectangle.x + 1,
                                         fRectangle.y + 1,
                                         fRectangle.width - 1,
                                         fRectangle.height - 1);
            Color c = new Color(239, 243, 248, 100);
            g2.setColor(c);
            g2.draw(r2);
            g2.dispose();
        }
        super.paintChildren(g);
    }
    
    /**
     * Every add overload goes through addImpl. Only buttons get the listeners; other components
     * are laid out but never highlighted. A button that is already selected when added becomes
     * active at once.
     */
    @Override protected void addImpl(Component component, Object constraints, int index) {
        super.addImpl(component, constraints, index);
        if (component instanceof AbstractButton) {
            AbstractButton button = (AbstractButton) component;
            button.addItemListener(fItemListener);
            button.addComponentListener(fComponentListener);
            if (button.isSelected()) {
                switchActiveComponent(button);
            }
        }
    }
    
    /**
     * Detaching both listeners stops a removed button from moving the highlight.
     */
    @Override public void remove(int index) {
        Component component = getComponent(index);
        if (component instanceof AbstractButton) {
            ((AbstractButton) component).removeItemListener(fItemListener);
            ((AbstractButton) component).removeComponentListener(fComponentListener);
        }
        super.remove(index);
    }
    
    /**
     * Children are placed left to right at their preferred size and centered vertically. Widths 16
     * and 20 put them at x = 0 and x = 20. Invisible children get zero bounds and take no space or
     * padding.
     */
    @Override public void doLayout() {
        Component[] components = getComponents();
        int xAccum = 0;
        for (Component component : components) {
            if (component.isVisible()) {
                Dimension preferredSize = component.getPreferredSize();
                component.setBounds(xAccum,
                                    (getHeight() - preferredSize.height) / 2,
                                    preferredSize.width,
                                    preferredSize.height);
                xAccum += preferredSize.width + fPadding;
            } else {
                component.setBounds(0, 0, 0, 0);
            }
        }
    }
    
    /**
     * Sums every child, visible or not. Three children 16 wide give 48 + 2 * 4 = 56. Math.max
     * keeps zero children at width 0 instead of -4.
     */
    @Override public Dimension getPreferredSize() {
        Component[] components = getComponents();
        int maxHeight = 0;
        int totalWidth = 0;
        for (Component component : components) {
            Dimension preferredSize = component.getPreferredSize();
            maxHeight = Math.max(maxHeight, preferredSize.height);
            totalWidth += preferredSize.width;
        }
        return new Dimension(totalWidth + Math.max(0, components.length - 1) * fPadding, maxHeight);
    }
    
    /**
     * A toggle button that can toggle between a colored image for when it is selected and a
     * monochrome image for when it is not selected.
     */
    public static class MonochromeToggleButton extends MJToggleButton {
    
        private static final Color UNSELECTED_COLOR = new Color(150, 150, 150);
        
        private final int fCornerRadius = 2;
        
        /**
         * One pixel of space around the icon, used both for the preferred size and for the paint
         * offset.
         */
        private final int fPadding = 1;

        /**
         * Grey copy of the icon, built in setIcon. It stays null until a non-null icon is set.
         */
        private Icon fUnselectedIcon;
        
        /**
         * Whether the pointer is over the button; the mouse listener updates it and requests a
         * repaint.
         */
        private boolean fHovered;

        /**
         * Creates a new {@code MonochromeToggleButton} with a listener for when it is selected or
         * deselected.
         * 
         * @param listener The listener that gets an event posted to it when this button is selected
         *                 or deselected
         */
        MonochromeToggleButton(ActionListener listener) {
            setOpaque(false);
            addActionListener(listener);
            addMouseListener(new MouseInputAdapter() {
                @Override public void mouseEntered(MouseEvent event) {
                    fHovered = true;
                    repaint();
                }

                @Override public void mouseExited(MouseEvent event) {
                    fHovered = false;
                    repaint();
                }
            });
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
        
        /**
         * Repaints so the icon swaps right away, even when the selection changes in code rather
         * than by a click.
         */
        @Override public void setSelected(boolean selected) {
            super.setSelected(selected);
            repaint();
        }
        
        /**
         * Renders the icon into an ARGB image and recolors each non-transparent pixel grey while
         * keeping its alpha, so the shape and soft edges survive; a pixel with alpha 128 becomes
         * grey with alpha 128. A 16x16 icon gives an 18x18 preferred size. A null icon leaves the
         * previous grey copy in place.
         */
        @Override public void setIcon(Icon icon) {
            if (icon != null) {
                setPreferredSize(new Dimension(icon.getIconWidth() + 2 * fPadding,
                                               icon.getIconHeight() + 2 * fPadding));
                BufferedImage monochromeImage = new BufferedImage(icon.getIconWidth(),
                                                                  icon.getIconHeight(),
                                                                  BufferedImage.TYPE_INT_ARGB);
                Graphics2D g2 = monochromeImage.createGraphics();
                icon.paintIcon(this, g2, 0, 0);
                g2.dispose();
                for (int i = 0; i < monochromeImage.getWidth(); i++) {
                    for (int j = 0; j < monochromeImage.getHeight(); j++) {
                        // The unsigned shift yields alpha as 0 to 255 with no sign extension.
                        int alpha = monochromeImage.getRGB(i, j) >>> 24;
                        if (alpha > 0) {
                            monochromeImage.setRGB(i, j, (UNSELECTED_COLOR.getRGB() & 0x00FFFFFF) | (alpha << 24));
                        }
                    }
                }
                fUnselectedIcon = new ImageIcon(monochromeImage,
                                                (icon instanceof ImageIcon)
                                                ? ((ImageIcon) icon).getDescription()
                                                : null);
            }
            super.setIcon(icon);
        }

        /**
         * Replaces all default painting, so no background or border is drawn, only the icon. A
         * disabled button is drawn at 36% opacity, and the original icon appears only while
         * selected.
         */
        @Override public void paint(Graphics g) {
            Graphics2D g2 = (Graphics2D) g.create();
            if (getIcon() != null) {
                if (!isEnabled()) {
                    g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.36f));
                }
                Icon icon = isSelected() ? getIcon() : fUnselectedIcon;
                icon.paintIcon(this, g2, fPadding, fPadding);
            }
            g2.dispose();
        }
    }
}
