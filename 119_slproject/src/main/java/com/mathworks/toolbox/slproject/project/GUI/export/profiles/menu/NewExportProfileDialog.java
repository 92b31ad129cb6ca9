/*
 * A text-entry dialog for naming a new export profile. It uses the shared string-specification
 * dialog with a localized prompt and a localized OK label on the submit button.
 */
package com.mathworks.toolbox.slproject.project.GUI.export.profiles.menu;

import com.mathworks.toolbox.slproject.project.GUI.dialogs.StringSpecificationDialog;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.Component;

public class NewExportProfileDialog extends StringSpecificationDialog
{
    public static final String NAME = "NewExportProfileDialog"; 

    public NewExportProfileDialog(Component parent)
    {
        super(SlProjectResources.getString("export.profile.ui.newProfileDialogText"),
              parent);
        // A fixed component name lets the dialog be looked up by name.
        setName(NAME);
    }

    @Override
    protected String getSubmitButtonName()
    {
        return SlProjectResources.getString("ui.button.ok");
    }
}
