package com.mathworks.widgets;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJToggleButton;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.ToolTipProvider;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPopupMenu;

/**
 * Button with generic components for a button and a separate dropdown.
 * <code> PickerButton </code> dispatches an <code> ActionEvent </code>
 * when the Big Button is pushed or the isSelected state changes.
 */

public final class PickerButton extends MJPanel {
    public static final String MAIN_BUTTON_NAME =  "Big Picker Button";
    public static final String DROPDOWN_BUTTON_NAME = "Dropdown Picker Button";

    private final AbstractButton fMainBtn;
    private final DropdownButton fDropdownBtn;
    private final ToolTippableButton fToolTippable;
    private final ButtonType fButtonType;

    /**
     * Constructor.
     *
     * @param action the action for the "main" button.
     */
    public PickerButton(final AbstractAction action)
    {
        this(action, ButtonType.PUSHBUTTON);
    }

    /**
     * Constructor.
     *
     * @param action the action for the "main" button.
     * @param buttonType the type of button.
     */
    public PickerButton(final AbstractAction action, final ButtonType buttonType)
    {
        fButtonType = buttonType;
        // A null buttonType fails here with NullPointerException.
        fMainBtn = fButtonType.createButton(action);
        // The cast holds because createButton only builds the two Overrideable classes, and both
        // implement ToolTippableButton.
        fToolTippable = (ToolTippableButton)fMainBtn;
        fButtonType.hideText(fMainBtn);

        fDropdownBtn = new DropdownButton();
        fDropdownBtn.setComponentToAlignWith(fMainBtn);

        setUpButtonLayout();
    }

    private void setUpButtonLayout()
    {
        // These names are replaced with suffixed ones if setName is later called on the panel.
        fMainBtn.setName(MAIN_BUTTON_NAME);
        fDropdownBtn.setName(DROPDOWN_BUTTON_NAME);

        setLayout(new BorderLayout());
        add(fMainBtn, BorderLayout.CENTER);
        add(fDropdownBtn, BorderLayout.EAST);

        // Need to adjust the insets to fill the entire button, by default
        // JButton had some extra padding making the arrows not very useful
        fMainBtn.setMargin(new Insets(0,0,0,0));
        fDropdownBtn.setMargin(new Insets(0,0,0,0));

        fButtonType.configureButton(fMainBtn);
        // The maximum size below is computed once, from the sizes after this configuration. Later
        // icon changes do not update it.
        MJToolBar.configureButton(fDropdownBtn);

        // Combine sizes for this composite button
        setMaximumSize(
            new Dimension(fMainBtn.getMaximumSize().width +
                          fDropdownBtn.getMaximumSize().width + 4, // Extra padding
                          fMainBtn.getMaximumSize().height + 4)); // Extra padding

        // Button must highlight as a whole when dropbutton moused over.
        if (!PlatformInfo.isMacintosh()) {
            // One listener serves both parts, so moving between them fires exited then entered and
            // the pair highlights together. Entering is ignored while the panel is disabled;
            // exiting always clears.
            final MouseAdapter mouseListener = new MouseAdapter()
            {
                public void mouseEntered(final MouseEvent e)
                {
                    if (isEnabled()) {
                        toggleAppearance(true);
                    }
                }

                public void mouseExited(final MouseEvent e)
                {
                    toggleAppearance(false);
                }
            };
            fMainBtn.addMouseListener(mouseListener);
            fDropdownBtn.addMouseListener(mouseListener);
        }
    }

    private void toggleAppearance(boolean rollover)
    {
        // With modern Windows appearance the rollover model flag is used. Otherwise fly-over
        // appearance is set to the inverse of rollover on both parts.
        if (PlatformInfo.isWindowsModernAppearance()) {
            fMainBtn.getModel().setRollover(rollover);
            fDropdownBtn.getModel().setRollover(rollover);
        } else {
            fButtonType.setFlyOverAppearance(fMainBtn, !rollover);
            fDropdownBtn.setFlyOverAppearance(!rollover);
        }
    }

    /**
     * Sets the Icon for the main button part.
     * @param icon the icon.
     */
    public void setBigButtonIcon(final Icon icon)
    {
        fMainBtn.setIcon(icon);
        fMainBtn.invalidate();
        // Queues a new layout so the new icon size is picked up.
        fMainBtn.revalidate();
    }

