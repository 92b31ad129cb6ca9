/*
 * Base for administration-center actions whose enabled state follows a target source. The action
 * starts enabled if the source currently has proper targets, then switches on or off whenever the
 * source fires.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.action;

import com.mathworks.mwswing.MJAbstractAction;

import javax.swing.Icon;

public abstract class ModuleAction extends MJAbstractAction {

    private final TargetSource fTargetSource;
    public static final String COMPONENT_NAME = "componentName";

    public ModuleAction(String text, final TargetSource targetSource, final String componentName) {
        this(text, null, targetSource, componentName);
    }

    public ModuleAction(String text, Icon icon, final TargetSource targetSource, final String componentName) {
        super(text, icon);
        assert componentName != null : "ComponentName must not be null";
        // The component name is stored as an action property under COMPONENT_NAME, so
        // getComponentName and anything reading Action values can find it.
        putValue(COMPONENT_NAME, componentName);

        fTargetSource = targetSource;

        // With no target source the action is enabled here, and nothing in this class changes that
        // later.
        this.setEnabled(fTargetSource == null || fTargetSource.areTargetsProper());

        if (fTargetSource != null) {

            fTargetSource.addTargetSourceListener(new TargetSourceListener() {
                public void targetUpdated(boolean success) {
                    ModuleAction.this.setEnabled(success);
                }
            });
        }
    }

    public String getComponentName() {
        return (String)getValue(COMPONENT_NAME);
    }

    protected TargetSource getTargetSource() {
        return fTargetSource;
    }
}
