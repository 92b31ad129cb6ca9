package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers;

import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MatlabPlatformUtil;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.Flattenable;
import com.mathworks.util.Predicate;

/**
 * Hide the collapse-all action on the context menu while the view is flat.
 */
public class RemoveCollapseAllActionProvider implements ActionProvider
{
    /** The action ID for collapsing all folders. */
    private static final String COLLAPSE_ALL_ID    = "collapseAll";
    
    /** Used to determine whether the view mode is flat or tree. */
    private final Flattenable fFlattenable;

    public RemoveCollapseAllActionProvider(Flattenable flattenable)
    {
        fFlattenable = flattenable;
    }
    
    public void configureActions(final ActionRegistry registry)
    {
        // Adjusts an existing action found by its id. No new action is defined here.
        ActionConfiguration action = registry.getAction(COLLAPSE_ALL_ID);

        action.setVisibleOnContextMenu(new Predicate<ActionInput>()
        {
            public boolean accept(ActionInput actionInput)
            {
                // Evaluated each time the menu is built, so switching between flat and tree views
                // takes effect without reconfiguring.
                return ! fFlattenable.isFlat();
            }
        });
    }
    
    public boolean isApplicable(FileSystemEntry entry)
    {
        // On MATLAB Online this provider never applies. Elsewhere it applies to every entry,
        // including null.
        if (MatlabPlatformUtil.isMatlabOnline()) {
            return false;
        }

        return true;
    }
}
