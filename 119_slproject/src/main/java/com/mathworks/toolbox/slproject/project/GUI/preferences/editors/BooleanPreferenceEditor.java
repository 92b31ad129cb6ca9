/*
 * Shows a Boolean preference as a checkbox labelled with the item's name and keeps the two in step
 * in both directions. A click writes the box's selected state into the item. When the item
 * changes, the base class's listener calls syncState, which copies the item's value back into the
 * box.
 */
package com.mathworks.toolbox.slproject.project.GUI.preferences.editors;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.toolbox.slproject.project.prefs.grouping.PreferenceItem;
import com.mathworks.toolbox.slproject.project.prefs.grouping.PreferenceItemUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class BooleanPreferenceEditor extends PreferenceEditor<Boolean> {

    private final PreferenceItem<Boolean> fPreferenceItem;
    private final JCheckBox fCheckBox;

    public BooleanPreferenceEditor(PreferenceItem<Boolean> preferenceItem) {
        super(preferenceItem);

        fPreferenceItem = preferenceItem;
        fCheckBox = new MJCheckBox(preferenceItem.getName());
        fCheckBox.setToolTipText(preferenceItem.getName());

        fCheckBox.setName(PreferenceItemUtil.getID(preferenceItem));
        fCheckBox.setOpaque(false);
        fCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                fPreferenceItem.setValue(fCheckBox.isSelected());
            }
        });

        // Called once here so the box shows the stored value before any change notification
        // arrives.
        syncState();
    }

    @Override
    protected void syncState() {
        // setSelected fires no action event, so this refresh does not loop back into setValue.
        fCheckBox.setSelected(fPreferenceItem.getValue());
    }

    @Override
    public JComponent getComponent() {
        return fCheckBox;
    }
}
