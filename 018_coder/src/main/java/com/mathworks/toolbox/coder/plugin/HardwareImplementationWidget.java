/*
 * Shows and edits the hardware implementation settings of a coder configuration as a two-instance
 * property table (Production and Target), plus controls for target language standard, code
 * replacement library and a "same hardware" flag. Hardware defaults come from asynchronous MATLAB
 * calls, whose callbacks write sizes, endianness, shifts, rounding and enable states back into the
 * configuration. A single property-change listener ties things together: type changes reset and
 * reload an instance, the same-hardware flag folds the last table column in or out, and size or
 * library changes refresh the error and warning labels. A polling timer keeps the
 * library-dependent controls disabled until the library options finish loading.
 */
package com.mathworks.toolbox.coder.plugin;

import com.mathworks.common.icons.DialogIcon;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.ProjectComponent;
import com.mathworks.project.api.ValidationMessage;
import com.mathworks.project.api.WritableConfiguration;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.model.ParamSet;
import com.mathworks.project.impl.model.Project;
import com.mathworks.project.impl.model.Target;
import com.mathworks.project.impl.settingsui.ParamWidgetBinder;
import com.mathworks.project.impl.settingsui.table.NameColumn;
import com.mathworks.project.impl.settingsui.table.SettingsTableUtils;
import com.mathworks.project.impl.settingsui.table.ValueColumn;
import com.mathworks.project.impl.table.PropertyTable;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.tree.TreeUtils;
import com.mathworks.widgets.BusyAffordance;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

/**
 * Builds its Swing tree once in the constructor, choosing one of three layouts, and exposes it
 * through getComponent; callers must call dispose to detach the listener and stop the poll timer.
 */
public class HardwareImplementationWidget implements ProjectComponent {

    /**
     * Taken from the configuration, and used to build the widget binder.
     */
    private final Project fProject;
    private final Configuration fConfiguration;
    /**
     * Holds every param whose key starts with "param.Hardware", with one value column per
     * instance.
     */
    private final PropertyTable<Param> fTable;
    /**
     * Empty text and no icon unless the chosen library is missing from the loaded options.
     */
    private final MJLabel fCodeReplacementLibraryWarningLabel;
    private final MJLabel fSizeErrorLabel;
    /**
     * Wraps the size error label so a padded border can be added or removed around it
     * independently of the label's own border.
     */
    private final MJPanel fSizeErrorLabelContainer;
    private final ParamWidgetBinder fBinder;
    /**
     * Kept in a field so dispose can remove exactly this listener from the configuration.
     */
    private final PropertyChangeListener fPropertyChangeListener;
    /**
     * Spinner shown beside the library control while its options load; the MCOS layout never adds
     * it to the tree.
     */
    private final BusyAffordance fBusyAffordance;
    /**
     * Set by exactly one of the three setup methods during construction.
     */
    private MJPanel fComponent;
    /**
     * Non-null only while library options are still being polled; cleared by the tick that finds
     * them loaded, or by dispose.
     */
    private Timer fTimer;
    /**
     * Counts successful hardware-detail callbacks. The constructor starts two (Target and
     * Production), so it reaches 2 only after both initial loads have applied their values.
     */
    private volatile int fUpdateCount;

    /**
     * Instance suffixes appended to the per-instance key prefixes, e.g. HARDWARE_TYPE_KEY_PREFIX +
     * "Target".
     */
    private static final String TARGET_INSTANCE_KEY = "Target";
    private static final String PRODUCTION_INSTANCE_KEY = "Production";

    private static final String SAME_HARDWARE_FLAG_KEY = "param.SameHardware";
    private static final String TARGET_LANG_STANDARD_KEY = "param.TargetLangStandard";
    private static final String TARGET_LANG_KEY = "param.TargetLang";
    private static final String DEPRECATED_CRL_FLAG_KEY = "param.DeprecatedCRLFlag";

    private static final String CODE_REPLACEMENT_LIBRARY_KEY = "param.CodeReplacementLibrary";
    private static final String HARDWARE_VENDOR_KEY_PREFIX = "param.HardwareVendor.";
    private static final String HARDWARE_TYPE_KEY_PREFIX = "param.HardwareType.";
    /**
     * Unlike the other prefixes it has no trailing dot, because the type name goes between it and
     * the instance: "param.HardwareSize" + "Int" + "." + "Production" gives
     * "param.HardwareSizeInt.Production".
     */
    private static final String HARDWARE_SIZE_KEY_PREFIX = "param.HardwareSize";
    private static final String RIGHT_SHIFT_ARITHMETIC_KEY_PREFIX = "param.HardwareArithmeticRightShift.";
    private static final String ENDIANNESS_KEY_PREFIX = "param.HardwareEndianness.";
    /**
     * Option prefixes are joined to values returned by MATLAB to form the option keys the
     * configuration stores.
     */
    private static final String ENDIANNESS_OPTION_PREFIX = "option.HardwareEndianness.";
    private static final String ATOMIC_INTEGER_KEY_PREFIX = "param.HardwareAtomicIntegerSize.";
    private static final String ENABLE_LONG_LONG_KEY_PREFIX = "param.HardwareLongLongMode.";
    private static final String ATOMIC_INTEGER_OPTION_PREFIX = "option.HardwareAtomicIntegerSize.";
    private static final String ATOMIC_FLOAT_KEY_PREFIX = "param.HardwareAtomicFloatSize.";
    private static final String ATOMIC_FLOAT_OPTION_PREFIX = "option.HardwareAtomicFloatSize.";

    private static final String INTEGER_DIVISION_ROUNDING_KEY_PREFIX = "param.HardwareDivisionRounding.";
    private static final String INTEGER_DIVISION_ROUNDING_OPTION_PREFIX = "option.HardwareDivisionRounding.";

