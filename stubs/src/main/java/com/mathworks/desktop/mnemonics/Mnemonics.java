package com.mathworks.desktop.mnemonics;

import com.google.common.collect.ImmutableList;
import java.util.List;

/*
 * Stand-in for the host desktop framework's key-tip library (com.mathworks.desktop.mnemonics), not
 * served by any registry: mnemonics of components, paths of them, and the providers a window
 * registers with the manager. The host shows the key tips; here the manager keeps the registry.
 */
public final class Mnemonics {
    private final ImmutableList<Mnemonic> fMnemonics;

    public Mnemonics() {
        fMnemonics = ImmutableList.of();
    }

    public Mnemonics(List<? extends Mnemonic> mnemonics) {
        fMnemonics = ImmutableList.copyOf(mnemonics);
    }

    public ImmutableList<Mnemonic> getMnemonics() {
        return fMnemonics;
    }
}
