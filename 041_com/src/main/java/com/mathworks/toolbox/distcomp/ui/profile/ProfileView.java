package com.mathworks.toolbox.distcomp.ui.profile;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.distcomp.ui.model.DefaultValue;
import com.mathworks.toolbox.distcomp.ui.model.Destroyable;
import com.mathworks.toolbox.distcomp.ui.model.Property;
import com.mathworks.toolbox.distcomp.ui.panel.AbstractStyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuideEmptyPanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.profile.model.Profile;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileInfo;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileManager;
import com.mathworks.toolbox.distcomp.ui.profile.model.ValidationEventData;
import com.mathworks.toolbox.distcomp.ui.profile.model.ValidationListener;
import com.mathworks.toolbox.distcomp.ui.profile.model.ValidationManager;
import com.mathworks.toolbox.distcomp.ui.widget.LightBoxGlassPane;
import com.mathworks.toolbox.distcomp.ui.widget.PropertiesPanel;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.Component;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Main view for the cluster details pane.
 * 
 * The pane consists of two main sections: a name section (at the top), and a
 * main view section (contained inside a tabbed pane). In the name section, the
 * cluster's name is displayed on the left-hand side, while the type of cluster is
 * displayed on the right side along with a documentation link.
 * 
 * The main view section consists itself of two tabs: a Properties tab, and a
 * Validation tab. In the Properties tab, the cluster properties are displayed as
 * read-only values, along with a button to Edit them. Editing switches the pane
 * into read-write mode, allowing the user to modify the properties. The pane
 * also offers buttons which commit or cancel the edits.
 * 
 * In the Validation tab, the user can start and stop validation, and view
 * results from validation in progress.
 * 
 * As cluster properties change, this class ensures both the read-only and
 * read-write views are updated as appropriate.
 */
public final class ProfileView extends StyleGuideEmptyPanel implements Destroyable, PropertyChangeListener {

    // The profile being represented by this view.
    private final ProfileInfo fProfileInfo;
    // The validation manager.
    private ValidationManager fValidationManager;
    // The validation panel, shown in the validation tab.
    private ValidationPanel fValidationPanel;
    private ValidationListener fValidationListener;

    // The following are the major UI elements
    // The profile name, located at the top of the pane.
    private JLabel fNameLabel;
    // The read-only version of the properties view (shown in first tab)
    private JComponent fReadOnlyView;
    // The panel shown in the properties tab to enable and perform edition
    private EditPanel fEditPanel;
    // The type of cluster, located at the top of the pane
    private MJLabel fSchedulerTypeLabel;
    // The documentation link, located at the top-right of the pane
    private HyperlinkTextLabel fDocLink;
    // The tabbed pane containing the properties and validation tabs.
    private JTabbedPane fTabbedPane;

    private static final String PRODUCT_NAME = "matlab-parallel-server";
    private static final String MAP_FILE_NAME = "mdce_ug";

    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_profile");

    private static final ResourceBundle RESOURCE_BUNDLE_NO_TRANSLATE = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_profile_notranslation");

    // The index of the Properties tab
    private static final int PROPERTIES_TAB_INDEX = 0;
    // The index of the Validation tab
    private static final int VALIDATION_TAB_INDEX = 1;
    private static final String ATTACHED_FILES_PROPERTY = "AttachedFiles";

    /**
     * Constructor for the view. Registers the property change listeners
     * required to update the view appropriately as changes occur, also creates
     * all sections, and adds these to this panel.
     */
    public ProfileView(final Profile profile, final ProfileManager profileManager, final ValidationManager validationManager,
            final ActionProvider actionProvider) {
        // fProfileInfo must be set before the sections are built, since both creation methods read
        // it.
        this.fProfileInfo = new ProfileInfo(profileManager, profile);
        this.fValidationManager = validationManager;

        // Subscribe to changes in the profile's scheduler component
        profile.findProperty("SchedulerComponent").addPropertyChangeListener(this);
        // Subscribe to changes in the project component
        profile.findProperty("ProjectComponent").addPropertyChangeListener(this);

        final AbstractStyleGuidePanel nameSection = createNameSection(profile.getName());
        // The main section contains fEditPanel
        final AbstractStyleGuidePanel mainSection = this.createMainSection(actionProvider);
        this.addLine(nameSection);
        this.addLine(mainSection, 8);

        // Set the component names
        fNameLabel.setName("NameLabel");
        fSchedulerTypeLabel.setName("SchedulerTypeLabel");
        fTabbedPane.setName("ProfileViewTabbedPane");
    }

