package com.mathworks.bde.actions;

import com.mathworks.mwswing.MJAbstractAction;

import javax.swing.ImageIcon;

/**
 * Superclass for all actions of this application.
 */
public abstract class BDEAbstractAction extends MJAbstractAction {
    protected BDEAppContext context = null;

    public BDEAbstractAction(String name, BDEAppContext context) {
        super(name);
        this.context = context;
        setName(name);
        // The tooltip is always the same text as the action name.
        putValue(SHORT_DESCRIPTION, name);
    }

    /** An action named name with the icon of resource iconName (none when null) beside its class, where there is one. */
    public BDEAbstractAction(String name, String iconName, BDEAppContext context) {
        this(name, context);
        if (iconName != null && getClass().getResource(iconName) != null) {
            setSmallIcon(iconName);
        }
    }

    public void setSmallIcon(String iconname) {
        // The name is looked up through getClass(), so the path resolves against the concrete
        // subclass's package, not this one.
        putValue(SMALL_ICON, new ImageIcon(getClass().getResource(iconname)));
    }
}
