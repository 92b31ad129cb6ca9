package com.mathworks.toolbox.slproject.project.GUI.projectui;

import com.mathworks.toolbox.cmlinkutils.widgets.apply.Applyable;
import com.mathworks.toolbox.cmlinkutils.widgets.apply.UnsavedChangesUtil;

import javax.swing.JComponent;

/**
 * An implementation of Vetoable which checks whether some item has unsaved changes and allows
 * the user to cancel if it does.
 */
public class InteractiveApplyVeto implements Vetoable {
    
    private final JComponent fRoot;
    private final Applyable<?> fApplyable;
    
    public InteractiveApplyVeto(Applyable<?> applyable, JComponent root) {
        fApplyable = applyable;
        fRoot = root;
    }
    
    public boolean canClose() {
        // The unsaved-changes prompt appears only if there are changes; without changes closing is
        // allowed at once.
        return !(fApplyable.hasChanges()) || UnsavedChangesUtil.doesUserWantToCloseWithChanges(fRoot);
    }
}
