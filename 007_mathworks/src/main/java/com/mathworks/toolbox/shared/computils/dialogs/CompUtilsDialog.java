package com.mathworks.toolbox.shared.computils.dialogs;

import com.mathworks.mwswing.MJDialog;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.widgets.ComponentPreferenceUtils;
import com.mathworks.util.Disposable;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Base dialog for shared.computils dialogs.  This class has 
 * a set of common operations that all dialogs should do, for example: installColorManagement()
 */
@ThreadCheck(access=OnlyEDT.class)
public class CompUtilsDialog extends MJDialog implements Disposable 
{   
    /*
     * Used to store the most recently used size of a dialog in the JVM instance.
     */
    private static final ConcurrentMap<Class<?>, Dimension> DIALOG_SIZES = new ConcurrentHashMap<Class<?>, Dimension>();
    
    /**
     * The dialog is positioned relative to this component on each show.
     */
    private final Component fParent;
    
    private volatile Disposable fColorManagment = null;
    private volatile boolean fStoreSize;
    
    /**
     * Sets up the dialog with a parent being component.  The dialog's size is stored by default;
     * call setStoreSize to change this behaviour.
     */
    public CompUtilsDialog(String title, Component parent) {
        // The owner is the nearest enclosing Window of the parent, or JOptionPane's root frame
        // when there is none. The dialog is application-modal.
        super(DialogUtils.getParentWindow(parent), title, Dialog.ModalityType.APPLICATION_MODAL);
        fParent = parent;
        fStoreSize = true;
    }
    
    /**
     * Should subclasses store their bounds for future invocations?
     */
    protected void setStoreSize(boolean storeSize) {
        fStoreSize = storeSize;
    }
        
    /**
     * Override this to install your own color scheme.  We call dispose() when you
     * call setVisible(false).
     */
    protected Disposable installColorManagement() {
        return ComponentPreferenceUtils.manage(this);
    }
    
    /**
     * Install bounds, location and preference color change management
     * in this dialog.  This method should be called for every
     * use of the dialog.
     */
    @Override
    public void setVisible(boolean visible) {
        // The null check makes this setup run once per show/hide cycle, so a repeated
        // setVisible(true) neither reinstalls colors nor resets size or location.
        if (visible && fColorManagment == null) {
            fColorManagment = installColorManagement();

            // Only change the initial size of the dialog if a
            // previous size has been stored for this class

            Dimension storedSize = DIALOG_SIZES.get(getClass());
            // Sizes are keyed by the runtime class, so each concrete subclass remembers its own
            // size.
            if (storedSize != null) {
                setSize(storedSize);
            }

            setLocationRelativeTo(fParent);
        }
        else if (!visible && fColorManagment != null) {
            // This runs only if the dialog was shown through this method. The size is read before
            // super.setVisible(false), while the dialog is still showing.
            fColorManagment.dispose();
            fColorManagment = null;

            if (fStoreSize) {
                Dimension d = getSize();
                DIALOG_SIZES.put(getClass(), d);
            }
        }

        super.setVisible(visible);

        if (!visible) {
            // Hiding always disposes the dialog, including when it was never shown.
            dispose();
        }
    }

    @Override
    public void dispose() {
        if (fColorManagment != null) {
            fColorManagment.dispose();
            fColorManagment = null;

            if (fStoreSize) {
                DIALOG_SIZES.put(getClass(), getSize());
            }
        }
        super.dispose();
    }
}
