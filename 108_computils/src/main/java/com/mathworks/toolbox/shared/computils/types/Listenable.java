package com.mathworks.toolbox.shared.computils.types;

/**
 * Something that listeners of type L can be attached to and detached from.
 */
public interface Listenable<L> {
    void addListener(L listener);

    void removeListener(L listener);
}
