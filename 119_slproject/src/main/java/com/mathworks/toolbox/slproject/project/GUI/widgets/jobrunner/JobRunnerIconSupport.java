/*
 * Holds the status icons for the job runner as one shared instance, loaded once when the class is
 * first used. Callers map a boolean outcome or an EntryPointResultType to an icon, or ask for the
 * not-run icon.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.jobrunner;

import com.mathworks.common.icons.DialogIcon;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointResultType;
import com.mathworks.toolbox.slproject.resources.SlProjectIcons;

import javax.swing.Icon;

public class JobRunnerIconSupport {
    /**
     * Eagerly created singleton. The private constructor makes getInstance the only way to reach
     * it.
     */
    private static final JobRunnerIconSupport INSTANCE = new JobRunnerIconSupport();
    private final Icon fSucceededIcon = SlProjectIcons.getIcon("icon.status.inProject");
    private final Icon fWarningIcon = DialogIcon.WARNING.getIcon();
    private final Icon fFailedIcon = SlProjectIcons.getIcon("icon.cancel");
    private final Icon fNotRunIcon = SlProjectIcons.getIcon("icon.status.notInProject");
    
    private JobRunnerIconSupport() {
        
    }
    
    public Icon getSuccessIcon() {
        return fSucceededIcon;
    }
    
    public Icon getWarningIcon() {
        return fWarningIcon;
    }
    
    public Icon getFailureIcon() {
        return fFailedIcon;
    }
    
    /**
     * True maps to the success icon and false to the failure icon. No warning case exists here.
     */
    public Icon getIconForResult(boolean result) {
        return (result) ? getSuccessIcon() : getFailureIcon();
    }
    
    /**
     * FAILURE and WARNING get their own icons. Any other value, including null, falls through to
     * the success icon.
     */
    public Icon getIconForResult(final EntryPointResultType aType) {
        if (aType == EntryPointResultType.FAILURE) {
            return fFailedIcon;
        }else if (aType == EntryPointResultType.WARNING) {
            return fWarningIcon;
        }else{
            return fSucceededIcon;
        }
    }
    
    public Icon getNotRunIcon() {
        return fNotRunIcon;
    }
    
    public static JobRunnerIconSupport getInstance() {
        return INSTANCE;
    }
}
