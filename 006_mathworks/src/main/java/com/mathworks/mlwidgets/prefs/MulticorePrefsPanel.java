package com.mathworks.mlwidgets.prefs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJSpinner;
import com.mathworks.services.Prefs;
import com.mathworks.util.NativeUtil;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.HyperlinkLabel;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The panel for setting multicore options.
 */
public class MulticorePrefsPanel extends MJPanel {
    /**
     * The Prefs key we save the computational thread setting under.
     */
    public static final String MULTICORE_THREADS_PREF = "GeneralNumComputationalThreads"; //$NON-NLS-1$

    /**
     * The Prefs value to use to store "automatic".
     */
    private static final int PREF_VALUE_AUTOMATIC = -1;
    /**
     * The Prefs value to use to store "disabled".
     */
    private static final int PREF_VALUE_DISABLED = -2;

    /**
     * The MulticorePrefsPanel's resource bundle.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle
            .getBundle("com/mathworks/mlwidgets/prefs/resources/RES_Prefs"); //$NON-NLS-1$

    /**
     * The shared MulticorePrefsPanel panel.
     */
    private static MulticorePrefsPanel sPanel;

    /**
     * Create the shared preferences panel.
     * @return the panel
     */
    public static synchronized MJPanel createPrefsPanel() {
        // Each call replaces the shared instance, so commitPrefsChanges acts on the most recently
        // created panel.
        sPanel = new MulticorePrefsPanel();
        return sPanel;
    }