    /**
     * Creates the main section pane, containing a tabbedPane, which contains
     * first a read-only panel showing, and then, on edit, a read-write panel
     * allowing for editions to the ProfileInfo's properties. In the second tab,
     * there is the display for the validation pane.
     */
    private AbstractStyleGuidePanel createMainSection(final ActionProvider actionProvider) {
        final AbstractStyleGuidePanel mainSection = new StyleGuideEmptyPanel();

        // Create read-only ui
        fReadOnlyView = createReadOnlyMode();

        // Create properties editing panel
        createEditPanel();
        
        // Create the validation panel
        fValidationPanel = new ValidationPanel(fProfileInfo.getProfile(), fProfileInfo
                .getSchedulerType(), this.fValidationManager, actionProvider);
        // This registration and the one for fValidationListener are both removed again in destroy.
        this.fValidationManager.addValidationListener(fValidationPanel);

        // Create the tabbedPane, containing the properties and validation tabs
        fTabbedPane = new JTabbedPane();
        fTabbedPane.addTab(sRes.getString("ProfileView.PropertiesTab"), fEditPanel);
        fTabbedPane.addTab(sRes.getString("ProfileView.ValidationTab"), this.fValidationPanel);

        // Stage updates are ignored here; fValidationPanel is registered separately and handles
        // them itself.
        this.fValidationListener = new ValidationListener() {
            @Override
            public void handleValidationStageUpdated(ValidationEventData event) {
            }

            @Override
            public void handleValidationStarted(ValidationEventData event) {
                prepareForValidation(event);
            }

            @Override
            public void handleValidationFinished(final ValidationEventData event) {
                // The window lookup and glass pane change must run on the event dispatch thread.
                MJUtilities.runOnEventDispatchThread(new Runnable() {

                    @Override
                    public void run() {
                        // Only a validation of this view's profile hides the glass pane. Whatever
                        // glass pane the window has is hidden, whether or not it is a light box.
                        if (event.getProfileName().equals(fProfileInfo.getName())) {
                            Window window = SwingUtilities.windowForComponent(fValidationPanel);
                            // This handles only the dialog or the frame. The glassPane of the window will be set to invisible.
                            if (window instanceof JDialog || window instanceof JFrame) {
                                RootPaneContainer rootPane = (RootPaneContainer) window;
                                rootPane.getGlassPane().setVisible(false);
                            }
                        }
                    }
                });
            }

            @Override
            public void handleValidationRequested(ValidationEventData event) {
               prepareForValidation(event);
            }
            
            private void prepareForValidation(final ValidationEventData event) {
                // Validation events for every profile reach this listener; only those naming this
                // view's profile may switch tabs or cover the window.
                if (!event.getProfileName().equals(fProfileInfo.getName())) {
                    return;
                }
                
                // Make sure to run this in the event dispatch thread
                MJUtilities.runOnEventDispatchThread(new Runnable() {

                    @Override
                    public void run() {
                        fTabbedPane.setSelectedIndex(VALIDATION_TAB_INDEX);
                        Window window = SwingUtilities.windowForComponent(fValidationPanel);
                        // Only dialogs and frames get the light box; any other window, or none,
                        // just gets the tab switch.
                        if (window instanceof JDialog || window instanceof JFrame) {
                            RootPaneContainer rootPane = (RootPaneContainer) window;
                            Component glassPane = rootPane.getGlassPane();
                            // Both the requested and the started events run this, so a light box
                            // that is already showing is kept rather than replaced; only one glass
                            // pane ever wraps the validation panel at a time.
                            boolean lightBoxIsVisible = glassPane != null
                                    && glassPane instanceof LightBoxGlassPane
                                    && glassPane.isVisible();
                            if (!lightBoxIsVisible) {
                                glassPane = new LightBoxGlassPane(fValidationPanel);
                                rootPane.setGlassPane(glassPane);
                                glassPane.setVisible(true);
                                // Set focus to the validation panel
                                fValidationPanel.requestFocus();
                            }
                        }
                    }
                });
            }
        };
        this.fValidationManager.addValidationListener(this.fValidationListener);

        mainSection.addLine(fTabbedPane, 8);

        return mainSection;

    }