    /**
     * Not supported by PickerButton.
     * @param disabled   whether or not the button should be allowed to track gestures
     *                   when disabled.
     */
    public void setActionTracking(boolean disabled)
    {
        // Not needed
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        // The hover listener checks the panel's own enabled state, so it is set along with both
        // parts.
        super.setEnabled(enabled);
        fMainBtn.setEnabled(enabled);
        fDropdownBtn.setEnabled(enabled);
    }

    /**
     * Sets whether the drop-down portion is enabled or not.
     *
     * @param enabled true to enable the drop-down button.
     */
    public void setDropDownEnabled(final boolean enabled) {
        // Affects only the dropdown part; a later setEnabled on the panel overrides it.
        fDropdownBtn.setEnabled(enabled);
    }

    public void setSelected(final boolean hasBeenSelected)
    {
        // Selection is held only by the main button's model.
        fMainBtn.setSelected(hasBeenSelected);
    }

    /**
     * Reports as to whether the button is in the selected state
     * @return in the selected state
     */
    public boolean isSelected()
    {
        return fMainBtn.isSelected();
    }

    /**
     * Set a customizer to be called each time the drop-down is shown, to allow
     * dynamic editing of the menu's contents.
     *
     * @param customizer a new customizer to use.
     * @see DropdownButton#setPopupMenuCustomizer(com.mathworks.mwswing.PopupMenuCustomizer) 
     */
    public void setPopupMenuCustomizer(PopupMenuCustomizer customizer) {
        fDropdownBtn.setPopupMenuCustomizer(customizer);
    }

    /**
     * Shows the menu programmatically.
     */
    public void showMenu() {
        fDropdownBtn.showMenu();
    }

    /**
     * Whether to show the menu when the button is pressed.
     *
     * @param show true to show the menu
     */
    public void setShowMenuAutomatically(final boolean show) {
        fDropdownBtn.setShowMenuAutomatically(show);
    }

    /**
     * Reports the menu associated with the dropdown.
     *
     * @return the popup menu.
     * @see DropdownButton#getPopupMenu()
     */
    public JPopupMenu getPopupMenu() {
        return fDropdownBtn.getPopupMenu();
    }

    /**
     * Add a listener to the main button.
     *
     * @param listener the listener to add.
     */
    public void addMainButtonActionListener(final ActionListener listener) {
        fMainBtn.addActionListener(listener);
    }

    /**
     * Remove a listener from the main button.
     *
     * @param listener the listener to remove.
     */
    public void removeMainButtonActionListener(final ActionListener listener) {
        fMainBtn.removeActionListener(listener);
    }

    /**
     * Sets the tool tip text for the main button.
     * @param toolTipText button tool tip.
     */
    public void setToolTipText(final String toolTipText)
    {
        // Applies to the main button only; a ToolTipProvider set on it takes precedence over this
        // text.
        fMainBtn.setToolTipText(toolTipText);
    }

    /**
     * Sets the tool tip text for the drop down button.
     * @param toolTipText button tool tip.
     * @see DropdownButton#setToolTipText(String)
     */
    public void setDropDownToolTipText(final String toolTipText)
    {
        fDropdownBtn.setToolTipText(toolTipText);
    }

    /**
     * Sets the ToolTipProvider for this button. If non-null, the tool tip
     * provider will override standard tool tip behaviour given by
     * {@link #setToolTipText(String)}.
     *
     * @param provider the ToolTipProvider.
     */
    public void setToolTipProvider(final ToolTipProvider provider)
    {
        // Swing only asks for tooltips once the button is registered with ToolTipManager, which
        // happens when setToolTipText is given non-null text.
        fToolTippable.setToolTipProvider(provider);
    }

    @Override
    public void setName(String name)
    {
        super.setName(name);
        // A null name produces child names starting with "null", because string concatenation
        // prints it that way.
        fMainBtn.setName(name + ".mainButton"); //NOI18N
        fDropdownBtn.setName(name + ".dropdownButton"); //NOI18N
    }

    /**
     * Lets the constructor reach setToolTipProvider whichever button class createButton returned.
     */
    private interface ToolTippableButton {
        void setToolTipProvider(final ToolTipProvider provider);
    }

