/*
 * Base Swing delegate for toolstrip push and toggle buttons. paint chooses one of three background
 * hooks from the button model, restores the clip, then draws content through another hook, and
 * every hook is left empty for subclasses. installUI attaches one subclass-made listener for eight
 * listener kinds. uninstallUI finds that same instance again by scanning the mouse listeners.
 * getIcon sizes or scales the button icon for its orientation and caches scaled copies in client
 * properties. The nested listener turns a matching Enter press and type into a click, and opens or
 * closes a drop-down popup overlay when the selection changes.
 */
package com.mathworks.toolstrip.plaf;

import com.mathworks.desktop.overlay.Overlay;
import com.mathworks.mwswing.GraphicsUtils;
import com.mathworks.mwswing.ResizableIcon;
import com.mathworks.toolstrip.components.ButtonOrientation;
import com.mathworks.toolstrip.components.DropDownButtonModel;
import com.mathworks.toolstrip.components.PopupListener;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.components.TSToggleButton;
import com.mathworks.toolstrip.components.TSUtil;
import com.mathworks.toolstrip.sections.ToolstripSections;
import com.mathworks.util.Disposable;
import com.mathworks.util.Disposer;
import com.mathworks.util.IconUtils;
import com.mathworks.util.ResolutionUtils;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * Abstract base UI delegate for toolstrip buttons and toggle buttons.
 */
public abstract class ToolstripButtonUI extends BasicButtonUI implements TSComponentUI {
    /**
     * Client property key holding the Overlay of the open drop-down popup; it is set when the
     * popup shows and cleared by the overlay's disposal hook.
     */
    public static final String POPUP_OVERLAY_PROP = "popup.overlay";
    /**
     * Client property key; a Boolean true here makes paint use the armed background, and any
     * non-Boolean value counts as false.
     */
    public static final String BUTTON_SELECTED_BY_KEY = "BUTTON_SELECTED_BY_KEY";
    /**
     * Theme supplying the font and text color applied in installDefaults.
     */
    protected ToolstripTheme fTheme = ToolstripTheme.getInstance();
    public static final int TRIANGLE_WIDTH = LAFUtil.TRIANGLE_WIDTH;
    public static final int TRIANGLE_HEIGHT = LAFUtil.TRIANGLE_HEIGHT;

    /**
     * Horizontal-layout spacing, read once from ToolstripSize when the class loads; the left and
     * right gaps come from the same margin entry.
     */
    public static final int LEFT_GAP_H = ToolstripSize.HORIZONTAL_BUTTON_HORIZONTAL_MARGIN.get();
    public static final int RIGHT_GAP_H = ToolstripSize.HORIZONTAL_BUTTON_HORIZONTAL_MARGIN.get();
    public static final int ICON_TEXT_GAP_H = ToolstripSize.HORIZONTAL_BUTTON_ICON_TEXT_GAP.get();

    public static final int VERTICAL_GAP_H = ToolstripSize.HORIZONTAL_BUTTON_VERTICAL_MARGIN.get();
    public static final int SEPARATOR_WIDTH_H = ToolstripSize.HORIZONTAL_BUTTON_SEPARATOR_WIDTH.get();
    public static final int TRIANGLE_ICON_GAP_H = ToolstripSize.HORIZONTAL_BUTTON_TRIANGLE_ICON_GAP.get();
    public static final int TRIANGLE_TEXT_GAP_H = ToolstripSize.HORIZONTAL_BUTTON_TRIANGLE_TEXT_GAP.get();
    public static final int LEFT_TRIANGLE_GAP_H = ToolstripSize.HORIZONTAL_BUTTON_TRIANGLE_LEFT_GAP.get();
    public static final int RIGHT_TRIANGLE_GAP_H = ToolstripSize.HORIZONTAL_BUTTON_TRIANGLE_RIGHT_GAP.get();
    public static final int ICON_SIZE_H = ToolstripSize.HORIZONTAL_BUTTON_ICON_SIZE.get();