    /**
     * Get the help map file and topic ID for CSH help.
     * @return a String array. The first element is the map file name and the
     * second is the topic ID, so CSH can display the topic.
     */
    public static String[] getHelpInfo() {
        // Element 0 is the map file and element 1 is the topic ID; callers rely on this order.
        return new String[] { MLHelpServices.getMapfileName("matlab", "matlab_env"), "matlab_env_multithreading_prefs" }; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Return true if the panel's options are valid.
     * @return true, always
     */
    public static boolean validatePrefsPanel() {
        return true;
    }

    /**
     * If the parameter is true, commit the changes in the panel to the Prefs settings.
     * @param commit true if the changes should be saved.
     */
    public static synchronized void commitPrefsChanges(boolean commit) {
        if (commit) {
            // commit both applies the thread count natively and writes the pref.
            sPanel.commit();
        }
    }

    /**
     * The checkbox to enable multicore.
     */
    private final MJCheckBox fEnabled;
    /**
     * The top label.
     */
    private final MJLabel fLabel;
    /**
     * The spinner for entering the thread count.
     */
    private final MJSpinner fSpinner;
    /**
     * The radio button to use automatic options.
     */
    private final MJRadioButton fAutomatic;
    /**
     * The radio button to enter custom options.
     */
    private final MJRadioButton fManual;
    /**
     * The label describing the meaning of the spinner.
     */
    private final MJLabel fManualLabel;

    /**
     * A panel with help for crash recovery.
     */
    private final JPanel fCrashHelp;

    /**
     * A panel with help for BLAS on Linux/AMD.
     */
    private final JComponent fLinuxAmdHelp;

    /**
     * Construct the panel.  This should never be called directly.
     * {@link #createPrefsPanel}
     */
    private MulticorePrefsPanel() {
        // Names the component for AWT lookup; the string is used exactly as written.
        setName("MLintPrefsPanel"); // set an AWT component name //$NON-NLS-1$
        {
            // Every change to the checkbox, not only selection, triggers a re-run of updateEnabled
            // so dependent controls follow its state.
            fEnabled = new MJCheckBox(BUNDLE.getString("multicore.checkbox.enable")); //$NON-NLS-1$
            fEnabled.setName("EnabledCheckBox");
            fEnabled.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    updateEnabled();
                }
            });
        }
        {
            fLabel = new MJLabel(BUNDLE.getString("multicore.radio.title")); //$NON-NLS-1$
        }
        {
            fAutomatic = new MJRadioButton(MessageFormat.format(
                    BUNDLE.getString("multicore.radio.automatic"), //$NON-NLS-1$
                    NativeUtil.getNumberOfProcessors()));
            fAutomatic.setName("AutomaticRadioButton");
        }
        {
            fManual = new MJRadioButton(BUNDLE.getString("multicore.radio.manual.part1")); //$NON-NLS-1$
            fManual.setName("ManualRadioButton");
            // Fires on both select and deselect. Picking Automatic deselects Manual through the
            // button group, so the spinner state updates either way.
            fManual.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    updateEnabled();
                }
            });
        }
        {
            fManualLabel = new MJLabel(BUNDLE.getString("multicore.radio.manual" + //$NON-NLS-1$
                                                      ".part2")); //$NON-NLS-1$
        }
        {
            // Initial value 1, minimum 1, step 1. The maximum comes from the native thread limit,
            // so a manual count can never be zero or negative and never clashes with the -1 and -2
            // sentinels.
            fSpinner = new MJSpinner(new SpinnerNumberModel(1, 1, NativeUtil
                    .getMaximumComputationalThreadCount(), 1));
            fSpinner.getAccessibleContext().setAccessibleName(
                    BUNDLE.getString("multicore.spinner.acc")); //$NON-NLS-1$
            fSpinner.setName("ManualSpinner");
        }
        // Both help panels must exist before populate and updateEnabled run, because updateEnabled
        // toggles their visibility.
        fCrashHelp = buildCrashRecoveryHelp();
        fLinuxAmdHelp = buildLinuxAmdHelp();
        {
            // The group must be set up before populate, so that selecting one radio button
            // deselects the other.
            final ButtonGroup buttons = new ButtonGroup();
            buttons.add(fAutomatic);
            buttons.add(fManual);
        }
        // populate calls setSelected, which fires the listeners above. Every field read by
        // updateEnabled is already assigned at this point. updateEnabled still runs explicitly
        // afterwards to cover the case where no selection changed.
        populate();
        updateEnabled();
        setLayout(new BorderLayout());
        add(buildPanel());
    }

    /**
     * Update the enable status of other options based on the status
     * of the fEnabled option.
     */
    private void updateEnabled() {
        final boolean enabled = fEnabled.isSelected();
        fLabel.setEnabled(enabled);
        fAutomatic.setEnabled(enabled);
        fManual.setEnabled(enabled);
        fManualLabel.setEnabled(enabled);
        // The spinner is editable only when multicore is on and Manual is chosen.
        fSpinner.setEnabled(enabled && fManual.isSelected());
        fCrashHelp.setVisible(enabled);
        fLinuxAmdHelp.setVisible(enabled);
    }

    /**
     * Read the MULTICORE_THREADS_PREF settings, set the panel.
     */
    private void populate() {
        int pref;
        // A stored pref wins. Without one, the state is inferred from the live native thread
        // count.
        if (Prefs.exists(MULTICORE_THREADS_PREF)) {
            pref = Prefs.getIntegerPref(MULTICORE_THREADS_PREF);
        } else {
            // Pull the value from the computational thread count.
            final int current = NativeUtil.getComputationalThreadCount();
            // For example, with 4 processors: a current count of 1 maps to disabled, 4 maps to
            // automatic, and 2 is kept as a manual count of 2.
            if (current == 1) {
                pref = PREF_VALUE_DISABLED;
            } else if (current == NativeUtil.getNumberOfProcessors()) {
                pref = PREF_VALUE_AUTOMATIC;
            } else {
                pref = current;
            }
        }
        fEnabled.setSelected(pref != PREF_VALUE_DISABLED);
        // Disabled still selects Automatic, so re-enabling the checkbox starts from Automatic. The
        // spinner shows the live thread count as a hint.
        if (pref == PREF_VALUE_DISABLED || pref == PREF_VALUE_AUTOMATIC) {
            fAutomatic.setSelected(true);
            fSpinner.setValue(NativeUtil.getComputationalThreadCount());
        } else {
            fManual.setSelected(true);
            fSpinner.setValue(pref);
        }
    }

    /**
     * Write the settings to the Prefs.
     */
    private void commit() {
        if (fEnabled.isSelected()) {
            if (fAutomatic.isSelected()) {
                // Automatic applies the processor count now but stores -1 rather than the number.
                // A later session therefore follows that machine's processor count.
                NativeUtil.setComputationalThreadCount(NativeUtil
                        .getNumberOfProcessors());
                Prefs.setIntegerPref(MULTICORE_THREADS_PREF, PREF_VALUE_AUTOMATIC);
            } else {
                // The model was built from ints, so its value is an Integer.
                final int threadCount = ((Integer) fSpinner.getValue())
                        .intValue();
                NativeUtil.setComputationalThreadCount(threadCount);
                Prefs.setIntegerPref(MULTICORE_THREADS_PREF, threadCount);
            }
        } else {
            // Using single thread.
            NativeUtil.setComputationalThreadCount(1);
            Prefs.setIntegerPref(MULTICORE_THREADS_PREF, PREF_VALUE_DISABLED);
        }
    }

    /**
     * The indent to use for the help messages, which aligns the help messages
     * under the checkbox, which is provided by the CheckBox UI.
     * @return the indent (in pixels) to apply to the help messages
     */
    public static int getCheckBoxIndent() {
        // Sum of icon width, both horizontal margins and the text gap. For example, 13 + 2 + 2 + 4
        // gives 21 px, placing column 2 under the checkbox text.
        return UIManager.getIcon("CheckBox.icon").getIconWidth() + //$NON-NLS-1$
               UIManager.getInsets("CheckBox.margin").left + //$NON-NLS-1$
               UIManager.getInsets("CheckBox.margin").right + //$NON-NLS-1$
               UIManager.getInt("CheckBox.textIconGap"); //$NON-NLS-1$
    }

    //
    // Build the GUI.
    //

    /**
     * @return the GUI
     */
    private JPanel buildPanel() {
        // Rows 1, 3, 5, 6, 8 and 10 hold components; rows 2, 4, 7 and 9 are gaps. Any new
        // component must land on a "p" row.
        final FormLayout layout = new FormLayout(getCheckBoxIndent() + "px, p" //$NON-NLS-1$
                                                 , "p, 4dlu, p, 4dlu, p, p, 8dlu, p, 8dlu, p"); //$NON-NLS-1$
        final PanelBuilder builder = new PanelBuilder(layout);
        final CellConstraints cc = new CellConstraints();
        int row = 1;
        // Only the checkbox spans both columns. Everything else sits in column 2, indented by
        // column 1.
        builder.add(fEnabled, cc.xywh(1, row, 2, 1));
        builder.add(fLabel, cc.xy(2, row+2));
        builder.add(fAutomatic, cc.xy(2, row+4));
        builder.add(buildManualPanel(), cc.xy(2, row+5));
        builder.add(fCrashHelp, cc.xy(2, row+7));
        // The panel is always built and toggled, but it is added to the layout only when this
        // check holds.
        if (isLinuxAMD()) {
            builder.add(fLinuxAmdHelp, cc.xy(2, row+9));
        }
        return builder.getPanel();
    }

    /**
     * @return the manual controls in a panel.
     */
    private JPanel buildManualPanel() {
        final JPanel panel = new JPanel(new FormLayout("p, 2dlu, p, 4dlu, p", "p")); //$NON-NLS-1$ //$NON-NLS-2$
        final CellConstraints cc = new CellConstraints();
        panel.add(fManual, cc.xy(1, 1));
        panel.add(fSpinner, cc.xy(3, 1));
        panel.add(fManualLabel, cc.xy(5, 1));
        return panel;
    }

    /**
     * Build the panel with the crash recovery help.
     * @return the GUI
     */
    private JPanel buildCrashRecoveryHelp() {
        return buildHelpPanel("CrashRecoveryPanel", "multicore.crash.title", "multicore.crash.text",
                new HyperlinkLabel(BUNDLE.getString("multicore.crash.link"), new ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        showCrashHelp();
                    }
                }, "link to help about crash recovery", "CrashRecoveryLink"));
    }
    /**
     * Show the help topic.
     */
    private void showCrashHelp() {
        MLHelpServices.cshDisplayTopic(this, MLHelpServices.getMapfileName("matlab", "matlab_env"), "multithreading_crash_behavior");
    }

    /**
     * @return true on AMD chips running under Linux
     */
    private static boolean isLinuxAMD() {
        // Matches if the marker text appears anywhere in the CPU id string, and only on Linux.
        return (PlatformInfo.isLinux() && NativeUtil.getCpuId().indexOf("AMD") != -1);
    }

    /**
     * Build the help message for Linux/AMD.
     * @return the panel
     */
    private JComponent buildLinuxAmdHelp() {
        return buildHelpPanel("LinuxAMDPanel", "multicore.linuxamd.title", "multicore.linuxamd.text",
                new HyperlinkLabel(BUNDLE.getString("multicore.linuxamd.link"), new ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        showLinuxAmdHelp();
                    }
                }, "link to help about BLAS on Linux/AMD", "LinuxAmdHelpLink"));
    }

    /**
     * Show the linux help.
     */
    private void showLinuxAmdHelp() {
        MLHelpServices.cshDisplayTopic(this, MLHelpServices.getMapfileName("matlab", "matlab_env"), "matlab_env_multithreading_prefs");
    }

    /**
     * Build a help panel.
     * @param name the component name of the panel
     * @param titleResourceName the resource name of the title
     * @param textResourceName the resource name of the help text
     * @param link the link to the help topic
     * @return the panel
     */
    private JPanel buildHelpPanel(final String name, final String titleResourceName, final String textResourceName,
            final HyperlinkLabel link) {
        final MJLabel title = new MJLabel(BUNDLE.getString(titleResourceName));
        // Bold is derived from the label's current font, so its size and family are kept.
        title.setFont(title.getFont().deriveFont(Font.BOLD));
        final MJMultilineLabel text = new MJMultilineLabel(BUNDLE.getString(textResourceName));
        final PanelBuilder builder = new PanelBuilder(new FormLayout("p", "p, 2dlu, p, 4dlu, p"));
        final CellConstraints cc = new CellConstraints();
        builder.add(title, cc.xy(1, 1));
        builder.add(text, cc.xy(1, 3));
        builder.add(link, cc.xy(1, 5));
        builder.getPanel().setName(name);
        return builder.getPanel();
    }
}
