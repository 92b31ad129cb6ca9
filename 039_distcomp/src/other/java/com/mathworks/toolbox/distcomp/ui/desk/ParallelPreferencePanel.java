/*
 * Builds and runs a preferences page for parallel settings: a default cluster profile chooser with
 * a link to the profile manager, plus pool settings for preferred worker count, auto-open and idle
 * auto-shutdown. createPrefsPanel builds one shared instance on first use. Its controls are filled
 * from a ParallelSettings object and then kept in step with it and with the ProfileManager by a
 * property-change listener whose updates run on the Swing event thread. Edits stay in the controls
 * until the preference host calls commitPrefsChanges: on save, values are parsed and written back,
 * and confirmation dialogs may change the default profile or restart the pool through a MATLAB
 * function; on cancel, the controls are reloaded from the settings. Two formatter and
 * document-filter pairs limit what can be typed into the number fields, with Integer.MAX_VALUE
 * standing for an infinite idle time out that is shown as "inf".
 */
package com.mathworks.toolbox.distcomp.ui.desk;

import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJFormattedTextField;
import com.mathworks.mwswing.MJMultilineCheckBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.settings.SettingAccessException;
import com.mathworks.services.settings.SettingNotFoundException;
import com.mathworks.services.settings.SettingTypeException;
import com.mathworks.services.settings.SettingValidationException;
import com.mathworks.toolbox.distcomp.pmode.SessionInfo;
import com.mathworks.toolbox.distcomp.ui.PackageInfo;
import com.mathworks.toolbox.distcomp.ui.model.DefaultValue;
import com.mathworks.toolbox.distcomp.ui.model.ParallelSettings;
import com.mathworks.toolbox.distcomp.ui.model.Selection;
import com.mathworks.toolbox.distcomp.ui.model.SessionInfoProvider;
import com.mathworks.toolbox.distcomp.ui.panel.AbstractStyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuideEmptyPanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.profile.ProfileSelector;
import com.mathworks.toolbox.distcomp.ui.profile.model.Profile;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileManager;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.util.ShutdownRuntimeException;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * The Parallel Preferences Panel
 */
public final class ParallelPreferencePanel extends StyleGuidePanel {
    /** Text standing for an infinite idle time out */
    private final static String INF = "inf";
    /** The SessionInfoProvider we use to get the SessionInfo of the running pool */
    private final SessionInfoProvider fSessionInfoProvider;
    /** ParallelPreferencePanels object handle */
    private static ParallelPreferencePanel sParallelPreferencePanel = null;
    /** The Parallel Settings we reflect into the panel */
    private final ParallelSettings fParallelSettings = new ParallelSettings();
    /**
     * Chooser for the default cluster profile, created in createClusterSection; commitPrefs reads
     * its selected name, and both the listener and a cancel set it back to a profile name.
     */
    private ProfileSelector fProfileSelector;
    /**
     * Localized strings for the headings, labels and checkbox texts, looked up by key.
     */
    private static final ResourceBundle sRes =
        java.util.ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_desk_localized"); //$NON-NLS-1$
    /**
     * Holds an Integer or EMPTY_VALUE through PreferredWorkerSizeFormatter; its text is turned
     * into a setting only when commitPreferredWorkersSize runs.
     */
    private MJFormattedTextField fPreferredWorkerSizeTextField;
    /**
     * The inner box reached through getCheckBox() carries the selection state and the component
     * name.
     */
    private MJMultilineCheckBox fAutoOpenCheckBox;
    /**
     * Selected whenever the stored idle time out is not Integer.MAX_VALUE; toggling it only
     * enables or disables the idle time out field until a commit.
     */
    private JCheckBox fAutoShutdownCheckBox;
    /**
     * Shows a number of its own or "inf" through IdleTimeOutFormatter, and is enabled only while
     * auto-shutdown is on.
     */
    private MJFormattedTextField fIdleTimeOutTextField;

    /**
     * Sizes in scaled pixels from ResolutionUtils.scaleSize; the widths pin the profile selector
     * and both text fields while keeping their natural heights.
     */
    private static final int PROFILE_SELECTOR_MIN_WIDTH = ResolutionUtils.scaleSize(200);
    private static final int CLUSTER_PROFILE_LINK_MIN_WIDTH = ResolutionUtils.scaleSize(200);
    private static final int CLUSTER_PROFILE_LINK_MIN_HEIGHT = ResolutionUtils.scaleSize(40);
    private static final int HORIZONTAL_INSET = ResolutionUtils.scaleSize(0);
    private static final int TOP_INSET = ResolutionUtils.scaleSize(5);
    private static final int NOTE_LABEL_LEFT_INSET = ResolutionUtils.scaleSize(10);
    private static final int NOTE_PANEL_PREFERRED_HEIGHT = ResolutionUtils.scaleSize(45);
    private static final int TEXT_FIELD_MIN_WIDTH = ResolutionUtils.scaleSize(75);