    /**
     * Vertical-layout margins and icon sizes, also fixed when the class loads.
     */
    public static final int TOP_GAP_V = ToolstripSize.VERTICAL_BUTTON_VERTICAL_MARGIN.get();
    public static final int BOTTOM_GAP_V = ToolstripSize.VERTICAL_BUTTON_BOTTOM_MARGIN.get();
    public static final int ICON_SIDE_GAP_V = ToolstripSize.VERTICAL_BUTTON_ICON_HORIZONTAL_MARGIN.get();
    public static final int TEXT_SIDE_GAP_V = ToolstripSize.VERTICAL_BUTTON_TEXT_HORIZONTAL_MARGIN.get();
    public static final int TEXT_SEP_GAP_V = ToolstripSize.VERTICAL_BUTTON_TEXT_SEPARATOR_GAP.get();
    public static final int ICON_SIZE_V = ToolstripSize.VERTICAL_BUTTON_ICON_SIZE.get();
    public static final int BIG_ICON_HEIGHT = ToolstripSize.BIG_ICON_SIZE.get();

    // Client property keys for the cached scaled icon used when resolution scaling is enabled
    private static final String SCALED_ICON_KEY = "ScaledIcon";
    private static final String REFERENCE_ICON_KEY = "ReferenceIcon";

    protected ToolstripButtonUI() {
    }

    /**
     * Paints on a copy of the graphics, so hint and clip changes do not reach the caller, and
     * disposes the copy at the end. The background is chosen in a fixed order: pressed first, then
     * armed, focused with focus painting on, or key-selected, and otherwise unarmed. For example,
     * a button that is both pressed and focused paints as pressed.
     */
    public void paint(final Graphics graphics, final JComponent cell) {
        final Graphics2D g2 = (Graphics2D) graphics.create();
        final AbstractButton button = (AbstractButton) cell;
        final ButtonModel model = button.getModel();
        final Rectangle bounds = LAFUtil.getWorkArea(button);

        // Saved before the background hooks run, because they may narrow the clip.
        final Shape oldClip = g2.getClip();

        TSUtil.setDefaultRenderingHints(g2);

        boolean selectedByKey = false;
        Object isKey = cell.getClientProperty(BUTTON_SELECTED_BY_KEY);
        if (isKey instanceof Boolean) {
            selectedByKey = (Boolean) isKey;
        }

        String componentParentName = getComponentParentName(cell);

        if (isPressed(button)) {
            paintPressed(g2, button, bounds, componentParentName);
        } else if (model.isArmed() || button.isFocusPainted() && button.hasFocus() || selectedByKey) {
            paintArmed(g2, button, bounds, componentParentName);
        } else {
            paintUnArmed(g2, button, bounds, componentParentName);
        }

        //Make sure background doesn't overlap content (for rounded corners)
        if (oldClip != null) {
            g2.setClip(oldClip);
        }
        paintContent(g2, button, bounds);

        g2.dispose();
    }

    // Name of the nearest named ancestor (up to three levels), or "TS" if none
    private String getComponentParentName(final JComponent cell) {
        // A null cell yields null, not the "TS" default.
        if (cell == null) {
            return null;
        }
        // The lookups beyond the direct parent run in try blocks, so a missing ancestor at those
        // levels counts as unnamed.
        String componentParentName = cell.getParent().getName();
        // if no name is set, go one more level up
        if (componentParentName == null) {
            try {
                componentParentName = cell.getParent().getParent().getName();
            } catch (Exception e) {
                componentParentName = null;
            }
            // if still no name, go one more level up, then use the default
            if (componentParentName == null) {
                try {
                    componentParentName = cell.getParent().getParent().getParent().getName();
                } catch (Exception e) {
                    componentParentName = null;
                }
                if (componentParentName == null) {
                    // Default used when none of the three levels has a name; this string goes to
                    // whichever background hook paint calls.
                    componentParentName = "TS";
                }
            }
        }
        return componentParentName;
    }

