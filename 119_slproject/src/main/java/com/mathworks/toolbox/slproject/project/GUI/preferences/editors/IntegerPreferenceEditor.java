/*
 * Edits a non-negative integer preference with a labelled spinner laid out by GroupLayout. The
 * spinner's model starts at the item's value. Each model change writes the number back to the
 * item, and item changes come back through syncState, which sets the model.
 */
package com.mathworks.toolbox.slproject.project.GUI.preferences.editors;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJSpinner;
import com.mathworks.toolbox.slproject.project.prefs.grouping.PreferenceItem;
import com.mathworks.util.ResolutionUtils;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class IntegerPreferenceEditor extends PreferenceEditor<Integer> {

    private final JComponent fRootComponent;
    private final PreferenceItem<Integer> fPreferenceItem;
    private final SpinnerNumberModel fSpinnerNumberModel;

    /**
     * The model's bounds are a floor of 0, no upper limit (a null maximum is unbounded in
     * SpinnerNumberModel), and a step of 1.
     */
    private static final Integer NUMBER_MODEL_MIN = 0;
    private static final Integer NUMBER_MODEL_MAX = null;
    private static final Integer NUMBER_MODEL_STEP = 1;

    /**
     * Used as minimum, preferred and maximum width, so the spinner stays at 60 pixels scaled for
     * the screen resolution.
     */
    private static final Integer SPINNER_EDITOR_WIDTH = ResolutionUtils.scaleSize(60);

    public IntegerPreferenceEditor(PreferenceItem<Integer> preferenceItem) {
        super(preferenceItem);

        fPreferenceItem = preferenceItem;
        // Seeding the model with the current value stands in for a syncState call here;
        // SpinnerNumberModel rejects an initial value below 0 with IllegalArgumentException.
        fSpinnerNumberModel = new SpinnerNumberModel(fPreferenceItem.getValue(), NUMBER_MODEL_MIN, NUMBER_MODEL_MAX, NUMBER_MODEL_STEP);

        final JSpinner spinner = new MJSpinner(fSpinnerNumberModel);
        spinner.setName(preferenceItem.getName());
        final JLabel label = new MJLabel(preferenceItem.getName());
        label.setToolTipText(preferenceItem.getName());

        spinner.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent changeEvent) {
                // Runs on every model change, including changes made by syncState.
                fPreferenceItem.setValue(fSpinnerNumberModel.getNumber().intValue());
            }
        });

        fRootComponent = new MJPanel();
        final GroupLayout layout = new GroupLayout(fRootComponent);
        fRootComponent.setLayout(layout);

        // Label at its preferred width, a 5 pixel gap, the fixed-width spinner, then a gap that
        // takes all spare width so both stay at the left.
        layout.setHorizontalGroup(layout.createSequentialGroup()
                .addComponent(label, 0, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(5)
                .addComponent(spinner, SPINNER_EDITOR_WIDTH, SPINNER_EDITOR_WIDTH, SPINNER_EDITOR_WIDTH)
                .addGap(0, 0, Short.MAX_VALUE));

        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(label)
                .addComponent(spinner));
    }

    @Override
    protected void syncState() {
        fSpinnerNumberModel.setValue(fPreferenceItem.getValue());
    }

    @Override
    public JComponent getComponent() {
        return fRootComponent;
    }
}
