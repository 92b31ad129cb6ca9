/*
 * Builds a panel that lists eight project parameters, showing each one's current value beside a
 * proposed value, and lets the user write all proposed values into the configuration at once. The
 * constructor turns each parameter key into a MisraSetting, builds a three-column table from that
 * list, lays out the panel, paints the first highlighting and then registers a listener on the
 * configuration. When one of the listed keys changes, the listener calls request on a
 * RequestFilter whose task is updateTable, which swaps in a fresh highlighter. The apply button
 * records the old values so the change can be undone, and dispose detaches the listener.
 */
package com.mathworks.toolbox.coder.wfa.build;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.project.api.ProjectComponent;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.Param;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.proj.table.AbstractPropertyTableColumn;
import com.mathworks.toolbox.coder.proj.table.Cell;
import com.mathworks.toolbox.coder.proj.table.PropertyTable;
import com.mathworks.toolbox.coder.proj.table.PropertyTableHighlighter;
import com.mathworks.toolbox.coder.proj.table.PropertyTableModel;
import com.mathworks.toolbox.coder.proj.table.PropertyTableNode;
import com.mathworks.toolbox.coder.wfa.core.DescriptionLabel;
import com.mathworks.util.Converter;
import com.mathworks.util.Predicate;
import com.mathworks.util.RequestFilter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.font.TextAttribute;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * Panel that shows the user how their project settings compare with recommended settings for MISRA
 * compliance.
 */
final class MisraPanel implements ProjectComponent {
    /**
     * These keys are the filter for configuration events in createConfigListener and must match
     * the keys passed to toParam in the constructor; a setting whose key is missing here would not
     * trigger a highlight refresh when it changes.
     */
    private final List<String> SETTINGS_KEYS = Arrays.asList(
        "param.EnableRuntimeRecursion",
        "param.EnableSignedLeftShifts",
        "param.EnableSignedRightShifts",
        "param.CastingMode",
        "param.DataTypeReplacement",
        "param.ParenthesesLevel",
        "param.GenerateDefaultInSwitch",
        "param.TargetLangStandard"
    );


    private final Configuration fConfiguration;
    private final JComponent fComponent;
    private final PropertyTable<MisraSetting> fTable;
    private final PropertyChangeListener fConfigListener;
    private final RequestFilter fUpdateFilter;

    /**
     * The list order sets the table's row order, and applyMisraSettings relies on it to match old
     * values to settings by index.
     */
    private final List<MisraSetting> fMisraSettings;

    /**
     * Null until the first updateTable call, so the first swapHighlighter call receives null as
     * the highlighter to replace.
     */
    private PropertyTableHighlighter<MisraSetting> fHighlighter;

    MisraPanel(@NotNull final Configuration config) {
        // Assigned first because toParam reads fConfiguration while the settings below are being
        // built.
        fConfiguration = config;

        fMisraSettings = new ArrayList<>(SETTINGS_KEYS.size());


        // Enable (code) runtime recursion
        // Fix : Disable recursion
        fMisraSettings.add(new MisraSetting(toParam("param.EnableRuntimeRecursion"),
                Boolean.FALSE));

        // Enable signed left shifts
        // Fix : Disable signed left shifts
        fMisraSettings.add(new MisraSetting(toParam("param.EnableSignedLeftShifts"),
                Boolean.FALSE));

        // Enable signed right shifts
        // Fix : Disable signed right shifts
        fMisraSettings.add(
                new MisraSetting(toParam("param.EnableSignedRightShifts"), Boolean.FALSE));

        // Casting mode
        // Fix : All casts are defined as per the standards
        fMisraSettings.add(new MisraSetting(toParam("param.CastingMode"),
                "option.CastingMode.Standards"));

        // Data type replacement
        // Works well with cast mode set to standards.
        fMisraSettings.add(new MisraSetting(toParam("param.DataTypeReplacement"),
                "option.DataTypeReplacement.CoderTypedefs"));

        // Parenthesis level
        // Nested parenthesis and operator precedence rules
        fMisraSettings.add(new MisraSetting(toParam("param.ParenthesesLevel"),
                "option.ParenthesesLevel.Maximum"));


        // Generate default case (in switch)
        // Generates default cases for switch
        fMisraSettings.add(new MisraSetting(toParam("param.GenerateDefaultInSwitch"), true));


        // Cant have C89 when targeting C++
        fMisraSettings.add(new MisraSetting(toParam("param.TargetLangStandard"),
                new Converter<Configuration, Object>() {
                    // The proposed standard is recomputed on each getMisraValue call, so it
                    // follows the configuration: a C++ configuration gets "C++03 (ISO)" and any
                    // other gets "C89/C90 (ANSI)".
                    @Override
                    public Object convert(Configuration configuration) {
                        return Utilities.isCPlusPlus(configuration) ? "C++03 (ISO)" :
                                "C89/C90 (ANSI)";
                    }
                }));

        // The table must be created after fMisraSettings is filled, because createSettingsTable
        // reads the list once to make its rows. The listener is attached last so that no update
        // request can arrive before the table, highlighter and filter exist.
        fComponent = new MJPanel();
        fTable = createSettingsTable();
        fConfigListener = createConfigListener();
        fUpdateFilter = new RequestFilter(new Runnable() {
            @Override
            public void run() {
                updateTable();
            }
        });
        buildPanel();
        updateTable();
        fConfiguration.addPropertyChangeListener(fConfigListener);
    }