    /**
     * Production vendor value that forces the same-hardware flag off.
     */
    private static final String ASIC_DEVICE = "ASIC/FPGA";

    /**
     * Order matters: it fixes both the first nine entries of the MATLAB result array and the first
     * nine entries of its enabled-state array.
     */
    private static final String[] TYPE_NAMES = {"Char", "Short", "Int", "Long", "LongLong", "Float", "Double", "Pointer", "Word"};

    public HardwareImplementationWidget(final WritableConfiguration config) {
        this(config, false);
    }

    /**
     * With isMcos set, the MCOS layout is used and the language-standard and library controls are
     * left out; otherwise the platform picks the Mac or Windows layout.
     */
    public HardwareImplementationWidget(final WritableConfiguration config, boolean isMcos) {

        fConfiguration = (Configuration)config;
        fProject = fConfiguration.getProject();

        fCodeReplacementLibraryWarningLabel = new MJLabel();
        fSizeErrorLabel = new MJLabel();
        fBusyAffordance = new BusyAffordance(BusyAffordance.AffordanceSize.SIZE_16x16);
        fSizeErrorLabelContainer = new MJPanel(new BorderLayout(0, 0));
        fSizeErrorLabelContainer.add(fSizeErrorLabel);
        fSizeErrorLabelContainer.setOpaque(false);

        // Shrinks the warning label font by one point on Mac and gives the size error label the
        // same font.
        if (PlatformInfo.isMacintosh()) {

            Font labelFont = fCodeReplacementLibraryWarningLabel.getFont();
            fCodeReplacementLibraryWarningLabel.setFont(labelFont.deriveFont(labelFont.getSize() - 1f));

            fSizeErrorLabel.setFont(fCodeReplacementLibraryWarningLabel.getFont());
        }

        // Second argument is passed as false; the binder creates the same-hardware,
        // language-standard and library controls used by the layouts.
        fBinder = new ParamWidgetBinder(fProject, false);

        // Falls back to the C hardware param set when the target has no generic one.
        ParamSet paramSet = fConfiguration.getTarget().getParamSet("paramset.hardware");

        if (paramSet == null) {
            paramSet = fConfiguration.getTarget().getParamSet("paramset.c.hardware");
        }

        final List<Param> tableParams = findTableParams(paramSet);

        final List columns = new ArrayList();
        columns.add(new NameColumn());
        columns.add(new ValueColumn(fConfiguration, CoderResources.getString("hardware.column.production")));
        columns.add(new ValueColumn(fConfiguration, CoderResources.getString("hardware.column.test")));

        // Instance keys pair with the columns in order: after the name column, Production goes
        // with the production column and Target with the test column, so the last column is the
        // Target instance.
        fTable = SettingsTableUtils.createTable(fConfiguration, paramSet, tableParams, Arrays.asList(PRODUCTION_INSTANCE_KEY, TARGET_INSTANCE_KEY), columns);

        fTable.setName("hardware.table");
        fTable.setPreferToShowAllRows(true);
        // Name column gets 48% of the width and each value column 26%.
        fTable.setColumnWeights(new double[] {.48, .26, .26});
        fTable.setNoStretch(true);

        if (isMcos) {
            setupMcosLayout();
        } else {
            if (PlatformInfo.isMacintosh()) {
                setupMacLayout();
            } else {
                setupWindowsLayout();
            }
        }

        // When production and test hardware are the same, the Target column starts folded into the
        // production column.
        if (fConfiguration.getParamAsBoolean(SAME_HARDWARE_FLAG_KEY)) {
            fTable.foldInLastColumn(true);
        }

        // A set deprecated flag is cleared first, so the language standard is derived from the
        // library at most once per configuration.
        if (fConfiguration.getParamAsBoolean(DEPRECATED_CRL_FLAG_KEY)) {
            fConfiguration.setParamAsBoolean(DEPRECATED_CRL_FLAG_KEY, false);
            setInitialTargetLangStandard();
        }

        // Registered before the initial loads below, so values written by their callbacks also
        // reach this listener, for example each size write triggers updateSizeError.
        fPropertyChangeListener = new PropertyChangeListener() {
            
            @Override
            public void propertyChange(final PropertyChangeEvent event) {

                // Type changes seen before both initial loads complete are ignored here; after
                // that, a type change on instance X resets X's sizes and long long mode and
                // reloads X with force set.
                if (fUpdateCount >= 2 && event.getPropertyName().startsWith(HARDWARE_TYPE_KEY_PREFIX)) {

                    // The changed instance has its sizes and long long mode reset to defaults
                    // before it is reloaded below.
                    for (String instance : new String[] {event.getPropertyName().substring(HARDWARE_TYPE_KEY_PREFIX.length())}) {

                        // Nine size keys per instance, one per entry of TYPE_NAMES.
                        for (int i = 0; i < TYPE_NAMES.length; i++) {
                            final String key = HARDWARE_SIZE_KEY_PREFIX + TYPE_NAMES[i] + "." + instance;
                            fConfiguration.setParamAsObject(key, fConfiguration.getParamDefaultValue(key));
                        }

                        final String key = ENABLE_LONG_LONG_KEY_PREFIX + instance;
                        fConfiguration.setParamAsObject(key, fConfiguration.getParamDefaultValue(key));
                    }

                    // For "param.HardwareType.Target" this strips the prefix and yields "Target".
                    final String instance = event.getPropertyName().substring(HARDWARE_TYPE_KEY_PREFIX.length());

                    // force is true so atomic sizes, rounding and long long mode are overwritten
                    // even when explicitly set.
                    updateHardwareDetails(instance, true, false);
                } else if (event.getPropertyName().equals(HARDWARE_VENDOR_KEY_PREFIX + PRODUCTION_INSTANCE_KEY)) {
                    if (event.getNewValue().equals(ASIC_DEVICE)) {
                        fConfiguration.setParamAsBoolean(SAME_HARDWARE_FLAG_KEY, false);
                    }
                } else if (event.getPropertyName().equals(SAME_HARDWARE_FLAG_KEY)) {

                    // True folds the Target column back in; false shows it again and reloads
                    // Target details without force, keeping explicitly set values.
                    if ((Boolean)event.getNewValue()) {
                        fTable.foldInLastColumn(false);
                    } else {
                        fTable.foldOutLastColumn();
                        updateHardwareDetails(TARGET_INSTANCE_KEY, false, false);
                    }
                } else if (event.getPropertyName().equals(CODE_REPLACEMENT_LIBRARY_KEY)) {
                    updateCodeReplacementLibraryWarning();
                } else if (event.getPropertyName().startsWith(HARDWARE_SIZE_KEY_PREFIX)) {
                    updateSizeError();
                } else if (event.getPropertyName().equals(TARGET_LANG_KEY)) {
                    fConfiguration.refreshParamOptions(TARGET_LANG_STANDARD_KEY);
                }
            }
        };

        fConfiguration.addPropertyChangeListener(fPropertyChangeListener);

        // Both instances load asynchronously; fUpdateCount reaches 2 only once both callbacks
        // succeed.
        updateHardwareDetails(TARGET_INSTANCE_KEY, false, isMcos);
        updateHardwareDetails(PRODUCTION_INSTANCE_KEY, false, isMcos);
        updateCodeReplacementLibraryWarning();
        updateSizeError();

        // Library options may load lazily; until then the library control, the same-hardware flag
        // and the table are disabled and the spinner runs.
        if (!fConfiguration.areOptionsReallyLoaded(CODE_REPLACEMENT_LIBRARY_KEY)) {

            setCRLClientsEnabled(false);

            fConfiguration.forceEnumOptionLoad(CODE_REPLACEMENT_LIBRARY_KEY);

            // Poll until the code replacement library options have been loaded
            fTimer = new Timer(300, new ActionListener() {
                
                @Override
                public void actionPerformed(final ActionEvent event) {

                    if (fConfiguration.areOptionsReallyLoaded(CODE_REPLACEMENT_LIBRARY_KEY)) {

                        setCRLClientsEnabled(true);

                        fTimer.stop();
                        fTimer = null;
                    }
                }
            });

            fTimer.setRepeats(true);
            fTimer.start();
        } else {
            setCRLClientsEnabled(true);
        }
    }

