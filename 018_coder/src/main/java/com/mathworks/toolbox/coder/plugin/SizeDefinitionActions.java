/*
 * Each constant owns one Swing action whose label comes from a resource key derived from the
 * constant's name. Firing the action reports that constant to the listener stored by getAction.
 * getAction must be called before the action fires, and each call replaces the listener for every
 * user of that constant.
 */
package com.mathworks.toolbox.coder.plugin;

import com.mathworks.common.icons.CommonIcon;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.project.impl.util.StringUtils;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public enum SizeDefinitionActions {

    EDIT_SIZE_DEFINITION,
    MAKE_SIZE_VARIABLE,
    MAKE_SIZE_FIXED,
    MAKE_SIZE_UNBOUNDED,
    HELP(CommonIcon.HELP.getIcon());

    private final MJAbstractAction fAction;
    private SizeActionsListener fListener;

    /**
     * Constants declared without arguments get a null icon.
     */
    SizeDefinitionActions() { this(null); }

    SizeDefinitionActions(Icon icon) {
        // Get the corresponding key from the property file
        final String key = "action." + StringUtils.upperCaseToCamelCase(toString(), false);
        fAction = new MJAbstractAction(CoderResources.getString(key)) {
            @Override
            public void actionPerformed(ActionEvent e) {
                fListener.actionFired(SizeDefinitionActions.this);
            }
        };

        fAction.setButtonOnlyIcon(icon);
        // The component name reuses the resource key.
        fAction.setComponentName(key);
    }

    MJAbstractAction getAction(final SizeActionsListener listener) {
        // The listener lives on the enum singleton, so the latest caller wins.
        fListener = listener;
        return fAction;
    }
}
