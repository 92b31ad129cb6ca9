package com.mathworks.toolstrip.components;

import com.google.common.base.Preconditions;
import com.mathworks.desktop.mnemonics.HasMnemonic;
import com.mathworks.desktop.mnemonics.Mnemonic;
import com.mathworks.desktop.mnemonics.MnemonicsProvider;
import com.mathworks.mwswing.MJToggleButton;
import com.mathworks.toolstrip.plaf.ComponentMnemonicsProvider;
import com.mathworks.toolstrip.plaf.LAFUtil;
import com.mathworks.toolstrip.plaf.ToolstripButtonUI;
import java.awt.Point;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import org.jetbrains.annotations.NotNull;

/**
 * A toolstrip button that stays down while selected, laid out and painted as TSButton.
 */
public class TSToggleButton extends MJToggleButton implements HasMnemonic, TSComponent {
    private ButtonOrientation fOrientation = ButtonOrientation.AUTO;
    private String fMnemonic;

    public TSToggleButton() {
    }

    public TSToggleButton(Action action) {
        super(action);
    }

    public TSToggleButton(String text, Icon icon) {
        super(text, icon);
    }

    @Override
    public void setText(String text) {
        if (text != null) {
            String[] mnemonicAndString = LAFUtil.parseMnemonic(text);
            super.setText(mnemonicAndString[0]);
            if (mnemonicAndString[1] != null) {
                fMnemonic = mnemonicAndString[1];
            }
        } else {
            super.setText(null);
        }
    }

    public ButtonOrientation getOrientation() {
        return fOrientation;
    }

    public TSToggleButton setOrientation(ButtonOrientation orientation) {
        Preconditions.checkNotNull(orientation, "Orientation cannot be null");
        ButtonOrientation old = fOrientation;
        fOrientation = orientation;
        if (old != orientation) {
            firePropertyChange(TSButton.BUTTON_ORIENTATION_PROPERTY, old, orientation);
        }
        return this;
    }

    public String getButtonMnemonic() {
        return fMnemonic;
    }

    public void setButtonMnemonic(String mnemonic) {
        fMnemonic = mnemonic;
    }

    @Override
    @NotNull
    public LayoutMode getSupportedLayoutMode() {
        switch (getOrientation()) {
            case VERTICAL:
                return LayoutMode.VERTICAL_ONLY_CAPABILITIES;
            case HORIZONTAL:
                return LayoutMode.HORIZONTAL_NO_LABELS_CAPABILITIES;
            default:
                return LayoutMode.VERTICAL_HORIZONTAL_NO_LABELS_CAPABILITIES;
        }
    }

    @Override
    public int getPreferredWidth(@NotNull LayoutMode layoutMode, int rowHeight) {
        return getUI().getPreferredWidth(this, layoutMode);
    }

    @Override
    public boolean canBeGroupedWith(@NotNull TSComponent component) {
        return component instanceof AbstractButton;
    }

    @Override
    public Mnemonic getComponentMnemonic() {
        return fMnemonic == null ? null : new Mnemonic() {
            @Override
            public String getMnemonic() {
                return fMnemonic;
            }

            @Override
            public Point getLocationOnComponent() {
                return TSUtil.getMnemonicLocation(TSToggleButton.this, getOrientation());
            }

            @Override
            public JComponent getComponent() {
                return TSToggleButton.this;
            }
        };
    }

    @Override
    public MnemonicsProvider getMnemonicsProvider() {
        return fMnemonic == null ? null : new ComponentMnemonicsProvider(this) {
            @Override
            protected void execute() {
                TSUtil.clickButton(TSToggleButton.this, TSUtil.getMnemonicStroke(fMnemonic));
            }
        };
    }

    @Override
    public ToolstripButtonUI getUI() {
        return (ToolstripButtonUI) ui;
    }

    @Override
    public String getUIClassID() {
        return "Toolstrip.RegularButtonUI";
    }
}
