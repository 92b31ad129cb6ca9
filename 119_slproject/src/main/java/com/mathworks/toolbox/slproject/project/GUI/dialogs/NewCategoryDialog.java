/*
 * Collects a new label category from the user: the inherited string dialog supplies the category
 * name, and an extra options panel adds a single-valued checkbox and a data-type combo box. Each
 * widget's listener writes its current value into a scratch CategoryDefinitionSet. When get()
 * runs, the name from acquireInput() is combined with the scratch set's options into a fresh
 * CategoryDefinitionSet. The name itself is only read in get(), never stored in the scratch set.
 */
package com.mathworks.toolbox.slproject.project.GUI.dialogs;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.types.Retriever;
import com.mathworks.toolbox.slproject.project.GUI.util.LabeledComponentLayoutBuilder;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryDefinitionSet;
import com.mathworks.toolbox.slproject.project.metadata.label.data.LabelDataHandler;
import com.mathworks.toolbox.slproject.project.metadata.label.data.LabelDataHandlerFinder;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

@ThreadCheck(access = OnlyEDT.class)
public class NewCategoryDialog extends StringSpecificationDialog implements Retriever<CategoryDefinitionSet> {

    /**
     * Scratch holder for the option choices only; its empty name and UUID are never returned by
     * get().
     */
    private final CategoryDefinitionSet fDefinitionSet;

    private final Collection<LabelDataHandler> fDataHandlers;
    private final JCheckBox fSingleValuedCheckBox;
    private final JComboBox<String> fTypeComboBox;
    /**
     * Keep this field without an initializer: a field initializer runs after super() returns and
     * would overwrite a value assigned from within the superclass constructor.
     */
    private JPanel /* bound later */ fOptionsPanel;

    /**
     * Maps each combo box display name back to its handler type name. If two handlers share a
     * display name, the later one wins here.
     */
    private final Map<String, String> fTypeMap = new HashMap<String, String>();

    public NewCategoryDialog(Component renderingOwner) {
        super(SlProjectResources.getString("category.selector.specify"), renderingOwner);

        fDefinitionSet = new CategoryDefinitionSet("", CategoryDefinitionSet.newUUID());
        fDataHandlers = LabelDataHandlerFinder.getHandlers();
        fSingleValuedCheckBox = createCheckBox();
        fTypeComboBox = createComboBox();

        layoutOptionsPanel();

        // Syncs the scratch set with the widgets' starting state, since no action event has fired
        // yet.
        updateCheckBox();
        updateComboBox();

        // Width is saved before pack() and restored after it, so packing only adjusts the height
        // to fit the options panel.
        final int dialogWidth = getWidth();

        pack();

        setSize(dialogWidth, getHeight());

        // For test purposes.
        setName("NewCategoryDialog");
    }

    private void layoutOptionsPanel() {
        final LabeledComponentLayoutBuilder builder = new LabeledComponentLayoutBuilder();
        builder.add(new MJLabel(SlProjectResources.getString("category.selector.create.singleValued")), fSingleValuedCheckBox);
        builder.add(new MJLabel(SlProjectResources.getString("category.selector.create.type")), fTypeComboBox);
        // Uses fOptionsPanel as assigned in createOptionPanel(), so that method must have run
        // before this one.
        builder.setPanelLayout(fOptionsPanel, false);
    }

    @Override
    protected JPanel createOptionPanel() {
        fOptionsPanel = new MJPanel();
        return fOptionsPanel;
    }

    private JCheckBox createCheckBox() {
        final JCheckBox rval = new MJCheckBox();

        rval.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateCheckBox();
            }
        });

        return rval;
    }

    private JComboBox<String> createComboBox() {final JComboBox<String> rval = new MJComboBox();

        for (LabelDataHandler labelDataHandler : fDataHandlers) {
            final String displayTypeName = labelDataHandler.getDisplayTypeName();
            final String typeName = labelDataHandler.getTypeName();
            fTypeMap.put(displayTypeName, typeName);

            rval.addItem(displayTypeName);
        }

        // The listener is added after the items, so filling the combo box does not trigger
        // updateComboBox(); the constructor syncs it explicitly instead.
        rval.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateComboBox();
            }
        });

        return rval;
    }

    private void updateCheckBox() {
        fDefinitionSet.setIsSingleValued(fSingleValuedCheckBox.isSelected());
    }

    private void updateComboBox() {
        // Resolves the visible display name to a type name through fTypeMap, then looks up the
        // handler by that type name.
        final String displayName = (String) fTypeComboBox.getSelectedItem();
        final String typeName = fTypeMap.get(displayName);

        final LabelDataHandler dataHandler = LabelDataHandlerFinder.getHandlerByTypeName(typeName);
        fDefinitionSet.setLabelDataHandler(dataHandler);
    }

    @Override
    protected String getSubmitButtonName() {
        return SlProjectResources.getString("category.selector.create");
    }

    public CategoryDefinitionSet get() {
        final String categoryName = acquireInput();

        // Treats a null or empty name as no category and returns null.
        if (categoryName == null || categoryName.isEmpty()) {
            return null;
        }

        // A new UUID is generated on each call, so two successful calls yield two distinct
        // categories even with the same name.
        final CategoryDefinitionSet rval = new CategoryDefinitionSet(categoryName, CategoryDefinitionSet.newUUID());

        rval.setIsSingleValued(fDefinitionSet.isSingleValued())
            .setLabelDataHandler(fDefinitionSet.getDataTypeHandler());

        return rval;
    }

}
