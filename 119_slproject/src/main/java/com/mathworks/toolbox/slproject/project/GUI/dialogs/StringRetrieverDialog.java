package com.mathworks.toolbox.slproject.project.GUI.dialogs;

import com.mathworks.toolbox.shared.computils.types.Retriever;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.Disposable;

import java.awt.Component;

/**
 * User interface that retrieves an arbitrary string from the user.
 *
 */
@SuppressWarnings("WeakerAccess")
public class StringRetrieverDialog implements Retriever<String>, Disposable {

    private final StringSpecificationDialog fStringSpecificationDialog;

    /**
     * Constructor.
     *
     * @param titleKey  The key for the dialog's title
     * @param component The parent component of the dialog
     */
    public StringRetrieverDialog(String titleKey, Component component) {
        // Overrides only the submit label so it reads "OK". The base constructor calls this
        // override before this class's fields are set, so it uses no instance state.
        fStringSpecificationDialog = new StringSpecificationDialog(SlProjectResources.getString(titleKey),
                                                                   component) {
            protected String getSubmitButtonName() {
                return SlProjectResources.getString("ui.button.ok");
            }
        };
    }

    @Override
    public String get() {
        // Returns null if the user cancelled, or possibly an empty string if the user typed
        // nothing.
        return fStringSpecificationDialog.acquireInput();
    }

    public void dispose() {
        fStringSpecificationDialog.dispose();
    }
}
