/*
 * Lays out five fixed-point proposal settings as a vertical stack, each widget created by a
 * ParamWidgetBinder and bound to a parameter of the given configuration. A single
 * GridBagConstraints object is reused and changed between adds, so row, inset, fill and weight
 * settings carry forward to every later row unless reset. Rows advance by incrementing gridy
 * before each add. The binder holds the widget registrations, so dispose must be called when the
 * panel is discarded.
 */
package com.mathworks.toolbox.coder.plugin;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.settingsui.ParamWidgetBinder;
import com.mathworks.util.PlatformInfo;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

public final class InstrumentationReportSettingsPanel extends MJPanel {

    private final ParamWidgetBinder fWidgetBinder;

    public InstrumentationReportSettingsPanel(Configuration config) {
        // The binder is built from the configuration's project and owns every widget registered
        // below.
        fWidgetBinder = new ParamWidgetBinder(config.getProject(), false);

        setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1;
        constraints.anchor = GridBagConstraints.WEST;


        // Add "propose fixed point data types" widget.
        add(fWidgetBinder.createAndRegister(InstrumentationUtils.getProposeFixedPointDataTypesParam(config)),
            constraints);

        // Add "proposal mode" widget, indented.
        constraints.insets.top = 10;
        // insets.top is set before the row advances, but both take effect only at the next add, so
        // the order of these two lines does not matter.
        constraints.gridy++;
        // This left inset is never reset before the last add, so the proposal mode row and every
        // row after it share the same indent.
        constraints.insets.left = PlatformInfo.isMacintosh() ? 40 : 30;
        add(fWidgetBinder.createAndRegister(InstrumentationUtils.getFixedPointTypeProposalModeParam(config)),
            constraints);

        // Add "default proposed fixed point type" widget with its label above.
        constraints.gridy++;
        // This larger top gap also carries over to the safety margin and whole-numbers rows.
        constraints.insets.top = 20;
        add(fWidgetBinder.createWithLabelAboveAndRegister(InstrumentationUtils.getDefaultProposedFixedPointTypeParam(config)),
            constraints);

        // Add "safety margin" widget with its label.
        constraints.gridy++;
        // With no fill and zero weight, the safety margin widget keeps its preferred width instead
        // of stretching; the next two lines restore the stretching for later rows.
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 0;
        add(fWidgetBinder.createWithLabelAndRegister(InstrumentationUtils.getMinMaxSafetyMarginParam(config)),
            constraints);
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;

        // Add "optimize whole numbers" widget.
        constraints.gridy++;
        add(fWidgetBinder.createAndRegister(InstrumentationUtils.getOptimizeWholeNumbersParam(config)),
            constraints);
        constraints.insets.left = 3;

    }

    /**
     * Releases the registrations made through the binder.
     */
    public void dispose() {
        fWidgetBinder.dispose();
    }

}