    /**
     * Enables or disables together the library param, the same-hardware param and the whole table,
     * and stops or starts the spinner to match.
     */
    private void setCRLClientsEnabled(final boolean enabled) {

        fConfiguration.setForcedDisabled(CODE_REPLACEMENT_LIBRARY_KEY, !enabled);
        fConfiguration.setForcedDisabled(SAME_HARDWARE_FLAG_KEY, !enabled);
        fTable.setEnabled(enabled);

        if (enabled) {
            fBusyAffordance.stop();
        } else {
            fBusyAffordance.start();
        }
    }



    /**
     * Runs on the event dispatch thread because it is reached from property-change events, which
     * may come from other threads.
     */
    private void updateCodeReplacementLibraryWarning() {

        MJUtilities.runOnEventDispatchThread(new Runnable() {
            
            @Override
            public void run() {

                final String crl = fConfiguration.getParamAsString(CODE_REPLACEMENT_LIBRARY_KEY);

                // No warning while options are still loading; once loaded, a value not among the
                // option keys shows the not-registered text with a warning icon.
                if (fConfiguration.areOptionsReallyLoaded(CODE_REPLACEMENT_LIBRARY_KEY) &&
                    false == fConfiguration.getParamOptions(CODE_REPLACEMENT_LIBRARY_KEY).getOptions().containsKey(crl)) {
                    fCodeReplacementLibraryWarningLabel.setText(CoderResources.getString("msg.crl.notRegistered"));
                    fCodeReplacementLibraryWarningLabel.setIcon(DialogIcon.WARNING_12x12.getIcon());
                } else {
                    fCodeReplacementLibraryWarningLabel.setText("");
                    fCodeReplacementLibraryWarningLabel.setIcon(null);
                }
            }
        });
    }

    /**
     * Validates the whole target and shows only the first message tied to a size key; with none,
     * the label and container are reset to their plain state.
     */
    private void updateSizeError() {

        MJUtilities.runOnEventDispatchThread(new Runnable() {
            
            @Override
            public void run() {

                for (ValidationMessage msg : fConfiguration.getTarget().validate(fConfiguration.getProject())) {

                    if (msg.getParamKey() != null && msg.getParamKey().startsWith(HARDWARE_SIZE_KEY_PREFIX)) {

                        fSizeErrorLabel.setText(msg.getText());
                        fSizeErrorLabel.setIcon(DialogIcon.ERROR_12x12.getIcon());

                        // The red line border is added only off Mac; the pink background and
                        // padding apply on all platforms.
                        if (!PlatformInfo.isMacintosh()) {
                            fSizeErrorLabel.setBorder(new LineBorder(Color.RED));
                        }

                        fSizeErrorLabelContainer.setBorder(new EmptyBorder(4, 0, 1, 0));

                        fSizeErrorLabel.setOpaque(true);
                        fSizeErrorLabel.setBackground(new Color(230, 180, 180));

                        // Stops at the first size message, so at most one error is shown.
                        return;
                    }
                }

                fSizeErrorLabel.setText("");
                fSizeErrorLabel.setIcon(null);
                fSizeErrorLabel.setBorder(null);
                fSizeErrorLabel.setOpaque(false);
                fSizeErrorLabelContainer.setBorder(null);
            }
        });
    }

    @Override
    public Component getComponent() {
        return fComponent;
    }

