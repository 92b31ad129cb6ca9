/*
 * Script definition that reports the STARTUP entry point type and a localized button label. The
 * template and icon are shared with ShutdownScriptDefinition through their common base.
 */
package com.mathworks.toolbox.slproject.project.entrypoint.creation.definitions;

import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public class StartupScriptDefinition extends ShortcutScriptDefinition
{
    @Override
    public EntryPointType getType()
    {
        return EntryPointType.STARTUP;
    }

    @Override
    public String getDescription()
    {
        // Only this key and the type differ from the shutdown variant.
        return SlProjectResources.getString("ui.button.createStartupScript");
    }
    
}
