/*
 * Keeps one shared instance that loads three status icons once, for entry points that succeeded,
 * failed or have not run. Callers get it through getInstance and map a boolean run result to an
 * icon with getIconForResult.
 */
package com.mathworks.toolbox.slproject.project.GUI.entrypoint;

import com.mathworks.toolbox.slproject.resources.SlProjectIcons;

import javax.swing.Icon;

public class EntryPointRunnerIconSupport {
    private static final EntryPointRunnerIconSupport INSTANCE = new EntryPointRunnerIconSupport();

    private final Icon fSucceededIcon;
    private final Icon fFailedIcon;
    private final Icon fNotRunIcon;

    private EntryPointRunnerIconSupport() {
        fSucceededIcon = SlProjectIcons.getIcon("icon.status.inProject");
        fFailedIcon = SlProjectIcons.getIcon("icon.cancel");
        fNotRunIcon = SlProjectIcons.getIcon("icon.status.entryPoint");
    }

    public static EntryPointRunnerIconSupport getInstance() {
        return INSTANCE;
    }

    public Icon getSuccessIcon() {
        return fSucceededIcon;
    }

    public Icon getFailureIcon() {
        return fFailedIcon;
    }

    /**
     * True gives the success icon and false the failure icon; the not-run state has its own getter
     * and is never returned here.
     */
    public Icon getIconForResult(boolean result) {
        return result ? getSuccessIcon() : getFailureIcon();
    }

    public Icon getNotRunIcon() {
        return fNotRunIcon;
    }
}