    /**
     * paint checks this before the armed state, so an override changes which background wins.
     */
    protected boolean isPressed(final AbstractButton button) {
        return button.getModel().isPressed();
    }

    /**
     * Background hooks left empty here; paint calls these forms, which take the parent name.
     */
    protected void paintPressed(final Graphics2D graphics, final AbstractButton button, final Rectangle bounds, final String componentParentName) {
        // Empty
    }

    protected void paintUnArmed(final Graphics2D graphics, final AbstractButton button, final Rectangle bounds, final String componentParentName) {
        // Empty
    }

    protected void paintArmed(final Graphics2D graphics, final AbstractButton button, final Rectangle bounds, final String componentParentName) {
        // Empty
    }

    // Overloads without the parent name
    protected void paintPressed(final Graphics2D graphics, final AbstractButton button, final Rectangle bounds) {
        // Empty
    }

    protected void paintUnArmed(final Graphics2D graphics, final AbstractButton button, final Rectangle bounds) {
        // Empty
    }

    protected void paintArmed(final Graphics2D graphics, final AbstractButton button, final Rectangle bounds) {
        // Empty
    }

    /**
     * Runs after the clip is restored, so content is not limited to the shape the background hook
     * used.
     */
    protected void paintContent(final Graphics2D graphics, final AbstractButton button, final Rectangle bounds) {
        // Empty
    }

    /**
     * Paints only the icon itself at iconX, iconY; nothing else is drawn here.
     */
    protected static void drawIconWithShadow(final Graphics2D g2, final AbstractButton button,
                                             final Icon icon,
                                             final int iconX, final int iconY) {
        icon.paintIcon(button, g2, iconX, iconY);
    }

    /**
     * Picks SHADOW_16 when the icon height is within 2 pixels of ICON_SIZE_H, and SHADOW_24
     * otherwise. For example, a height of ICON_SIZE_H + 2 gets SHADOW_16, while ICON_SIZE_H + 3
     * gets SHADOW_24.
     */
    private static ImageIcon getShadowIcon(final Icon icon) {
        return Math.abs(icon.getIconHeight() - ICON_SIZE_H) < 3 ? ToolstripIcons.SHADOW_16.getIcon() :
                ToolstripIcons.SHADOW_24.getIcon();
    }

    /**
     * Returns the icon to paint, sized for the orientation. A ResizableIcon is resized in place,
     * and any other icon is replaced by a scaled copy when resolution scaling is on. A disabled
     * button gets the LAFUtil disabled form of that icon, or the button's own disabled icon when
     * it has no icon.
     */
    protected static Icon getIcon(final AbstractButton button, final boolean isVertical) {
        Icon icon = button.getIcon();
        int iconSize = isVertical ? ICON_SIZE_V : ICON_SIZE_H;
        if (icon instanceof ResizableIcon) {
            ((ResizableIcon) icon).setDimension(iconSize, iconSize);
        } else if (icon != null && ResolutionUtils.scalingEnabled()) {
            Icon scaledIcon = (Icon) button.getClientProperty(SCALED_ICON_KEY);
            // The cached copy is rebuilt when it is absent or when the button's icon object
            // differs from the one it was made from; this compares identity, not equality.
            if (scaledIcon == null || button.getClientProperty(REFERENCE_ICON_KEY) != icon) {
                scaledIcon = IconUtils.createScaledIcon(icon, iconSize, iconSize);
                button.putClientProperty(SCALED_ICON_KEY, scaledIcon);
                button.putClientProperty(REFERENCE_ICON_KEY, icon);
            }
            icon = scaledIcon;
        }
        return button.isEnabled() ?
                icon :
                (icon == null) ?
                        button.getDisabledIcon() :
                        LAFUtil.getDisabledIcon(button, icon);
    }