    /**
     * Create the edit panel and related listeners and actions.
     */
    private void createEditPanel() {
        // The two maps below hold one edit session's state, from Edit until Done succeeds or
        // Cancel.
        fEditPanel = new EditPanel(fReadOnlyView, fProfileInfo) {

            private Map<Property, Property> iActualToValueBackedPropertiesMap;
            private Map<ProfileInfo.SectionInfo, PropertiesPanel> iSortedMapSectionInfoToPropertiesPanel;

            @Override
            public void handleEditButtonClicked() {

                // Create an "actual" to "value-backed" map
                iActualToValueBackedPropertiesMap = ProfileView.this.fProfileInfo.createActualToValueBackedPropertyMap();
                // Create a value-backed list of properties
                final Collection valueBackedProperties = iActualToValueBackedPropertiesMap.values();
                // The values are copied into a fixed-size List so they can be passed as the
                // property list for building the edit views.
                final List valueBackedPropertiesList = Arrays.asList(valueBackedProperties
                        .toArray(new Property[valueBackedProperties.size()]));
                // Create an "section info" to "properties panel" map
                iSortedMapSectionInfoToPropertiesPanel = createSectionInfoPropertiesPanelMap(valueBackedPropertiesList);

                setMainSection(createEditMode(iSortedMapSectionInfoToPropertiesPanel));

            }

            @Override
            public void handleCancelButtonClicked() {
                // Cancel can run with no edit session open, for example from destroy, so each map
                // is checked for null before clearing.
                if (iActualToValueBackedPropertiesMap != null) {
                    iActualToValueBackedPropertiesMap.clear();
                    iActualToValueBackedPropertiesMap = null;
                }
                if (iSortedMapSectionInfoToPropertiesPanel != null) {
                    iSortedMapSectionInfoToPropertiesPanel.clear();
                    iSortedMapSectionInfoToPropertiesPanel = null;
                }
                setMainSection(ProfileView.this.fReadOnlyView);
            }

            // Set the values back into the local map
            @Override
            public void handleDoneButtonClicked() {
                // Done pressed without an active edit session does nothing.
                if (iSortedMapSectionInfoToPropertiesPanel == null) {
                    return;
                }
                // First, commit any edits required in the various widgets
                for (final PropertiesPanel panel : iSortedMapSectionInfoToPropertiesPanel.values()) {
                    // Widgets may still hold typed but uncommitted text, so every panel commits
                    // first; otherwise update would receive stale value-backed properties.
                    panel.commitEdit();
                }
                // Then, pass the edited values along
                ProfileView.this.fProfileInfo.update(iActualToValueBackedPropertiesMap);
            }

            @Override
            void handleDoneSuccessful() {
                // The read-only view is rebuilt, not reused, so it shows the values just
                // committed.
                ProfileView.this.fReadOnlyView = createReadOnlyMode();
                setMainSection(ProfileView.this.fReadOnlyView);
                // This assumes an edit session is open. Both maps are cleared without null checks
                // and would throw if Done succeeded without a prior Edit.
                iActualToValueBackedPropertiesMap.clear();
                iActualToValueBackedPropertiesMap = null;
                iSortedMapSectionInfoToPropertiesPanel.clear();
                iSortedMapSectionInfoToPropertiesPanel = null;
            }

        };
    }

