package com.mathworks.toolbox.distcomp.ui.desk;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJFormattedTextField;
import com.mathworks.mwswing.MJMultilineCheckBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.settings.SettingAccessException;
import com.mathworks.services.settings.SettingNotFoundException;
import com.mathworks.services.settings.SettingTypeException;
import com.mathworks.services.settings.SettingValidationException;
import com.mathworks.toolbox.distcomp.ui.PackageInfo;
import com.mathworks.toolbox.distcomp.ui.model.DefaultValue;
import com.mathworks.toolbox.distcomp.ui.model.ParallelSettings;
import com.mathworks.toolbox.distcomp.ui.model.Selection;
import com.mathworks.toolbox.distcomp.ui.model.SessionInfoProvider;
import com.mathworks.toolbox.distcomp.ui.panel.AbstractStyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuideEmptyPanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.profile.ProfileManagerUI;
import com.mathworks.toolbox.distcomp.ui.profile.ProfileSelector;
import com.mathworks.toolbox.distcomp.ui.profile.ProfileUtils;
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
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A preference panel for the pct user interface.
 * This is implementation of <code>{@link StyleGuidePanel}</code>. The <code>{@link #commitPrefs(boolean)}</code>
 * method can contain additional control logic to check if new settings can be applied and even ask user
 * for a confirmation if necessary.
 */
public final class ParallelPreferencePanel extends StyleGuidePanel {
    /**
     * This is shared by the static Prefs callbacks; see createPrefsPanel.
     */
    private static ParallelPreferencePanel sParallelPreferencePanel = null;

    /**
     * The object to query SessionInfo from.
     */
    private final SessionInfoProvider fSessionInfoProvider;

    private final ParallelSettings fParallelSettings = new ParallelSettings();

    private ProfileSelector fProfileSelector;

    /**
     * A standard resource bundle for all the displayable strings in distcomp.ui package.
     */
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_desk_localized");

    private MJMultilineCheckBox fAutoOpenCheckBox;
    
    private JCheckBox fAutoShutdownCheckBox;
    
    private MJFormattedTextField fIdleTimeOutTextField;

    private static final int PROFILE_SELECTOR_MIN_WIDTH = ResolutionUtils.scaleSize(200);
    private static final int CLUSTER_PROFILE_LINK_MIN_WIDTH = ResolutionUtils.scaleSize(200);
    private static final int CLUSTER_PROFILE_LINK_MIN_HEIGHT = ResolutionUtils.scaleSize(40);

    private static final int HORIZONTAL_INSET = ResolutionUtils.scaleSize(0);
    private static final int TOP_INSET = ResolutionUtils.scaleSize(5);
    
    private static final int TEXT_FIELD_MIN_WIDTH = ResolutionUtils.scaleSize(75);

    /** A constant to use for the empty String */
    private static final String EMPTY_VALUE = "";
    /**
     * This is matched case-sensitively by both the commit switch and the document filter.
     */
    private static final String INF = "inf";
    
    /**
     * Construct the panel; the components are created by {@link #initialize()}.
     */
    private ParallelPreferencePanel(SessionInfoProvider sessionInfoProvider) 
    throws SettingNotFoundException, SettingTypeException {
    	this.fSessionInfoProvider = sessionInfoProvider;
    }
    
    /**
     * Initialize all the sections and add as separate lines.
     */
    private void initialize() throws SettingNotFoundException, SettingTypeException {
        // Both sections are built before addListeners. This way the fields used by
        // doPropertyChange exist before any event can reach it.
        final JComponent clusterSection = createClusterSection();
        final JComponent parallelPoolSection = createParallelPoolSection();
        
        // add listeners to handle preference changes
        addListeners();
        
        // position objects
        addLine(clusterSection);
        addLine(parallelPoolSection);
        addLine(new JPanel(), 8);
    }
    
    /**
     * Get the inset (padding) to be applied to Top edge of the panel.
     * 
     * @return the Top (vertical) inset to use in the panel layout.
     */
    @Override
    protected int getTopInset() {
        return TOP_INSET;
    }
    
    /**
     * Get the inset (padding) to be applied to left edge of the panel.
     * 
     * @return the left inset to use in the panel layout.
     */
    @Override
    protected int getLeftInset() {
        return HORIZONTAL_INSET;
    }
    
    /**
     * Get the inset (padding) to be applied to right edge of the panel.
     * 
     * @return the right inset to use in the panel layout.
     */
    @Override
    protected int getRightInset() {
        return HORIZONTAL_INSET;
    }

    /**
     * Create the default cluster profile selector along with a link 
     * to the profile manager. 
     * 
     * @return a reference to the created panel
     */
    private JComponent createClusterSection() {
        final AbstractStyleGuidePanel clusterSection = new StyleGuidePanel();

        clusterSection.setBorder(BorderFactory.createTitledBorder(
                sRes.getString("Preference.Clusters.Heading")));

        // create profile selector
        final ProfileManager profileManager = ProfileManager.Provider.INSTANCE.getProfileManager();
        // The selection starts at the current default profile.
        Selection<Profile> selection = new Selection<>(profileManager.getDefaultProfile());
        fProfileSelector = new ProfileSelector(profileManager, selection, false);
        // Picking a profile in the selector asks the user to confirm before it is accepted.
        fProfileSelector.setProfileSelectorConfirmation(new ProfileSelector.ProfileSelectorConfirmation() {
            public boolean confirm(String localizedProfileName) {
                return ProfileUtils.confirmSetDefaultProfile(
                    localizedProfileName, ParallelPreferencePanel.this);
            }
        });
        
        // The width is pinned to the scaled minimum on both sizes, while the component's natural
        // height is kept.
        Dimension size = fProfileSelector.getComponent().getPreferredSize();
        fProfileSelector.getComponent().setMinimumSize(
            new Dimension(PROFILE_SELECTOR_MIN_WIDTH, (int) size.getHeight()));
        fProfileSelector.getComponent().setPreferredSize(
            new Dimension(PROFILE_SELECTOR_MIN_WIDTH, (int) size.getHeight()));
        
        // create label with a hyperlink to profile manager
        final HyperlinkTextLabel hyperLinkLabel = new HyperlinkTextLabel(
                sRes.getString("Preference.ProfileManager.HyperLinkLabel"),
                new HyperlinkTextLabel.HyperlinkHandler() {
                    public void processHyperlink(String link) {
                        ProfileManagerUI.showDialog();
                    }
                });
        
        hyperLinkLabel.getComponent().setPreferredSize(new Dimension(
                CLUSTER_PROFILE_LINK_MIN_WIDTH, CLUSTER_PROFILE_LINK_MIN_HEIGHT));
        hyperLinkLabel.getComponent().setName("Preference.ProfileManager.HyperLinkLabel");

        // lay out components
        clusterSection.addLine(new JComponent[][] {{
                new JLabel(sRes.getString("Preference.DefaultCluster.Label")),
                fProfileSelector.getComponent(),
                new JPanel()
        }}, 0, 2);
        clusterSection.addLine(hyperLinkLabel.getComponent(), 8);
        return clusterSection;
    }
    
    /**
     * Create the auto open and idle timeout controls.
     * 
     * @throws SettingTypeException
     * @throws SettingNotFoundException
     */
    private JComponent createParallelPoolSection() 
    throws SettingTypeException, SettingNotFoundException {

        final AbstractStyleGuidePanel parallelPoolSection = new StyleGuidePanel();
        
        parallelPoolSection.setBorder(BorderFactory.createTitledBorder(
                sRes.getString("Preference.ParallelPool.Heading")));
        
        // create controls
        fAutoOpenCheckBox = new MJMultilineCheckBox(
                sRes.getString("Preference.ParallelPool.AutoOpenCheckBox"),
                isAutoOpenParallelPool());
        fAutoShutdownCheckBox = new JCheckBox(
                sRes.getString("Preference.ParallelPool.AutoShutdownCheckBox"),
                isAutoShutdownParallelPool());
        // create time out value formatter
        IdleTimeOutFormatter idleTimeOutFormatter = new IdleTimeOutFormatter();
        fIdleTimeOutTextField = new MJFormattedTextField(idleTimeOutFormatter);

        // initialize the preferred and miminum sizes to be the same
        Dimension editTextSize = fIdleTimeOutTextField.getPreferredSize();
        fIdleTimeOutTextField.setPreferredSize(new Dimension(TEXT_FIELD_MIN_WIDTH,
                (int) editTextSize.getHeight()));
        fIdleTimeOutTextField.setMinimumSize(new Dimension(TEXT_FIELD_MIN_WIDTH,
                (int) editTextSize.getHeight()));

        // The setting value applied on the next line replaces this factory value.
        fIdleTimeOutTextField.setValue(fParallelSettings.getFactoryIdleTimeout());

        updateIdleTimeoutComponent();
        
        // Additional label		
        final JLabel forInactiveLabel = new JLabel(
                sRes.getString("Preference.ParallelPool.AutoShutdownAdditionalLabel"));
        
        // add listeners
        fAutoShutdownCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The checkbox only enables or disables the field here. Nothing is written to the
                // settings until commitPrefs.
                fIdleTimeOutTextField.setEnabled(fAutoShutdownCheckBox.isSelected());
            }
        });

        // create a nested panel
        final AbstractStyleGuidePanel idleTimeoutPanel = new StyleGuidePanel() {
            @Override
            protected int getLeftInset() {
                return 25;
            }
            @Override
            protected int getTopInset() {
                return 0;
            }
        };
        idleTimeoutPanel.addLine(new JComponent[][]{{fIdleTimeOutTextField, forInactiveLabel, null}},
                8,
                2
                );

        // create a nested panel
        final AbstractStyleGuidePanel shutdownPanel = new StyleGuideEmptyPanel();
        shutdownPanel.addLine(fAutoShutdownCheckBox, 8);
        shutdownPanel.addLine(idleTimeoutPanel);

        // lay out the components
        parallelPoolSection.addLine(fAutoOpenCheckBox, 0);
        parallelPoolSection.addLine(shutdownPanel, 0);
        parallelPoolSection.addLine(new JPanel(), 8);
        
        // add names for tests
        fAutoOpenCheckBox.getCheckBox().setName("Preference.Pool.AutoOpenCheckBox");
        fAutoShutdownCheckBox.setName("Preference.Pool.AutoShutdownCheckBox");
        fIdleTimeOutTextField.setName("Preference.Pool.IdleTimeoutTextField");

        return parallelPoolSection;
    }

    /**
     * Add listeners to handle preference changes.
     */
    private void addListeners() {
        // define a listener that updates the components on property change;
        // doPropertyChange is always run on the EDT.
        PropertyChangeListener listener = new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent evt) {
                // Events from the settings or the profile manager may arrive on any thread. Swing
                // components are only touched on the EDT.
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
        fParallelSettings.addPropertyChangeListener(listener);

        // handle the default profile change
        final ProfileManager profileManager = ProfileManager.Provider.INSTANCE.getProfileManager();
        profileManager.addPropertyChangeListener(listener);
    }

    /**
     * Handle updates from the model.
     * 
     * @param evt PropertyChange event from <code>ParallelSettings</code> or the <code>ProfileManager</code>
     */
    private void doPropertyChange(PropertyChangeEvent evt) {
        try {
            switch (evt.getPropertyName()) {
            case "DefaultProfileChanged":
                // For this property the new value is expected to be a Profile; its name drives the
                // selector.
                final Profile profile = (Profile) evt.getNewValue();

                fProfileSelector.setSelectedProfile(profile.getName());
                break;
            case "AutoCreate":
                fAutoOpenCheckBox.getCheckBox().setSelected(isAutoOpenParallelPool());
                // Auto-create changes also re-derive the field's enabled state from the stored
                // timeout, not from the checkbox.
                fIdleTimeOutTextField.setEnabled(isAutoShutdownParallelPool());
                break;
            case "IdleTimeout":
                updateIdleTimeoutComponent();
                // The checkbox is updated after the field, so both reflect the same stored
                // timeout.
                fAutoShutdownCheckBox.setSelected(isAutoShutdownParallelPool());
                break;
            }
        } catch (SettingTypeException | SettingNotFoundException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to update the preferences.", e);
            // The assert only fires with assertions enabled. Otherwise the failure is just logged
            // and the panel keeps showing stale values.
            assert false :"Unable to update the preferences. Caused by:" + e;
        }
    }

    /**
     * Return whether a parallel pool is automatically opened.
     *   
     * @throws SettingTypeException 
     * @throws SettingNotFoundException 
     */
    private boolean isAutoOpenParallelPool() throws SettingTypeException, SettingNotFoundException {
        return fParallelSettings.isAutoCreate();
    }
    
    /**
     * Return whether the idle timeout is set, i.e. is not Integer.MAX_VALUE.
     * 
     * @throws SettingTypeException 
     * @throws SettingNotFoundException
     */
    private boolean isAutoShutdownParallelPool() throws SettingTypeException, SettingNotFoundException {
        // Integer.MAX_VALUE is the marker for "no idle timeout". Any other stored value, including
        // the factory value, counts as auto shutdown being on.
        return !Integer.valueOf(fParallelSettings.getIdleTimeout()).equals(Integer.MAX_VALUE);
    }

    /**
     * Update the idle timeout text field from the settings.
     *   
     * @throws SettingTypeException 
     * @throws SettingNotFoundException 
     */
    private void updateIdleTimeoutComponent() throws SettingTypeException, SettingNotFoundException {
        int idleTimeout = fParallelSettings.getIdleTimeout();
        // With auto shutdown off, the field shows the factory timeout instead of "inf", so ticking
        // the checkbox again offers a usable number.
        if (!isAutoShutdownParallelPool()) {
            idleTimeout = fParallelSettings.getFactoryIdleTimeout();
        }

        fIdleTimeOutTextField.setValue(idleTimeout);
        fIdleTimeOutTextField.setEnabled(isAutoShutdownParallelPool());
    }

    /**
     * Commit the preferences to the settings.
     * If commit is false, the panel is reverted to show the current settings.
     * 
     * @param commit whether to commit the values
     */
    private void commitPrefs(final boolean commit)
    throws SettingTypeException, SettingNotFoundException, 
           SettingAccessException, SettingValidationException {
        
        if (commit) {
            Window window = SwingUtilities.windowForComponent(this);
            // The old default profile is captured first, so the selector can be reset if the
            // change is declined below.
            String oldDefaultProfile = fParallelSettings.getDefaultProfile();
            
            // Auto open and idle timeout are written before the profile confirmation. Declining
            // the profile change does not undo them.
            fParallelSettings.setAutoCreate(fAutoOpenCheckBox.getCheckBox().isSelected());

            commitIdleTimeOut();
            
            // update default profile
            final ProfileManager profileManager = ProfileManager.Provider.INSTANCE.getProfileManager();
            // The default profile is only changed once the profile manager is initialized.
            // Otherwise the selector keeps its choice without it being saved.
            if (profileManager.isInitialized()) {
                // The dialog can refuse the change, given the current session and the old and new
                // default profile names.
                if (RestartPoolConfirmationDialog.isOkToChangeDefaultProfile(
                    window, fSessionInfoProvider.getSessionInfo(),
                    profileManager.getDefaultProfileName(),
                    fProfileSelector.getSelectedProfile())) {
                    fParallelSettings.setDefaultProfile(fProfileSelector.getSelectedProfile());
                } else {
                    // On refusal the selector goes back to the profile that was default before
                    // this commit.
                    fProfileSelector.setSelectedProfile(oldDefaultProfile);
                }
            }
        } else {
            try {
                fProfileSelector.setSelectedProfile(fParallelSettings.getDefaultProfile());
                fAutoOpenCheckBox.getCheckBox().setSelected(isAutoOpenParallelPool());
                fAutoShutdownCheckBox.setSelected(isAutoShutdownParallelPool());
                updateIdleTimeoutComponent();
            } catch (ShutdownRuntimeException e) {
                // the settings have been shut down; nothing to revert
            }
        }
    }
    
    /**
     * Handle a commit for idle timeout.
     */
    private void commitIdleTimeOut() throws SettingTypeException, SettingNotFoundException, 
    	SettingAccessException, SettingValidationException {
    	int idleTimeoutVal;
    	if (fAutoShutdownCheckBox.isSelected()) {
            // Commit the currently edited value, if invalid will keep its value.
            try {
                // If the edited text cannot be committed, the error is only logged. The text is
                // still read below, whatever its state.
                fIdleTimeOutTextField.commitEdit();
            } catch (ParseException pe) {
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "ParallelPrefsIdleTimeout: The currently edited value was not committed", pe);
            }

            // This reads the raw text rather than getValue(). After the filter and formatter, the
            // text is "inf", empty, or an integer string.
            final String idleTimeoutString = fIdleTimeOutTextField.getText();
            switch (idleTimeoutString) {
            case INF:
                idleTimeoutVal = Integer.MAX_VALUE;
                break;
            case EMPTY_VALUE:
                idleTimeoutVal = fParallelSettings.getFactoryIdleTimeout(); 
                break;
            default:
                try {
                    // Text that Integer.valueOf rejects is stored as MAX_VALUE, which turns auto
                    // shutdown off.
                    idleTimeoutVal = Integer.valueOf(idleTimeoutString);
                } catch (NumberFormatException e) {
                    idleTimeoutVal = Integer.MAX_VALUE;
                }
            }
    	} else {
    		idleTimeoutVal = Integer.MAX_VALUE;
    	}

        // check if the value is different than the value in the setting,
        if (idleTimeoutVal != fParallelSettings.getIdleTimeout()) {
            // set the new value. the doPropertyChange method will be invoked
            // to handle the setting change.
            fParallelSettings.setIdleTimeout(idleTimeoutVal);
        } else {
            // revert to the old value.
            updateIdleTimeoutComponent();
            fAutoShutdownCheckBox.setSelected(isAutoShutdownParallelPool());
        }    	
    }

    /**
     * Validate the pref settings if necessary.
     */
    private boolean validatePrefs() {
        // Validation always passes. Invalid timeout text is instead handled during commit.
        return true;
    }
    
    /**
     * Since some of these functions are static and called from
     * Prefs, we need to create this panel statically. The panel is
     * created only once and reused afterwards.
     */
    public static MJPanel createPrefsPanel() {
        // The panel is built once and cached. Later calls, including the Dimension overload,
        // return the same instance.
        if (sParallelPreferencePanel == null) {
            ParallelPreferencePanel panel = null;
            try {
                panel = 
                    new ParallelPreferencePanel(ClientSessionInfoProvider.getInstance());
                panel.initialize();
                sParallelPreferencePanel = panel;
            } catch (SettingNotFoundException | SettingTypeException e) {
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "The Preference Panel has not been created.", e);
                assert false : "The Preference Panel has not been created. Caused by" + e;
                return panel;
            }
        }
        return sParallelPreferencePanel;
    }
        
    /**
     * Callback to create the preference panel with a specified 
     * preferred panel dimension.
     * 
     * @return the preference panel
     */
    public static MJPanel createPrefsPanel(Dimension pref) {
        // Each call sets the preferred size on the shared panel, so the most recent caller's size
        // wins.
        MJPanel pptp = ParallelPreferencePanel.createPrefsPanel();
        pptp.setPreferredSize(pref);
        return pptp;
    }

    // commit the changes, or revert the panel if save is false
    public static void commitPrefsChanges(boolean save)
    throws SettingTypeException, SettingNotFoundException,
           SettingAccessException, SettingValidationException {
        // createPrefsPanel must have run first. With assertions off, a missing panel fails with a
        // NullPointerException on the next line.
        assert sParallelPreferencePanel != null : "The Preference Panel has not been created.";
        ParallelPreferencePanel.sParallelPreferencePanel.commitPrefs(save);
    }

    /**
     * Validate the new prefs settings if necessary.
     */
    public static boolean validatePrefsPanel() {
        // Same precondition as commitPrefsChanges.
        assert sParallelPreferencePanel != null : "The Preference Panel has not been created.";
        return ParallelPreferencePanel.sParallelPreferencePanel.validatePrefs();
    }

    /**
     * Documentation for menu mapfile.
     * 
     * @return a String array to for setting the HelpLocation
     */
    public static String[] getHelpInfo() {
        return new String[] { MLHelpServices.getMapfileName(
                "parallel-computing", "distcomp"),
                "parallel_preferences"
        };
    }
    
    /**
     * Custom format the time out value.
     */
    private static class IdleTimeOutFormatter extends JFormattedTextField.AbstractFormatter {
        
        /**
         * Each formatter has its own filter, which holds no state.
         */
        private IdleTimeOutIntStringFilter fIdleTimeOutIntStringFilter = new IdleTimeOutIntStringFilter();
        
        /**
         * String to value
         * @param text String to convert to a value of Integer or String based on value.
         * @return an empty string if text is null or blank, the parsed Integer if text is a number,
         * else Integer.MAX_VALUE
         */
        public Object stringToValue(String text) throws ParseException {
            if (text == null) {
                return EMPTY_VALUE;
            }
            String trimmedText = text.trim();
            if (trimmedText.isEmpty()) {
                return EMPTY_VALUE;
            }

            try {
                return Integer.valueOf(trimmedText);
            } catch (NumberFormatException e) {
                // Non-numeric text such as "inf" maps to MAX_VALUE, which valueToString turns back
                // into "inf".
                return Integer.MAX_VALUE;
            }
        }
        
        /**
         * Value to String
         * @param value null value, DefaultValue, string, or Integer.MAX_VALUE
         * @return return "" if value is null, a DefaultValue or the empty string. If value equals Integer.MAX_VALUE,
         * return "inf", otherwise the value formatted without grouping separators
         */
        public String valueToString(Object value) throws ParseException {
            // The reference comparison matches the EMPTY_VALUE constant that stringToValue returns
            // for blank text.
            if (value == null || value instanceof DefaultValue || value == EMPTY_VALUE) {
                return EMPTY_VALUE;
            }
            // The no-timeout marker is shown to the user as "inf".
            if (value.equals(Integer.MAX_VALUE)) {
               return INF;
            }
            // Use NumberFormat to remove grouping separators
            final NumberFormat numberFormat = NumberFormat.getNumberInstance();
            numberFormat.setParseIntegerOnly(true);
            numberFormat.setGroupingUsed(false);
            return numberFormat.format(value);
        }
        
        /**
         * Return our document filter for the time out value input text field.
         */
        protected DocumentFilter getDocumentFilter() {
            return fIdleTimeOutIntStringFilter;
        }
    }

    /**
     * Define a document filter to only accept the following in the Idle Timeout value field:
     * the <code>inf</code> case sensitive text string, inserted at the start or into an empty field,
     * Integer numbers, other than 0, if at the 1st character of this value field,
     * and 0, if it is not the 1st character of this value field.
     * Any other input beeps.
     */
    private static class IdleTimeOutIntStringFilter extends DocumentFilter {
        
        /**
         * Insert digits String or part of inf String into the Value input field.
         * 
         * @param fb DocumentFilter.FilterBypass.
         * @param offset the String offset in the Value input field into where to insert.
         * @param text the text String to insert into the Value input field.
         * @param attr the attribute to use for the inserted text.
         * @throws BadLocationException thrown from <code>{FilterBypass#insertString(int offset, String string, AttributeSet attr)}</code> 
         */
        @Override
        public void insertString(final DocumentFilter.FilterBypass fb, 
                                 final int offset,
                                 final String text, 
                                 final AttributeSet attr)
        throws BadLocationException {
            String currentValue = fb.getDocument().getText(0, fb.getDocument().getLength());
            // A leading zero is refused. "0" or "00" typed at offset 0 parses to 0 and beeps. "05"
            // parses to 5, so it passes this check.
            if (isDigit(text) && (Integer.parseInt(text) == 0) && offset == 0) {
                Toolkit.getDefaultToolkit().beep();
            } else if (isDigit(text) && (offset == 0 || currentValue.isEmpty() || isDigit(currentValue))) {
                fb.insertString(offset, text, attr);
            } else if (INF.startsWith(text) && (offset == 0 || currentValue.isEmpty())) {
                fb.insertString(offset, INF, attr);
            } else {
                Toolkit.getDefaultToolkit().beep();
            }
        }
        
        /**
         * Replace digits String or part of inf String into the Value input field.
         * 
         * @param fb DocumentFilter.FilterBypass.
         * @param offset The starting offset of the text to replace in the Value input field.
         * @param length The length of the text to delete in the Value input field.
         * @param newText The text to insert.
         * @param attr the attribute to use for the inserted text.
         * @throws BadLocationException thrown from <code>{FilterBypass#replace(int offset, int length, String string, AttributeSet attr)}</code>
         */
        public void replace(final DocumentFilter.FilterBypass fb, 
                            final int offset, 
                            final int length,
                            final String newText, 
                            final AttributeSet attr)
        throws BadLocationException {
            String currentValue = fb.getDocument().getText(0, fb.getDocument().getLength());

            // This applies the same rules as insertString. Typing over a selection arrives here,
            // and the checks use the text as it was before the replacement.
            if (isDigit(newText) && (Integer.parseInt(newText) == 0) && offset == 0) {
                Toolkit.getDefaultToolkit().beep();
            } else if (isDigit(newText) && (offset == 0 || currentValue.isEmpty() || isDigit(currentValue))) {
                fb.replace(offset, length, newText, attr);
            } else if (INF.startsWith(newText) && (offset == 0 || currentValue.isEmpty())) {
                fb.replace(offset, length, INF, attr);
            } else {
                Toolkit.getDefaultToolkit().beep();
            }
        }
        
        /**
         * Return true if the text is an Integer value.
         * @param text String value to be tested.
         * @return true if the text can be parsed by <code>{java.lang.Integer#parseInt(String)}</code>
         */
        private static boolean isDigit(String text) {
            // parseInt also accepts signed text such as "-5" or "+5". It rejects values outside
            // the int range, such as "3000000000", so those beep in the filter.
            try {
                Integer.parseInt(text);
                // the value is a digit
                return true;
            } catch (NumberFormatException nfe) {
                // the value is not a digit
                return false;
            }
        }
    }   
}
