package com.mathworks.widgets;

import com.mathworks.widgets.text.fold.FoldStateManagerImpl;

/**
 * Hands out the state manager of each module whose state a syntax text pane saves and loads.
 */
public final class STPStateManagerFactory {
    private static final STPStateManagerFactory sInstance = new STPStateManagerFactory();

    private STPStateManagerFactory() {
    }

    public static STPStateManagerFactory getInstance() {
        return sInstance;
    }

    /** The module's state manager, or null for a module that keeps no state of its own. */
    public StateManager getStateManager(StateConstants.Module module) {
        return module == StateConstants.Module.CODE_FOLDS ? FoldStateManagerImpl.getInstance() : null;
    }
}