    /**
     * The formatters return this very constant for blank text and test for it with ==, so that
     * identity check matches the values they produce; the commit methods also use it as a switch
     * case for a cleared field.
     */
    private static final String EMPTY_VALUE = "";                                                 //$NON-NLS-1$
    /**
     * Arguments passed to feval when the restart function runs: no inputs, no outputs, and show
     * its output.
     */
    private static final Object[] NO_INPUTS = new Object[0];
    private static final int NO_OUTPUTS = 0;
    private static final boolean SHOW_OUTPUT = true;

    /**
     * MATLAB function evaluated on the MATLAB thread after a change to the preferred worker count
     * is confirmed.
     */
    private static final String RESTART_FUNCTION =
        "parallel.internal.ui.PoolHelper.restartPoolOnPreferredNumWorkersChange";   //$NON-NLS-1$

    /**
     * Only stores the provider; fParallelSettings comes from its field initializer. The controls
     * are built later in initialize, which createPrefsPanel calls right after this constructor.
     */
    private ParallelPreferencePanel(final SessionInfoProvider sessionInfoProvider)
        throws SettingNotFoundException, SettingTypeException {
        super();
        fSessionInfoProvider = sessionInfoProvider;
    }

    /**
     * Both sections are built before addListeners, because the listener writes to fProfileSelector
     * and the text fields; a settings event arriving earlier would find those fields still null.
     */
    private void initialize() throws SettingNotFoundException, SettingTypeException {
        final JComponent clusters = createClusterSection();
        final JComponent parallelPool = createParallelPoolSection();
        addListeners();
        addLine(clusters);
        addLine(parallelPool);
        addLine(new JPanel(), 8);
    }

    @Override
    protected int getTopInset() {
        return TOP_INSET;
    }

    @Override
    protected int getLeftInset() {
        return HORIZONTAL_INSET;
    }

    @Override
    protected int getRightInset() {
        return HORIZONTAL_INSET;
    }

    /**
     * Returns a titled panel with a label and the profile selector on one row, and a hyperlink to
     * the profile manager on the next row.
     */
    private JComponent createClusterSection() {
        final AbstractStyleGuidePanel clusterPrefsPanel = new StyleGuidePanel();
        clusterPrefsPanel.setBorder(BorderFactory.createTitledBorder(sRes.getString("Preference.Clusters.Heading")));  //$NON-NLS-1$

        final ProfileManager profileManager = ProfileManager.Provider.INSTANCE.getProfileManager();
        // The selector starts on the profile that the manager reports as the default.
        final Selection<Profile> selection = new Selection<Profile>(profileManager.getDefaultProfile());

        fProfileSelector = new ProfileSelector(this, profileManager, selection, false);

        // Keeps the combo box's own height but fixes its width at PROFILE_SELECTOR_MIN_WIDTH for
        // both the minimum and the preferred size, so the row does not shrink or grow with profile
        // name length.
        final Dimension comboBoxPrefSize = fProfileSelector.getComponent().getPreferredSize();
        fProfileSelector.getComponent().setMinimumSize(
            new Dimension(PROFILE_SELECTOR_MIN_WIDTH, (int) comboBoxPrefSize.getHeight()));
        fProfileSelector.getComponent().setPreferredSize(
            new Dimension(PROFILE_SELECTOR_MIN_WIDTH, (int) comboBoxPrefSize.getHeight()));

        // Clicking any link in the label opens the profile manager window; the link string passed
        // to the handler is not used.
        final HyperlinkTextLabel hyperLinkTextLabel =
            new HyperlinkTextLabel(sRes.getString("Preference.ProfileManager.HyperLinkLabel"), new HyperlinkTextLabel.HyperlinkHandler() { //$NON-NLS-1$
                     @Override
                     public void processHyperlink(String string) {
                         ProfileDesktopMenuProvider.showProfileManagerUI();
                     }
                 });
        hyperLinkTextLabel.getComponent().setPreferredSize(
            new Dimension(CLUSTER_PROFILE_LINK_MIN_WIDTH, CLUSTER_PROFILE_LINK_MIN_HEIGHT));
        hyperLinkTextLabel.getComponent().setName("Preference.ProfileManager.HyperLinkLabel");                                //$NON-NLS-1$

        clusterPrefsPanel.addLine(new JComponent[][] {
            {
                new JLabel(sRes.getString("Preference.DefaultCluster.Label")),
                fProfileSelector.getComponent(),
                   new JPanel()
            }
        }, 0 , 2);

        clusterPrefsPanel.addLine(hyperLinkTextLabel.getComponent(), 8);
        return clusterPrefsPanel;
    }