    /**
     * Removes the listener first so no later config events reach a disposed table, then stops the
     * poll timer if it is still running.
     */
    public void dispose() {

        fConfiguration.removePropertyChangeListener(fPropertyChangeListener);
        fTable.dispose();
        fBinder.dispose();

        if (fTimer != null) {
            fTimer.stop();
            fTimer = null;
        }
    }

    /**
     * Asks MATLAB for the language standard matching the current library; the callback writes it
     * only when the call succeeds with a non-blank result.
     */
    private void setInitialTargetLangStandard() {
        
        new Matlab().fevalConsoleOutput(
            "coder.internal.getTargetLangStdFromCrl",
            new Object[] {fConfiguration.getParamAsString(CODE_REPLACEMENT_LIBRARY_KEY)},
            1,
            new CompletionObserver() {

                @Override
                public void completed(final int status, final Object result) {
                    if (Matlab.getExecutionStatus(status) == 0 && result != null && !result.toString().trim().isEmpty()) {
                        fConfiguration.setParamAsString(TARGET_LANG_STANDARD_KEY, result.toString());
                    }
                }
            }
        );
    }

    /**
     * Queries MATLAB for vendor and device type defaults of one instance, asking for 16 outputs: 9
     * sizes then endianness, right shift, atomic integer size, atomic float size, division
     * rounding, long long mode and an enabled-state array.
     */
    private void updateHardwareDetails(final String instance, final boolean force, final boolean isMCOS) {

        final String vendor = fConfiguration.getParamAsString(HARDWARE_VENDOR_KEY_PREFIX + instance);
        final String deviceType = fConfiguration.getParamAsString(HARDWARE_TYPE_KEY_PREFIX + instance);

        new Matlab().fevalConsoleOutput(
            "emlcprivate",
            new Object[] {"getHardwareDetails", vendor, deviceType},
            TYPE_NAMES.length + 7,
            new CompletionObserver() {

                @Override
                public void completed(final int status, final Object result) {

                    // A failed call or null result leaves the configuration untouched and does not
                    // count towards fUpdateCount.
                    if (Matlab.getExecutionStatus(status) == 0 && result != null) {

                        final Object[] resultArray = (Object[])result;

                        // Entries 0 to 8 are the per-type sizes in TYPE_NAMES order.
                        for (int i = 0; i < TYPE_NAMES.length; i++) {
                            setSizeParam(resultArray, i, TYPE_NAMES[i], instance);
                        }

                        // Entry 9; a value such as "LittleEndian" is cut to "Little" and stored as
                        // "option.HardwareEndianness.Little", while values without the suffix are
                        // used whole.
                        String endianness = (String)resultArray[TYPE_NAMES.length];

                        if (endianness.endsWith("Endian")) {
                            endianness = endianness.substring(0, endianness.indexOf("Endian"));
                        }

                        // Boolean outputs arrive as one-element boolean arrays, so the first
                        // element is read.
                        final boolean rightShift = ((boolean[])resultArray[TYPE_NAMES.length + 1])[0];

                        final String atomicIntegerSize = (String)resultArray[TYPE_NAMES.length + 2];
                        final String atomicFloatSize = (String)resultArray[TYPE_NAMES.length + 3];
                        final String integerDivisionRounding = (String)resultArray[TYPE_NAMES.length + 4];

                        // Right shift and endianness are written on every load, regardless of
                        // force or explicit settings.
                        fConfiguration.setParamAsBoolean(RIGHT_SHIFT_ARITHMETIC_KEY_PREFIX + instance, rightShift);
                        fConfiguration.setParamAsString(ENDIANNESS_KEY_PREFIX + instance, ENDIANNESS_OPTION_PREFIX + endianness);

                        // These three, and long long mode below, keep a user's explicit choice
                        // unless force is set.
                        if (force || !fConfiguration.isParamExplicitlySet(ATOMIC_INTEGER_KEY_PREFIX + instance)) {
                            fConfiguration.setParamAsString(ATOMIC_INTEGER_KEY_PREFIX + instance, ATOMIC_INTEGER_OPTION_PREFIX + atomicIntegerSize);
                        }

                        if (force || !fConfiguration.isParamExplicitlySet(ATOMIC_FLOAT_KEY_PREFIX + instance)) {
                            fConfiguration.setParamAsString(ATOMIC_FLOAT_KEY_PREFIX + instance, ATOMIC_FLOAT_OPTION_PREFIX + atomicFloatSize);
                        }

                        if (force || !fConfiguration.isParamExplicitlySet(INTEGER_DIVISION_ROUNDING_KEY_PREFIX + instance)) {
                            fConfiguration.setParamAsString(INTEGER_DIVISION_ROUNDING_KEY_PREFIX + instance, INTEGER_DIVISION_ROUNDING_OPTION_PREFIX + integerDivisionRounding);
                        }

                        final boolean enableLongLong = ((boolean[])resultArray[TYPE_NAMES.length + 5])[0];

                        if (force || !fConfiguration.isParamExplicitlySet(ENABLE_LONG_LONG_KEY_PREFIX + instance)) {
                            fConfiguration.setParamAsBoolean(ENABLE_LONG_LONG_KEY_PREFIX + instance, enableLongLong);
                        }

                        // Entry 15 has 15 flags: 0 to 8 for sizes, then endianness, right shift,
                        // division rounding, atomic integer, atomic float and long long, an order
                        // differing from the value entries.
                        final boolean[] enabledState = (boolean[])resultArray[TYPE_NAMES.length + 6];

                        for (int i = 0; i < TYPE_NAMES.length; i++) {
                            setForceDisableSizeParam(!enabledState[i], TYPE_NAMES[i], instance);
                        }

                        fConfiguration.setForcedDisabled(ENDIANNESS_KEY_PREFIX + instance, !enabledState[TYPE_NAMES.length]);
                        fConfiguration.setForcedDisabled(RIGHT_SHIFT_ARITHMETIC_KEY_PREFIX + instance, !enabledState[TYPE_NAMES.length + 1]);
                        fConfiguration.setForcedDisabled(INTEGER_DIVISION_ROUNDING_KEY_PREFIX + instance, !enabledState[TYPE_NAMES.length + 2]);
                        fConfiguration.setForcedDisabled(ATOMIC_INTEGER_KEY_PREFIX + instance, !enabledState[TYPE_NAMES.length + 3]);
                        fConfiguration.setForcedDisabled(ATOMIC_FLOAT_KEY_PREFIX + instance, !enabledState[TYPE_NAMES.length + 4]);
                        fConfiguration.setForcedDisabled(ENABLE_LONG_LONG_KEY_PREFIX + instance, !enabledState[TYPE_NAMES.length + 5]);

                        // Counted only after every write for this instance has been made.
                        fUpdateCount++;
                    }
                }
            }
        );
    }

