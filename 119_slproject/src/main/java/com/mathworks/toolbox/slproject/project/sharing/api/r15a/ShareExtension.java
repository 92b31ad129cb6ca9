/*
 * Defines the contract a share extension implements. It describes itself through a Customization,
 * reports whether it can share a given project set, and shares that set by showing forms through a
 * FormManager. Named and Titled are optional interfaces a form may also implement to supply a
 * window name or title.
 */
package com.mathworks.toolbox.slproject.project.sharing.api.r15a;

import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;

import javax.swing.Icon;

@SuppressWarnings({ "UnusedDeclaration", "RedundantIfStatement" })
public interface ShareExtension {

    interface Named {

        String getName();

    }

    interface Customization {

        String getName();

        String getDescription();

        Icon getIcon();

        Icon getSmallIcon();

        double getPriority();

    }

    Customization getCustomization();

    boolean canShare(ProjectManagementSet set);

    // The form manager is also a ViewContext, so the extension can report errors through it.
    void share(ProjectManagementSet set,
               ShareExtension.FormManager formManager);

    interface Titled {

        String getTitle();
    }

    interface Form extends DisposableComponent {}

    interface FormManager extends ViewContext {

        /**
         * Call this method to display a form.
         */
        void display(Form form);

        /**
         * This method can be used to remove the currently displayed form.
         */
        void remove();

    }

}
