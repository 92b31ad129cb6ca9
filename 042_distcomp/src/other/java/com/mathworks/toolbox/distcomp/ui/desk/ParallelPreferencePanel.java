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
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * The Parallel Computing Toolbox preference panel.
 * 
 */
public final class ParallelPreferencePanel extends StyleGuidePanel {

    /**
     * Singleton object.
     */
    private static ParallelPreferencePanel sParallelPreferencePanel = null;

    /**
     * Instance of SessionInfoProvider
     */
    private final SessionInfoProvider fSessionInfoProvider;

    /**
     * Instance of ParallelSettings for preference panel operations.
     */
    private final ParallelSettings fParallelSettings = new ParallelSettings();

    /**
     * A ProfileSelector UI component.
     */
    private ProfileSelector fProfileSelector;

    /**
     * Instance of ResourceBundle for loading resources from the appropriate
     * bundle.
     */
    private static final ResourceBundle sRes = ResourceBundle
            .getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_desk_localized");

    private MJFormattedTextField fPreferredWorkerSizeTextField;
    private MJMultilineCheckBox fAutoOpenCheckBox;
    private JCheckBox fAutoShutdownCheckBox;
    private MJFormattedTextField fIdleTimeOutTextField;

    /**
     * Preferred width of the profile selector.
     */
    private static final int PROFILE_SELECTOR_MIN_WIDTH = 200;

    /**
     * Preferred width of the cluster profile manager hyperlink.
     */
    private static final int CLUSTER_PROFILE_LINK_MIN_WIDTH = 200;

    /**
     * Preferred height of the cluster profile manager hyperlink.
     */
    private static final int CLUSTER_PROFILE_LINK_MIN_HEIGHT = 40;

    private static final int HORIZONTAL_INSET = 0;
    private static final int TOP_INSET = 5;

    private static final int NOTE_LABEL_LEFT_INSET = 10;
    private static final int NOTE_PANEL_PREFERRED_HEIGHT = 35;
    private static final int TEXT_FIELD_MIN_WIDTH = 75;

    // Empty string value
    private static final String EMPTY_VALUE = "";

    // Value used for infinite (never timing out) idle timeout
    private static final String INF = "inf";

    // Arguments used when calling the MATLAB restart function.
    private static final Object[] NO_INPUTS = new Object[0];
    /**
     * The restart function is called with no return values, and its output is shown.
     */
    private static final int NO_OUTPUTS = 0;
    private static final boolean SHOW_OUTPUT = true;

    // Function used for restarting the pool if it is running.
    private static final String RESTART_FUNCTION = "parallel.internal.ui.PoolHelper.restartPoolOnPreferredNumWorkersChange";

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
     * Both sections are built before the listeners are added, so every field exists before a
     * property event can reach doPropertyChange.
     */
    private ParallelPreferencePanel(final SessionInfoProvider sessionInfoProvider)
            throws SettingNotFoundException, SettingTypeException {
        fSessionInfoProvider = sessionInfoProvider;

        // Construct the individual components for the preference panel
        final JComponent clusterSection = createClusterSection();
        final JComponent parallelPoolSection = createParallelPoolSection();

        addListeners();

        // Construct the preference panel using the individual components
        addLine(clusterSection);
        addLine(parallelPoolSection);
        // The empty trailing panel takes up the spare space below the sections.
        addLine(new JPanel(), 8);
    }

    /**
     * Creates the GUI that represents the settings for default cluster
     * profiles.
     * 
     * @return The GUI representing the setting for default cluster profiles.
     */
    private JComponent createClusterSection() {
        // Create the outer most panel.
        final AbstractStyleGuidePanel clusterPanel = new StyleGuidePanel();

        // Put a title on the panel.
        clusterPanel.setBorder(BorderFactory.createTitledBorder(sRes.getString("Preference.Clusters.Heading")));

        // The selector starts on the profile manager's current default profile.
        final ProfileManager profileManager = ProfileManager.Provider.INSTANCE.getProfileManager();
        final Selection<Profile> selection = new Selection<Profile>(profileManager.getDefaultProfile());

        // Create a ProfileSelector for profiles
        fProfileSelector = new ProfileSelector(profileManager, selection, false);

        // As we use ProfileSelector the only task here is the size.

        final Dimension preferredSize = fProfileSelector.getComponent().getPreferredSize();

        // The width is fixed at 200, and the height is the component's own preferred height.
        fProfileSelector.getComponent().setMinimumSize(new Dimension(PROFILE_SELECTOR_MIN_WIDTH, (int) preferredSize.getHeight()));
        fProfileSelector.getComponent().setPreferredSize(new Dimension(PROFILE_SELECTOR_MIN_WIDTH, (int) preferredSize.getHeight()));

        // Create a hyperlink that brings up the Cluster Profile Manager
        // when you click on it.

        final HyperlinkTextLabel hyperLinkLabel = new HyperlinkTextLabel(sRes.getString("Preference.ProfileManager.HyperLinkLabel"), new HyperlinkTextLabel.HyperlinkHandler() {
            public void processHyperlink(String link) {
                ProfileDesktopMenuProvider.showProfileManagerUI();
            }
        });

        hyperLinkLabel.getComponent().setPreferredSize(new Dimension(CLUSTER_PROFILE_LINK_MIN_WIDTH, CLUSTER_PROFILE_LINK_MIN_HEIGHT));
        // CODCOV_OFF
        // testhook
        hyperLinkLabel.getComponent().setName("Preference.ProfileManager.HyperLinkLabel");
        // CODCOV_ON

        clusterPanel.addLine(new JComponent[][] {// Horizontally lay out the
                                                 // components in a line.
                { new JLabel(sRes.getString("Preference.DefaultCluster.Label")), fProfileSelector.getComponent(), new JPanel() }
        }, 0, 2);

        clusterPanel.addLine(hyperLinkLabel.getComponent(), 8);

        return clusterPanel;
    }

