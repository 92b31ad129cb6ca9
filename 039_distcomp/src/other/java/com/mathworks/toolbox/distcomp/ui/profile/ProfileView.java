package com.mathworks.toolbox.distcomp.ui.profile;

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

import java.awt.Component;
import java.awt.Font;
import java.awt.Window;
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
import java.util.Set;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

/**
 * Shows one profile's name and scheduler type above a tabbed pane holding the properties and
 * validation views. It is registered as a listener on the profile's SchedulerComponent and
 * ProjectComponent properties, and on the validation manager. destroy() must be called to detach
 * it from the manager.
 */
public final class ProfileView extends StyleGuideEmptyPanel implements Destroyable,
                                                                       PropertyChangeListener {
    // View's model
    private final ProfileInfo fProfileInfo;
    // Validation manager the validation panel and the listener are attached to
    private ValidationManager fValidationManager;

    // Validation panel listens to the validation manager
    private ValidationPanel fValidationPanel;

    // Needed so we can remove the listener we attach to the manager
    private ValidationListener fValidationListener;

    private JLabel fNameLabel;
    private JComponent fReadOnlyView;
    private EditPanel fEditPanel;
    private MJLabel fSchedulerTypeLabel;
    private JTabbedPane fTabbedPane;

    // Indices for tabs
    private static final int PROPERTIES_TAB_INDEX = 0;
    private static final int VALIDATION_TAB_INDEX = 1;

    private static final String ATTACHED_FILES_PROPERTY = "AttachedFiles";
    private static final ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.toolbox." +
                                 "distcomp.ui.resources.RES_profile");
    
    /**
     * Constructor for creating the profile view from a profile model
     * @param profile Profile to view
     * @param profileManager Model
     * @param validationManager Manager the validation panel listens to
     * @param control Mediator to display widgets
     */
    public ProfileView(final Profile profile,
                       final ProfileManager profileManager,
                       final ValidationManager validationManager,
                       final ActionProvider control) {
        super();
        fProfileInfo = new ProfileInfo(profileManager, profile);
        fValidationManager = validationManager;

        // Listen to property changes on the scheduler and project property fields
        // in the profile
        Property schedulerProperty =
            profile.findProperty("SchedulerComponent");
        // The result of findProperty is used without a check, so the profile is expected to define
        // SchedulerComponent. Changes to it refresh the scheduler label and the read-only view.
        schedulerProperty.addPropertyChangeListener(this);

        Property projectProperty =
            profile.findProperty("ProjectComponent");
        // Same expectation for ProjectComponent. Changes to it refresh only the read-only view.
        projectProperty.addPropertyChangeListener(this);

        // Both builders assign fields used below: fNameLabel, fSchedulerTypeLabel and fTabbedPane.
        // They also read fProfileInfo, so they must run after it is set and before the setName
        // calls.
        AbstractStyleGuidePanel nameSection = createNameSection(profile.getName());
        AbstractStyleGuidePanel mainSection = createMainSection(control);
        addLine(nameSection);
        addLine(mainSection, 8);

        // Fixed names let these components be found through Component.getName.
        fNameLabel.setName("NameLabel");
        fSchedulerTypeLabel.setName("SchedulerTypeLabel");
        fTabbedPane.setName("ProfileViewTabbedPane");
    }

    /**
     * Builds the main section that shows the properties area and the validation area
     * @param control Needed so the widgets have access to the control to display
     * @return Panel with the main section in it
     */
    private AbstractStyleGuidePanel createMainSection(final ActionProvider control) {
        // The read-only view is built before createEditPanel because the EditPanel is constructed
        // around fReadOnlyView.
        AbstractStyleGuidePanel panel = new StyleGuideEmptyPanel();

        // Create the Read Only View
        fReadOnlyView = createReadOnlyMode();

        // Create the edit panel
        createEditPanel();

        // Create the validation panel saving off the profile model and the
        // validation status value holder
        fValidationPanel = new ValidationPanel(fProfileInfo.getProfile(),
                                               fProfileInfo.getSchedulerType(),
                                               fValidationManager,
                                               control);

        // destroy() removes this registration.
        fValidationManager.addValidationListener(fValidationPanel);

        // Tabbed pane holding the edit panel and the validation panel
        fTabbedPane = new JTabbedPane();
        // Tabs are added in the order PROPERTIES_TAB_INDEX (0), then VALIDATION_TAB_INDEX (1).
        // Reordering these calls would break setSelectedIndex in startEditing and in the
        // validation listener.
        fTabbedPane.addTab(sRes.getString("ProfileView.PropertiesTab"),
                           fEditPanel);

        fTabbedPane.addTab(sRes.getString("ProfileView.ValidationTab"),
                           fValidationPanel);

        // Add listener so we can show the light box while validation is running
        fValidationListener = new ValidationListener() {
                // The manager reports validation for any profile. Events run on the event dispatch
                // thread, and only those whose profile name equals this view's current name act
                // here.
                public void handleValidationStarted(final ValidationEventData event) {
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                            public void run() {
                                if (event.getProfileName().equals(fProfileInfo.getName())) {
                                    fTabbedPane.setSelectedIndex(VALIDATION_TAB_INDEX);

                                    // Show the light box
                                    Window window = SwingUtilities.windowForComponent(
                                            fValidationPanel);

                                    // A new light box is made on every start. It is installed as
                                    // the glass pane only for a JDialog or JFrame window. A null
                                    // window, when the panel is not displayed, fails both checks.
                                    LightBoxGlassPane boxPane =
                                        new LightBoxGlassPane(fValidationPanel);

                                    // Both window types implement RootPaneContainer, so the cast
                                    // holds.
                                    if (window instanceof JDialog || window instanceof JFrame) {
                                        RootPaneContainer rpc = (RootPaneContainer) window;
                                        rpc.setGlassPane(boxPane);
                                    }

                                    // Show the glass pane to grey out the component
                                    boxPane.setVisible(true);
                                    boxPane.revalidate();
                                }
                            }
                        });
                }

                // Per-stage progress is left to fValidationPanel, which is also a listener on the
                // manager.
                public void handleValidationStageUpdated(ValidationEventData validationEventData) {
                    //Do nothing when a stage updates.
                }

                public void handleValidationFinished(final ValidationEventData event) {
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                            public void run() {
                                if (event.getProfileName().equals(fProfileInfo.getName())) {
                                    // Hide the light box
                                    Window window = SwingUtilities.windowForComponent(
                                            fValidationPanel);

                                    // This hides whatever glass pane the window holds at finish
                                    // time, which is the light box set at start unless something
                                    // replaced it.
                                    if (window instanceof JDialog || window instanceof JFrame) {
                                        RootPaneContainer rpc = (RootPaneContainer) window;
                                        rpc.getGlassPane().setVisible(false);
                                    }
                                }
                            }
                        });
                }
            };

        fValidationManager.addValidationListener(fValidationListener);
        panel.addLine(fTabbedPane, 8);

        return panel;
    }

    /**
     * Edit-session state lives in the two maps below. They are non-null only between an Edit click
     * and Cancel or a successful Done.
     */
    private void createEditPanel() {
        fEditPanel = new EditPanel(fReadOnlyView) {
                // All properties in one map.
                // The keys of this map are the actual properties of the profile.
                // The values are those properties created dynamically for editing.
                private Map<Property, Property> iActualToValueBackedPropertiesMap;
                // Sorted Map
                private Map<ProfileInfo.SectionInfo,
                            PropertiesPanel> iSortedMapSectionInfoToPropertiesPanel;

                // Edits go to the value-backed properties. The actual properties change only when
                // fProfileInfo.update runs on Done.
                public void handleEditButtonClicked() {

                    /**
                     * When user click the edit button, get all editable properties from model
                     * and convert them to a map in which the keys are the actual properties.
                     * The values in the map are Matlab value backed properties for editing.
                     */
                    iActualToValueBackedPropertiesMap =
                        fProfileInfo.createActualToValueBackedPropertyMap();

                    Collection<Property> propertyCollection =
                        iActualToValueBackedPropertiesMap.values();

                    Property[] propertyArray =
                        propertyCollection.toArray(
                        new Property[propertyCollection.size()]);

                    /**
                     * Sort map using order defined in property and section (category of property)
                     */
                    iSortedMapSectionInfoToPropertiesPanel =
                        createSectionInfoPropertiesPanelMap(Arrays.asList(propertyArray));

                    JComponent mainContent =
                        createEditMode(iSortedMapSectionInfoToPropertiesPanel);

                    setMainSection(mainContent);
                }

                public void handleCancelButtonClicked() {
                    // Cancel can arrive with no edit open, since destroy() calls cancelEditing, so
                    // both maps are null-checked.
                    if (iActualToValueBackedPropertiesMap != null) {
                        iActualToValueBackedPropertiesMap.clear();
                        iActualToValueBackedPropertiesMap = null;
                    }

                    if (iSortedMapSectionInfoToPropertiesPanel != null) {
                        iSortedMapSectionInfoToPropertiesPanel.clear();
                        iSortedMapSectionInfoToPropertiesPanel = null;
                    }

                    setMainSection(fReadOnlyView);
                }

                public void handleDoneButtonClicked() {
                    // Done without a preceding Edit does nothing.
                    if (iSortedMapSectionInfoToPropertiesPanel == null) {
                        return;
                    }

                    for (PropertiesPanel pp : 
                                             iSortedMapSectionInfoToPropertiesPanel.values()) {
                        // Every panel is committed before update, so the values passed on are the
                        // committed ones.
                        pp.commitEdit();
                    }

                    // The outcome comes back through propertyChange. "UpdateValues" calls
                    // fEditPanel.doneSuccessful, and "UpdateValuesErrored" calls doneFailed.
                    fProfileInfo.update(iActualToValueBackedPropertiesMap);
                }

                // The read-only view is rebuilt from the updated model. Unlike cancel, this has no
                // null checks, so it expects an edit session begun by handleEditButtonClicked.
                void handleDoneSuccessful() {
                    fReadOnlyView = createReadOnlyMode();
                    setMainSection(fReadOnlyView);

                    iActualToValueBackedPropertiesMap.clear();
                    iActualToValueBackedPropertiesMap = null;

                    iSortedMapSectionInfoToPropertiesPanel.clear();
                    iSortedMapSectionInfoToPropertiesPanel = null;
                }
            };
    }

    /**
     * Method called to switch into edit mode.  Needs to be visible from the parent
     */
    public void startEditing() {
        // Make sure nothing else is showing
        if (fTabbedPane.getSelectedIndex() != PROPERTIES_TAB_INDEX) {
            // The edit panel lives on the properties tab, so that tab is brought forward first.
            fTabbedPane.setSelectedIndex(PROPERTIES_TAB_INDEX);
        }

        fEditPanel.showEditPanel();
    }

    /**
     * Method called to cancel out of the edit mode.
     */
    void cancelEditing() {
        fEditPanel.cancelEditing();
    }
    
    /**
     * Enable or disable editing.
     */
    public void setEditEnabled(boolean b) {
        fEditPanel.setEditEnabled(b);
    }

    /**
     * Builds the name section of the view
     * @param name Name of the profile
     * @return Panel containing the name section
     */
    private AbstractStyleGuidePanel createNameSection(String name) {
        AbstractStyleGuidePanel panel = new StyleGuidePanel();

        // Name label
        fNameLabel = new MJLabel(name);
        // The 14-point size is passed through ResolutionUtils.scaleSize so the title scales with
        // display resolution.
        fNameLabel.setFont(
            fNameLabel.getFont().deriveFont(Font.BOLD,
                                            ResolutionUtils.scaleSize(14)));

        // Scheduler label
        fSchedulerTypeLabel =
            new MJLabel(MessageFormat.format(
                        sRes.getString("ProfileView.SchedulerTypeLabel"),
                        fProfileInfo.getSchedulerType()));
    
        panel.addLine(new JComponent[][] { { fNameLabel, null, fSchedulerTypeLabel } }, 0, 0);
        return panel;
    }

    private void updateNameSection() {
       fNameLabel.setText(fProfileInfo.getName());
    }

    /**
     * The view is rebuilt rather than patched, and the new component replaces the edit panel's
     * main section.
     */
    private void updateReadOnlyView() {
       fReadOnlyView = createReadOnlyMode();
       fEditPanel.setMainSection(fReadOnlyView);
    }

    private void updateSchedulerType() {
        fSchedulerTypeLabel.setText(
            MessageFormat.format(
                sRes.getString("ProfileView.SchedulerTypeLabel"),
                fProfileInfo.getSchedulerType()));
    }

    /**
     * Creates the properties panel in read only mode
     * @return Panel with the properties panel in read only mode
     */
    private JComponent createReadOnlyMode() {
        // A corrupt profile shows only a message label, in both read-only and edit mode.
        if (fProfileInfo.isCorrupt()) {
            return createCorruptView();
        }
        
        Map<ProfileInfo.SectionInfo, List<Property>> map = fProfileInfo.getSectionMap();
        AbstractStyleGuidePanel mainPanel = new StyleGuidePanel();
        mainPanel.setAutoscrolls(true);

        // Create one pane for each section (category)
        for (Map.Entry<ProfileInfo.SectionInfo, List<Property>> entry : map.entrySet()) {
            List<Property> properties = entry.getValue();
            // The list from getSectionMap is sorted in place, in Property's natural order.
            Collections.sort(properties);
            Map<Property, Component> readView = ViewProvider.getReadView(properties);
            PropertiesPanel panel = new PropertiesPanel(readView);
            AbstractStyleGuidePanel sectionPanel =
                (AbstractStyleGuidePanel) panel.getComponent();
            addBorder(entry.getKey(), sectionPanel);
            mainPanel.addLine(sectionPanel, 8);
        }
        
        // Throw a panel at the end to take all the spare space
        mainPanel.addLine(new JPanel(), 8);

        return mainPanel;
    }

    /**
     * Creates the properties panel in edit mode
     * @return Panel with the properties panel
     */
    private JComponent createEditMode(final Map<ProfileInfo.SectionInfo,
                                                PropertiesPanel> viewMap) {
        if (fProfileInfo.isCorrupt()) {
            return createCorruptView();
        }

        AbstractStyleGuidePanel mainPanel = new StyleGuidePanel();
        
        // Create one pane for each section (category)
        for (Map.Entry<ProfileInfo.SectionInfo,
                       PropertiesPanel> entry : viewMap.entrySet()) {
            AbstractStyleGuidePanel subView =
                (AbstractStyleGuidePanel) entry.getValue().getComponent();
            addBorder(entry.getKey(), subView);
            mainPanel.addLine(subView, 8);
        }

        // Throw a panel at the end to take all the spare space
        mainPanel.addLine(new JPanel(), 8);

        return mainPanel;
    }

    private JComponent createCorruptView() {
        String profileName = fProfileInfo.getName();

        // An empty component name is shown as the DefaultValue text.
        String schedulerName =
            fProfileInfo.getProfile().getSchedulerComponent().isEmpty() ?
                new DefaultValue().toString() :
                fProfileInfo.getProfile().getSchedulerComponent();

        String projectName =
            fProfileInfo.getProfile().getProjectComponent().isEmpty() ?
                new DefaultValue().toString() :
                fProfileInfo.getProfile().getProjectComponent();

        String message =
            MessageFormat.format(
                    sRes.getString("ProfileView.CorruptProfile"),
                    profileName,
                    schedulerName,
                    projectName);

        JLabel label = new MJLabel(message);
        label.setName("CorruptProfileLabel");
        return label;
    }
    
    /**
     * @param properties The properties which are used to display in edit mode
     * @return Map in which keys are Section.Info and the values are properties panels.
     * This method will get all the properties to display according to the given properties to display.
     * And those properties will be put into a map in which the entry is a Section.Info and list of
     * properties whose category is the same with the section.
     * This method ensures the properties index to display with its name, category in properties panel
     * is the same as property. 
     * @see java.util.Map
     * @see com.mathworks.toolbox.distcomp.ui.model.Property
     */
    public Map<ProfileInfo.SectionInfo,
               PropertiesPanel> createSectionInfoPropertiesPanelMap(final List<Property>
                                                                          properties) {
        // AttachedFiles, matched by property name, gets an AttachedFilesView instead of the
        // default edit widget.
        Map<Property, Component> editView = ViewProvider.getEditView(properties);
        for (Property key : editView.keySet()) {
            if (key.getPropertyInfo().getName().equals(ATTACHED_FILES_PROPERTY)) {
                editView.put(key, new AttachedFilesView(key));
            } 
        }

        Map<ProfileInfo.SectionInfo,
            List<Property>> sectionInfoListPropertiesMap =
                fProfileInfo.getSectionMap(properties);
        // TreeMap orders the sections by SectionInfo's natural ordering, independent of the order
        // returned by getSectionMap.
        Map<ProfileInfo.SectionInfo,
            PropertiesPanel> sortedMap =
                new TreeMap<ProfileInfo.SectionInfo,
                            PropertiesPanel>();

        for (Map.Entry<ProfileInfo.SectionInfo,
                       List<Property>> entry : sectionInfoListPropertiesMap.entrySet()) {
            List<Property> slp = entry.getValue();
            // REMEMBER LINKED HASHMAP IS IMPORTANT SO THE PROPERTIES ARE IN ORDER
            Map<Property, Component> subMap = new LinkedHashMap<Property, Component>();
            for (Property p : slp) {
                // Properties with no edit widget are left out of their section's panel.
                if (editView.containsKey(p)) {
                    subMap.put(p, editView.get(p));
                }
            }

            PropertiesPanel propertiesPanel = new PropertiesPanel(subMap);
            sortedMap.put(entry.getKey(), propertiesPanel);
        }

        return sortedMap;
    }

    /**
     * Method that puts a border on the panel if has a title.
     */
    private static void addBorder(final ProfileInfo.SectionInfo sectionInfo,
                                  final AbstractStyleGuidePanel sectionPanel) {
        // Untitled sections still get a titled border, with empty text.
        if (!sectionInfo.getTitle().isEmpty()) {
            sectionPanel.setBorder(
               BorderFactory.createTitledBorder(sectionInfo.getTitle().toUpperCase()));
        } else {
            sectionPanel.setBorder(BorderFactory.createTitledBorder(""));
        }
    }

    // Clean up the profile view for disposal
    public void destroy() {
        // Editing is cancelled before the manager reference is dropped. A second destroy() would
        // fail at removeValidationListener because fValidationManager is then null.
        cancelEditing();
        fProfileInfo.getProfile().findProperty("SchedulerComponent").removePropertyChangeListener(this);
        fProfileInfo.getProfile().findProperty("ProjectComponent").removePropertyChangeListener(this);

        fValidationManager.removeValidationListener(fValidationListener);
        fValidationManager.removeValidationListener(fValidationPanel);

        fValidationPanel.destroy();
        fValidationManager = null;
    }

    public void propertyChange(final PropertyChangeEvent pce) {
        // Sources are compared against findProperty on each event. Any other event must carry this
        // profile as its new value; events with a null value or another profile stop at the return
        // below.
        if (pce.getSource().equals(
            fProfileInfo.getProfile().findProperty("SchedulerComponent"))) {
            // UI updates are always run on the event dispatch thread.
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        updateSchedulerType();
                        updateReadOnlyView();
                    }
                });
        } else if (pce.getSource().equals(
            fProfileInfo.getProfile().findProperty("ProjectComponent"))) {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        updateReadOnlyView();
                    }
                });
        } else if (pce.getNewValue() == null ||
                   !pce.getNewValue().equals(fProfileInfo.getProfile())) {
            return;
        } else if (pce.getPropertyName().equals("ProfileRenamed")) {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        updateNameSection();
                    }
                });
        } else if (pce.getPropertyName().equals("UpdateValues")) {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        fEditPanel.doneSuccessful();
                    }
                });
        } else if (pce.getPropertyName().equals("UpdateValuesErrored")) {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        fEditPanel.doneFailed();
                    }
                });
        }
    }
}