    /**
     * Sizes come back as one-element double arrays and are truncated to int; a size is written
     * only when it is not explicitly set or when its param is disabled.
     */
    private void setSizeParam(final Object[] resultArray, final int index, final String typeName, final String instance) {

        final String key = HARDWARE_SIZE_KEY_PREFIX + typeName + "." + instance;

        final int value = (int) ((double[])resultArray[index])[0];

        // So an explicit size on an enabled param survives a reload, while a disabled one always
        // follows the hardware value.
        if (!fConfiguration.isParamExplicitlySet(key) || !fConfiguration.isParamEnabled(key)) {
            fConfiguration.setParamAsInt(key, value);
        }
    }

    private void setForceDisableSizeParam(final boolean disabled, final String typeName, final String instance) {
        fConfiguration.setForcedDisabled(HARDWARE_SIZE_KEY_PREFIX + typeName + "." + instance, disabled);
    }

    /**
     * Keeps params whose key starts with "param.Hardware", which covers the vendor, type, size,
     * endianness, shift, atomic size, long long and rounding keys alike.
     */
    private static List<Param> findTableParams(final ParamSet paramSet) {

        final List<Param> tableParams = new ArrayList<Param>();

        for (Param param : paramSet.getParams()) {
            if (param.getKey().startsWith("param.Hardware")) {
                tableParams.add(param);
            }
        }

        return tableParams;
    }

    /**
     * Uses the param's display name, with a trailing colon except on Mac.
     */
    private MJLabel createLabel(final String key) {
        return new MJLabel(fConfiguration.getTarget().getParam(key).getName() + (PlatformInfo.isMacintosh() ? "" : ":"));
    }

    /**
     * Stacks the same-hardware control, the size error container and the table at a fixed 16 pixel
     * inset.
     */
    private void setupMcosLayout() {

        final Target target = fConfiguration.getTarget();
        final Component sameHardware = fBinder.createOrGet(target.getParam(SAME_HARDWARE_FLAG_KEY));

        fComponent = new MJPanel() {
            
            @Override
            public Dimension getPreferredSize() {

                final Dimension sameHardwarePreferredSize = sameHardware.getPreferredSize();
                final Dimension tablePreferredSize = fTable.getComponent().getPreferredSize();
                final Dimension sizeErrorPreferredSize = fSizeErrorLabelContainer.getPreferredSize();

                // Width is the wider of control and table plus 30; height sums the three parts
                // plus 56 for gaps and margins.
                return new Dimension(Math.max(sameHardwarePreferredSize.width, tablePreferredSize.width) + 30, sizeErrorPreferredSize.height + tablePreferredSize.height + sameHardwarePreferredSize.height + 56);
            }

            @Override
            public void doLayout() {

                super.doLayout();

                final Dimension sameHardwarePreferredSize = sameHardware.getPreferredSize();
                sameHardware.setBounds(16, 16, sameHardwarePreferredSize.width, sameHardwarePreferredSize.height);

                final Dimension tablePreferredSize = fTable.getComponent().getPreferredSize();
                final Dimension sizeErrorPreferredSize = fSizeErrorLabelContainer.getPreferredSize();

                // Placed first with width 1 so its y and height are known; the table's top is
                // computed from it.
                fSizeErrorLabelContainer.setBounds(sameHardware.getX(), sameHardware.getY() + sameHardware.getHeight() + 8, 1, sizeErrorPreferredSize.height);
                // Table width and height are clipped to the panel, leaving 8 pixels on the right
                // and 8 plus 24 below.
                fTable.getComponent().setBounds(sameHardware.getX(), fSizeErrorLabelContainer.getY() + fSizeErrorLabelContainer.getHeight(), Math.min(tablePreferredSize.width, getWidth() - sameHardware.getX() - 8), Math.min(tablePreferredSize.height, getHeight() - (fSizeErrorLabelContainer.getY() + fSizeErrorLabelContainer.getHeight() + 8) - 24));
                // Only now, with the table's width final, is the error container widened to match
                // it.
                fSizeErrorLabelContainer.setBounds(fSizeErrorLabelContainer.getX(), fSizeErrorLabelContainer.getY(), fTable.getComponent().getWidth(), fSizeErrorLabelContainer.getHeight());
            }
        };

        fComponent.setOpaque(false);
        fComponent.add(fSizeErrorLabelContainer);
        fComponent.add(sameHardware);
        fComponent.add(fTable.getComponent());
    }

