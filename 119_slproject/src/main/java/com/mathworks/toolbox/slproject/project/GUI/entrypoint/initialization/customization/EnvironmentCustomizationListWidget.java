/*
 * Shows one checkbox per customization entry, stacked top to bottom in the entries' priority
 * order. Clicking a checkbox passes its selection to the entry as a pending state. Whenever the
 * specification reports an entry change, every checkbox is refreshed on the Swing event thread
 * from its entry's getState. An entry whose state is null gets a disabled checkbox whose selection
 * is left unchanged.
 */
package com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.customization;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Widget displaying an editable list of environment customizations which can be active.
 */
public class EnvironmentCustomizationListWidget implements DisposableComponent {

    private final JPanel fRoot;
    private final ApplyableEnvironmentCustomizationSpecification fCustomizationSpecification;
    /**
     * ApplyableEntry does not override equals, so lookups succeed only because getCustomizations
     * returns the same entry objects each time.
     */
    private final Map<ApplyableEnvironmentCustomizationSpecification.Entry, JCheckBox> fWidgets =
            new HashMap<ApplyableEnvironmentCustomizationSpecification.Entry, JCheckBox>();


    public EnvironmentCustomizationListWidget(ApplyableEnvironmentCustomizationSpecification construct) {
        this.fCustomizationSpecification = construct;
        fRoot = new MJPanel();

        for (final ApplyableEnvironmentCustomizationSpecification.Entry entry : fCustomizationSpecification.getCustomizations()) {
            final JCheckBox checkBox = new MJCheckBox(entry.getDescription());
            // The component name is the customization key, not its description.
            checkBox.setName(entry.getID());
            fWidgets.put(entry, checkBox);
            // Action events come from user clicks, not from setSelected, so refreshing in update
            // does not feed back into setState.
            checkBox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    entry.setState(checkBox.isSelected());
                }
            });
        }

        // The layout is built first; update only queues the initial refresh on the event thread.
        layout();
        update();
        construct.add(new ApplyableEnvironmentCustomizationSpecification.Listener() {
            @Override
            public void entryChanged() {
                update();
            }
        });
    }

    /**
     * HashMap iteration order is arbitrary, so the entries are copied and sorted with
     * Entry.compareTo. The parallel horizontal group places all the checkboxes in one column, and
     * the sequential vertical group stacks them.
     */
    private void layout() {
        GroupLayout panelLayout = new GroupLayout(fRoot);
        fRoot.setLayout(panelLayout);
        GroupLayout.ParallelGroup horizontalGroup = panelLayout.createParallelGroup();
        GroupLayout.SequentialGroup verticalGroup = panelLayout.createSequentialGroup();

        ArrayList<Map.Entry<ApplyableEnvironmentCustomizationSpecification.Entry, JCheckBox>> checkboxSet =
                new ArrayList<Map.Entry<ApplyableEnvironmentCustomizationSpecification.Entry, JCheckBox>>(fWidgets.entrySet());
        Collections.sort(checkboxSet, new Comparator<Map.Entry<ApplyableEnvironmentCustomizationSpecification.Entry, JCheckBox>>() {
            @Override
            public int compare(Map.Entry<ApplyableEnvironmentCustomizationSpecification.Entry, JCheckBox> o1,
                    Map.Entry<ApplyableEnvironmentCustomizationSpecification.Entry, JCheckBox> o2) {
                return o1.getKey().compareTo(o2.getKey());
            }
        });

        for (Map.Entry<ApplyableEnvironmentCustomizationSpecification.Entry, JCheckBox> customizationEntry : checkboxSet) {
            final JComponent component = customizationEntry.getValue();
            horizontalGroup.addComponent(component);
            verticalGroup.addComponent(component);
        }

        panelLayout.setHorizontalGroup(horizontalGroup);
        panelLayout.setVerticalGroup(verticalGroup);
    }

    private void update() {
        // Deferred to the event thread because entryChanged can arrive from update, which is
        // marked as not running on the EDT.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                for (ApplyableEnvironmentCustomizationSpecification.Entry applyableCustomization : fCustomizationSpecification.getCustomizations()) {
                    JCheckBox checkBox = fWidgets.get(applyableCustomization);
                    Boolean state = applyableCustomization.getState();
                    // A null state means the project gives no usable state, so the box is disabled
                    // and keeps its previous selection.
                    if (state == null) {
                        checkBox.setEnabled(false);
                    } else {
                        checkBox.setEnabled(true);
                        checkBox.setSelected(state);
                    }
                }
            }
        });

    }

    /**
     * Holds nothing to release.
     */
    @Override
    public void dispose() {
    }

    @Override
    public JComponent getComponent() {
        return fRoot;
    }
}
