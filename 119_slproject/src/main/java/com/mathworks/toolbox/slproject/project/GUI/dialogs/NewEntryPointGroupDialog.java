/*
 * Gives a StringSpecificationDialog the resource title for a new entry point group and an OK
 * submit label, and names the window so it can be found by that name.
 */
package com.mathworks.toolbox.slproject.project.GUI.dialogs;

import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.Component;

public class NewEntryPointGroupDialog extends StringSpecificationDialog {
    public NewEntryPointGroupDialog(Component parent) {
        super(SlProjectResources.getString("dialog.newEntryPointGroup"), parent);
        setName("NewEntryPointGroupDialog");
    }

    @Override
    protected String getSubmitButtonName() {
        return SlProjectResources.getString("ui.button.ok");
    }
}
