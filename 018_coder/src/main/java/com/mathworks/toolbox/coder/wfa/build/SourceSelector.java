/*
 * Shows the app model's input source sets in a combo box and keeps the selection in step in both
 * directions. When the user picks an item, the action listener passes it to the model. A Binder
 * registered with the model refills the list when the registered source sets change, and moves the
 * selection when the active set changes. Each item's display text is a resource string, chosen by
 * whether the item equals the model's primary source set or its fixed-point source set. Callers
 * must call dispose so the model drops the Binder.
 */
package com.mathworks.toolbox.coder.wfa.build;

import com.mathworks.toolbox.coder.annot.BoundToProperty;
import com.mathworks.toolbox.coder.annot.PropertyBindingSupport;
import com.mathworks.toolbox.coder.app.CoderAppModel;
import com.mathworks.toolbox.coder.app.SourceSet;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.widgets.CustomComboBox;
import com.mathworks.toolbox.coder.widgets.CustomComboModelContext;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

final class SourceSelector
{
    /**
     * Keys are built as prefix + state + '.' + suffix. For example, the primary set's name is
     * looked up under "wfa.generateCode.sourceSelector.original.name".
     */
    private static final String RESOURCE_KEY_PREFIX = "wfa.generateCode.sourceSelector.";

    private final CustomComboBox<SourceSet> fComponent;
    private final CoderAppModel             fAppModel;
    private final Binder                    fBinder;

    SourceSelector(@NotNull final CoderAppModel appModel)
    {
        fAppModel = appModel;
        // The combo box must exist before initComboBoxModel runs and before the Binder can fire,
        // because both touch fComponent. For the same reason, binding to the model is the last
        // step.
        fComponent = createComboBox();
        fComponent.setName("wfa.generateCode.sourceSelector");

        fBinder = new Binder();

        initComboBoxModel();
        fAppModel.bind(fBinder);
    }

    // Fill the combo box from the app model's input source sets.
    private void initComboBoxModel()
    {
        // The model is built from a snapshot array of the current source sets, so later changes to
        // the collection appear only when this method runs again and replaces the whole model.
        final DefaultComboBoxModel model = new DefaultComboBoxModel(fAppModel.getInputSourceSets().toArray(new SourceSet[0]));
        fComponent.setModel(model);
        fComponent.setSelectedItem(fAppModel.getActiveInputSourceSet());
        // When the fixed-point step is enabled and a fixed-point set exists, that set overrides
        // the model's active set as the initial selection.
        if (fAppModel.isFixedPointStepEnabled()) {

            // if the appModel reports that the fixedPoint step is enabled, then we
            // should default to fixedPoint source set

            if (fAppModel.getFixedPointSourceSet() != null) {
                fComponent.setSelectedItem(fAppModel.getFixedPointSourceSet());
            }
        }
    }

    // Clean up: unbind from the app model.
    void dispose()
    {
        // Without this call the model keeps calling into this selector through the Binder.
        fAppModel.unbind(fBinder);
    }

    @NotNull
    private CustomComboBox<SourceSet> createComboBox()
    {

        // Create and setup a custom combo box to contain our sources
        final CustomComboBox<SourceSet> comboBox = new CustomComboBox<SourceSet>(new SourceModelContext());
        // Reserves 16x16 pixels of icon space, even though SourceModelContext.getIcon returns null
        // for every item.
        comboBox.setIconAllowance(new Dimension(16, 16));
        comboBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Forward changes to the AppModel

                SourceSet activeSourceSet = (SourceSet)comboBox.getSelectedItem();

                // The cast holds because initComboBoxModel fills the model only with SourceSet
                // items. A null selection is forwarded unchanged.
                fAppModel.setActiveInputSourceSet(activeSourceSet);
                
            }
        });

        return comboBox;
    }

    void setEnabled(final boolean enabled)
    {
        getComponent().setEnabled(enabled);
    }

    @NotNull
    Component getComponent()
    {
        return fComponent;
    }

    //===============================================================
    // Event handling
    private class Binder implements PropertyBindingSupport.Bindable
    {
        @BoundToProperty("registered-source-sets")
        void sourceSetsChanged(final Collection<SourceSet> inputSourceSet)
        {
            // The collection passed in is ignored; the list is re-read from the app model instead.
            initComboBoxModel();
        }

        @BoundToProperty("active-source-set")
        void activeSourceSetChanged(final SourceSet activeSourceSet)
        {
            fComponent.setSelectedItem(activeSourceSet);
        }

    }

    //===============================================================
    // SourceModel and formatting support - used to present
    // the user with some meaningful names for our sources.
    private class SourceModelContext implements CustomComboModelContext<SourceSet>
    {
        public String getDescription(final Object item)
        {
            return getResourceString(item, "desc");
        }

        public String getName(final Object item)
        {
            return getResourceString(item, "name");
        }

        public String getShortName(final Object item)
        {
            return getName(item);
        }

        public Icon getIcon(final Object item)
        {
            return null;
        }

        /**
         * Items that equal neither the primary nor the fixed-point set get an empty string. The
         * primary check runs first, so a set equal to both is labelled "original".
         */
        private String getResourceString(final Object item, final String suffix)
        {
            final SourceSet sourceSet = (SourceSet)item;
            String stateName = null;
            if(fAppModel.getPrimarySourceSet() != null &&
               sourceSet.equals(fAppModel.getPrimarySourceSet())){
                stateName = "original";
            }else if(fAppModel.getFixedPointSourceSet() != null &&
                     sourceSet.equals(fAppModel.getFixedPointSourceSet())) {
                stateName = "fixedPoint";
            }
            return stateName != null ?
                          CoderResources.getString(RESOURCE_KEY_PREFIX + stateName + '.' + suffix) : "";
        }
    }
}
