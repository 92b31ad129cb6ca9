/*
 * Provides a modal dialog that remembers its size per runtime class. The first show attaches
 * preference handling, restores the saved size and centres the dialog on the parent. Hiding or
 * disposing releases that handle and stores the current size for the next instance.
 */
package com.mathworks.toolbox.shared.computils.dialog;

import com.mathworks.mwswing.MJDialog;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.widgets.ComponentPreferenceUtils;
import com.mathworks.util.Disposable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JOptionPane;

@ThreadCheck(access = OnlyEDT.class)
public class CompUtilsDialog extends MJDialog implements Disposable
{
    public static interface ParentProvider
    {
        Frame getParentFrame();
    }

    private final Component fParent;
    /**
     * Its null state selects the branch in setVisible and dispose.
     */
    private volatile Disposable fPreferenceListener = null;

    /**
     * Keyed by runtime class, so each subclass keeps its own last size.
     */
    private static final Map<Class<?>, Dimension> DIALOG_SIZES = new ConcurrentHashMap<Class<?>, Dimension>();

    public CompUtilsDialog(String title,
                           Component parent)
    {
        // Owner is the parent's enclosing frame, or JOptionPane's shared root frame if none
        // exists.
        super(JOptionPane.getFrameForComponent(parent), title, true);
        fParent = parent;
    }

    @Override
    public void setVisible(boolean isVisible)
    {
        if(isVisible && fPreferenceListener == null)
        {
            fPreferenceListener = ComponentPreferenceUtils.manage(this);
            final Dimension size = DIALOG_SIZES.get(this.getClass());

            if(size != null)
            {
                setSize(size);
            }

            // Placed after sizing so centring uses the restored dimensions.
            setLocationRelativeTo(fParent);
        }
        else if (!isVisible && fPreferenceListener != null)
        {
            fPreferenceListener.dispose();
            fPreferenceListener = null;
            final Dimension size = getSize();
            DIALOG_SIZES.put(this.getClass(), size);
        }
        super.setVisible(isVisible);
    }

    @Override
    public void dispose()
    {
        // The null check stops a second save when dispose follows a hide.
        if (fPreferenceListener != null)
        {
            fPreferenceListener.dispose();
            fPreferenceListener = null;
            DIALOG_SIZES.put(this.getClass(), getSize());
        }
        super.dispose();
    }
}
