/*
 * Keeps one process-wide reference to the upgrade dialog currently registered, so a second launch
 * can refocus it instead of opening another. The reference sits in an AtomicReference, so a dialog
 * registered on one thread is seen by checks made on another.
 */
package com.mathworks.toolbox.slproject.project.GUI.upgrade;

import com.mathworks.mwswing.MJDialog;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds the currently open upgrade dialog, if any.
 */
public class UpgradeDialogCache {
    private static final UpgradeDialogCache INSTANCE = new UpgradeDialogCache();
    private final AtomicReference<MJDialog> fDialog = new AtomicReference<>();

    private UpgradeDialogCache() {
    }

    public static UpgradeDialogCache getInstance() {
        return INSTANCE;
    }

    public void registerDialog(MJDialog dialog) {
        fDialog.set(dialog);
    }

    public boolean isUpgradeDialogOpen() {
        return fDialog.get() != null;
    }

    /**
     * Expects a registered dialog; callers check isUpgradeDialogOpen first.
     */
    public void bringUpExistingDialog() {
        MJDialog dialog = fDialog.get();
        dialog.toFront();
        dialog.requestFocus();
    }

    public void clear() {
        fDialog.set(null);
    }
}
