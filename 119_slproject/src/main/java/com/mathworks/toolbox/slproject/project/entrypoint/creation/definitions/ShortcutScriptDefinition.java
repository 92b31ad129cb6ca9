/*
 * Abstract base for script shortcut definitions. It passes one fixed .m template path to
 * TemplatedShortcutDefinition and gives every subclass the M file-type icon.
 */
package com.mathworks.toolbox.slproject.project.entrypoint.creation.definitions;

import com.mathworks.common.icons.FileTypeIcon;

import javax.swing.Icon;

public abstract class ShortcutScriptDefinition extends TemplatedShortcutDefinition
{
    public ShortcutScriptDefinition()
    {
        super("toolbox/simulink/simulink/slproject/shortcuts/templates/newShortcutScript.m");
    }
    
    @Override
    public Icon getIcon()
    {
        return FileTypeIcon.M.getIcon();
    }
}
