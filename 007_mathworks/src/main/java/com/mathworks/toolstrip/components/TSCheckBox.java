package com.mathworks.toolstrip.components;

import com.mathworks.desktop.mnemonics.HasMnemonic;
import com.mathworks.desktop.mnemonics.Mnemonic;
import com.mathworks.desktop.mnemonics.MnemonicsProvider;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.toolstrip.plaf.ComponentMnemonicsProvider;
import com.mathworks.toolstrip.plaf.LAFUtil;
import java.awt.Point;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;
import org.jetbrains.annotations.NotNull;

/**
 * A toolstrip CheckBox control: one row, label beside the box.
 */
public class TSCheckBox extends MJCheckBox implements HasMnemonic, TSComponent {
    private String fMnemonic;

    public TSCheckBox() {
    }

    public TSCheckBox(Action action) {
        super(action);
    }

    public TSCheckBox(String text) {
        super(text);
    }

    @Override
    public void setText(String text) {
        String[] mnemonicAndString = LAFUtil.parseMnemonic(text);
        super.setText(mnemonicAndString[0]);
        if (mnemonicAndString[1] != null) {
            fMnemonic = mnemonicAndString[1];
        }
    }

    @Override
    @NotNull
    public LayoutMode getSupportedLayoutMode() {
        return LayoutMode.HORIZONTAL_ONLY_CAPABILITIES;
    }

    @Override
    public int getPreferredWidth(@NotNull LayoutMode layoutMode, int rowHeight) {
        return getPreferredSize().width;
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
                return TSUtil.getMnemonicLocation(TSCheckBox.this);
            }

            @Override
            public JComponent getComponent() {
                return TSCheckBox.this;
            }
        };
    }

    @Override
    public MnemonicsProvider getMnemonicsProvider() {
        return fMnemonic == null ? null : new ComponentMnemonicsProvider(this) {
            @Override
            protected void execute() {
                TSUtil.clickButton(TSCheckBox.this, TSUtil.getMnemonicStroke(fMnemonic));
            }
        };
    }
}