    /**
     * Windows and other non-Mac layout: label-control rows for language standard and library on
     * top, the warning label, then a titled panel holding the same-hardware control, the size
     * error and the table.
     */
    private void setupWindowsLayout() {

        final Target target = fConfiguration.getTarget();
        final MJLabel targetLangStandardLabel = createLabel(TARGET_LANG_STANDARD_KEY);
        final Component targetLangStandard = fBinder.createOrGet(target.getParam(TARGET_LANG_STANDARD_KEY));

        final MJLabel codeReplacementLibraryLabel = createLabel(CODE_REPLACEMENT_LIBRARY_KEY);
        final Component codeReplacementLibrary = fBinder.createOrGet(target.getParam(CODE_REPLACEMENT_LIBRARY_KEY));
        final Component sameHardware = fBinder.createOrGet(target.getParam(SAME_HARDWARE_FLAG_KEY));

        // Inner panel stacks same-hardware, error container and table, with the table's top just
        // below the error container.
        final MJPanel innerComponent = new MJPanel() {
            @Override
            public Dimension getPreferredSize() {
                final Dimension sameHardwarePreferredSize = sameHardware.getPreferredSize();
                final Dimension tablePreferredSize = fTable.getComponent().getPreferredSize();
                final Dimension sizeErrorPreferredSize = fSizeErrorLabelContainer.getPreferredSize();
                return new Dimension(tablePreferredSize.width + 30, sameHardwarePreferredSize.height + sizeErrorPreferredSize.height + tablePreferredSize.height + 48);
            }

            @Override
            public void doLayout() {
                super.doLayout();

                final Dimension sameHardwarePreferredSize = sameHardware.getPreferredSize();
                final Dimension sizeErrorPreferredSize = fSizeErrorLabelContainer.getPreferredSize();

                final Dimension tablePreferredSize = fTable.getComponent().getPreferredSize();
                sameHardware.setBounds(8, 24, sameHardwarePreferredSize.width, sameHardwarePreferredSize.height);
                // Width 1 here too, widened to the table's width two lines later.
                fSizeErrorLabelContainer.setBounds(sameHardware.getX(), sameHardware.getY() + sameHardware.getHeight() + 8, 1, sizeErrorPreferredSize.height);
                int tableTop = fSizeErrorLabelContainer.getY() + fSizeErrorLabelContainer.getHeight();
                fTable.getComponent().setBounds(sameHardware.getX(), tableTop, Math.min(getWidth() - 16, tablePreferredSize.width), Math.min(tablePreferredSize.height, getHeight() - tableTop - 8));
                fSizeErrorLabelContainer.setBounds(fSizeErrorLabelContainer.getX(), fSizeErrorLabelContainer.getY(), fTable.getComponent().getWidth(), fSizeErrorLabelContainer.getHeight());
            }
        };

        innerComponent.setBorder(new TitledBorder(CoderResources.getString("category.hardware.settings")));
        innerComponent.add(sameHardware);
        innerComponent.add(fSizeErrorLabelContainer);
        innerComponent.add(fTable.getComponent());

        // Outer panel sizes to the widest of the inner panel or either label-plus-control row,
        // each row adding the spinner's width plus 16.
        fComponent = new MJPanel() {

            @Override
            public Dimension getPreferredSize() {

                final Dimension targetPrefLangStandardLabelPreferredSize = targetLangStandardLabel.getPreferredSize();
                final Dimension targetPrefLangStandardPreferredSize = targetLangStandard.getPreferredSize();

                final Dimension codeReplacementLibraryLabelPreferredSize = codeReplacementLibraryLabel.getPreferredSize();
                final Dimension codeReplacementLibraryWarningLabelPreferredSize = fCodeReplacementLibraryWarningLabel.getPreferredSize();
                final Dimension codeReplacementLibraryPreferredSize = codeReplacementLibrary.getPreferredSize();
                final Dimension innerComponentPreferredSize = innerComponent.getPreferredSize();
                final int busyAffordanceWidth = fBusyAffordance.getComponent().getWidth() + 16;
                
                return new Dimension(20 + Math.max(Math.max(innerComponentPreferredSize.width, targetPrefLangStandardLabelPreferredSize.width + targetPrefLangStandardPreferredSize.width + busyAffordanceWidth), codeReplacementLibraryLabelPreferredSize.width + codeReplacementLibraryPreferredSize.width + busyAffordanceWidth), Math.max(Math.max(targetPrefLangStandardLabelPreferredSize.height, targetPrefLangStandardPreferredSize.height), Math.max(codeReplacementLibraryLabelPreferredSize.height, codeReplacementLibraryPreferredSize.height)) + codeReplacementLibraryWarningLabelPreferredSize.height + innerComponentPreferredSize.height + 10);
            }

            @Override
            public void doLayout() {

                super.doLayout();

                final Dimension targetLangStdLabelPreferredSize = targetLangStandardLabel.getPreferredSize();
                final Dimension targetLangStdPreferredSize = targetLangStandard.getPreferredSize();

                final Dimension codeReplacementLibraryLabelPreferredSize = codeReplacementLibraryLabel.getPreferredSize();
                final Dimension codeReplacementLibraryWarningLabelPreferredSize = fCodeReplacementLibraryWarningLabel.getPreferredSize();

                // The library control may wrap its combo box; its preferred width is used below to
                // make the language standard control at least as wide.
                final JComboBox combo = TreeUtils.findComponent(codeReplacementLibrary, JComboBox.class);
                final Dimension comboPreferredSize = combo.getPreferredSize();

                targetLangStandardLabel.setBounds(14, 10, targetLangStdLabelPreferredSize.width, targetLangStdLabelPreferredSize.height);
                codeReplacementLibraryLabel.setBounds(14, targetLangStandardLabel.getY() + targetLangStandardLabel.getHeight() + 12, codeReplacementLibraryLabelPreferredSize.width, codeReplacementLibraryLabelPreferredSize.height);

                // Controls start 8 pixels right of the wider label, so both rows share one control
                // column.
                final int secondColumnX = targetLangStandardLabel.getX() + Math.max(targetLangStandardLabel.getWidth(), codeReplacementLibraryLabel.getWidth()) + 8;
                
                targetLangStandard.setBounds(secondColumnX, targetLangStandardLabel.getY(), Math.max(targetLangStdPreferredSize.width, comboPreferredSize.width), targetLangStdPreferredSize.height);
                alignVertically(targetLangStandardLabel, targetLangStandard);


                final Dimension codeReplacementLibraryPreferredSize = codeReplacementLibrary.getPreferredSize();
                final Dimension busyAffordancePreferredSize = fBusyAffordance.getComponent().getPreferredSize();

                codeReplacementLibrary.setBounds(secondColumnX, codeReplacementLibraryLabel.getY(), codeReplacementLibraryPreferredSize.width, codeReplacementLibraryPreferredSize.height);
                fBusyAffordance.getComponent().setBounds(codeReplacementLibrary.getX() + codeReplacementLibrary.getWidth() + 8, codeReplacementLibrary.getY(), busyAffordancePreferredSize.width, busyAffordancePreferredSize.height);

                fCodeReplacementLibraryWarningLabel.setBounds(codeReplacementLibrary.getX(), codeReplacementLibrary.getY() + codeReplacementLibrary.getHeight() + 4, codeReplacementLibraryWarningLabelPreferredSize.width, codeReplacementLibraryWarningLabelPreferredSize.height);

                // The label and spinner are centred vertically on whichever of the three is
                // tallest.
                alignVertically(codeReplacementLibraryLabel, codeReplacementLibrary, fBusyAffordance.getComponent());

                // The inner panel fills what remains below the warning label, with 10 pixel side
                // margins and 20 at the bottom.
                final int top = fCodeReplacementLibraryWarningLabel.getY() + fCodeReplacementLibraryWarningLabel.getHeight() + 8;

                innerComponent.setBounds(10, top, getWidth() - 20, getHeight() - top - 20);
            }
        };

        fComponent.setOpaque(false);

        fComponent.add(targetLangStandardLabel);
        fComponent.add(targetLangStandard);

        fComponent.add(codeReplacementLibraryLabel);
        fComponent.add(codeReplacementLibrary);
        fComponent.add(fBusyAffordance.getComponent());
        fComponent.add(fCodeReplacementLibraryWarningLabel);
        fComponent.add(innerComponent);
    }

