package com.mathworks.desktop.mnemonics;

import com.google.common.collect.ImmutableList;
import java.util.List;

/*
 * Stand-in for the host desktop framework's key-tip library (com.mathworks.desktop.mnemonics), not
 * served by any registry: mnemonics of components, paths of them, and the providers a window
 * registers with the manager. The host shows the key tips; here the manager keeps the registry.
 */
public final class MnemonicPath {
    private final ImmutableList<Mnemonic> fPath;

    public MnemonicPath() {
        fPath = ImmutableList.of();
    }

    public MnemonicPath(List<? extends Mnemonic> path) {
        fPath = ImmutableList.copyOf(path);
    }

    public ImmutableList<Mnemonic> getPath() {
        return fPath;
    }

    public boolean isEmpty() {
        return fPath.isEmpty();
    }

    public Mnemonic getRoot() {
        return fPath.get(0);
    }
}
