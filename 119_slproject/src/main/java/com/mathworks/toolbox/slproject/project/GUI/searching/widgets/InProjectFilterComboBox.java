/*
 * A two-entry Boolean combo box that picks the search scope: true for project files, false for all
 * files. Display and controller updates are left to a wrapped FilterComboBox, and the entry labels
 * come from the resource bundle.
 */
package com.mathworks.toolbox.slproject.project.GUI.searching.widgets;

import com.mathworks.toolbox.cmlinkutils.searching.controller.FacetController;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;

public class InProjectFilterComboBox implements DisposableComponent {

    public static final String NAME = "In Project Filter Combo Box";

    /**
     * Resolved once, when the class is initialised. Both labels are declared before ENTRIES, so
     * they are already set when the list is built.
     */
    private static final String ALL_FILES_LABEL = SlProjectResources.getString("projectSearch.scope.allFiles");
    private static final String PROJECT_FILES_LABEL = SlProjectResources.getString("projectSearch.scope.projectFiles");

    private final FilterComboBox<Boolean> fFilterComboBox;

    public InProjectFilterComboBox(FacetController<Boolean> facetController) {
        // ENTRIES is static, so it is ready before any instance is constructed even though it is
        // declared further down.
        fFilterComboBox = new FilterComboBox<>(facetController, ENTRIES);
    }

    @Override
    public void dispose() {
        fFilterComboBox.dispose();
    }

    @Override
    public JComponent getComponent() {
        return fFilterComboBox.getComponent();
    }

    /**
     * Project files is listed first, so it is the first entry shown. This fixed-size list is
     * shared by every instance.
     */
    private static final List<FilterComboBox.NamedWrapper<Boolean>> ENTRIES = Arrays.asList(
            new FilterComboBox.NamedWrapper<Boolean>(true, PROJECT_FILES_LABEL),
            new FilterComboBox.NamedWrapper<Boolean>(false, ALL_FILES_LABEL)
    );

}
