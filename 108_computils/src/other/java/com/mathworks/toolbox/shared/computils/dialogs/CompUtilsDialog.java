/*
 * A modal dialog base that remembers its last size for each concrete subclass in a static map
 * shared by all instances. Showing the dialog attaches preference handling through
 * ComponentPreferenceUtils, restores any stored size and centres it on the parent. Hiding or
 * disposing it detaches that handling and records the current size.
 */
package com.mathworks.toolbox.shared.computils.dialogs;

import com.mathworks.mwswing.MJDialog;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.widgets.ComponentPreferenceUtils;
import com.mathworks.util.Disposable;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JOptionPane;

/**
 * Base for modal dialogs so that geometry is persisted for each dialog by class.
 * 
 */
@ThreadCheck(access = OnlyEDT.class)
public class CompUtilsDialog extends MJDialog implements Disposable {

    private final Component fParent;

    /**
     * Keyed by runtime class, so all instances of one subclass share a single remembered size.
     */
    private static final Map<Class<?>, Dimension> DIALOG_SIZES = new ConcurrentHashMap<Class<?>, Dimension>();
    private volatile Disposable fPreferenceListener = null;

    /**
     * Create a dialog with specified title and a parent component.
     * 
     * @param title
     *            dialog title.
     * @param parent
     *            parent component.
     */
    public CompUtilsDialog(String title, Component parent) {
        super(JOptionPane.getFrameForComponent(parent), title, true);
        fParent = parent;
    }

    @Override
    public void setVisible(boolean b) {
        // The null check keeps a repeated setVisible(true) call from attaching a second listener
        // or resetting the size.
        if (b && fPreferenceListener == null) {
            fPreferenceListener = ComponentPreferenceUtils.manage(this);
            Dimension size = DIALOG_SIZES.get(getClass());
            if (size != null) {
                setSize(size);
            }
            setLocationRelativeTo(fParent);
        } else if (!b && fPreferenceListener != null) {
            fPreferenceListener.dispose();
            fPreferenceListener = null;
            Dimension size = getSize();
            DIALOG_SIZES.put(getClass(), size);
        }
        super.setVisible(b);
    }

    @Override
    public void dispose() {
        // After setVisible(false) the listener is already null, so dispose does not store the size
        // a second time.
        if (fPreferenceListener != null) {
            fPreferenceListener.dispose();
            fPreferenceListener = null;
            DIALOG_SIZES.put(getClass(), getSize());
        }
        super.dispose();
    }
}
