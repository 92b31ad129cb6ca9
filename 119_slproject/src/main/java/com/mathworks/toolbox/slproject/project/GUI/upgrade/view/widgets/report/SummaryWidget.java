/*
 * Shows a three-row legend of upgrade counts: passed, action required and not run, each row being
 * a single-colour donut icon, a description label, a count and a singular or plural type word. The
 * GroupLayout lines the four parts up in columns horizontally and stacks the rows vertically,
 * centring each row. Callers push counts through refresh or the single-row refresh methods; a
 * count of zero shows "-" with no type word. The not-run row starts hidden and appears only when
 * refreshNotRun gets a non-zero count.
 */
package com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.report;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.widgets.DonutChart;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.UpgradeWidgetUtils;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Paint;
import java.util.HashMap;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.LayoutStyle;

/**
 * Summary statistics of the upgrade. Contains a donut chart, a description, a value and a type label per status.
 * See {@link com.mathworks.toolbox.shared.computils.widgets.DonutChart}
 */
public class SummaryWidget implements ComponentBuilder {

    /**
     * Not opaque, so the parent's background shows through.
     */
    private final JComponent fPanel = new MJPanel();

    private final SummaryEntry fPass;
    private final SummaryEntry fActionRequired;
    private final SummaryEntry fNotRun;