    public void startEditing() {
        // Editing happens in the Properties tab, so that tab is selected before the edit panel is
        // shown.
        if (fTabbedPane.getSelectedIndex() != PROPERTIES_TAB_INDEX) {
            fTabbedPane.setSelectedIndex(PROPERTIES_TAB_INDEX);
        }
        fEditPanel.showEditPanel();
    }

    /**
     * This is reached from destroy as well as from outside callers.
     */
    void cancelEditing() {
        fEditPanel.cancelEditing();
    }

    public void setEditEnabled(boolean enabled) {
        fEditPanel.setEditEnabled(enabled);
    }

    /**
     * Creates the name section of the main view, containing the profile's name,
     * scheduler type, and link to the documentation.
     */
    private AbstractStyleGuidePanel createNameSection(final String name) {
        final AbstractStyleGuidePanel nameSection = new StyleGuidePanel();

        // The name is bold, with its size scaled from 14 for the display resolution.
        fNameLabel = new MJLabel(name);
        fNameLabel.setFont(fNameLabel.getFont().deriveFont(Font.BOLD,
                ResolutionUtils.scaleSize(14)));
        
        final String schedulerType = fProfileInfo.getSchedulerType();
        
        // some scheduler types should be translated and some shouldn't
        String title = schedulerType;
        // A type with a ".Title" entry in the no-translation bundle shows that title; any other
        // type is shown as its raw name.
        if (RESOURCE_BUNDLE_NO_TRANSLATE.containsKey(schedulerType + ".Title")) {
            title = RESOURCE_BUNDLE_NO_TRANSLATE.getString(schedulerType + ".Title");
        }
            
        fSchedulerTypeLabel = new MJLabel(MessageFormat.format(sRes
                .getString("ProfileView.SchedulerTypeLabel"), title));

        final HyperlinkTextLabel.HyperlinkHandler hyperlinkHandler = new HyperlinkTextLabel.HyperlinkHandler() {
            @Override
            public void processHyperlink(final String target) {
                // The help map file is resolved from the product and map file names, and the topic
                // from the current scheduler type.
                final String mapFileName = MLHelpServices.getMapfileName(PRODUCT_NAME,
                        MAP_FILE_NAME);
                final String topicKey = getSchedulerConfigurationTopicKey();
                MLHelpServices.displayTopic(mapFileName, topicKey);
            }
        };
        // The link text is empty until updateDocLink sets it from the scheduler type.
        fDocLink = new HyperlinkTextLabel("", hyperlinkHandler);
        updateDocLink();

        // The scheduler type label moves around to differ widths of profile
        // names
        nameSection.addLine(new JComponent[][] { { fNameLabel, null, fSchedulerTypeLabel,
                fDocLink.getComponent() } }, 0, 0);

        return nameSection;
    }

    /**
     * Updates the name section of the pane. Called when the name of the
     * profile changes.
     */
    private void updateNameSection() {
        fNameLabel.setText(fProfileInfo.getName());
    }

    /**
     * Updates the read-only-view of the pane. This method will update the view
     * displayed in the first tab of the pane, in read-only mode.
     */
    private void updateReadOnlyView() {
        // The read-only view is rebuilt from the current profile and handed to the edit panel as
        // its main section.
        final JComponent newReadOnlyView = createReadOnlyMode();
        fReadOnlyView = newReadOnlyView;
        fEditPanel.setMainSection(fReadOnlyView);
    }

    /**
     * Updates the scheduler type label. This method will update the text label located at the top of the pane.
     */
    private void updateSchedulerType() {
        // The label is reformatted with the type string from fProfileInfo whenever the scheduler
        // component changes.
        final String schedulerType = fProfileInfo.getSchedulerType();
        String title = schedulerType;
        if (RESOURCE_BUNDLE_NO_TRANSLATE.containsKey(schedulerType + ".Title")) {
            title = RESOURCE_BUNDLE_NO_TRANSLATE.getString(schedulerType + ".Title");
        }
        fSchedulerTypeLabel.setText(MessageFormat.format(sRes
                .getString("ProfileView.SchedulerTypeLabel"), title));
    }