    /**
     * Only TSButton and TSToggleButton carry an orientation; any other button is treated as
     * horizontal.
     */
    protected ButtonOrientation getButtonOrientation(final AbstractButton button) {
        if (button instanceof TSButton) {
            return ((TSButton) button).getOrientation();
        } else if (button instanceof TSToggleButton) {
            return ((TSToggleButton) button).getOrientation();
        } else {
            return ButtonOrientation.HORIZONTAL;
        }
    }

    @Override
    protected void paintText(final Graphics g, final JComponent cell,
                             final Rectangle textRect, final String text) {
        Graphics2D g2 = (Graphics2D) g;

        // Uses the GraphicsUtils antialiasing hints when they are available, and otherwise just
        // turns text antialiasing on, before the basic text painting runs.
        RenderingHints antialiasingRenderingHints = GraphicsUtils.getAntialiasingRenderingHints();
        if (antialiasingRenderingHints != null) {
            g2.setRenderingHints(antialiasingRenderingHints);
        } else {
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        }

        super.paintText(g2, cell, textRect, text);
    }

    /**
     * Listeners are installed before defaults, and BasicButtonUI.installUI is not called, so only
     * these listeners and defaults are set up.
     */
    public void installUI(final JComponent c) {
        installListeners(c);
        installDefaults(c);
    }

    /**
     * Removes only the listeners; the font, color, opacity and border set by installDefaults stay
     * on the component.
     */
    public void uninstallUI(final JComponent c) {
        uninstallListeners(c);
    }

    protected void installDefaults(final JComponent c) {
        c.setFont(fTheme.getButtonTextFont());
        c.setForeground(fTheme.getButtonTextColor());
        // Non-opaque and borderless, so the background hooks alone decide what appears behind the
        // content.
        c.setOpaque(false);
        c.setBorder(null);
    }

    /**
     * Minimum and maximum both equal the preferred size, so layouts neither stretch nor shrink the
     * button.
     */
    public Dimension getMinimumSize(JComponent c) {
        return getPreferredSize(c);
    }

    public Dimension getMaximumSize(JComponent c) {
        return getPreferredSize(c);
    }

    /**
     * One listener instance serves all eight registrations; the casts require an AbstractButton.
     */
    protected void installListeners(final JComponent c) {
        final ToolstripButtonListener buttonListener = newToolstripButtonListener((AbstractButton) c);
        c.addMouseListener(buttonListener);
        c.addMouseMotionListener(buttonListener);
        c.addFocusListener(buttonListener);
        c.addPropertyChangeListener(buttonListener);
        ((AbstractButton) c).addChangeListener(buttonListener);
        ((AbstractButton) c).addItemListener(buttonListener);
        c.addAncestorListener(buttonListener);
        c.addKeyListener(buttonListener);
    }

    /**
     * The result must be a ToolstripButtonListener so that getButtonListener can find it again at
     * uninstall.
     */
    protected abstract ToolstripButtonListener newToolstripButtonListener(AbstractButton button);

    protected void uninstallListeners(final JComponent c) {
        // Found by scanning the mouse listeners, so the same instance that installListeners
        // attached is the one removed.
        final ToolstripButtonListener buttonListener = getButtonListener((AbstractButton) c);
        c.removeMouseListener(buttonListener);
        c.removeMouseMotionListener(buttonListener);
        c.removeFocusListener(buttonListener);
        c.removePropertyChangeListener(buttonListener);
        ((AbstractButton) c).removeChangeListener(buttonListener);
        ((AbstractButton) c).removeItemListener(buttonListener);
        c.removeAncestorListener(buttonListener);
        c.removeKeyListener(buttonListener);
    }