    /**
     * Mac layout: a right-aligned label column and a control column for language standard, library
     * and the hardware settings row, with the table under the same-hardware control, all centred
     * horizontally.
     */
    private void setupMacLayout() {

        final Target target = fConfiguration.getTarget();
        final MJLabel targetLangStandardLabel = createLabel(TARGET_LANG_STANDARD_KEY);
        final Component targetLangStandard = fBinder.createOrGet(target.getParam(TARGET_LANG_STANDARD_KEY));

        final MJLabel codeReplacementLibraryLabel = createLabel(CODE_REPLACEMENT_LIBRARY_KEY);
        final MJLabel settingsLabel = new MJLabel(CoderResources.getString("category.hardware.settings"));

        final Component codeReplacementLibrary = fBinder.createOrGet(target.getParam(CODE_REPLACEMENT_LIBRARY_KEY));
        final Component sameHardware = fBinder.createOrGet(target.getParam(SAME_HARDWARE_FLAG_KEY));

        fComponent = new MJPanel() {

            @Override
            public Dimension getPreferredSize() {

                final Dimension targetPrefLangStandardLabelPreferredSize = targetLangStandardLabel.getPreferredSize();
                final Dimension targetPrefLangStandardPreferredSize = targetLangStandard.getPreferredSize();

                final Dimension codeReplacementLibraryLabelPreferredSize = codeReplacementLibraryLabel.getPreferredSize();
                final Dimension codeReplacementLibraryWarningLabelPreferredSize = fCodeReplacementLibraryWarningLabel.getPreferredSize();
                final Dimension settingsLabelPreferredSize = settingsLabel.getPreferredSize();

                final Dimension codeReplacementLibraryPreferredSize = codeReplacementLibrary.getPreferredSize();
                final Dimension sameHardwarePreferredSize = sameHardware.getPreferredSize();

                final Dimension tablePreferredSize = fTable.getComponent().getPreferredSize();
                final Dimension sizeErrorPreferredSize = fSizeErrorLabelContainer.getPreferredSize();

                // Width adds the widest of the three labels to the table width plus 30; height
                // sums the tallest of each row with the warning, error and table heights plus 64.
                return new Dimension(tablePreferredSize.width + 30 + Math.max(Math.max(targetPrefLangStandardLabelPreferredSize.width, codeReplacementLibraryLabelPreferredSize.width), settingsLabelPreferredSize.width), Math.max(codeReplacementLibraryLabelPreferredSize.height, codeReplacementLibraryPreferredSize.height) + Math.max(targetPrefLangStandardLabelPreferredSize.height, targetPrefLangStandardPreferredSize.height) + Math.max(settingsLabelPreferredSize.height, sameHardwarePreferredSize.height) + codeReplacementLibraryWarningLabelPreferredSize.height + sizeErrorPreferredSize.height + tablePreferredSize.height + 64);
            }

            @Override
            public void doLayout() {

                super.doLayout();

                final Dimension targetLangStdLabelPreferredSize = targetLangStandardLabel.getPreferredSize();
                final Dimension codeReplacementLibraryLabelPreferredSize = codeReplacementLibraryLabel.getPreferredSize();
                final Dimension codeReplacementLibraryWarningLabelPreferredSize = fCodeReplacementLibraryWarningLabel.getPreferredSize();
                final Dimension settingsLabelPreferredSize = settingsLabel.getPreferredSize();

                // Content is no wider than preferred and leaves 16 pixels of the panel free.
                final int contentWidth = Math.min(getPreferredSize().width, getWidth() - 16);
                final int labelWidth = Math.max(Math.max(targetLangStdLabelPreferredSize.width, codeReplacementLibraryLabelPreferredSize.width), settingsLabelPreferredSize.width);

                // Labels are right-aligned in a column labelWidth wide; e.g. panel 600, content
                // 500, labelWidth 120, label 100 gives x = 300 - 250 + 20 = 70.
                targetLangStandardLabel.setBounds(getWidth() / 2 - contentWidth / 2 + (labelWidth - targetLangStdLabelPreferredSize.width), 10, targetLangStdLabelPreferredSize.width, targetLangStdLabelPreferredSize.height);
                codeReplacementLibraryLabel.setBounds(getWidth() / 2 - contentWidth / 2 + (labelWidth - codeReplacementLibraryLabelPreferredSize.width), targetLangStandardLabel.getY() + targetLangStandardLabel.getHeight() + 8, codeReplacementLibraryLabelPreferredSize.width, codeReplacementLibraryLabelPreferredSize.height);

                final Dimension targetLangStdPreferredSize = targetLangStandard.getPreferredSize();
                final Dimension codeReplacementLibraryPreferredSize = codeReplacementLibrary.getPreferredSize();
                final Dimension sameHardwarePreferredSize = sameHardware.getPreferredSize();

                final Dimension busyAffordancePreferredSize = fBusyAffordance.getComponent().getPreferredSize();

                // Controls start 8 pixels after the label column; with the numbers above that is
                // 50 + 120 + 8 = 178.
                targetLangStandard.setBounds(getWidth() / 2 - contentWidth / 2 + labelWidth + 8, targetLangStandardLabel.getY(), targetLangStdPreferredSize.width, targetLangStdPreferredSize.height);

                codeReplacementLibrary.setBounds(getWidth() / 2 - contentWidth / 2 + labelWidth + 8, codeReplacementLibraryLabel.getY(), codeReplacementLibraryPreferredSize.width, codeReplacementLibraryPreferredSize.height);
                fBusyAffordance.getComponent().setBounds(codeReplacementLibrary.getX() + codeReplacementLibrary.getWidth() + 8, codeReplacementLibrary.getY(), busyAffordancePreferredSize.width, busyAffordancePreferredSize.height);

                fCodeReplacementLibraryWarningLabel.setBounds(codeReplacementLibrary.getX(), codeReplacementLibrary.getY() + codeReplacementLibrary.getHeight() + 4, codeReplacementLibraryWarningLabelPreferredSize.width, codeReplacementLibraryWarningLabelPreferredSize.height);

                settingsLabel.setBounds(getWidth() / 2 - contentWidth / 2 + (labelWidth - settingsLabelPreferredSize.width), fCodeReplacementLibraryWarningLabel.getY() + fCodeReplacementLibraryWarningLabel.getHeight() + 8, settingsLabelPreferredSize.width, settingsLabelPreferredSize.height);

                sameHardware.setBounds(getWidth() / 2 - contentWidth / 2 + labelWidth + 8, settingsLabel.getY(), sameHardwarePreferredSize.width, sameHardwarePreferredSize.height);

                alignVertically(targetLangStandardLabel, targetLangStandard);
                alignVertically(codeReplacementLibraryLabel, codeReplacementLibrary, fBusyAffordance.getComponent());
                alignVertically(settingsLabel, sameHardware);

                final Dimension tablePreferredSize = fTable.getComponent().getPreferredSize();
                final Dimension sizeErrorPreferredSize = fSizeErrorLabelContainer.getPreferredSize();

                // Error container and table hang below the same-hardware control at its x, and the
                // container is widened to the table's width afterwards.
                fSizeErrorLabelContainer.setBounds(sameHardware.getX(), sameHardware.getY() + sameHardware.getHeight() + 8, 1, sizeErrorPreferredSize.height);
                fTable.getComponent().setBounds(sameHardware.getX(), fSizeErrorLabelContainer.getY() + fSizeErrorLabelContainer.getHeight(), Math.min(tablePreferredSize.width, getWidth() - sameHardware.getX() - 8), Math.min(tablePreferredSize.height, getHeight() - (fSizeErrorLabelContainer.getY() + fSizeErrorLabelContainer.getHeight() + 8) - 24));
                fSizeErrorLabelContainer.setBounds(fSizeErrorLabelContainer.getX(), fSizeErrorLabelContainer.getY(), fTable.getComponent().getWidth(), fSizeErrorLabelContainer.getHeight());
            }
        };

        fComponent.setOpaque(false);

        fComponent.add(targetLangStandardLabel);
        fComponent.add(targetLangStandard);

        fComponent.add(codeReplacementLibraryLabel);
        fComponent.add(codeReplacementLibrary);
        fComponent.add(fBusyAffordance.getComponent());
        fComponent.add(fCodeReplacementLibraryWarningLabel);

        fComponent.add(fSizeErrorLabelContainer);

        fComponent.add(settingsLabel);
        fComponent.add(sameHardware);
        fComponent.add(fTable.getComponent());
    }

    // Centers the shorter components vertically on the tallest one
    private static void alignVertically(final Component... components) {

        // Sorts the varargs array by height ascending, so the tallest component ends up last.
        Arrays.sort(components, new Comparator<Component>() {
            @Override
            public int compare(final Component component1, final Component component2) {
                return component1.getHeight() - component2.getHeight();
            }
        });

        // With a tie, whichever equal-height component sorts last is used as the reference.
        final Component maxComponent = components[components.length - 1];

        for (int i = 0; i < components.length - 1; i++) {
            // Each other component keeps its x; e.g. tallest at y 10 with height 24 and a 16-high
            // label gives y = 10 + 12 - 8 = 14.
            components[i].setLocation(components[i].getX(), maxComponent.getY() + maxComponent.getHeight() / 2 - components[i].getHeight() / 2);
        }
    }
}
