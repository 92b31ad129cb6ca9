package com.mathworks.toolstrip.components;

import com.google.common.base.Preconditions;
import com.mathworks.desktop.mnemonics.HasMnemonic;
import com.mathworks.desktop.mnemonics.Mnemonic;
import com.mathworks.desktop.mnemonics.MnemonicsProvider;
import com.mathworks.mwswing.ExtendedAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.binding.KeyStrokeUtils;
import com.mathworks.toolstrip.plaf.ComponentMnemonicsProvider;
import com.mathworks.toolstrip.plaf.LAFUtil;
import com.mathworks.toolstrip.plaf.ToolstripButtonUI;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import org.jetbrains.annotations.NotNull;

/**
 * A type of button.  This button supports a single {@link Icon}, a text label, a mnemonic and a
 * keyboard shortcut.  It can be used in either horizontal/vertical (with appropriate text wrapping)
 * or catenated-horizontal modes.
 */
public class TSButton extends MJButton implements HasMnemonic, TSComponent {

    /**
     * Property for button orientation.
     */
    public static final String BUTTON_ORIENTATION_PROPERTY = "buttonOrientation";

    /**
     * See {@link #getButtonMnemonic()}.
     */
    protected String fMnemonic;

    /** The text as given, with its mnemonic marker, and whether the label is hidden. */
    private String fOriginalString;
    private boolean fTextHidden;

    /**
     * Property flag for button orientation. See {@link ButtonOrientation}.
     */
    protected ButtonOrientation fOrientation = ButtonOrientation.AUTO;

    /**
     * Set whether the icon is shadowed or not.  If this is true a shadow is applied to the icon when
     * painting it.
     */
    public static final String ICON_SHADOW_PROPERTY = "iconShadowProperty";

    /**
     * Create an empty button.
     */
    public TSButton() {
    }

    /**
     * Create a button based on a specified action.
     */
    public TSButton(Action action) {
        super(action);
    }

    /**
     * Create a button with the specified icon and no text.
     */
    public TSButton(Icon icon) {
        super(icon);
    }

    /**
     * Create a buttons with the specified text and no icon.
     */
    public TSButton(String text) {
        super(text);
    }

    /**
     * Create a button with the specified text and icon.
     */
    public TSButton(String text, Icon icon) {
        super(text, icon);
    }

    /**
     * Get the orientation object for this button.
     *
     * @return Object's current orientation.
     */
    public ButtonOrientation getOrientation() {
        return fOrientation;
    }

    /**
     * Set the orientation of this button.
     *
     * @param orientation Desired orientation.
     * @return The current component.
     */
    public TSButton setOrientation(ButtonOrientation orientation) {
        // A null orientation throws before any state changes.
        Preconditions.checkNotNull(orientation, "Orientation cannot be null");
        ButtonOrientation oldOrientation = fOrientation;
        fOrientation = orientation;
        // Listeners hear only real changes. Setting the same value fires nothing.
        if (oldOrientation != orientation) {
            firePropertyChange(BUTTON_ORIENTATION_PROPERTY, oldOrientation, orientation);
        }
        return this;
    }

    @Override
    @NotNull
    public LayoutMode getSupportedLayoutMode() {
        // AUTO, and any value not listed, allow both vertical and horizontal layouts.
        switch (getOrientation()) {
            case VERTICAL:
                return LayoutMode.VERTICAL_ONLY_CAPABILITIES;
            case HORIZONTAL:
                return LayoutMode.HORIZONTAL_NO_LABELS_CAPABILITIES;
            case AUTO:
            default:
                return LayoutMode.VERTICAL_HORIZONTAL_NO_LABELS_CAPABILITIES;
        }
    }

    @Override
    public int getPreferredWidth(@NotNull LayoutMode layoutMode, int rowHeight) {
        // rowHeight is ignored; the width comes from the UI for the given mode.
        return getUI().getPreferredWidth(this, layoutMode);
    }

    @Override
    public boolean canBeGroupedWith(@NotNull TSComponent component) {
        // Groups with any AbstractButton, including ones that are not TSComponents.
        return component instanceof AbstractButton;
    }

