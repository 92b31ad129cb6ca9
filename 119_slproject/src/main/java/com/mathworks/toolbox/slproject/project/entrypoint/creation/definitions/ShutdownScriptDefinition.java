/*
 * Script definition that reports the SHUTDOWN entry point type and a localized button label. The
 * template path and icon come from ShortcutScriptDefinition.
 */
package com.mathworks.toolbox.slproject.project.entrypoint.creation.definitions;

import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public class ShutdownScriptDefinition extends ShortcutScriptDefinition
{
    @Override
    public EntryPointType getType()
    {
        return EntryPointType.SHUTDOWN;
    }

    @Override
    public String getDescription()
    {
        // The label is looked up by resource key in SlProjectResources.
        return SlProjectResources.getString("ui.button.createShutdownScript");
    }
    
}
