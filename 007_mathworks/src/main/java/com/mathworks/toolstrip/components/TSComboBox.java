package com.mathworks.toolstrip.components;

import com.mathworks.desktop.mnemonics.HasMnemonic;
import com.mathworks.desktop.mnemonics.Mnemonic;
import com.mathworks.desktop.mnemonics.MnemonicPath;
import com.mathworks.desktop.mnemonics.MnemonicsProvider;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.UIEventLogger;
import com.mathworks.toolstrip.plaf.ComponentMnemonicsProvider;
import com.mathworks.toolstrip.plaf.LAFUtil;
import com.mathworks.toolstrip.plaf.ToolstripComboBoxUI;
import com.mathworks.util.async.Status;

import java.awt.Component;
import java.awt.Point;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import org.jetbrains.annotations.NotNull;

/**
 * A combo box for use in a toolstrip. It supports only horizontal layout and can be grouped with
 * other combo boxes and text fields.
 */

public class TSComboBox
        extends MJComboBox
        implements TSComponent, HasMnemonic, AcceptsMnemonic {

    /**
     * Mnemonic associated with the combo box.
     */
    protected String fMnemonic;

    /**
     * No args constuctor.
     */
    public TSComboBox() {
        super();
    }

    /**
     * Create a {@link TSComboBox} with a given model.
     */
    public TSComboBox(
            ComboBoxModel comboBoxModel
    ) {
        super(comboBoxModel);
    }

    /**
     * Create a combo box with the given objects as its items.
     */
    public TSComboBox(
            Object[] items
    ) {
        super(items);
    }

    /**
     * Create a combo box with the given vector as its items.
     */
    public TSComboBox(
            Vector<?> items
    ) {
        super(items);
    }

    /**
     * Updates the UI.
     */
    @Override
    public void updateUI(

    ) {
        super.updateUI();
    }

    /**
     * Do default {@link TSComboBox} setup. i.e. do stuff not done in the constructor, but needed for
     * component to function properly. Subclasses can override to add any specialized setup needed
     * after default setup has occurred, or they can call {@link #doDefaultSetup()} from their
     * overriding method.
     */
    protected void doDefaultSetup(

    ) {
        // Adds the listeners every combo box needs. None of the constructors shown here call this.
        // The built MJComboBox adds its safety listeners when it is constructed.
    }

    @Override
    @NotNull
    public LayoutMode getSupportedLayoutMode() {
        // Horizontal only, so the width is the preferred width whatever the mode or row height.
        return LayoutMode.HORIZONTAL_ONLY_CAPABILITIES;
    }

    @Override
    public int getPreferredWidth(@NotNull LayoutMode layoutMode, int rowHeight) {
        return getPreferredSize().width;
    }

    @Override
    public boolean canBeGroupedWith(@NotNull TSComponent component) {
        // Grouping is allowed only with other combo boxes and text fields.
        return component instanceof TSComboBox || component instanceof TSTextField;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void fireActionEvent(

    ) {
        // The list-item click is logged only while the box is in a container and its popup is
        // open. The action event itself always fires.
        if ((getParent()) != null & isPopupVisible()) {
            UIEventLogger.logUserGesture(getName(), this, "CLICK", "LIST_ITEM", (Boolean) null, new KeyStroke[0]);
        }

        super.fireActionEvent();
    }

    @Override
    public ToolstripComboBoxUI getUI() {
        return (ToolstripComboBoxUI) ui;
    }

    @Override
    public String getUIClassID() {
        return "Toolstrip.ComboBoxUI";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString(

    ) {
        return LAFUtil.getComponentDescription(this);
    }

    /**
     * Return the current mnemonic for this combo box.
     */
    @Override
    public String getMnemonic(

    ) {
        return fMnemonic;
    }

    /**
     * See {@link AcceptsMnemonic#setMnemonic}.
     */
    @Override
    public void setMnemonic(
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
        return fMnemonic == null ? null : new Mnemonic() {
            @Override
            @NotNull
            public String getMnemonic() {
                return fMnemonic;
            }

            @Override
            @NotNull
            public Point getLocationOnComponent() {
                // The mnemonic hint is placed at the bottom-left corner.
                return new Point(0, getHeight());
            }

            @Override
            @NotNull
            public JComponent getComponent() {
                return TSComboBox.this;
            }
        };
    }

    /**
     * Returns a MnemonicsProvider.
     */
    @Override
    public MnemonicsProvider getMnemonicsProvider(

    ) {
        // Activating this mnemonic performs no action. select always reports success with this
        // combo box as the result.
        return fMnemonic == null ? null : new ComponentMnemonicsProvider(this) {
            @Override
            protected void execute() {
            }

            @Override
            @NotNull
            public Status<Component> select(
                    @NotNull final
                    MnemonicPath mnemonicPath
            ) {
                execute();
                return new Status.Success<Component>(TSComboBox.this);
            }
        };
    }
}