    /**
     * Set the text of this button.  The text may contain a mnemonic indicator, which is parsed
     * out when auto mnemonics are enabled.
     */
    @Override
    public void setText(
            final String text
    ) {
        // With auto mnemonics on, parseMnemonic splits the text: element 0 is shown and element 1
        // becomes the mnemonic. The unparsed text is kept for the hidden-label tooltip. With auto
        // mnemonics off, or null text, the mnemonic and the kept text stay unchanged.
        if (isAutoMnemonicEnabled() && text != null) {
            String[] mnemonicAndString = LAFUtil.parseMnemonic(text);
            super.setText(mnemonicAndString[0]);
            fMnemonic = mnemonicAndString[1];
            fOriginalString = text;
        } else {
            super.setText(text);
        }
    }

    /**
     * Returns the activation mnemonic.
     */
    public String getButtonMnemonic() {
        return fMnemonic;
    }

    /**
     * Set the mnemonic key for this button.
     */
    public void setButtonMnemonic(
            final String mnemonic
    ) {
        fMnemonic = mnemonic;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Mnemonic getComponentMnemonic(

    ) {

        // Null when there is no mnemonic. The returned object reads fMnemonic on each call instead
        // of capturing it.
        return fMnemonic == null ? null : new Mnemonic() {
            @Override
            @NotNull
            public String getMnemonic() {
                return fMnemonic;
            }

            @Override
            @NotNull
            public Point getLocationOnComponent() {
                // Where the mnemonic hint sits depends on the current orientation.
                return TSUtil.getMnemonicLocation(TSButton.this, getOrientation());
            }

            @Override
            @NotNull
            public JComponent getComponent() {
                return TSButton.this;
            }
        };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MnemonicsProvider getMnemonicsProvider(

    ) {

        // A new provider is created on each call, and none when there is no mnemonic.
        return fMnemonic == null ? null : createProvider();
    }

    /**
     * Returns a {@link MnemonicsProvider} for button mnemonics.
     */
    protected ButtonMnemonicsProvider createProvider() {
        return new ButtonMnemonicsProvider();
    }

    @Override
    public ToolstripButtonUI getUI() {
        return (ToolstripButtonUI) ui;
    }

    @Override
    public String getUIClassID() {
        return "Toolstrip.RegularButtonUI";
    }

    /**
     * For subclasses to set up additional state appropriately after default setup.
     */
    protected void doCustomSetup() {
    }

    /**
     * Delegates to the base focus traversability check.
     */
    @Override
    public boolean isFocusTraversable() {
        return super.isFocusTraversable();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return LAFUtil.getComponentDescription(this, getText());
    }

    /**
     * Supports button mnemonics.
     */
    public class ButtonMnemonicsProvider extends ComponentMnemonicsProvider {
        /**
         * Constructor.
         */
        public ButtonMnemonicsProvider() {
            super(TSButton.this);
        }

        /**
         * Execute button click.
         */
        @Override
        protected void execute(

        ) {
            // Activating the mnemonic clicks this button with the key stroke derived from the
            // mnemonic.
            KeyStroke key = TSUtil.getMnemonicStroke(fMnemonic);
            TSUtil.clickButton(TSButton.this, key);
        }
    }

    @Override
    public void hideText() {
        fTextHidden = true;
        super.hideText();
    }

    @Override
    public String getToolTipText(

    ) {
        // While the text is hidden, the tooltip shows the label instead of the normal tooltip.
        final String hiddenLabel = getHiddenLabelTip();
        return hiddenLabel != null ? hiddenLabel : super.getToolTipText();
    }

    @Override
    public String getToolTipText(

            MouseEvent event
    ) {
        final String hiddenLabel = getHiddenLabelTip();
        return hiddenLabel != null ? hiddenLabel : super.getToolTipText(event);
    }

    private String getHiddenLabelTip() {
        final String originalString = fOriginalString;
        // An empty or null kept text gives no label tip, and the normal tooltip is used. The tip
        // has the mnemonic marker stripped and, for an ExtendedAction, the shortcut appended.
        if (fTextHidden && originalString != null && originalString.length() > 0) {
            final String[] mnemonicAndString = LAFUtil.parseMnemonic(originalString);
            final Action action = getAction();
            return action instanceof ExtendedAction ?
                    KeyStrokeUtils.appendShortcut(mnemonicAndString[0], (ExtendedAction) action) :
                    mnemonicAndString[0];
        }
        return null;
    }
}
