package com.mathworks.desktop.mnemonics;

import java.awt.Window;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*
 * Stand-in for the host desktop framework's key-tip library (com.mathworks.desktop.mnemonics), not
 * served by any registry: mnemonics of components, paths of them, and the providers a window
 * registers with the manager. The host shows the key tips; here the manager keeps the registry.
 */
public class MnemonicsManagerImpl implements MnemonicsManager {
    private final Map<MnemonicsProvider, Window> fProviders = new LinkedHashMap<>();
    private boolean fSuppressFocusReturn;

    @Override
    public synchronized void register(MnemonicsProvider provider, Window window) {
        fProviders.put(provider, window);
    }

    @Override
    public synchronized void unRegister(MnemonicsProvider provider, Window window) {
        fProviders.remove(provider);
    }

    @Override
    public synchronized void clear() {
        fSuppressFocusReturn = false;
    }

    /** The focus stays where the selected mnemonic's action puts it. */
    public synchronized void suppressFocusReturn() {
        fSuppressFocusReturn = true;
    }

    public synchronized List<MnemonicsProvider> getProviders(Window window) {
        List<MnemonicsProvider> result = new ArrayList<>();
        for (Map.Entry<MnemonicsProvider, Window> e : fProviders.entrySet()) {
            if (e.getValue() == window) {
                result.add(e.getKey());
            }
        }
        return result;
    }
}