    /**
     * Update the link to the documentation. Will be called as the name section is
     * built, or updated, and will (de)activate the link based on the type of
     * the profile this pane represents.
     */
    private void updateDocLink() {
        // The link is enabled exactly when a topic key exists. When disabled, its text is emptied,
        // so nothing is shown.
        final boolean enabled = getSchedulerConfigurationTopicKey() != null;
        fDocLink.setEnabled(enabled);

        final String text;
        if (enabled) {
            final String linkText = sRes.getString("ProfileView.HowToConfigureLabel");
            // The href is empty because processHyperlink ignores the target and looks the topic up
            // from the scheduler type.
            text = "<span style=\"white-space: nowrap;\">(<a href=\"\">" + linkText + "</a>)</span>";
        } else {
            text = "";
        }

        fDocLink.setText(text);
    }

    /**
     * Return the requested topic key, based on the type of profile this pane
     * represents. This key is used when clicking on the link to the
     * documentation.
     * 
     * @return topicKey A valid topic key if the scheduler type has
     *         configuration documentation, null otherwise.
     */
    private String getSchedulerConfigurationTopicKey() {

        String topicKey = null;
        String schedulerType = fProfileInfo.getSchedulerType();

        // An unlisted scheduler type leaves the key null, which disables the documentation link. A
        // null scheduler type would throw from the switch.
        switch (schedulerType) {
        case ("HPCServer"):
        {
            topicKey = "configure_hpc";
            break;
        }
        case ("AWSBatch"):
        case ("HTCondor"):
        case ("GridEngine"):
        case ("Generic"):
        case ("GenericR2016b"):
        {
            topicKey = "configure_generic";
            break;
        }

        case ("PBSPro"):
        case ("LSF"):
        case ("Torque"):
        case ("Slurm"):
        {
            topicKey = "configure_3p";
            break;
        }
        case ("MJS"):
        {
            topicKey = "configure_mjs";

            break;
        }
        case ("Spark"): {
           topicKey = "configure_spark";
        }
        }
        return topicKey;
    }

    /**
     * Create the read-only view of the properties in the main view.
     * 
     * @return The properties view, initialized to display properties in
     *         read-only mode.
     */
    private JComponent createReadOnlyMode() {

        // If the profile information is corrupted, show a corrupt profile
        // message
        if (fProfileInfo.isCorrupt()) {
            // A corrupt profile shows a single label instead of any property panels.
            return createCorruptView();
        }

        final Map sectionInfoPropertyListMap = fProfileInfo.getSectionMap();
        final AbstractStyleGuidePanel layoutPanel = new StyleGuidePanel();
        layoutPanel.setAutoscrolls(true);

        for (Object entry : sectionInfoPropertyListMap.entrySet()) {
            final List propertyList = (List) ((Map.Entry) entry).getValue();

            // Sorting is in place, so the list held in the section map is reordered too. Its
            // elements must be mutually Comparable.
            Collections.sort(propertyList);

            final Map<Property, JComponent> propertyToReadViewMap = ViewProvider
                    .getReadView(propertyList);

            final PropertiesPanel propertyPane = new PropertiesPanel(propertyToReadViewMap);
            final AbstractStyleGuidePanel component = (AbstractStyleGuidePanel) propertyPane
                    .getComponent();

            // Ensure the border has proper name and configuration
            addBorder((ProfileInfo.SectionInfo) ((Map.Entry) entry).getKey(), component);

            layoutPanel.addLine(component, 8);
        }
        
        // Take the focus when the panel is clicked
        layoutPanel.addMouseListener(new MouseAdapter() {
           public void mouseClicked(MouseEvent e) {
              layoutPanel.requestFocusInWindow();
           }
        });

        return layoutPanel;
    }
    
    
    
