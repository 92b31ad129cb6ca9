package com.mathworks.toolbox.shared.computils.dialogs;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.widgets.ComponentPreferenceUtils;
import com.mathworks.util.Disposable;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base frame for shared.computils frames.  This class has 
 * a set of common operations that all frames should do, for example: preference color management
 */
@ThreadCheck(access=OnlyEDT.class)
public class CompUtilsFrame extends MJFrame implements Disposable 
{
    /**
     * This is kept apart from CompUtilsDialog's map and keyed by the concrete frame class.
     */
    private static final Map<Class<?>, Dimension> DIALOG_SIZES = new ConcurrentHashMap<>();

    private final Component fParent;
    
    private volatile Disposable fPreferenceListener = null;
 
    /**
     * The parent may be null. setLocationRelativeTo(null) then centers the frame on the screen.
     */
    public CompUtilsFrame(final Component parent) {
        fParent = parent;
    }
    
    /**
     * Install bounds, location and preference color change management
     * in this frame.  This method should be called for every
     * use of the frame.
     */
    public void setVisible(boolean visible) {
        // The null check keeps repeated setVisible(true) calls from reinstalling management or
        // moving the frame.
        if (visible && fPreferenceListener == null) {
            fPreferenceListener = ComponentPreferenceUtils.manage(this);

            // Only change the initial size of the frame if a
            // previous size has been stored for this class
            Dimension storedSize = DIALOG_SIZES.get(getClass());
            if (storedSize != null) {
                setSize(storedSize);
            }
            setLocationRelativeTo(fParent);
        }
        else if (!visible && fPreferenceListener != null){
            // Unlike CompUtilsDialog, the size is always stored and the frame is not disposed when
            // hidden.
            fPreferenceListener.dispose();
            fPreferenceListener = null;

            Dimension d = getSize();
            DIALOG_SIZES.put(getClass(), d);
        }
        super.setVisible(visible);
    }
}
