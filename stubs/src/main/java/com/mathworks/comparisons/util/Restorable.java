/*
 * Stand-in for the host comparison tool's memento contract (com.mathworks.comparisons.util.Restorable).
 */
package com.mathworks.comparisons.util;

public interface Restorable {
    interface Memento {
    }

    Memento createMemento();

    void restoreFromMemento(Memento memento);
}
