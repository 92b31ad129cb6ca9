package com.mathworks.toolstrip.plaf;

import com.mathworks.desktop.mnemonics.MnemonicPath;
import com.mathworks.desktop.mnemonics.Mnemonics;
import com.mathworks.desktop.mnemonics.MnemonicsProvider;
import com.mathworks.util.async.Status;
import java.awt.Component;
import javax.swing.JComponent;

/**
 * The key tip of a single control: it has no inner mnemonics, and selecting it runs execute().
 */
public abstract class ComponentMnemonicsProvider implements MnemonicsProvider {
    private final JComponent fComponent;

    protected ComponentMnemonicsProvider(JComponent component) {
        fComponent = component;
    }

    /** Does what the control does when its key tip is typed. */
    protected abstract void execute();

    @Override
    public Mnemonics getMnemonics(MnemonicPath path) {
        return new Mnemonics();
    }

    @Override
    public Status<Component> select(MnemonicPath path) {
        execute();
        return new Status.Success<Component>(fComponent);
    }

    @Override
    public Status<Component> cancel(MnemonicPath path) {
        return new Status.Success<Component>(fComponent);
    }

    @Override
    public boolean isFocusOwner() {
        return fComponent.isFocusOwner();
    }

    @Override
    public boolean isDefaultFocusOwner() {
        return false;
    }
}