    /**
     * Returns a titled panel holding the worker count row, a note, the auto-open checkbox and the
     * auto-shutdown group, and stores the interactive controls in fields for the listener and
     * commit code.
     */
    private JComponent createParallelPoolSection() throws SettingTypeException, SettingNotFoundException {
        final AbstractStyleGuidePanel parallelPoolPrefsPanel = new StyleGuidePanel();
        parallelPoolPrefsPanel.setBorder(BorderFactory.createTitledBorder(sRes.getString("Preference.ParallelPool.Heading")));  //$NON-NLS-1$
        final JLabel preferredWorkerSizeLabel =
            new JLabel(sRes.getString("Preference.ParallelPool.PreferredSizeLabel"));  //$NON-NLS-1$

        final PreferredWorkerSizeFormatter preferredWorkerSizeFormatter = new PreferredWorkerSizeFormatter();
        fPreferredWorkerSizeTextField = new MJFormattedTextField(preferredWorkerSizeFormatter);
        final Dimension txtFieldPreferredSize = fPreferredWorkerSizeTextField.getPreferredSize();
        fPreferredWorkerSizeTextField.setPreferredSize(new Dimension(TEXT_FIELD_MIN_WIDTH,
                                                                     (int) txtFieldPreferredSize.getHeight()));
        fPreferredWorkerSizeTextField.setMinimumSize(new Dimension(TEXT_FIELD_MIN_WIDTH,
                                                                   (int) txtFieldPreferredSize.getHeight()));
        // The field starts from the stored preferred worker count, which valueToString renders
        // without grouping separators.
        fPreferredWorkerSizeTextField.setValue(fParallelSettings.getPreferredNumWorkers());

        final JLabel preferredWorkerSizeNoteLabel =
            new JLabel(sRes.getString("Preference.ParallelPool.PreferredSizeNoteLabel")); //$NON-NLS-1$
        preferredWorkerSizeNoteLabel.setVerticalAlignment(SwingConstants.TOP);

        // Both checkboxes start from the stored settings: auto-open from isAutoCreate, and
        // auto-shutdown from whether the idle time out differs from Integer.MAX_VALUE.
        fAutoOpenCheckBox = new MJMultilineCheckBox(
                sRes.getString("Preference.ParallelPool.AutoOpenCheckBox"),
                isAutoOpenParallelPool()); //$NON-NLS-1$
        fAutoShutdownCheckBox = new JCheckBox(sRes.getString("Preference.ParallelPool.AutoShutdownCheckBox"),
                isAutoShutdownParallelPool()); //$NON-NLS-1$

        final IdleTimeOutFormatter idleTimeOutFormatter = new IdleTimeOutFormatter();
        fIdleTimeOutTextField = new MJFormattedTextField(idleTimeOutFormatter);
        // Start from the factory idle time out, then reflect the current setting
        final Dimension preferredSize = fIdleTimeOutTextField.getPreferredSize();
        fIdleTimeOutTextField.setPreferredSize(new Dimension(TEXT_FIELD_MIN_WIDTH, (int) preferredSize.getHeight()));
        fIdleTimeOutTextField.setMinimumSize(new Dimension(TEXT_FIELD_MIN_WIDTH, (int) preferredSize.getHeight()));
        fIdleTimeOutTextField.setValue(fParallelSettings.getFactoryIdleTimeout());
        // Overwrites the factory value with the stored time out when auto-shutdown is on, and sets
        // whether the field is enabled.
        updateIdleTimeoutComponent();

        final JLabel autoShutDownLabel =
                new JLabel(sRes.getString("Preference.ParallelPool.AutoShutdownAdditionalLabel")); //$NON-NLS-1$
        // Toggling the box only enables or disables the field; the setting changes when
        // commitIdleTimeOut runs on save.
        fAutoShutdownCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent ev) {
                fIdleTimeOutTextField.setEnabled(fAutoShutdownCheckBox.isSelected());
            }

        });

        // The 25 left inset and 0 top inset place the idle time out row in from the checkbox row
        // directly above it.
        final AbstractStyleGuidePanel idleTimeOutPanel = new StyleGuidePanel() {
            @Override
            protected int getLeftInset() {
                return 25;
            }

            @Override
            protected int getTopInset() {
                return 0;
            }
        };
        idleTimeOutPanel.addLine(new JComponent[][] {
            {
                fIdleTimeOutTextField,
                autoShutDownLabel,
                null
            }
        }, 8, 2);

        final AbstractStyleGuidePanel autoShutdownPanel = new StyleGuideEmptyPanel();
        autoShutdownPanel.addLine(fAutoShutdownCheckBox, 8);
        autoShutdownPanel.addLine(idleTimeOutPanel);

        final AbstractStyleGuidePanel poolReuseNotes = new StyleGuideEmptyPanel() {
            @Override
            protected int getLeftInset() {
                return NOTE_LABEL_LEFT_INSET;
            }
        };
        poolReuseNotes.addLine(preferredWorkerSizeNoteLabel, 8);
        poolReuseNotes.setPreferredSize(new Dimension(poolReuseNotes.getWidth(), NOTE_PANEL_PREFERRED_HEIGHT));


        // Rows are added top to bottom: worker count, its note, auto-open, then the auto-shutdown
        // group.
        parallelPoolPrefsPanel.addLine(new JComponent[][] {
            {
                preferredWorkerSizeLabel,
                fPreferredWorkerSizeTextField,
                null }
        }, 0, 2);
        parallelPoolPrefsPanel.addLine(poolReuseNotes, 0);
        parallelPoolPrefsPanel.addLine(fAutoOpenCheckBox, 0);
        parallelPoolPrefsPanel.addLine(autoShutdownPanel, 0);
        parallelPoolPrefsPanel.addLine(new JPanel(), 8);

        //Assign Names
        fPreferredWorkerSizeTextField.setName("Preference.Pool.PreferredSizeTextField");                                //$NON-NLS-1$
        fAutoOpenCheckBox.getCheckBox().setName("Preference.Pool.AutoOpenCheckBox");                                   //$NON-NLS-1$

        fAutoShutdownCheckBox.setName("Preference.Pool.AutoShutdownCheckBox");                                         //$NON-NLS-1$
        fIdleTimeOutTextField.setName("Preference.Pool.IdleTimeoutTextField");                                         //$NON-NLS-1$
        return parallelPoolPrefsPanel;
    }

    /**
     * Updates the panel from the parallel settings and the profile manager on the EDT
     */
    private void addListeners() {
        // Listener events can come from threads other than the event thread, so any off-thread
        // event is handed to invokeLater before Swing components are touched.
        final PropertyChangeListener propertyChangeListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                if (SwingUtilities.isEventDispatchThread()) {
                    doPropertyChange(evt);
                } else {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            doPropertyChange(evt);
                        }
                    });
                }
            }
        };
        // One listener serves both sources, and doPropertyChange sorts their events by property
        // name.
        fParallelSettings.addPropertyChangeListener(propertyChangeListener);
        ProfileManager.Provider.INSTANCE.getProfileManager().addPropertyChangeListener(propertyChangeListener);
    }

    /**
     * Maps each property name to the controls it affects and re-reads values from
     * fParallelSettings instead of using the event's new value, except for the default profile,
     * which comes from the event itself.
     */
    private void doPropertyChange(final PropertyChangeEvent evt) {
        try {
            final String propertyName = evt.getPropertyName();
            switch (propertyName) {
            case "PreferredNumWorkers":
                fPreferredWorkerSizeTextField.setValue(fParallelSettings.getPreferredNumWorkers());
                break;
            case "AutoCreate":
                fAutoOpenCheckBox.getCheckBox().setSelected(isAutoOpenParallelPool());
                // Auto-create events also recompute whether the idle time out field is enabled,
                // based on the stored time out.
                fIdleTimeOutTextField.setEnabled(isAutoShutdownParallelPool());
                break;
            case "IdleTimeout":
                // An idle time out event refreshes both the field text and the checkbox, so an
                // outside change to "inf" unticks the box and disables the field.
                updateIdleTimeoutComponent();
                fAutoShutdownCheckBox.setSelected(isAutoShutdownParallelPool());
                break;
            // Left empty on purpose; the selector follows only DefaultProfileChanged, whose new
            // value carries the Profile.
            case "DefaultProfile":
                break;
            case "DefaultProfileChanged":
                // The event's new value is cast to Profile, and the selector is moved by that
                // profile's name.
                final Profile defaultProfile = (Profile) evt.getNewValue();
                fProfileSelector.setSelectedProfile(defaultProfile.getName());
                break;
            default:
                // Other properties are ignored
            }
        } catch (SettingTypeException | SettingNotFoundException e) {
            // Settings read failures are logged; when assertions are enabled, the assert then
            // raises an AssertionError as well.
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to update the preferences.", e); //$NON-NLS-1$
            assert false : "Unable to update the preferences. Caused by:" + e;               //$NON-NLS-1$
        }
    }

    /** @return true if the auto open parallel pool check box is selected */
    private boolean isAutoOpenParallelPool() throws SettingTypeException, SettingNotFoundException {
        // Reads the stored setting, not the checkbox, so callers use it to sync the checkbox with
        // the settings.
        return fParallelSettings.isAutoCreate();
    }

    /** @return true if the idle time out setting is not infinite */
    private boolean isAutoShutdownParallelPool() throws SettingTypeException, SettingNotFoundException {
        // Integer.MAX_VALUE is the "infinite" marker: a stored 30 gives true, while a stored
        // Integer.MAX_VALUE gives false.
        final Integer currIdleTimeOutValue = fParallelSettings.getIdleTimeout();
        if (currIdleTimeOutValue.equals(Integer.MAX_VALUE)) {
            return false;
        }
        return true;
    }

    /**
     * Example: a stored value of 30 shows 30 with the field enabled; a stored Integer.MAX_VALUE
     * shows the factory time out with the field disabled, so ticking the box again offers the
     * factory value rather than "inf".
     */
    private void updateIdleTimeoutComponent() throws SettingTypeException, SettingNotFoundException {
        // Update the text field from fParallelSettings.getFactoryIdleTimeout() value except if auto-shutdown is
        // enabled in the settings, in which case get the fParallelSettings.getIdleTimeout() value.
        int currIdleTimeOutValue = fParallelSettings.getIdleTimeout();
        if (!isAutoShutdownParallelPool()) {
            currIdleTimeOutValue = fParallelSettings.getFactoryIdleTimeout();
        }
        fIdleTimeOutTextField.setValue(currIdleTimeOutValue);
        fIdleTimeOutTextField.setEnabled(isAutoShutdownParallelPool());
    }

    /**
     * On save, writes each control to the settings in turn (worker count, auto-open, idle time
     * out, then the default profile) and may offer a pool restart; on cancel, reloads every
     * control from the settings.
     */
    private void commitPrefs(final boolean wasSaved) throws SettingTypeException, SettingNotFoundException,
                                                             SettingAccessException, SettingValidationException {
        if (wasSaved) {
            // compute data required to determine whether to restart the pool
            final Window mainWindow = SwingUtilities.windowForComponent(this);
            // Both original values are captured before anything is committed, because the restart
            // checks below compare them with what was just written.
            final int originalPreferredWorkerSize = fParallelSettings.getPreferredNumWorkers();
            final String originalDefaultProfile = fParallelSettings.getDefaultProfile();

            // commit changes
            final int newPreferredWorkerSize = commitPreferredWorkersSize(originalPreferredWorkerSize);
            // The checkbox state is written as is, with no parsing or equality check.
            fParallelSettings.setAutoCreate(fAutoOpenCheckBox.getCheckBox().isSelected());
            commitIdleTimeOut();
            // killedPool is true if the change of default profile was accepted
            boolean killedPool = false;
            final ProfileManager profileManager = ProfileManager.Provider.INSTANCE.getProfileManager();
            // When the profile manager is not initialized, no profile dialog is shown and
            // killedPool stays false.
            if (profileManager.isInitialized()) {
                // Accepting writes the selected profile as the default and marks the pool as
                // handled, so the worker-count restart below is skipped.
                if (RestartPoolConfirmationDialog.isOkToChangeDefaultProfile(mainWindow,
                                                                             fSessionInfoProvider.getSessionInfo(),
                                                                             profileManager.getDefaultProfileName(),
                                                                             fProfileSelector.getSelectedProfile())) {
                    fParallelSettings.setDefaultProfile(fProfileSelector.getSelectedProfile());
                    killedPool = true;
                } else {
                    // reset the profile selector to the original selected profile
                    fProfileSelector.setSelectedProfile(originalDefaultProfile);
                    // When the dialog is declined, the stored default profile is left as it was.
                    killedPool = false;
                }
            }

            // Asks ClientSessionInfoProvider directly, which is the same provider createPrefsPanel
            // hands to the constructor.
            final SessionInfo sessionInfo = ClientSessionInfoProvider.getInstance().getSessionInfo();
            final String newDefaultProfile = fParallelSettings.getDefaultProfile();
            // A worker-count restart is offered only when no profile change was accepted and the
            // stored default profile is unchanged; the dialog gets both the old and new counts.
            if (!killedPool && originalDefaultProfile.equals(newDefaultProfile)) {
                // The pool was not killed as a result of a profile change so determine
                // if the pool needs to be restarted as a result of a change to
                // preferred number of workers.

                if (RestartPoolConfirmationDialog.isOkToRestartDuePreferredNumWorkerChange(mainWindow,
                                                                                           sessionInfo,
                                                                                           originalPreferredWorkerSize,
                                                                                           newPreferredWorkerSize)) {
                    restartPoolOnPreferredNumWorkersChange();
                }
            }
        } else {
            // Cancel path: every control is reset from the stored settings, discarding edits such
            // as a typed worker count or a toggled checkbox.
            try {
                fProfileSelector.setSelectedProfile(fParallelSettings.getDefaultProfile());
                fPreferredWorkerSizeTextField.setValue(fParallelSettings.getPreferredNumWorkers());
                fAutoOpenCheckBox.getCheckBox().setSelected(isAutoOpenParallelPool());
                fAutoShutdownCheckBox.setSelected(isAutoShutdownParallelPool());
                updateIdleTimeoutComponent();
            } catch (final ShutdownRuntimeException exception) {
                // If a shutdown is under way, the reload stops quietly, and any controls not yet
                // reset keep their current contents.
                return;
            }
        }
    }

    /**
     * Commits the value in the idle time out field to the preferences. Note that if the "Auto Shutdown" checkbox is
     * unchecked, then the timeout value is set to infinity.
     */
    private void commitIdleTimeOut() throws SettingTypeException, SettingNotFoundException, SettingAccessException,
                                            SettingValidationException {
        // With the checkbox off, the stored value is always Integer.MAX_VALUE. With it on, the
        // field text is mapped to a value.
        int committedIdleTimeOut;
        if (fAutoShutdownCheckBox.isSelected()) {
            try {
                // A failed commitEdit is only logged; the raw text read next is still used.
                fIdleTimeOutTextField.commitEdit();
            } catch (final ParseException exception) {
                // if the last entered value cannot be committed, log it and use the current text
                PackageInfo.LOGGER.log(DistcompLevel.ONE,
                                       "ParallelPrefsIdleTimeout: The currently edited value was not committed", //$NON-NLS-1$
                                       exception);
            }
            // Examples: "inf" gives Integer.MAX_VALUE, an empty field gives the factory time out,
            // "45" gives 45, and text too large for an int gives Integer.MAX_VALUE.
            final String idleTimeOutText = fIdleTimeOutTextField.getText();
            switch (idleTimeOutText) {
            case INF:
                committedIdleTimeOut = Integer.MAX_VALUE;
                break;
            case EMPTY_VALUE:
                committedIdleTimeOut = fParallelSettings.getFactoryIdleTimeout();
                break;
            default:
                try {
                    committedIdleTimeOut = Integer.valueOf(idleTimeOutText);
                } catch (final NumberFormatException nfe) {
                    committedIdleTimeOut = Integer.MAX_VALUE;
                }
                break;
            }
        } else {
            committedIdleTimeOut = Integer.MAX_VALUE;
        }

        // Writing happens only on a real change; when the value matches the stored one, the field
        // and checkbox are redrawn from the settings, which turns an empty field back into the
        // shown value.
        if (committedIdleTimeOut == fParallelSettings.getIdleTimeout()) {
            // Reset idle timeout if the entered value is the same as the last committed value
            updateIdleTimeoutComponent();
            fAutoShutdownCheckBox.setSelected(isAutoShutdownParallelPool());
        } else {
            fParallelSettings.setIdleTimeout(committedIdleTimeOut);
        }
    }

    /**
     * Commits the value in the preferred workers size field to the preferences and returns the committed value.
     *
     * @param oldPreferredNumWorkers
     *            the old preferred number of workers
     * @return the committed preferred number of workers
     */
    private int commitPreferredWorkersSize(final int oldPreferredNumWorkers) throws SettingTypeException,
                                                                                    SettingNotFoundException,
                                                                                    SettingValidationException,
                                                                                    SettingAccessException {
        // Maps the field text to a worker count, writes it only if it differs from
        // oldPreferredNumWorkers, and returns it so commitPrefs can compare the old and new
        // counts.
        int committedPreferredWorkersSize;
        try {
            // As with the idle time out, a parse failure is logged and the current text is still
            // used.
            fPreferredWorkerSizeTextField.commitEdit();
        } catch (final ParseException exception) {
            // if the last entered value cannot be committed, log it and use the current text
            PackageInfo.LOGGER.log(DistcompLevel.ONE,
                                   "ParallelPrefsPrefNumWorkers: The currently edited value was not committed", //$NON-NLS-1$
                                   exception);
        }
        final String preferredNumWorkersStringValue = fPreferredWorkerSizeTextField.getText();
        switch (preferredNumWorkersStringValue) {
        case EMPTY_VALUE:
            // A cleared field keeps the old count; the equal-value branch below then puts that
            // number back into the field.
            committedPreferredWorkersSize = oldPreferredNumWorkers;
            break;
        default:
            try {
                committedPreferredWorkersSize = Integer.valueOf(preferredNumWorkersStringValue);
            } catch (final NumberFormatException nfe) {
                // Text that cannot be read as an int, such as a number too large for an int,
                // becomes Integer.MAX_VALUE.
                committedPreferredWorkersSize = Integer.MAX_VALUE;
            }
            break;
        }
        // Example: old 12 and text "12" only reset the field, while text "8" stores 8; both return
        // the value from the text.
        if (committedPreferredWorkersSize == oldPreferredNumWorkers) {
            // Reset preferred worker size if the entered value is the same as the last committed value
            fPreferredWorkerSizeTextField.setValue(committedPreferredWorkersSize);
        } else {
            fParallelSettings.setPreferredNumWorkers(committedPreferredWorkersSize);
        }
        return committedPreferredWorkersSize;
    }

    /*
     * Restart the pool on the MATLAB thread
     */
    private void restartPoolOnPreferredNumWorkersChange() {
        // MatlabWorker runs runOnMatlabThread on the MATLAB thread and then passes its result to
        // runOnAWTEventDispatchThread; the result here is always null and is ignored.
        new MatlabWorker<Object>() {
            @Override
            public Object runOnMatlabThread() throws Exception {
                feval(RESTART_FUNCTION, NO_INPUTS, NO_OUTPUTS, SHOW_OUTPUT);
                return null;
            }

            @Override
            public void runOnAWTEventDispatchThread(final Object results) {
                // Nothing to do
            }

        }.start();
    }

    /**
     * Always returns true, so validatePrefsPanel never rejects the page.
     */
    private boolean validatePrefs() {
        // No validation specific to the parallel prefs section is performed.
        return true;
    }

    /** Initializes the preferences panel */
    public static MJPanel createPrefsPanel() {
        // The instance is built once and cached; later calls return that same instance with
        // whatever state its controls hold.
        if (sParallelPreferencePanel == null) {
            ParallelPreferencePanel panel = null;
            try {
                panel = new ParallelPreferencePanel(ClientSessionInfoProvider.getInstance());
                panel.initialize();
                sParallelPreferencePanel = panel;
            } catch (SettingNotFoundException | SettingTypeException e) {
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "The Preference Panel has not been created.", e); //$NON-NLS-1$
                assert false : "The Preference Panel has not been created. Caused by" + e;                  //$NON-NLS-1$
                return panel;
            }
        }
        return sParallelPreferencePanel;
    }

    /** Initializes the ParallelPreferencePanel to the specified dimension */
    public static MJPanel createPrefsPanel(final Dimension dimension) {
        // Sets the preferred size on the shared instance, so each call overrides the size set by
        // any earlier call.
        final MJPanel panel = createPrefsPanel();
        panel.setPreferredSize(dimension);
        return panel;
    }

    /** Exposed to the Preference initializer to commit changes */
    public static void commitPrefsChanges(final boolean wasSaved) throws SettingTypeException,
                                                                          SettingNotFoundException,
                                                                          SettingAccessException,
                                                                          SettingValidationException {
        // Requires createPrefsPanel to have stored the shared instance first; the assert checks
        // this only when assertions are enabled.
        assert sParallelPreferencePanel != null : "The Preference Panel has not been created."; //$NON-NLS-1$
        sParallelPreferencePanel.commitPrefs(wasSaved);
    }

    /**
     * Has the same precondition as commitPrefsChanges and forwards to validatePrefs.
     */
    public static boolean validatePrefsPanel() {
        assert sParallelPreferencePanel != null : "The Preference Panel has not been created."; //$NON-NLS-1$
        return sParallelPreferencePanel.validatePrefs();
    }

    /**
     * Returns the help information for the preferences: {0} is the help map file and {1} is the topic ID.
     */
    public static String[] getHelpInfo() {

        // Element 0 is the help map file found for the "distcomp" pair, and element 1 is the topic
        // ID of this page.
        final String[] helpInfo = {MLHelpServices.getMapfileName("distcomp", "distcomp"), "parallel_preferences"};
        return helpInfo;
    }

    /**
     * Helper class that implements {@link JFormattedTextField.AbstractFormatter} allowing the Parallel Prefences Idle
     * Time Out {@link JTextField} to be formatted such that it can support accepting the {@link Integer} values and the
     * text 'inf' and provide Integer.MAX_VALUE as its keyword (defined by {@link #INF} ).
     */
    private static class IdleTimeOutFormatter extends JFormattedTextField.AbstractFormatter {
        /**
         * Each formatter owns its own filter, which JFormattedTextField installs through
         * getDocumentFilter so that every edit passes through it.
         */
        private IdleTimeOutIntStringFilter fIdleTimeOutIntStringFilter = new IdleTimeOutIntStringFilter();

        /**
         * {@inheritDoc}
         */
        @Override
        public Object stringToValue(String enteredValue) throws ParseException {
            // Blank or null text gives EMPTY_VALUE, text parsing as an int gives that Integer, and
            // anything else, such as "inf" or an oversized number, gives Integer.MAX_VALUE; no
            // ParseException is thrown.
            if (enteredValue == null) {
                return EMPTY_VALUE;
            }
            enteredValue = enteredValue.trim();
            if (enteredValue.isEmpty()) {
                return EMPTY_VALUE;
            }
            try {
                return Integer.valueOf(enteredValue);
            } catch (final NumberFormatException nfe) {
                // The number itself is too big to be an int
                // Or the entered value is 'inf'
                return Integer.MAX_VALUE;
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String valueToString(final Object value) throws ParseException {
            // Null, a DefaultValue or the EMPTY_VALUE constant shows as an empty field;
            // Integer.MAX_VALUE shows as "inf", which is the reverse of stringToValue.
            if (value == null || value instanceof DefaultValue || value == EMPTY_VALUE) {
                return EMPTY_VALUE;
            }
            if (value.equals(Integer.MAX_VALUE)) {
                // see {@link #stringToValue(enteredValue)}
                return INF;
            }
            // Grouping is turned off so that 1000 shows as "1000" rather than with a separator; a
            // separated text would fail the filter's isDigit test and block typing digits into the
            // middle of the number.
            final NumberFormat format = NumberFormat.getNumberInstance();
            format.setParseIntegerOnly(true);
            format.setGroupingUsed(false);
            return format.format(value);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected DocumentFilter getDocumentFilter() {
            // Returns the same filter instance each time, as created with the formatter.
            return fIdleTimeOutIntStringFilter;
        }
    }

    /**
     * Helper class that implements {@link DocumentFilter} allowing the Parallel Prefences Idle Time Out
     * {@link JTextField} to be formatted such that it can support accepting the {@link Integer} values and the text
     * 'inf'.
     */
    private static class IdleTimeOutIntStringFilter extends DocumentFilter {
        /**
         * {@inheritDoc}
         */
        @Override
        public void insertString(final FilterBypass fb, final int offset, final String string,
                                 final AttributeSet attr) throws BadLocationException {
            // Accepts three cases: a digit string that is not zero at offset 0; a digit string
            // inserted at offset 0, into an empty field, or into text that already parses as an
            // int; or any prefix of "inf" at offset 0 or into an empty field. Every other insert
            // beeps and is dropped.
            final String currentText = fb.getDocument().getText(0, fb.getDocument().getLength());
            if (isDigit(string) && (Integer.parseInt(string) == 0) && (offset == 0)) {
                // Value entered at index 0 is 0
                Toolkit.getDefaultToolkit().beep();
            } else if (isDigit(string) && ((offset == 0) || currentText.isEmpty() || isDigit(currentText))) {
                // Value entered at index 0
                // Value is inserted at end of a string that is an int
                fb.insertString(offset, string, attr);
            } else if (INF.startsWith(string) && ((offset == 0) || currentText.isEmpty())) {
                // The whole word is inserted, not just the typed characters: typing "i" into an
                // empty field yields "inf".
                fb.insertString(offset, INF, attr);
            } else {
                Toolkit.getDefaultToolkit().beep();
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void replace(final FilterBypass fb, final int offset, final int length, final String string,
                            final AttributeSet attr) throws BadLocationException {
            // Swing text components send typing and pasting through replace, so this applies the
            // same three rules as insertString, replacing length characters at offset when the
            // edit is accepted.
            final String currentText = fb.getDocument().getText(0, fb.getDocument().getLength());
            if (isDigit(string) && (Integer.parseInt(string) == 0) && (offset == 0)) {
                Toolkit.getDefaultToolkit().beep();
            } else if (isDigit(string) && ((offset == 0) || currentText.isEmpty() || isDigit(currentText))) {
                fb.replace(offset, length, string, attr);
            } else if (INF.startsWith(string) && ((offset == 0) || currentText.isEmpty())) {
                fb.replace(offset, length, INF, attr);
            } else {
                Toolkit.getDefaultToolkit().beep();
            }
        }

        /**
         * Returns true for any string Integer.parseInt accepts, including multi-character and
         * signed strings, and false for null, empty or oversized text, e.g. "12" gives true and
         * "inf" gives false.
         */
        private static boolean isDigit(final String val) {
            try {
                Integer.parseInt(val);
                return true;
            } catch (final NumberFormatException nfe) {
                return false;
            }
        }
    }

    /**
     * Helper class that implements {@link JFormattedTextField.AbstractFormatter} allowing the Parallel Prefences
     * Worker Text Field to be formatted such that it can support integer values or no value being entered.
     */
    private static class PreferredWorkerSizeFormatter extends JFormattedTextField.AbstractFormatter {

        /**
         * This filter accepts digit strings only; the word "inf" is not allowed in this field.
         */
        private PreferredWorkerSizeIntStringFilter fPreferredWorkerIntStringFilter
            = new PreferredWorkerSizeIntStringFilter();

        /**
         * {@inheritDoc}
         */
        @Override
        public Object stringToValue(String string) throws ParseException {
            // Blank or null text gives EMPTY_VALUE, which commitPreferredWorkersSize treats as
            // keeping the old count; digits too large for an int give Integer.MAX_VALUE.
            if (string == null) {
                return EMPTY_VALUE;
            }
            string = string.trim();
            if (string.isEmpty()) {
                return EMPTY_VALUE;
            }
            try {
                return Integer.valueOf(string);
            } catch (final NumberFormatException nfe) {
                // The number itself is too big to be an int
                return Integer.MAX_VALUE;

            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String valueToString(final Object value) throws ParseException {
            // Unlike the idle time out formatter, Integer.MAX_VALUE has no special text here and
            // is shown as its digits.
            if (value == null || value instanceof DefaultValue || value == EMPTY_VALUE) {
                return EMPTY_VALUE;
            }
            // Grouping is off for the same reason as in IdleTimeOutFormatter: separators would
            // stop later digit edits from passing isDigit.
            final NumberFormat format = NumberFormat.getNumberInstance();
            format.setParseIntegerOnly(true);
            format.setGroupingUsed(false);
            return format.format(value);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected DocumentFilter getDocumentFilter() {
            // Returns the filter that limits typing in the worker count field to integer text.
            return fPreferredWorkerIntStringFilter;
        }
    }

    /**
     * Helper class that implements {@link DocumentFilter} allowing the Parallel Prefences Preferred Worker Pool
     * {@link JTextField} to be formatted such that it can support accepting the {@link Integer} values
     */
    private static class PreferredWorkerSizeIntStringFilter extends DocumentFilter {
        /**
         * {@inheritDoc}
         */
        @Override
        public void insertString(final FilterBypass fb, final int offset, final String string,
                                 final AttributeSet attr) throws BadLocationException {
            // Example: with "12" present, typing "5" at offset 2 is accepted because "12" parses,
            // giving "125"; typing "0" at offset 0 beeps.
            final String currentText = fb.getDocument().getText(0, fb.getDocument().getLength());
            // Value entered at index 0 is 0
            if (isDigit(string) && (Integer.parseInt(string) == 0) && (offset == 0)) {
                Toolkit.getDefaultToolkit().beep();
            } else if (isDigit(string) && ((offset == 0) || currentText.isEmpty() || isDigit(currentText))) {   // Value entered at index 0
                // Value is inserted at end of a string that is an int
                fb.insertString(offset, string, attr);
            } else {
                Toolkit.getDefaultToolkit().beep();
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void replace(final FilterBypass fb, final int offset, final int length, final String string,
                            final AttributeSet attr) throws BadLocationException {
            // Applies the same rules as insertString, since typed and pasted text reach the filter
            // through replace.
            final String currentText = fb.getDocument().getText(0, fb.getDocument().getLength());
            if (isDigit(string) && (Integer.parseInt(string) == 0) && (offset == 0)) {
                // Value entered is 0
                Toolkit.getDefaultToolkit().beep();
            } else if (isDigit(string) && ((offset == 0) || currentText.isEmpty() || isDigit(currentText))) {
                fb.replace(offset, length, string, attr);
            } else {
                Toolkit.getDefaultToolkit().beep();
            }
        }

        /**
         * Returns true for any string Integer.parseInt accepts, and false for null, empty or
         * oversized text.
         */
        private static boolean isDigit(final String val) {
            try {
                Integer.parseInt(val);
                return true;
            } catch (final NumberFormatException nfe) {
                return false;
            }
        }

    }
}