    @NotNull
    private PropertyChangeListener createConfigListener() {
        return new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Events for any property outside SETTINGS_KEYS are ignored, so unrelated edits do
                // not rebuild the highlighter.
                if (SETTINGS_KEYS.contains(evt.getPropertyName())) {
                    fUpdateFilter.request();
                }
            }
        };
    }

    private void applyMisraSettings() {
        // Old values are captured now, outside the runnables, so undoIt restores the values from
        // before this apply. Each old value sits at the same index as its setting in
        // fMisraSettings.
        final List<Object> oldValues = new ArrayList<Object>(fMisraSettings.size());
        for (final MisraSetting setting : fMisraSettings) {
            oldValues.add(fConfiguration.getParamAsObject(setting.getParam().getKey()));
        }

        Runnable doIt = new Runnable() {
            public void run() {
                for (final MisraSetting setting : fMisraSettings) {
                    // Proposed values are evaluated when doIt runs, not when the button is
                    // pressed, so the target standard reflects the configuration at that moment,
                    // including settings written earlier in this loop.
                    fConfiguration.setParamAsObject(setting.getParam().getKey(),
                                                    setting.getMisraValue(fConfiguration));
                }
            }
        };
        Runnable undoIt = new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < fMisraSettings.size(); i++) {
                    final MisraSetting setting = fMisraSettings.get(i);
                    fConfiguration.setParamAsObject(setting.getParam().getKey(), oldValues.get(i));
                }
            }
        };

        // The table receives both actions. undoIt only works if fMisraSettings keeps the order it
        // had when oldValues was filled.
        fTable.animateDataChange(doIt, undoIt);
    }

    private void buildPanel() {
        fComponent.setLayout(new FormLayout("9dlu, d:grow, 9dlu", // Columns
            "8dlu, " + // Top spacer
                "d, " + // Description label
                "12dlu, " + // Paragraph spacer
                "fill:d, " + // Settings table
                "12dlu, " + // Paragraph spacer
                "p, " + // Apply button
                "8dlu")); // Bottom spacer

        final CellConstraints cc = new CellConstraints();
        // Row 1 is the top spacer, so content starts at row 2. Stepping by 2 skips each spacer
        // row: the label goes in row 2, the table in row 4 and the button in row 6.
        int row = 2;

        // Description label
        final String text = CoderResources.getString("wfa.settings.misra.label");
        final DescriptionLabel label = new DescriptionLabel(text);
        fComponent.add(label.getComponent(), cc.xyw(2, row, 1, "left,top"));
        row += 2;

        // Settings table
        fComponent.add(fTable.getComponent(), cc.xyw(2, row, 1, "fill,fill"));
        row += 2;


        // Apply settings button
        MJAbstractAction action = new MJAbstractAction(CoderResources.getString("wfa.settings.misra.applyButton")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                applyMisraSettings();
            }
        };
        action.setTip(CoderResources.getString("wfa.settings.misra.applyButton.tooltip"));
        MJButton applyButton = new MJButton(action);
        applyButton.setName("wfa.settings.misra.applyButton");
        fComponent.add(applyButton, cc.xyw(2, row, 1, "right,top"));
        fTable.getComponent().setBorder(BorderFactory.createLineBorder(new Color(180, 180, 180)));
    }

    @NotNull
    private PropertyTable<MisraSetting> createSettingsTable() {
        // Each setting becomes its own node holding a one-element list, giving one table row per
        // setting.
        final List<PropertyTableNode<MisraSetting>> nodes = new LinkedList<>();
        for (final MisraSetting setting : fMisraSettings) {
            nodes.add(new PropertyTableNode<MisraSetting>(null, false, Collections.singletonList(setting)));
        }
        // The column order (name, current value, proposed value) gives the proposed value column
        // index 2, which the cell predicate in updateTable depends on.
        final PropertyTableModel<MisraSetting> model = new PropertyTableModel<MisraSetting>(Arrays.asList(
            new SettingNameColumn(),
            new SettingValueColumn(false),
            new SettingValueColumn(true)), nodes);
        final PropertyTable<MisraSetting> table = new PropertyTable<MisraSetting>(model, null, false);
        table.setName("wfa.settings.misra.table");

        return table;
    }


    /**
     * A new highlighter is built on each call. Its row predicate compares the current and proposed
     * values with Objects.equals, so null values compare without error. For example, if runtime
     * recursion is currently true and the proposed value is FALSE, the row is marked; after
     * applying, the values are equal and the mark goes away. The cell predicate limits marking to
     * column 2.
     */
    private void updateTable() {
        // Highlight the proposed value if it differs from the current configuration value
        final PropertyTableHighlighter<MisraSetting> highlighter = new PropertyTableHighlighter<>(
                null,
                Color.BLUE,
                new Predicate<MisraSetting>() {
                    public boolean accept(MisraSetting setting) {
                        final Param param = setting.getParam();
                        final Object expectedValue = setting.getMisraValue(fConfiguration);
                        final Object actualValue = fConfiguration.getParamAsObject(param.getKey());
                        return !Objects.equals(actualValue, expectedValue);
                    }
                },
                new Predicate<Cell<MisraSetting>>() {
                    public boolean accept(Cell<MisraSetting> cell) {
                        return cell.getColumnIndex() == 2; // Proposed new value column
                    }
                }) {

            @Override
            public AttributedString mark(int rowIndex,
                                         MisraSetting rowObject,
                                         AttributedString text,
                                         Font font,
                                         double zoom) {
                // Besides the blue colour passed to the constructor, marked text is also shown in
                // a bold version of the cell's font.
                text.addAttribute(TextAttribute.FONT, font.deriveFont(Font.BOLD));

                return text;
            }
        };
        // The previous highlighter is passed in so the table can replace it. It is stored
        // afterwards so the next call removes this one rather than stacking another.
        fTable.swapHighlighter(fHighlighter, highlighter);
        fHighlighter = highlighter;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    @NotNull
    public Component getComponent() {
        return fComponent;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dispose() {
        // After these two calls, configuration changes no longer reach this panel and no already
        // requested table update is still pending.
        fUpdateFilter.cancelPendingRequests();
        fConfiguration.removePropertyChangeListener(fConfigListener);
    }

    @NotNull
    private Param toParam(@NotNull final String key) {
        // Each key must name a parameter of the configuration's target, since the constructor
        // wraps the result directly in a MisraSetting.
        return fConfiguration.getTarget().getParam(key);
    }


    /**
     * Exactly one of fStaticValue and fDynamicValue is non-null, depending on the constructor
     * used. getMisraValue uses the converter when present and the fixed value otherwise.
     */
    private static class MisraSetting {
        private final Param fParam;
        private final Object fStaticValue;
        private final Converter<Configuration, Object> fDynamicValue;

        MisraSetting(@NotNull final Param param, @NotNull final Object value) {
            fParam = param;
            fStaticValue = value;
            fDynamicValue = null;
        }

        MisraSetting(@NotNull final Param param,
                     @NotNull final Converter<Configuration, Object> dynamicValue) {
            fParam = param;
            fDynamicValue = dynamicValue;
            fStaticValue = null;
        }

        Param getParam() {
            return fParam;
        }

        Object getMisraValue(@NotNull final Configuration configuration) {
            // For the target-standard setting this calls the converter on every use; for the other
            // seven settings it returns the fixed value given at construction.
            return fDynamicValue != null ? fDynamicValue.convert(configuration) : fStaticValue;
        }
    }

    private class SettingNameColumn extends AbstractPropertyTableColumn<MisraSetting> {

        SettingNameColumn() {
            super(BuiltInResources.getString("settings.header.name"));
        }

        @Override
        public String getText(@NotNull final MisraSetting setting) {
            // Shows the parameter's name as its label in the first column.
            return setting.getParam().getName();
        }
    }

    private class SettingValueColumn extends AbstractPropertyTableColumn<MisraSetting> {
        /**
         * True makes the column show the proposed value, and false makes it show the
         * configuration's current value; the two instances differ only in this flag and their
         * header.
         */
        private final boolean fNewValueMode;

        SettingValueColumn(boolean newValueMode) {
            super(CoderResources.getString(newValueMode ? "wfa.settings.misra.newValue" : "wfa.settings.misra.currentValue"));
            fNewValueMode = newValueMode;
        }

        @Override
        public String getText(@NotNull final MisraSetting setting) {
            final Param param = setting.getParam();
            final Object value = fNewValueMode ? setting.getMisraValue(fConfiguration) : fConfiguration.getParamAsObject(
                    param.getKey());
            switch (param.getType()) {
                case ENUM:
                    // Enum parameters with an option expression take their display text from the
                    // configuration's option map for that key, and a value missing from that map
                    // shows as an empty string. Other enum parameters use the parameter's own
                    // option map.
                    if (param.getOptionExpression() != null) {
                        final String keyName = fConfiguration.getParamOptions(param.getKey()).getOptions().get(value);
                        return (keyName != null) ? keyName : "";
                    } else {
                        return param.getOptions().get(value);
                    }
                case BOOLEAN:
                    // Only Boolean.TRUE shows the true label; any other value, including null,
                    // shows the false label.
                    return BuiltInResources.getString(Boolean.TRUE.equals(value) ? "param.boolean.true" : "param.boolean.false");

                default:
                    // Other parameter types display the value's own toString text.
                    return value.toString();
            }
        }
    }
}