    /**
     * Create the edit view of the properties in the main view.
     * 
     * @return The properties view, initialized to display properties in read-edit mode.
     */
    private JComponent createEditMode(final Map<ProfileInfo.SectionInfo, PropertiesPanel> sectionInfoPropertiesPanelMap) {
        // If the profile information is corrupted, show a corrupt profile
        // message
        if (fProfileInfo.isCorrupt()) {
            // Even in edit mode a corrupt profile shows only the label, and the panels passed in
            // are not displayed.
            return createCorruptView();
        }

        final AbstractStyleGuidePanel layoutPanel = new StyleGuidePanel();

        for (final Map.Entry<ProfileInfo.SectionInfo, PropertiesPanel> entry : sectionInfoPropertiesPanelMap
                .entrySet()) {
            final PropertiesPanel propertyPane = entry.getValue();

            final AbstractStyleGuidePanel component = (AbstractStyleGuidePanel) propertyPane
                    .getComponent();

            // Ensure the border has proper name and configuration
            addBorder(entry.getKey(), component);

            layoutPanel.addLine(component, 8);
        }
        return layoutPanel;
    }

    private JComponent createCorruptView() {

        final String profileName = fProfileInfo.getName();
        // An empty component name is displayed as the DefaultValue text rather than as a blank.
        final String schedulerComponent = (fProfileInfo.getProfile().getSchedulerComponent().isEmpty() ? new DefaultValue()
                .toString()
                : fProfileInfo.getProfile().getSchedulerComponent());
        final String projectComponent = (fProfileInfo.getProfile().getProjectComponent().isEmpty() ? new DefaultValue()
                .toString()
                : fProfileInfo.getProfile().getProjectComponent());

        // Format arguments: {0} profile name, {1} scheduler component, {2} project component.
        final MJLabel corruptLabel = new MJLabel(MessageFormat.format(sRes
                .getString("ProfileView.CorruptProfile"), profileName, schedulerComponent, projectComponent));
        corruptLabel.setName("CorruptProfileLabel");

        return corruptLabel;
    }
    
    /**
     * Create a map from SectionInfo to PropertiesPanel that is sorted on the SectionInfo. 
     */
    public Map<ProfileInfo.SectionInfo, PropertiesPanel> createSectionInfoPropertiesPanelMap(final List<Property> valueBackedProperties) {
        
        final Map propertyToEditViewMap = ViewProvider.getEditView(valueBackedProperties);
        
        // Substitute an attached files table for the AttachedFiles property
        for (final Property prop : ((Map<Property, JComponent>) propertyToEditViewMap).keySet()) {
            // The property name must match "AttachedFiles" exactly for its edit view to be
            // replaced by the attached files table.
            if (prop.getPropertyInfo().getName().equals(ATTACHED_FILES_PROPERTY)) {
            	propertyToEditViewMap.put(prop, new AttachedFilesView(prop));
            }
        }

        // Create a map from SectionInfo to properties using fProfileInfo's
        // method
        final Map sectionInfoValueBackedPropertyListMap = fProfileInfo.getSectionMap(valueBackedProperties);

        // Use a tree map to ensure the sections are correctly ordered
        final Map<ProfileInfo.SectionInfo, PropertiesPanel> sectionInfoPropertiesPanelMap = new TreeMap<ProfileInfo.SectionInfo, PropertiesPanel>();

        // For each SectionInfo, create the associated PropertiesPanel, and add
        // that to the local map
        for (Object entry : sectionInfoValueBackedPropertyListMap.entrySet()) {
            final List valueBackedPropertyList = (List) ((Map.Entry) entry).getValue();

            // LinkedHashMap keeps the property order of the section list. Properties with no edit
            // view are skipped.
            final Map<Property, JComponent> valueBackedPropertyToEditViewMap = new LinkedHashMap<Property, JComponent>();
            for (Property valueBackedProperty : (List<Property>) valueBackedPropertyList) {
                if (propertyToEditViewMap.containsKey(valueBackedProperty)) {
                    valueBackedPropertyToEditViewMap.put(valueBackedProperty, ((Map<Property, JComponent>) propertyToEditViewMap)
                            .get(valueBackedProperty));
                }
            }

            final PropertiesPanel valueBackedPropertyPane = new PropertiesPanel(valueBackedPropertyToEditViewMap);
            sectionInfoPropertiesPanelMap.put((ProfileInfo.SectionInfo) ((Map.Entry) entry).getKey(), valueBackedPropertyPane);

        }

        return sectionInfoPropertiesPanelMap;

    }