    /**
     * Creates the GUI that represents the settings for the parallel pool.
     * 
     * @return The GUI representing the setting for the parallel pool.
     * @throws SettingTypeException
     * @throws SettingNotFoundException
     */
    private JComponent createParallelPoolSection() throws SettingTypeException, SettingNotFoundException {
        // Create the outer most panel.
        final AbstractStyleGuidePanel parallelPoolPanel = new StyleGuidePanel();

        // Put a title on the panel.
        parallelPoolPanel.setBorder(BorderFactory.createTitledBorder(sRes.getString("Preference.ParallelPool.Heading")));

        final JLabel parallelPoolSizeLabel = new JLabel(sRes.getString("Preference.ParallelPool.PreferredSizeLabel"));
        final PreferredWorkerSizeFormatter textFieldFormatter = new PreferredWorkerSizeFormatter();
        fPreferredWorkerSizeTextField = new MJFormattedTextField(textFieldFormatter);

        final Dimension fPSTextFieldSize = fPreferredWorkerSizeTextField.getPreferredSize();

        // The text field gets a fixed width of 75 and keeps its natural height.
        fPreferredWorkerSizeTextField.setPreferredSize(new Dimension(TEXT_FIELD_MIN_WIDTH, (int) fPSTextFieldSize.getHeight()));
        fPreferredWorkerSizeTextField.setMinimumSize(new Dimension(TEXT_FIELD_MIN_WIDTH, (int) fPSTextFieldSize.getHeight()));

        // The field starts from the stored preferred number of workers.
        fPreferredWorkerSizeTextField.setValue(fParallelSettings.getPreferredNumWorkers());

        final JLabel parallelPoolSizeNoteLabel = new JLabel(sRes.getString("Preference.ParallelPool.PreferredSizeNoteLabel"));
        // Put in the Auto Open checkbox
        fAutoOpenCheckBox = new MJMultilineCheckBox(sRes.getString("Preference.ParallelPool.AutoOpenCheckBox"), isAutoOpenParallelPool());

        // Put in the Auto Close Checkbox

        fAutoShutdownCheckBox = new JCheckBox(sRes.getString("Preference.ParallelPool.AutoShutdownCheckBox"), isAutoShutdownParallelPool());

        // Put in the IdleTimeOutTextField
        final IdleTimeOutFormatter idleTimeOutFormatter = new IdleTimeOutFormatter();
        fIdleTimeOutTextField = new MJFormattedTextField(idleTimeOutFormatter);
        // Set widths and heights
        final Dimension fITOSize = fIdleTimeOutTextField.getPreferredSize();

        fIdleTimeOutTextField.setPreferredSize(new Dimension(TEXT_FIELD_MIN_WIDTH, (int) fITOSize.getHeight()));
        fIdleTimeOutTextField.setMinimumSize(new Dimension(TEXT_FIELD_MIN_WIDTH, (int) fITOSize.getHeight()));

        // This first value is replaced at once by updateIdleTimeoutComponent, which also sets
        // whether the field is enabled.
        fIdleTimeOutTextField.setValue(fParallelSettings.getFactoryIdleTimeout());
        updateIdleTimeoutComponent();

        final JLabel idleTimeOutLabel = new JLabel(sRes.getString("Preference.ParallelPool.AutoShutdownAdditionalLabel"));

        // Add the action listener to the auto shutdown check box

        fAutoShutdownCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Ticking only enables or disables the field. Nothing is stored until commitPrefs
                // runs.
                fIdleTimeOutTextField.setEnabled(fAutoShutdownCheckBox.isSelected());
            }
        });

        // Fix the indent on the idle time out text field
        final AbstractStyleGuidePanel indentSetterPanel = new StyleGuidePanel() {

            @Override
            protected int getLeftInset() {
                return 25;
            }
            
            @Override
            protected int getTopInset() {
                return 0;
            }
        };
        indentSetterPanel.addLine(new JComponent[][] {
        // Horizontally lay out the components in a line.
                { fIdleTimeOutTextField, idleTimeOutLabel, null }
        }, 8, 2);

        // Put the shutdown options together
        final AbstractStyleGuidePanel shutDownSettingsPanel = new StyleGuideEmptyPanel();

        shutDownSettingsPanel.addLine(fAutoShutdownCheckBox, 8);
        // Add the indented panel.
        shutDownSettingsPanel.addLine(indentSetterPanel);

        // Slightly fix the indent on parallel pool Size Note Label
        final AbstractStyleGuidePanel moodePanel = new StyleGuideEmptyPanel() {

            @Override
            protected int getLeftInset() {
                return NOTE_LABEL_LEFT_INSET;
            }
        };

        moodePanel.addLine(parallelPoolSizeNoteLabel, 8);
        moodePanel.setPreferredSize(new Dimension(moodePanel.getWidth(), NOTE_PANEL_PREFERRED_HEIGHT));

        parallelPoolPanel.addLine(new JComponent[][] {// Horizontally lay out
                                                      // the components in a
                                                      // line.
                { parallelPoolSizeLabel, fPreferredWorkerSizeTextField, null }
        }, 0, 2);
        parallelPoolPanel.addLine(moodePanel, 0);
        parallelPoolPanel.addLine(fAutoOpenCheckBox, 0);
        parallelPoolPanel.addLine(shutDownSettingsPanel, 0);
        parallelPoolPanel.addLine(new JPanel(), 8);

        // These names are lookup keys for locating the controls and must stay stable.
        fPreferredWorkerSizeTextField.setName("Preference.Pool.PreferredSizeTextField");
        fAutoOpenCheckBox.getCheckBox().setName("Preference.Pool.AutoOpenCheckBox");
        fAutoShutdownCheckBox.setName("Preference.Pool.AutoShutdownCheckBox");
        fIdleTimeOutTextField.setName("Preference.Pool.IdleTimeoutTextField");

        return parallelPoolPanel;
    }

    /**
     * Add any listeners necessary for the working of this panel.
     * 
     */
    private void addListeners() {

        final PropertyChangeListener listener = new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent evt) {
                // Settings and profile events may arrive on any thread. Swing components are only
                // touched on the event dispatch thread, either directly or via invokeLater.
                if (SwingUtilities.isEventDispatchThread()) {
                    doPropertyChange(evt);
                } else {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            doPropertyChange(evt);
                        }
                    });
                }
            }
        };

        // One listener serves both the settings and the profile manager. doPropertyChange tells
        // them apart by property name only, so the names must stay distinct.
        fParallelSettings.addPropertyChangeListener(listener);

        final ProfileManager profileManager = ProfileManager.Provider.INSTANCE.getProfileManager();
        profileManager.addPropertyChangeListener(listener);
    }

    /**
     * Respond to any changes in the settings or the profile manager.
     * 
     * @param event
     */
    private void doPropertyChange(final PropertyChangeEvent event) {
        try {
            switch (event.getPropertyName()) {
                // PropertyChangeEvent from ProfileManager that indicates changes
                // in the default profile
            case "DefaultProfileChanged":
                final Profile newProfile = (Profile) event.getNewValue();
                // The new value is cast to Profile and must be non-null.
                fProfileSelector.setSelectedProfile(newProfile.getName());
                break;
            // Someone in the desktop has set this.
            case "PreferredNumWorkers":
                fPreferredWorkerSizeTextField.setValue(fParallelSettings.getPreferredNumWorkers());
                break;
            case "AutoCreate":
                fAutoOpenCheckBox.getCheckBox().setSelected(isAutoOpenParallelPool());
                // This is the other additional thing to do
                fIdleTimeOutTextField.setEnabled(isAutoShutdownParallelPool());
                break;
            case "IdleTimeout":
                updateIdleTimeoutComponent();
                fAutoShutdownCheckBox.setSelected(isAutoShutdownParallelPool());
                break;
            default:
                // no-op
            }

        } catch (SettingTypeException | SettingNotFoundException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to update the preferences.", e);
            // The assertion only trips when assertions are enabled. Otherwise the failure is
            // logged and the panel keeps its old values.
            assert false : "Unable to update the preferences. Caused by:" + e;
        }
    }

    /**
     * Returns true if AutoCreate has been selected and false otherwise.
     * 
     * @throws SettingNotFoundException
     * @throws SettingTypeException
     */
    private boolean isAutoOpenParallelPool() throws SettingTypeException, SettingNotFoundException {
        return fParallelSettings.isAutoCreate();
    }

    /**
     * Returns true if auto shuts down is set, and false otherwise.
     * 
     * @throws SettingNotFoundException
     * @throws SettingTypeException
     */
    private boolean isAutoShutdownParallelPool() throws SettingTypeException, SettingNotFoundException {
        // Integer.MAX_VALUE is the stored form of "never time out". Any other value, however
        // large, counts as auto shutdown being on.
        final Integer prefVal = Integer.valueOf(fParallelSettings.getIdleTimeout());
        return !prefVal.equals(Integer.MAX_VALUE);
    }

    /**
     * Update the idle timeout text field shown depending on what the timeout is
     * set to.
     * 
     * @throws SettingNotFoundException
     * @throws SettingTypeException
     */
    private void updateIdleTimeoutComponent() throws SettingTypeException, SettingNotFoundException {
        int prefVal = fParallelSettings.getIdleTimeout();
        // With auto shutdown off, the stored MAX_VALUE is not shown. The factory value is shown
        // instead, so ticking the box starts from a usable number.
        if (!isAutoShutdownParallelPool()) {
            // In case we are not auto-shutting down the pool - we still might
            // want to see what the default
            // Factory value is before switching auto shutdown on.
            prefVal = fParallelSettings.getFactoryIdleTimeout();
        }
        fIdleTimeOutTextField.setValue(prefVal);
        fIdleTimeOutTextField.setEnabled(isAutoShutdownParallelPool());
    }

    /**
     * Applies the changes made in the preference panel, or resets the panel to
     * the current settings.
     * 
     * @param apply
     *            is true if the input values will be applied and false if the
     *            panel will be reset to the current settings.
     * @throws SettingValidationException
     * @throws SettingAccessException
     * @throws SettingNotFoundException
     * @throws SettingTypeException
     */
    private void commitPrefs(final boolean apply) throws SettingTypeException, SettingNotFoundException,
            SettingAccessException, SettingValidationException {

        if (apply) { // OK or Apply
            // Save the parent component so that the dialogs stay within this
            // parent window.
            final Window prefsParentWindow = SwingUtilities.windowForComponent(ParallelPreferencePanel.this);
            // We grab the preferred workers size here before committing
            // so that we can use it later if we need to restart the pool.
            final int prevPrefNumWorkers = fParallelSettings.getPreferredNumWorkers();
            // We also have to grab the default profile here for the same reason
            // If the Cluster Profile has changed, then we don't need to worry
            // about restarting the pool if the prefNumWorkers has changed.
            final String prevDefaultProfile = fParallelSettings.getDefaultProfile();
            // Commit the preferred number of workers to the settings.
            final int prefNumWorkers = commitPreferredWorkersSize(prevPrefNumWorkers);

            // The auto-open state is written on every apply, changed or not.
            fParallelSettings.setAutoCreate(fAutoOpenCheckBox.getCheckBox().isSelected());

            // Commit the idle timeout before a change of the default profile
            // may be confirmed.
            commitIdleTimeOut();

            // Update the default profile preference only if the profile
            // manager is initialized.
            final ProfileManager profileManager = ProfileManager.Provider.INSTANCE.getProfileManager();
            boolean defaultProfileHasBeenSet = false;
            // If the profile manager is not initialized, the selected profile is neither saved nor
            // reset.
            if (profileManager.isInitialized()) {
                // It might happen that along the way, you don't want to change
                // your default profile.
                final boolean clusterProfileHasBeenChanged = RestartPoolConfirmationDialog.isOkToChangeDefaultProfile(
                        prefsParentWindow, fSessionInfoProvider.getSessionInfo(), profileManager.getDefaultProfileName(), fProfileSelector.getSelectedProfile());
                if (clusterProfileHasBeenChanged) {
                    fParallelSettings.setDefaultProfile(fProfileSelector.getSelectedProfile());
                    defaultProfileHasBeenSet = true;
                } else { // Put the selected value back to the original
                    // On refusal, the selector goes back to the default captured before any
                    // commit.
                    fProfileSelector.setSelectedProfile(prevDefaultProfile);
                    defaultProfileHasBeenSet = false;
                }
            }

            // Restart the pool, if it is running, but only if the following
            // conditions are met:
            // 1. The default profile has not changed. In this case, the pool
            // will be shutdown as a matter of course, and we should not
            // restart on preferred pool size.
            // 2. The preferred pool size has been changed.

            // Retrieve the session information via the client session information provider
            final SessionInfo sessionInfo = ClientSessionInfoProvider.getInstance().getSessionInfo();
            final String newDefaultProfile = fParallelSettings.getDefaultProfile();

            // The restart prompt is only considered when no new default profile was written and
            // the stored default is unchanged. If the profile manager is not initialized,
            // defaultProfileHasBeenSet stays false, so the string comparison alone decides.
            if ((!defaultProfileHasBeenSet) && (prevDefaultProfile.equals(newDefaultProfile))) {
                // The dialog compares the counts captured before and after the commit and decides
                // whether a running pool restarts.
                if (RestartPoolConfirmationDialog.isOkToRestartDuePreferredNumWorkerChange(prefsParentWindow, sessionInfo, prevPrefNumWorkers, prefNumWorkers)) {
                    restartPoolOnPreferredNumWorkersChange();
                }
            }

        } else { // Cancel
            // Reset the UI to the current settings.
            fProfileSelector.setSelectedProfile(fParallelSettings.getDefaultProfile());
            fPreferredWorkerSizeTextField.setValue(fParallelSettings.getPreferredNumWorkers());
            fAutoOpenCheckBox.getCheckBox().setSelected(isAutoOpenParallelPool());
            fAutoShutdownCheckBox.setSelected(isAutoShutdownParallelPool());
            updateIdleTimeoutComponent(); // this does all the work for resetting
            // the idle time out
            // settings.

        }
    }

    /**
     * Commits to the parallel settings the idle timeout as entered into the
     * idle timeout text field.
     * 
     * @throws SettingValidationException
     * @throws SettingAccessException
     * @throws SettingNotFoundException
     * @throws SettingTypeException
     * 
     */
    private void commitIdleTimeOut() throws SettingTypeException, SettingNotFoundException, SettingAccessException,
            SettingValidationException {
        int validEnteredIdleTimeOutValue;
        if (fAutoShutdownCheckBox.isSelected()) {

            // Auto shutdown has been switched on.
            try {
                // Whether or not the commit parses, the raw text is read and interpreted below.
                fIdleTimeOutTextField.commitEdit();
            } catch (final ParseException e1) {
                // Can't do anything about it.
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "ParallelPrefsIdleTimeout: " + "The currently edited value was not committed", e1);
            }
            final String enteredValue = fIdleTimeOutTextField.getText();
            switch (enteredValue) {
            // "inf" means never time out, and an empty field restores the factory timeout.
            case INF:
                validEnteredIdleTimeOutValue = Integer.MAX_VALUE;
                break;
            case EMPTY_VALUE: // Restore the factory value if left empty.
                validEnteredIdleTimeOutValue = fParallelSettings.getFactoryIdleTimeout();
                break;

            default:
                try {
                    final int temp = Integer.valueOf(enteredValue).intValue();
                    validEnteredIdleTimeOutValue = temp;
                } catch (final NumberFormatException ex) {
                    // Any other non-numeric text also means never time out.
                    validEnteredIdleTimeOutValue = Integer.MAX_VALUE;
                }
            }

        } else {
            // Auto shutdown is off: never time out.
            validEnteredIdleTimeOutValue = Integer.MAX_VALUE;
        }
        // An unchanged value is not written back, so the display is refreshed here instead. For
        // example, with the box ticked and "inf" entered while MAX_VALUE is already stored, the
        // field falls back to the factory value, is disabled, and the box is cleared.
        if (validEnteredIdleTimeOutValue == fParallelSettings.getIdleTimeout()) {
            updateIdleTimeoutComponent();
            fAutoShutdownCheckBox.setSelected(isAutoShutdownParallelPool());

        } else {
            // The field and checkbox are not refreshed here; the "IdleTimeout" case of
            // doPropertyChange does that when the settings report the change.
            fParallelSettings.setIdleTimeout(validEnteredIdleTimeOutValue);
        }
    }

    /**
     * Commits to the parallel settings the preferred workers size as entered
     * into the preferred workers size text field.
     * 
     * @throws SettingValidationException
     * @throws SettingNotFoundException
     * @throws SettingAccessException
     * @throws SettingTypeException
     */
    private int commitPreferredWorkersSize(final int currentSetting) throws SettingTypeException, SettingNotFoundException,
            SettingValidationException, SettingAccessException {
        int validEnteredPreferredSize;
        try {
            // As with the idle timeout, a failed commit is only logged, and the raw text is still
            // interpreted below.
            fPreferredWorkerSizeTextField.commitEdit();
        } catch (final ParseException e1) {
            // We can't do anything about it.
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "ParallelPrefsPrefNumWorkers: " + "The currently edited value was not committed", e1);
        }
        final String enteredValue = fPreferredWorkerSizeTextField.getText();
        switch (enteredValue) {
        // An emptied field keeps the setting read before the commit, so nothing is written.
        case EMPTY_VALUE:
            // Restore the original setting
            validEnteredPreferredSize = currentSetting;
            break;
        default:
            try {
                final int temp = Integer.valueOf(enteredValue).intValue();
                validEnteredPreferredSize = temp;
            } catch (final NumberFormatException ex) {
                // Text that cannot become an int is stored as Integer.MAX_VALUE. The filters check
                // the inserted piece and the existing text separately, not the result, so
                // appending "9" to "2147483647" is accepted and then lands here.
                validEnteredPreferredSize = Integer.MAX_VALUE;
            }
        }

        // Was the users' desired setting different from the equivalent
        // currentSetting.
        final boolean settingChanged = validEnteredPreferredSize != currentSetting;

        // Only a real change is written to the settings. Otherwise the field is reset to the
        // parsed value, so an emptied field shows the current setting again.
        if (settingChanged) {
            fParallelSettings.setPreferredNumWorkers(validEnteredPreferredSize);
        } else {
            // Need to update what is being displayed.
            fPreferredWorkerSizeTextField.setValue(validEnteredPreferredSize);
        }

        return validEnteredPreferredSize;
    }

    /**
     * Restarts the pool, if it is running.
     * 
     */
    private void restartPoolOnPreferredNumWorkersChange() {

        new MatlabWorker<Object>() {
            public Object runOnMatlabThread() throws Exception {
                // The restart function runs on the MATLAB thread with no inputs and no outputs.
                // start returns at once, so the restart finishes after commitPrefs has returned.
                feval(RESTART_FUNCTION, NO_INPUTS, NO_OUTPUTS, SHOW_OUTPUT);
                return null;
            }

            // No result is expected, so nothing happens back on the event dispatch thread.
            public void runOnAWTEventDispatchThread(Object result) {
                // No-op
            }
        }.start();
    }

    /**
     * Validates the preference values. Currently no preferences set through
     * this panel use this validation, hence this method always returns
     * <code>true</code>.
     * 
     * @return true if the preferences values are currently valid and false if
     *         they are not.
     */
    private boolean validatePrefs() {
        return true;

    }

    /**
     * Create a preference panel if it hasn't already been created and return
     * it.
     * 
     * @return The preference panel.
     */
    public static MJPanel createPrefsPanel() {
        // A failed construction is logged and leaves the field null. null is returned, and the
        // next call tries again.
        if (sParallelPreferencePanel == null) {
            try {
                sParallelPreferencePanel = new ParallelPreferencePanel(ClientSessionInfoProvider.getInstance());
            } catch (SettingNotFoundException | SettingTypeException e) {
                // Same logging-then-assert pattern as doPropertyChange.
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "The Preference Panel has not been created.", e);
                assert false : "The Preference Panel has not been created. Caused by" + e;
            }
        }

        return sParallelPreferencePanel;
    }

    /**
     * Create a preference panel with the given dimensions if it hasn't already
     * been created and return it.
     * 
     * @param dimension
     *            The desired dimensions of the panel.
     * @return The preference panel.
     */
    public static MJPanel createPrefsPanel(final Dimension dimension) {
        final MJPanel prefsPanel = createPrefsPanel();
        // Every call resizes the one shared panel, so the last size passed wins.
        prefsPanel.setPreferredSize(dimension);
        return prefsPanel;
    }

    /**
     * Applies the changes made in the preference panel, or resets the panel to
     * the current settings.
     * 
     * @param apply
     *            is true if the input values will be applied and false if the
     *            panel will be reset to the current settings.
     * @throws SettingValidationException
     * @throws SettingAccessException
     * @throws SettingNotFoundException
     * @throws SettingTypeException
     */
    public static void commitPrefsChanges(final boolean apply) throws SettingTypeException, SettingNotFoundException,
            SettingAccessException, SettingValidationException {
        // createPrefsPanel must have been called first. Otherwise the call below dereferences null
        // when assertions are disabled.
        assert (sParallelPreferencePanel != null) : "The Preference Panel has not been created.";
        sParallelPreferencePanel.commitPrefs(apply);
    }

    /**
     * Validates the preference values. Currently no preferences set through
     * this panel use this validation.
     * 
     * @return true if the preferences values are currently valid and false if
     *         they are not.
     */
    public static boolean validatePrefsPanel() {
        // Same precondition as commitPrefsChanges.
        assert sParallelPreferencePanel != null : "The Preference Panel has not been created.";
        return sParallelPreferencePanel.validatePrefs();

    }

    /**
     * Gets the help info for the preference panel
     * 
     * @return preference panel help info
     */
    // CODCOV_OFF
    public static String[] getHelpInfo() {
        // The first entry is the distcomp help map file, and the second is the topic within it.
        return (new String[] { MLHelpServices.getMapfileName("distcomp", "distcomp"), "parallel_preferences" });
    }

    // CODCOV_ON

    /**
     * Idle Time Out (not counting zero) always can either be some number of
     * seconds or inf (Never time out!). Internally inf is represented by
     * Integer.MAX_VALUE
     * 
     * 
     * This formatter is for the idle timeout text field.
     */
    private static class IdleTimeOutFormatter extends JFormattedTextField.AbstractFormatter {

        /**
         * Each formatter owns its own filter instance.
         */
        private IdleTimeOutIntStringFilter fIdleTimeOutIntStringFilter = new IdleTimeOutIntStringFilter();

        /**
         * Return a value to be set as the JFormattedTextField value. A null or
         * blank string gives the empty string, a number gives its Integer
         * value, and anything else gives Integer.MAX_VALUE.
         * 
         * @param parse
         *            the string being input
         * @return a value to be set as the JFormattedTextField
         */
        @Override
        public Object stringToValue(final String parse) throws ParseException {
            // Null or blank text becomes the empty String, and anything else becomes an Integer,
            // so the field value can be of either type. commitIdleTimeOut therefore reads getText,
            // not getValue.
            if (parse == null) {
                return EMPTY_VALUE; // the empty string
            }
            final String parsedValueNoBlanks = parse.trim();

            if (parsedValueNoBlanks.isEmpty()) {
                return EMPTY_VALUE;
            }
            // Otherwise we got a string parsable as a number or not
            Integer formTextValAsInt;
            try {
                formTextValAsInt = Integer.valueOf(parsedValueNoBlanks);
                return formTextValAsInt;
            } catch (final NumberFormatException e) {
                // Not convertible as a number, e.g. "inf". We return the
                // infinite value.
                return Integer.valueOf(Integer.MAX_VALUE);
            }
        }

        /**
         * Return a String that is the string value for the specified field
         * value.
         * 
         * @param value
         *            value the string for.
         * @return string representation.
         */
        @Override
        public String valueToString(final Object value) throws ParseException {
            // Null, DefaultValue and the empty string all display as an empty field.
            if (value == null || value instanceof DefaultValue || value == EMPTY_VALUE) {
                return EMPTY_VALUE;
            }
            // MAX_VALUE is the never-time-out marker and round-trips through the text "inf".
            // stringToValue turns "inf" back into MAX_VALUE because it does not parse as a number.
            if (value.equals(Integer.MAX_VALUE)) {
                return INF;
            }
            // Otherwise returns as integers.
            final NumberFormat formatter = NumberFormat.getNumberInstance();
            formatter.setParseIntegerOnly(true);
            formatter.setGroupingUsed(false);
            return formatter.format(value);
        }

        @Override
        protected DocumentFilter getDocumentFilter() {
            return fIdleTimeOutIntStringFilter;
        }
    }

    /**
     * DocumentFilter for the idle timeout text field; allows digits or "inf".
     * 
     * 
     */

    private static class IdleTimeOutIntStringFilter extends DocumentFilter {

        @Override
        public void insertString(final DocumentFilter.FilterBypass fb, final int offset, final String str, final AttributeSet attr)
                throws BadLocationException {
            // Do not want leading zeros at all.
            final String s = fb.getDocument().getText(0, fb.getDocument().getLength());
            // A zero typed at position 0 is refused with a beep, so no value can begin with 0.
            // "10" is still possible by typing "1" and then "0" at position 1.
            if (isDigit(str) && Integer.parseInt(str) == 0 && offset == 0) {
                Toolkit.getDefaultToolkit().beep();
            } else if (isDigit(str) &&
                    (offset == 0 || s.isEmpty() || isDigit(s))) {
                // Digits are only inserted at the start, into an empty field
                // or into a number.
                fb.insertString(offset, str, attr);
            } else if (INF.startsWith(str) && (offset == 0 || s.isEmpty())) {
                // Any prefix of "inf" is completed to "inf".
                fb.insertString(offset, INF, attr);
            } else {
                Toolkit.getDefaultToolkit().beep();
            }
        }

        @Override
        public void replace(final DocumentFilter.FilterBypass fb, final int offset, final int length, final String str, final AttributeSet attr)
                throws BadLocationException {
            final String s = fb.getDocument().getText(0, fb.getDocument().getLength());
            // Replacing a selection follows the same rules as insertString, so pasting or
            // overtyping cannot get around them.
            if (isDigit(str) && Integer.parseInt(str) == 0 && offset == 0) {
                Toolkit.getDefaultToolkit().beep();
            } else if (isDigit(str) &&
                    (offset == 0 || s.isEmpty() || isDigit(s))) {
                // Digits are only inserted at the start, into an empty field
                // or into a number.
                fb.replace(offset, length, str, attr);
            } else if (INF.startsWith(str) && (offset == 0 || s.isEmpty())) {
                fb.replace(offset, length, INF, attr);
            } else {
                Toolkit.getDefaultToolkit().beep();
            }
        }

        /**
         * Return <code>true</code> if and only if the specified string can be
         * converted to a number by Integer.parseInt(string) method. White
         * spaces are not allowed
         * 
         * @param test
         *            string to test
         * @return whether the string is an integer
         */
        private static boolean isDigit(final String test) {
            // This accepts anything Integer.parseInt does, including a leading sign and
            // multi-digit text. A pasted "42" is therefore checked as one string.
            try {
                Integer.parseInt(test);
                return true;
            } catch (final NumberFormatException nfe) {
                return false;
            }
        }
    }

    /**
     * This formatter is for the preferred pool size text field, which holds
     * integers only.
     */
    private static class PreferredWorkerSizeFormatter extends JFormattedTextField.AbstractFormatter {

        /**
         * Each formatter owns its own filter instance.
         */
        private PreferredWorkerSizeIntStringFilter fPreferredWorkerIntStringFilter = new PreferredWorkerSizeIntStringFilter();

        /**
         * Return a value to be set as the JFormattedTextField value. A null or
         * blank string gives the empty string, a number gives its Integer
         * value, and anything else gives Integer.MAX_VALUE.
         * 
         * @param parse
         *            the string being input
         * @return a value to be set as the JFormattedTextField
         */
        @Override
        public Object stringToValue(final String parse) throws ParseException {
            // As in IdleTimeOutFormatter, the value is either an empty String or an Integer.
            // commitPreferredWorkersSize reads getText.
            if (parse == null) {
                return EMPTY_VALUE;
            }
            final String parsedValueNoBlanks = parse.trim();
            if (parsedValueNoBlanks.isEmpty()) {
                return EMPTY_VALUE;
            }
            // Otherwise we got a string parsable as a number or not
            Integer formTextValAsInt;
            try {
                formTextValAsInt = Integer.valueOf(parsedValueNoBlanks);
                return formTextValAsInt;
            } catch (final NumberFormatException e) {
                // Not convertible as a number.
                return Integer.valueOf(Integer.MAX_VALUE);
            }
        }

        /**
         * Returns the String representation of the Object <code>value</code>.
         * Null, DefaultValue and the empty string are shown as the empty
         * string; anything else is formatted as an integer.
         * 
         * @param value
         *            value the string for.
         * @return string representation.
         * @throws ParseException
         *             if there is an error in the conversion.
         */
        @Override
        public String valueToString(final Object value) throws ParseException {
            // There is no "inf" case here, so Integer.MAX_VALUE is shown as its digits,
            // "2147483647".
            if (value == null || value instanceof DefaultValue || value == EMPTY_VALUE) {
                return EMPTY_VALUE; // the empty string
            }

            // Otherwise returns as integers.
            final NumberFormat formatter = NumberFormat.getNumberInstance();
            formatter.setParseIntegerOnly(true);
            formatter.setGroupingUsed(false);
            return formatter.format(value);
        }

        @Override
        protected DocumentFilter getDocumentFilter() {
            return fPreferredWorkerIntStringFilter;
        }
    }

    /**
     * DocumentFilter for the preferred pool size text field; allows digits
     * only.
     * 
     * 
     */

    private static class PreferredWorkerSizeIntStringFilter extends DocumentFilter {
        @Override
        public void insertString(final DocumentFilter.FilterBypass fb, final int offset, final String str, final AttributeSet attr)
                throws BadLocationException {
            // Do not want leading zeros at all.
            final String s = fb.getDocument().getText(0, fb.getDocument().getLength());
            // Same leading-zero and digit rules as the idle timeout filter, but without the "inf"
            // case.
            if (isDigit(str) && Integer.parseInt(str) == 0 && offset == 0) {
                Toolkit.getDefaultToolkit().beep();
            } else if (isDigit(str) &&
                    (offset == 0 || s.isEmpty() || isDigit(s))) {
                // Digits are only inserted at the start, into an empty field
                // or into a number.
                fb.insertString(offset, str, attr);
            } else {
                Toolkit.getDefaultToolkit().beep();
            }
        }

        @Override
        public void replace(final DocumentFilter.FilterBypass fb, final int offset, final int length, final String str, final AttributeSet attr)
                throws BadLocationException {
            final String s = fb.getDocument().getText(0, fb.getDocument().getLength());
            if (isDigit(str) && Integer.parseInt(str) == 0 && offset == 0) {
                Toolkit.getDefaultToolkit().beep();
            } else if (isDigit(str) &&
                    (offset == 0 || s.isEmpty() || isDigit(s))) {
                // Digits are only inserted at the start, into an empty field
                // or into a number.
                fb.replace(offset, length, str, attr);
            } else {
                Toolkit.getDefaultToolkit().beep();
            }
        }

        /**
         * Return <code>true</code> if and only if the specified string can be
         * converted to a number by Integer.parseInt(string) method. White
         * spaces are not allowed
         * 
         * @param test
         *            string to test
         * @return whether the string is an integer
         */
        private static boolean isDigit(final String test) {
            try {
                Integer.parseInt(test);
                return true;
            } catch (final NumberFormatException nfe) {
                return false;
            }
        }
    }

}
