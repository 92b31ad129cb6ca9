/*
 * Shows an option-selector preference as a labelled combo box that lists each option by its
 * description. When the item allows it, a leading entry stands for no selection. Each entry wraps
 * an option value, which is null for the no-selection entry. Picking an entry writes its value to
 * the item, and item changes come back through syncState, which selects the entry holding the same
 * instance.
 */
package com.mathworks.toolbox.slproject.project.GUI.preferences.editors;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.slproject.project.prefs.Storable;
import com.mathworks.toolbox.slproject.project.prefs.global.grouping.OptionSelectorPreferenceItem;
import com.mathworks.toolbox.slproject.project.util.DescribableObject;
import com.mathworks.util.ResolutionUtils;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;

public class OptionSelectorPreferenceEditor<T extends DescribableObject & Storable> extends PreferenceEditor<T> {

    private final OptionSelectorPreferenceItem<T> fOptionSelector;
    private final JComponent fRoot;
    private final JComboBox<Option> fComboBox;

    /**
     * Package-private, so editors are built through the factories in this package.
     */
    OptionSelectorPreferenceEditor(OptionSelectorPreferenceItem<T> optionSelector) {
        super(optionSelector);

        fOptionSelector = optionSelector;

        final JComponent label = new MJLabel(fOptionSelector.getName());
        label.setToolTipText(fOptionSelector.getName());

        fComboBox = createComboBox();

        fRoot = new MJPanel();
        fRoot.setOpaque(false);
        final GroupLayout layout = new GroupLayout(fRoot);
        fRoot.setLayout(layout);

        layout.setHorizontalGroup(layout.createSequentialGroup()
                .addComponent(label)
                .addGap(ResolutionUtils.scaleSize(5))
                .addComponent(fComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(label)
                .addComponent(fComboBox)
        );

        syncState();
    }

    private JComboBox<Option> createComboBox() {
        final JComboBox<Option> comboBox = new JComboBox<Option>();

        comboBox.setName(fOptionSelector.getName());

        if (fOptionSelector.hasNoSelectionOption()) {
            // The null-valued entry is added before the options so it heads the list.
            comboBox.addItem(new Option(null, fOptionSelector.getNoSelectionDescription()));
        }

        for (final T item : fOptionSelector.getOptionSet()) {
            comboBox.addItem(new Option(item, item.getDescription()));
        }

        // JComboBox fires an item event for both the deselected and the selected entry, and both
        // read getSelectedItem, so setValue runs twice with the new value.
        comboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent itemEvent) {
                final Option selectedItem = (Option) comboBox.getSelectedItem();
                final T selectedValue = selectedItem.fItem;
                fOptionSelector.setValue(selectedValue);
            }
        });

        return comboBox;
    }

    @Override
    protected void syncState() {
        final T fileHandler = fOptionSelector.getValue();

        for (int idx = 0; idx < fComboBox.getItemCount(); ++idx) {
            final Option comboBoxItem = fComboBox.getItemAt(idx);
            // Matches by reference, not equals, so the item must return the same instances that
            // getOptionSet supplied; null matches the no-selection entry, and with no match the
            // selection is left unchanged.
            if (fileHandler == comboBoxItem.fItem) {
                // Selecting fires the item listener, which writes the same value back to the item.
                fComboBox.setSelectedItem(comboBoxItem);
            }
        }
    }

    @Override
    public JComponent getComponent() {
        return fRoot;
    }

    /**
     * Pairs an option value with the text the combo box shows; with no renderer set, toString
     * supplies that text.
     */
    private class Option {
        private final T fItem;
        private final String fDescription;

        private Option(T item, String description) {
            fItem = item;
            fDescription = description;
        }

        @Override
        public String toString() {
            return fDescription;
        }
    }
}