    /**
     * Ensures the provided panel has a properly configured border, based on the
     * provided section information.
     */
    private static void addBorder(final ProfileInfo.SectionInfo info, final AbstractStyleGuidePanel panel) {
        // An empty title gets an untitled border with 2-pixel padding both outside and inside the
        // line, so content sits 4 pixels plus the border from the panel edge. A null title would
        // throw.
        if (!info.getTitle().isEmpty()) {
            // Add the title, uppercased
            panel.setBorder(BorderFactory.createTitledBorder(info.getTitle().toUpperCase()));
        } else {
            // Otherwise add an untitled border with padding
            final TitledBorder emptyTitledBorder = BorderFactory.createTitledBorder("");
            panel.setBorder(new CompoundBorder(new EmptyBorder(2, 2, 2, 2), new CompoundBorder(
                    emptyTitledBorder, new EmptyBorder(2, 2, 2, 2))));
        }
    }

    // Mandatory methods from Destroyable

    @Override
    public void destroy() {
        // Stop editing and detach from the validation manager
        cancelEditing();
        fProfileInfo.getProfile().findProperty("SchedulerComponent").removePropertyChangeListener(this);
        fProfileInfo.getProfile().findProperty("ProjectComponent").removePropertyChangeListener(this);
        // Both listeners are detached before the panel is destroyed, so no validation callback
        // reaches a destroyed panel. The manager is nulled last, so a second call to destroy would
        // fail on the null manager.
        this.fValidationManager.removeValidationListener(this.fValidationListener);
        this.fValidationManager.removeValidationListener(this.fValidationPanel);
        this.fValidationPanel.destroy();
        this.fValidationManager = null;
    }

    // Listener for changes in the scheduler component, project component and profile.
    @Override
    public void propertyChange(final PropertyChangeEvent evt) {

        // If the profile's scheduler component changed, update the scheduler
        // type label and its associated link, and display the corresponding
        // properties panel
        if (evt.getSource().equals(fProfileInfo.getProfile().findProperty("SchedulerComponent")) ) {
            // Listeners can fire off the event dispatch thread, so Swing updates are posted to it.
            MJUtilities.runOnEventDispatchThread(new Runnable() {

                @Override
                public void run() {
                    updateSchedulerType();
                    updateDocLink();
                    // Label and link are refreshed before the view is rebuilt, since a new
                    // scheduler component changes the type and the properties shown.
                    updateReadOnlyView();
                }
            });

        }
        // If the project component changed, update the properties panel
        else if ( evt.getSource().equals(fProfileInfo.getProfile().findProperty("ProjectComponent")) ) {
            MJUtilities.runOnEventDispatchThread(new Runnable() {

                @Override
                public void run() {
                    updateReadOnlyView();
                }
            });
        }
        else if (evt.getNewValue() != null && evt.getNewValue().equals(fProfileInfo.getProfile())) {
            if (evt.getPropertyName().equals("ProfileRenamed")) {
                MJUtilities.runOnEventDispatchThread(new Runnable() {

                    @Override
                    public void run() {
                        ProfileView.this.updateNameSection();
                    }
                });

            } else if (evt.getPropertyName().equals("UpdateValues")) {
                MJUtilities.runOnEventDispatchThread(new Runnable() {

                    @Override
                    public void run() {
                        fEditPanel.doneSuccessful();
                    }
                });
            } else if (evt.getPropertyName().equals("UpdateValuesErrored")) {
                MJUtilities.runOnEventDispatchThread(new Runnable() {

                    @Override
                    public void run() {
                        fEditPanel.doneFailed();
                    }
                });
            }
        }
    }

}