    /**
     * Overrideable tool tip text button.
     */
    private static class OverrideableToolTipTextButton
        extends MJButton
        implements ToolTippableButton {
        private ToolTipProvider fToolTipProvider;

        OverrideableToolTipTextButton(Action action) {
            super(action);
        }

        OverrideableToolTipTextButton(Icon icon) {
            super(icon);
        }

        /**
         * {@inheritDoc}
         */
        public void setToolTipProvider(ToolTipProvider provider) {
            // A non-null provider supplies all tooltip text and ignores text set with
            // setToolTipText; null restores the default.
            fToolTipProvider = provider;
        }

        /**
         * {@inheritDoc}
         */
        public String getToolTipText() {
            return fToolTipProvider == null ? super.getToolTipText() :
                fToolTipProvider.getToolTipText();
        }

        /**
         * {@inheritDoc}
         */
        public String getToolTipText(MouseEvent mouseEvent) {
            return fToolTipProvider == null ? super.getToolTipText(mouseEvent) :
                fToolTipProvider.getToolTipText(mouseEvent);
        }
    }

    /**
     * Overrideable tool tip text toggle button.
     */
    private static class OverrideableToolTipTextToggleButton
        extends MJToggleButton implements ToolTippableButton {
        private ToolTipProvider fToolTipProvider;

        OverrideableToolTipTextToggleButton(Action action) {
            super(action);
        }

        OverrideableToolTipTextToggleButton(Icon icon) {
            super(icon);
        }

        /**
         * {@inheritDoc}
         */
        public void setToolTipProvider(ToolTipProvider provider) {
            // Same rule as the push button: a non-null provider overrides any set text.
            fToolTipProvider = provider;
        }

        /**
         * {@inheritDoc}
         */
        public String getToolTipText() {
            return fToolTipProvider == null ? super.getToolTipText() :
                fToolTipProvider.getToolTipText();
        }

        /**
         * {@inheritDoc}
         */
        public String getToolTipText(MouseEvent mouseEvent) {
            return fToolTipProvider == null ? super.getToolTipText(mouseEvent) :
                fToolTipProvider.getToolTipText(mouseEvent);
        }
    }

    /**
     * The possible button types.
     */
    public enum ButtonType
    {
        /** Acts like a standard button */
        PUSHBUTTON,
        /** Acts like a toggle button */
        TOGGLEBUTTON;

        /**
         * Creates a button of the appropriate type.
         *
         * @param action the action for the button.
         * @return the button.
         */
        public AbstractButton createButton(final Action action)
        {
            AbstractButton button = null;
            // The other ButtonType methods cast to the class built here. They must be given a
            // button made by the same constant, or they throw ClassCastException.
            switch (this) {
                case PUSHBUTTON:
                    button = new OverrideableToolTipTextButton(action);
                    break;
                case TOGGLEBUTTON:
                    button = new OverrideableToolTipTextToggleButton(action);
                    break;
            }

            return button;
        }

        /**
         * Hides the button text.
         *
         * @param button the button.
         */
        public void hideText(final AbstractButton button)
        {
            switch (this) {
                case PUSHBUTTON:
                    ((MJButton)button).hideText();
                    break;
                case TOGGLEBUTTON:
                    ((MJToggleButton)button).hideText();
                    break;
            }
        }

        /**
         * Configures the button for use on a toolbar.
         *
         * @param button the button.
         */
        public void configureButton(final AbstractButton button)
        {
            switch (this) {
                case PUSHBUTTON:
                    MJToolBar.configureButton((MJButton) button);
                    break;
                case TOGGLEBUTTON:
                    MJToolBar.configureButton((MJToggleButton) button);
                    break;
            }
        }

        /**
         * Whether to set the fly-over appearance
         *
         * @param button the button.
         * @param state true for fly-over
         */
        public void setFlyOverAppearance(final AbstractButton button, final boolean state)
        {
            switch (this) {
                case PUSHBUTTON:
                    ((MJButton)button).setFlyOverAppearance(state);
                    break;
                case TOGGLEBUTTON:
                    ((MJToggleButton)button).setFlyOverAppearance(state);
                    break;
            }
        }
    }
}
