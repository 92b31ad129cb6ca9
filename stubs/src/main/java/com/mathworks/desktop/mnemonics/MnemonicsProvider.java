package com.mathworks.desktop.mnemonics;

import com.mathworks.util.async.Status;
import java.awt.Component;

/*
 * Stand-in for the host desktop framework's key-tip library (com.mathworks.desktop.mnemonics), not
 * served by any registry: mnemonics of components, paths of them, and the providers a window
 * registers with the manager. The host shows the key tips; here the manager keeps the registry.
 */
public interface MnemonicsProvider {
    Mnemonics getMnemonics(MnemonicPath path);

    Status<Component> select(MnemonicPath path);

    Status<Component> cancel(MnemonicPath path);

    boolean isFocusOwner();

    boolean isDefaultFocusOwner();
}