    /**
     * Shows summary information about the results of an upgrade, such as the number passed, requiring action
     * and not run.

     * @param locationStub base location for the name of the components, final name will require the 'status'
     * @param size size of the donut chart
     * @param typeKey the name of the type of entity we are summarizing on for example: "file", "check", etc. can be computed into
     *                plural as well as singular form.
     */
    public SummaryWidget (String locationStub, int size, String typeKey) {

        // Each row takes its colour from the matching UpgradeStatus paint, and its value label is
        // named from the stub; a stub of "upgrade.files" gives "upgrade.files.passed.value". The
        // not-run row uses the TO_RUN paint.
        fPass = new SummaryEntry(UpgradeResultInterpreter.UpgradeStatus.PASS.getPaint(), "project.upgrade.results.passed", locationStub + ".passed.value", size, typeKey);
        fActionRequired = new SummaryEntry(UpgradeResultInterpreter.UpgradeStatus.ACTION_REQUIRED.getPaint(), "project.upgrade.results.actionRequired", locationStub + ".actionRequired.value", size, typeKey);
        fNotRun = new SummaryEntry(UpgradeResultInterpreter.UpgradeStatus.TO_RUN.getPaint(), "project.upgrade.results.toRun", locationStub + ".toRun.value", size, typeKey);

        final GroupLayout layout = new GroupLayout(fPanel);
        fPanel.setLayout(layout);

        fPanel.setName(locationStub + ".summary");
        fPanel.setOpaque(false); // transparent

        // Four columns: icons fixed at their preferred size, descriptions, counts aligned TRAILING
        // so the digits line up on the right, and type words; scaled gaps separate them.
        layout.setHorizontalGroup(
                layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup()
                                        .addComponent(fPass.getStatusIcon(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(fActionRequired.getStatusIcon(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(fNotRun.getStatusIcon(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        )
                        .addGap(ResolutionUtils.scaleSize(1), ResolutionUtils.scaleSize(2), ResolutionUtils.scaleSize(2))
                        .addGroup(layout.createParallelGroup()
                                        .addComponent(fPass.getDescription())
                                        .addComponent(fActionRequired.getDescription())
                                        .addComponent(fNotRun.getDescription())
                        )
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addComponent(fPass.getValue())
                                        .addComponent(fActionRequired.getValue())
                                        .addComponent(fNotRun.getValue())
                        )
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup()
                                        .addComponent(fPass.getType())
                                        .addComponent(fActionRequired.getType())
                                        .addComponent(fNotRun.getType())
                        )
        );

        // One CENTER-aligned parallel group per row, stacked top to bottom as passed, action
        // required, not run, so each icon is centred against its labels.
        layout.setVerticalGroup(
                layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                        .addComponent(fPass.getStatusIcon(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(fPass.getDescription())
                                        .addComponent(fPass.getValue())
                                        .addComponent(fPass.getType())
                        )
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                        .addComponent(fActionRequired.getStatusIcon(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(fActionRequired.getDescription())
                                        .addComponent(fActionRequired.getValue())
                                        .addComponent(fActionRequired.getType())
                        )
                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                            .addComponent(fNotRun.getStatusIcon(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(fNotRun.getDescription())
                                            .addComponent(fNotRun.getValue())
                                            .addComponent(fNotRun.getType())
                            )
        );

        // Under GroupLayout's default visibility handling, the hidden row takes no space until it
        // is shown.
        fNotRun.setVisible(false);
    }

    @Override
    public JComponent getComponent() {
        return fPanel;
    }

    public void refreshPassed(int passed) {
        fPass.refreshValue(passed);
    }

    /**
     * Updates the action-required row.
     */
    public void refreshWarning(int warning) {
        fActionRequired.refreshValue(warning);
    }

    /**
     * Any non-zero count, including a negative one, shows the row; zero hides it again.
     */
    public void refreshNotRun(int notRun) {

        fNotRun.refreshValue(notRun);
        fNotRun.setVisible(notRun != 0);
    }

    /**
     * Leaves the not-run row untouched; it changes only through refreshNotRun.
     */
    public void refresh(int passed, int warning) {

        refreshPassed(passed);
        refreshWarning(warning);
    }

    /**
     * Holds the four components of one legend row and formats its count.
     */
    private static class SummaryEntry {

        private final DonutChart fStatus;
        private final MJLabel    fLabel;
        private final MJLabel    fValue;

        /**
         * Kept so refreshValue can build the singular key by appending ".single".
         */
        private final String     fTypeKey;
        private final MJLabel    fType;

        private SummaryEntry(Paint iconColor, String labelTextKey, String valueName, int size, String fTypeKey) {
            fLabel = UpgradeWidgetUtils.createLabel(labelTextKey);

            // The values map holds only this row's colour, with weight 1.0.
            fStatus = new DonutChart(0.0, new Dimension(size, size));
            fStatus.setBorderColor(Color.WHITE);
            fStatus.setValues(getSingleColorMap(iconColor));

            // "-" is the same placeholder that refreshValue shows for a count of zero.
            fValue = new MJLabel("-");
            fValue.setName(valueName);

            this.fTypeKey = fTypeKey;
            // Created from the plural key; refreshValue replaces the text on every update.
            fType = UpgradeWidgetUtils.createLabel(fTypeKey);
        }

        private static Map<Paint, Double> getSingleColorMap(Paint color) {
            final Map<Paint, Double> values = new HashMap<Paint, Double>();
            values.put(color, 1.0);
            return values;
        }

        private JComponent getStatusIcon() {
            return fStatus.getComponent();
        }

        private JComponent getDescription() {
            return fLabel;
        }

        private JComponent getValue() {
            return fValue;
        }

        private JComponent getType() {
            return fType;
        }


        /**
         * Zero shows "-" with an empty type, 1 shows "1" with the typeKey + ".single" resource,
         * and anything else, negatives included, shows the number with the plural resource, so 5
         * shows "5" with the plural word.
         */
        private void refreshValue(int value) {
            fValue.setText(value == 0 ? "-" : String.valueOf(value));

            switch (value) {
                case 0 :
                    fType.setText("");
                    break;
                case 1 :
                    fType.setText(UpgradeWidgetUtils.getUpgradeResource(fTypeKey + ".single"));
                    break;
                default :
                    fType.setText(UpgradeWidgetUtils.getUpgradeResource(fTypeKey));
                    break;
            }
        }

        /**
         * Hides or shows all four components together so no part of the row is left behind.
         */
        private void setVisible(boolean visible) {
            fStatus.getComponent().setVisible(visible);
            fLabel.setVisible(visible);
            fValue.setVisible(visible);
            fType.setVisible(visible);
        }
    }
}