    /**
     * Listener shared by every registration on one button. This class handles only the key and
     * popup logic and leaves the mouse, focus, property, change and ancestor callbacks to
     * subclasses.
     */
    public static abstract class ToolstripButtonListener
            implements MouseListener, MouseMotionListener,
            FocusListener, PropertyChangeListener, ChangeListener,
            AncestorListener, KeyListener, ItemListener {
        /**
         * The button this listener was created for and acts on.
         */
        protected final AbstractButton fButton;

        protected ToolstripButtonListener(AbstractButton button) {
            fButton = button;
        }

        /**
         * Set by an Enter pressed on the button: a typed Enter whose press went elsewhere (a popup
         * list that closed on it, the focus coming back here) clicks nothing.
         */
        protected boolean fEnterPressed;

        @Override
        public void keyTyped(KeyEvent e) {
            // Only a typed Enter of an Enter pressed here clicks the button.
            if (e.getKeyChar() == '\n' && fEnterPressed) {
                // Clicks the button through TSUtil, passing the Enter keystroke.
                TSUtil.clickButton(fButton, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
            }
            // Cleared after every typed key, so one Enter press produces at most one click.
            fEnterPressed = false;
        }

        @Override
        public void keyPressed(KeyEvent keyEvent) {
            // Any other key press clears the flag, so Enter must be the most recent press.
            fEnterPressed = keyEvent.getKeyCode() == KeyEvent.VK_ENTER;
        }

        /**
         * The popup handling lives in handleSelectionChange, which this method does not call.
         */
        @Override
        public void itemStateChanged(ItemEvent e) {
            // Do nothing. Nothing to update here.
        }

        @Override
        public void keyReleased(KeyEvent keyEvent) {

        }

        /**
         * Acts only on buttons with a DropDownButtonModel. On selection, it asks the model's popup
         * listener for a popup. The callback closes the earlier overlay, then shows the new popup
         * if the button is on screen, or deselects if it is not. On deselection, it disposes the
         * current overlay.
         */
        protected void handleSelectionChange(ItemEvent e) {
            // Popup triggering of the button logic is here.
            if (fButton.getModel() instanceof DropDownButtonModel) {
                // Read before the callback, so show() closes the overlay that was present when the
                // selection happened.
                final Overlay popupOverlay = (Overlay) fButton.getClientProperty(POPUP_OVERLAY_PROP);
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    final DropDownButtonModel model = (DropDownButtonModel) fButton.getModel();
                    if (model.getPopupListener() != null) {
                        model.getPopupListener().onPopupEvent(fButton, new PopupListener.PopupCallback() {
                            @Override
                            public void show(JComponent popup) {
                                // Closes the overlay captured at selection time, if there is one,
                                // before a new one is stored.
                                Disposer.dispose(popupOverlay);
                                if (fButton.isShowing()) {
                                    final Overlay overlay;
                                    if (model.getPopupShower() != null) {
                                        // A shower supplied by the model takes precedence over the
                                        // default placement through ToolstripSections.
                                        overlay = model.getPopupShower().showPopup(popup);
                                    } else {
                                        overlay = ToolstripSections.showPopup(fButton, popup);
                                    }
                                    fButton.putClientProperty(POPUP_OVERLAY_PROP, overlay);
                                    if (overlay != null) {
                                        // Whenever the overlay is disposed, the property is
                                        // cleared and the model deselected, keeping the toggle
                                        // state in step with the popup.
                                        Disposer.register(new Disposable() {
                                            @Override
                                            public void dispose() {
                                                fButton.putClientProperty(POPUP_OVERLAY_PROP, null);
                                                model.setSelected(false);
                                            }
                                        }, overlay);
                                    }
                                } else {
                                    // A button that is not showing cannot host the popup, so the
                                    // selection is undone.
                                    model.setSelected(false);
                                }
                            }
                        });
                    }
                } else if (popupOverlay != null) {
                    // Deselecting closes the open popup; its disposal hook then clears the
                    // property.
                    Disposer.dispose(popupOverlay);
                }
            }
        }
    }

    /**
     * Returns the first ToolstripButtonListener among the mouse listeners, or null if there is
     * none.
     */
    protected ToolstripButtonListener getButtonListener(AbstractButton button) {
        MouseListener[] listeners = button.getMouseListeners();
        if (listeners != null) {
            for (MouseListener l : listeners) {
                if (l instanceof ToolstripButtonListener) {
                    return (ToolstripButtonListener) l;
                }
            }
        }
        return null;
    }
}
