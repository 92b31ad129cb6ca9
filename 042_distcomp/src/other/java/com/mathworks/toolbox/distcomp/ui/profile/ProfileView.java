/*
 * A Swing panel that shows one cluster profile: a header with the profile name and scheduler type,
 * then a tabbed pane with a properties tab and a validation tab. The properties tab is an
 * EditPanel that shows a read-only view built from the profile's description, scheduler and
 * supported project properties, grouped into titled sections ordered by resource-bundle indices.
 * Editing works on value-backed copies of those properties; Done commits the edit widgets, diffs
 * the copies against the live properties and sends only changed configurable values to the
 * ProfileManager. The outcome comes back as "UpdateValues" or "UpdateValuesErrored" events in
 * propertyChange, which finish or fail the edit. The constructor and createMainSection register
 * listeners on the profile and the ValidationManager, which destroy() removes again.
 */
package com.mathworks.toolbox.distcomp.ui.profile;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.distcomp.ui.model.DefaultValue;
import com.mathworks.toolbox.distcomp.ui.model.Destroyable;
import com.mathworks.toolbox.distcomp.ui.model.Property;
import com.mathworks.toolbox.distcomp.ui.model.PropertyInfo;
import com.mathworks.toolbox.distcomp.ui.model.ValueBackedPropertyStorage;
import com.mathworks.toolbox.distcomp.ui.panel.AbstractStyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuideEmptyPanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.profile.model.Profile;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileManager;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProjectComponent;
import com.mathworks.toolbox.distcomp.ui.profile.model.PropertyInfoProvider;
import com.mathworks.toolbox.distcomp.ui.profile.model.SchedulerComponent;
import com.mathworks.toolbox.distcomp.ui.profile.model.ValidationEventData;
import com.mathworks.toolbox.distcomp.ui.profile.model.ValidationListener;
import com.mathworks.toolbox.distcomp.ui.profile.model.ValidationManager;
import com.mathworks.toolbox.distcomp.ui.widget.LightBoxGlassPane;
import com.mathworks.toolbox.distcomp.ui.widget.PropertiesPanel;

import java.awt.Font;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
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
 * Receives changes of the profile's SchedulerComponent and ProjectComponent properties, plus
 * profile-level events whose new value is this profile, all through propertyChange.
 */
public final class ProfileView extends StyleGuideEmptyPanel implements Destroyable,
                                                                       PropertyChangeListener {
   
   /**
    * The profile shown; its name is matched against validation event names, and its component
    * names are resolved through fProfileManager.
    */
   private Profile fClusterProfile;
   /**
    * destroy() sets this and fValidationManager to null, and every method that resolves a
    * component reads fProfileManager, so those methods need to run before destroy().
    */
   private ProfileManager fProfileManager;
   private ValidationManager fValidationManager;
   
   private ValidationPanel fValidationPanel;
   private ValidationListener fValidationListener;
   private JLabel fNameLabel;
   
   /**
    * Component the EditPanel shows when not editing; it is rebuilt after a successful Done and
    * after any scheduler or project change.
    */
   private JComponent fReadOnlyView;
   /**
    * Its constructor takes fReadOnlyView, so createReadOnlyMode has to run before createEditPanel,
    * as createMainSection does.
    */
   private EditPanel fEditPanel;
   
   /**
    * Token in a SchedulerSupport resource value meaning the property is offered for every
    * scheduler type.
    */
   private static final String SUPPORTED_ON_ALL_SCHEDULERS = "All";
   private MJLabel fSchedulerTypeLabel;
   
   private JTabbedPane fTabbedPane;
   /**
    * Both indices follow the order of the addTab calls in createMainSection; reordering the tabs
    * means changing these values too.
    */
   private static final int PROPERTIES_TAB_INDEX = 0;
   private static final int VALIDATION_TAB_INDEX = 1;
   
   private static final String ATTACHED_FILES_PROPERTY = "AttachedFiles";
   /**
    * Used as the scheduler type when the scheduler component can't be resolved; getSectionMap then
    * returns an empty map, so no property sections are built.
    */
   private static final String NON_EXISTENT_SCHEDULER = "None";
   
   /**
    * Translated text: labels, the corrupt-profile message and optional section titles.
    */
   private static final ResourceBundle sRes = ResourceBundle.getBundle(
      "com.mathworks.toolbox.distcomp.ui.resources.RES_profile");
   /**
    * Values read by the code rather than shown: scheduler support lists and section indices;
    * getString throws MissingResourceException if such a key is absent.
    */
   private static final ResourceBundle sRes_NoTranslation = ResourceBundle.getBundle(
      "com.mathworks.toolbox.distcomp.ui.resources.RES_profile_notranslation");
   
   public ProfileView(Profile aClusterProfile, ProfileManager aProfileManager,
                      ValidationManager aValidationManager) {
      fClusterProfile = aClusterProfile;
      fValidationManager = aValidationManager;
      fProfileManager = aProfileManager;
      
      // Add view as a listener for the SchedulerComponent and ProjectComponent property
      // so that if the scheduler or project changes, this updates the view.
      aClusterProfile.findProperty("SchedulerComponent").addPropertyChangeListener(this);
      aClusterProfile.findProperty("ProjectComponent").addPropertyChangeListener(this);

      // Building the name section assigns fNameLabel and fSchedulerTypeLabel, and
      // createMainSection assigns fTabbedPane, so both must come before the setName calls below.
      AbstractStyleGuidePanel namePanel = createNameSection(fClusterProfile.getName());
      AbstractStyleGuidePanel mainSection = createMainSection();
      
      addLine(namePanel);
      addLine(mainSection, 8);
      
      // Gives these components fixed names that don't depend on their displayed text.
      fNameLabel.setName("NameLabel");
      fSchedulerTypeLabel.setName("SchedulerTypeLabel");
      fTabbedPane.setName("ProfileViewTabbedPane");
   }
   
   /**
    * Builds the read-only view, then the edit panel that wraps it, then the validation panel, and
    * adds them as tabs in the order PROPERTIES_TAB_INDEX and VALIDATION_TAB_INDEX expect.
    */
   private AbstractStyleGuidePanel createMainSection() {
      AbstractStyleGuidePanel panel = new StyleGuideEmptyPanel();
      
      fReadOnlyView = createReadOnlyMode();

      createEditPanel();

      // The validation panel gets the scheduler type current at construction time.
      fValidationPanel = new ValidationPanel(fClusterProfile, getSchedulerType(),
                                             fValidationManager);
      // The validation panel is registered as its own listener; it is removed again in destroy().
      fValidationManager.addValidationListener(fValidationPanel);
     
      fTabbedPane = new JTabbedPane();
      fTabbedPane.addTab(sRes.getString("ProfileView.PropertiesTab"), fEditPanel);
      fTabbedPane.addTab(sRes.getString("ProfileView.ValidationTab"), fValidationPanel);
      
      // Events for any profile reach this listener, so each handler compares the event's profile
      // name with this profile's name and ignores the rest; the work is queued on the event
      // dispatch thread because Swing components are changed.
      fValidationListener = new ValidationListener() {
         public void handleValidationStarted(final ValidationEventData event) {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
               public void run() {
                  if (event.getProfileName().equals(fClusterProfile.getName())) {
                     // Switching to the validation tab first makes the user see the run that just
                     // started.
                     fTabbedPane.setSelectedIndex(VALIDATION_TAB_INDEX);
                     
                     // Put a LightBoxGlassPane on here when it's the validation tab.
                     Window parent = SwingUtilities.windowForComponent(fValidationPanel);
                     LightBoxGlassPane glassPane = new LightBoxGlassPane(fValidationPanel);
                     // Only JDialog and JFrame are checked, since both implement RootPaneContainer
                     // and can take a glass pane.
                     if (parent instanceof JDialog || parent instanceof JFrame) {
                        ((RootPaneContainer)parent).setGlassPane(glassPane);
                     }
                     glassPane.setVisible(true);
                  }
               }
            });
         }

         public void handleValidationFinished(final ValidationEventData event) {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
               public void run() {
                  if (event.getProfileName().equals(fClusterProfile.getName())) {
                     // Remove LightBoxGlassPane - validation has finished.
                     Window parent = SwingUtilities.windowForComponent(fValidationPanel);
                     // Hides whatever glass pane the window holds at this point, which is the
                     // LightBoxGlassPane installed when validation started if nothing replaced it.
                     if (parent instanceof JDialog || parent instanceof JFrame) {
                        ((RootPaneContainer)parent).getGlassPane().setVisible(false);
                     }
                  }
               }
            });
         }

         // Stage progress is shown by fValidationPanel, which is registered as a listener on its
         // own.
         public void handleValidationStageUpdated(final ValidationEventData aValidationEventData) {}
      };

      // This listener and fValidationPanel are the two validation listeners destroy() removes.
      fValidationManager.addValidationListener(fValidationListener);
      
      panel.addLine(fTabbedPane, 8);
      
      return panel;
   }
   
   /**
    * Builds the EditPanel whose hooks drive one editing session: Edit creates the two maps, Cancel
    * and a successful Done clear them, and Done in between sends the changes to the
    * ProfileManager.
    */
   private void createEditPanel() {
      fEditPanel = new EditPanel(fReadOnlyView) {
         // These will be updated upon a call to handleEditButtonClicked()
         private Map<Property, Property> iActualToValueBackedPropertiesMap;
         private Map<SectionInfo, PropertiesPanel> iSortedMapSectionInfoToPropertiesPanel;
         
         @Override
         public void handleEditButtonClicked() {
            // Each copy starts with the live property's current value, so an untouched field
            // compares equal in getUpdatedProperties.
            iActualToValueBackedPropertiesMap = ProfileView.createActualToValueBackedPropertyMap(
                                                   getAllPropertiesList());
            Collection collection = iActualToValueBackedPropertiesMap.values();
            
            // The edit widgets are built over the copies, which is what lets commitEdit write
            // typed values into them without touching the profile.
            iSortedMapSectionInfoToPropertiesPanel =
               createSectionInfoPropertiesPanelMap(Arrays.asList(collection.toArray(
                    new Property[collection.size()])), getSchedulerType());
            
            setMainSection(createEditMode(iSortedMapSectionInfoToPropertiesPanel));
         }
         
         
         @Override
         public void handleCancelButtonClicked() {
            // Dropping both maps throws the copies away; the profile was never written, so the
            // existing read-only view is still current.
            iActualToValueBackedPropertiesMap.clear();
            iActualToValueBackedPropertiesMap = null;
            
            iSortedMapSectionInfoToPropertiesPanel.clear();
            iSortedMapSectionInfoToPropertiesPanel = null;
            
            setMainSection(fReadOnlyView);
         }
         
         @Override
         public void handleDoneButtonClicked() {
            // Need to update each ValueBackedProperty in the map to grab the changes that
            // were entered in the text fields. The updated properties need to be diff'ed
            // against the properties in the profile in order to determine which need to be
            // set on the model.
            for(PropertiesPanel panel : iSortedMapSectionInfoToPropertiesPanel.values()) {
               // Without committing first, values still sitting in text fields would not reach the
               // copies and the diff below would miss them.
               panel.commitEdit();
            }

            // The same map is split three ways by PropertyInfo lists, so each changed copy lands
            // in the profile, scheduler or project list that names it; the scheduler list depends
            // on the current scheduler type.
            List<Property> updatedProfileProperties = getUpdatedProperties(
                  PropertyInfoProvider.getInstance().getProfilePropertyInfoList(),
                  iActualToValueBackedPropertiesMap);
            List<Property> updatedSchedulerProperties = getUpdatedProperties(
                  PropertyInfoProvider.getInstance().getSchedulerPropertyInfoList(
                  getSchedulerType()),
                  iActualToValueBackedPropertiesMap);
            List<Property> updatedProjectProperties = getUpdatedProperties(
                  PropertyInfoProvider.getInstance().getProjectPropertyInfoList(),
                  iActualToValueBackedPropertiesMap);
            
            // The result is not returned here; it arrives later as an "UpdateValues" or
            // "UpdateValuesErrored" event in propertyChange.
            fProfileManager.setValues(fClusterProfile, updatedProfileProperties,
                                      updatedSchedulerProperties, updatedProjectProperties);
         }
         
         @Override
         void handleDoneSuccessful() {
            // Rebuilding reads the profile's now-updated values, so the read-only view shows the
            // saved changes.
            fReadOnlyView = createReadOnlyMode();
            setMainSection(fReadOnlyView);
            
            iActualToValueBackedPropertiesMap.clear();
            iActualToValueBackedPropertiesMap = null;
            
            iSortedMapSectionInfoToPropertiesPanel.clear();
            iSortedMapSectionInfoToPropertiesPanel = null;
         }
         
         // For each PropertyInfo in list order, scans the map for a live property with the same
         // name; the copy is added only if the info is configurable and the values differ, and the
         // break moves on to the next info. Example: infos [A, B], A changed from 1 to 2, B
         // unchanged, gives [copy of A].
         private List<Property> getUpdatedProperties(List<PropertyInfo> aPropertyInfoList,
               Map<Property, Property> aMapWithAllProperties) {
            List<Property> updatedProperties = new ArrayList<Property>();
            
            for(PropertyInfo propertyInfo : aPropertyInfoList) {
               for(Property actualProperty : aMapWithAllProperties.keySet()) {
                  Property valueBackedProperty =
                        aMapWithAllProperties.get(actualProperty);
                  
                  if(propertyInfo.getName().equals(actualProperty.getPropertyInfo().getName()) &&
                        propertyInfo.isConfigurable() &&
						!compareValues(actualProperty, valueBackedProperty)) {
                     updatedProperties.add(valueBackedProperty);
                     
                     break;
                  }
               }
            }
            
            return updatedProperties;
         }
      };
   }
   
   /**
    * This methods tells the underlying EditPanel to swap its mainSection out with
    * the edit view. 
    */
   public void startEditing() {
      if(fTabbedPane.getSelectedIndex() != PROPERTIES_TAB_INDEX) {
         fTabbedPane.setSelectedIndex(PROPERTIES_TAB_INDEX);
      }
      
      fEditPanel.showEditPanel();
   }
   
   /**
    * This methods tells the underlying EditPanel to undo the edit view
    * and change the button back to the edit button.
    */
   void cancelEditing() {
      fEditPanel.cancelEditing();
   }
   
   /**
    * Arrays use Arrays.equals because array equals compares identity; for example two separate
    * arrays {"x","y"} count as equal here, so an unchanged list value is not reported as updated.
    */
   private static boolean compareValues(Property actualProperty, Property valueBackedProperty) {
      Object actualValue = actualProperty.getValue();
      Object valueBackedValue = valueBackedProperty.getValue();
      
      boolean equal = false;
      
      if(actualValue.getClass().isArray() && valueBackedValue.getClass().isArray()) {
         equal = Arrays.equals((Object[])actualValue, (Object[])valueBackedValue);
      } else {
         equal = actualValue.equals(valueBackedValue);
      }
      
      return equal;
   }
   
   /**
    * Returns Description first, then every scheduler property, then only those project properties
    * the current scheduler type supports; section grouping and sorting happen later.
    */
   private List<Property> getAllPropertiesList() {
      Property description = fClusterProfile.findProperty("Description");
      List<Property> schedulerComponentProperties = getSchedulerComponentPropertyList();
      List<Property> projectComponentProperties = getProjectComponentPropertyList();
      
      List<Property> properties = new ArrayList<Property>();
      
      properties.add(description);
      properties.addAll(schedulerComponentProperties);
      
      // The schedulers supporting each project component property are listed in the
      // non-translated resource bundle. Those properties that are not supported by the
      // given scheduler will not be added to the view to edit.

      String schedulerTypeName = getSchedulerType();
      for (Property property : projectComponentProperties) {
         if (isSupportedPropertyOnScheduler(property.getPropertyInfo().getName(), schedulerTypeName)) {
            properties.add(property);
         }
      }

      return properties;
   }

   /**
    * Builds a key such as ProjectComponent.AttachedFiles.SchedulerSupport and splits its value on
    * commas, trimming each token. Example: value "All" gives true for any type; for value "T1, T2"
    * and type "T2" the tokens are "T1" then "T2", so the loop ends true. A value with no tokens
    * gives false.
    */
   private static boolean isSupportedPropertyOnScheduler(String aPropertyName,
                                                         String aSchedulerType) {
      // The value of a given property like the name AttachedFiles will be a 
      // comma separated list of schedulers on which it is supported. If it is supported
      // on all schedulers, it will have the value SUPPORTED_ON_ALL_SCHEDULERS.
      
      // If the string matches the name of the current scheduler or A.S then it is supported.
      String projectComponentResourceBundleKey = ProjectComponent.class.getSimpleName() +
                                                 "." + aPropertyName + ".SchedulerSupport";
      String supportedSchedulers = sRes_NoTranslation.getString(
         projectComponentResourceBundleKey);

      StringTokenizer tok = new StringTokenizer(supportedSchedulers, ",");
      
      boolean supported = false;
      
      // The loop stops at the first matching token, so later tokens are not read.
      while (tok.hasMoreTokens() && (!supported)) {
         String scheduler = tok.nextToken().trim();
         supported = (scheduler.equals(SUPPORTED_ON_ALL_SCHEDULERS) || 
                      scheduler.equals(aSchedulerType));
      }

      return supported;
   }

   /**
    * An unresolved scheduler yields no scheduler properties instead of failing.
    */
   private List<Property> getSchedulerComponentPropertyList() {
      SchedulerComponent schedulerComponent = getSchedulerComponent();

      return schedulerComponent != null ? schedulerComponent.getProperties() :
                                          new ArrayList<Property>();
   }
   
   private List<Property> getProjectComponentPropertyList() {
      // If there is no Project Component, then we will return the list with default
      // values for each Project Component Property. Otherwise we will return the real
      // ProjectComponent's property list.
      String projectComponentName = fClusterProfile.getProjectComponent();

      if(projectComponentName.length() == 0) {
         return createProjectComponentList();
      }

      ProjectComponent projectComponent =
         fProfileManager.getProjectComponent(projectComponentName);

      return projectComponent != null ? projectComponent.getProperties() :
                                        new ArrayList<Property>();
   }
   
   /**
    * One property per project PropertyInfo, in the provider's order, each backed by its own
    * DefaultValue.
    */
   public static List<Property> createProjectComponentList() {
      List<PropertyInfo> propertyInfoList =
         PropertyInfoProvider.getInstance().getProjectPropertyInfoList();
      List<Property> projectComponentList = new ArrayList<Property>();

      for(PropertyInfo propertyInfo : propertyInfoList) {
         projectComponentList.add(new Property(
            new ValueBackedPropertyStorage(new DefaultValue()),
            propertyInfo));
      }

      return projectComponentList;
   }
   
   /**
    * Returns the resolved scheduler component's type, or NON_EXISTENT_SCHEDULER when the name
    * can't be resolved.
    */
   private String getSchedulerType() {
      SchedulerComponent schedulerComponent = getSchedulerComponent();

      String schedulerType = schedulerComponent != null ? schedulerComponent.getType() :
                                                          NON_EXISTENT_SCHEDULER;
      
      return schedulerType;
   }
   
   private AbstractStyleGuidePanel createNameSection(String name) {
      AbstractStyleGuidePanel namePanel = new StyleGuidePanel();
      
      fNameLabel = new MJLabel(name);
      // Shows the profile name in bold 14-point type, derived from the label's current font.
      fNameLabel.setFont(fNameLabel.getFont().deriveFont(Font.BOLD, 14));
      
      fSchedulerTypeLabel = new MJLabel(MessageFormat.format(
                   sRes.getString("ProfileView.SchedulerTypeLabel"),
                   getSchedulerType()));
      namePanel.addLine(new JComponent[][] {{fNameLabel, null, fSchedulerTypeLabel}}, 0, 1);
      
      return namePanel;
   }
   
   /**
    * Only the name label changes on rename; the scheduler label is updated by updateSchedulerType.
    */
   private void updateNameSection() {
      fNameLabel.setText(fClusterProfile.getName());
   }
   
   /**
    * Rebuilds from the profile's current components and hands the new view to the edit panel to
    * show.
    */
   private void updateReadOnlyView() {
      fReadOnlyView = createReadOnlyMode();
      
      fEditPanel.setMainSection(fReadOnlyView);
   }
   
   private void updateSchedulerType() {
      fSchedulerTypeLabel.setText(MessageFormat.format(
         sRes.getString("ProfileView.SchedulerTypeLabel"),
         getSchedulerType()));
   }
   
   /**
    * A corrupt profile gets a single message label; otherwise properties are grouped by section,
    * one read-only PropertiesPanel per section in index order, each with a titled border.
    */
   private JComponent createReadOnlyMode() {
      JComponent mainPanel = null;
      
      if(isProfileCorrupt()) {
         mainPanel = createCorruptView();
      } else {
         List<Property> allProperties = getAllPropertiesList();
         Map<SectionInfo, List<Property>> sectionMap = getSectionMap(allProperties, getSchedulerType());
         
         AbstractStyleGuidePanel panel = new StyleGuidePanel();
         
         for(SectionInfo info : sectionMap.keySet()) {
            List<Property> propertiesInSection = sectionMap.get(info);
            Collections.sort(propertiesInSection);
            
            PropertiesPanel propertiesPanel = 
               new PropertiesPanel(ViewProvider.getReadView(propertiesInSection));
            AbstractStyleGuidePanel propertiesPanelMainSection =
               (AbstractStyleGuidePanel)propertiesPanel.getComponent();
            
            addBorder(info, propertiesPanelMainSection);
            
            panel.addLine(propertiesPanelMainSection, 8);
         }
         
         // This will add a panel on the bottom that will push up the other panels in our
         // panel's "layout."
         panel.addLine(new JPanel(), 8);
         
         mainPanel = panel;
      }
      
      return mainPanel;
   }
   
   /**
    * Uses the panels already built in handleEditButtonClicked, so the same PropertiesPanel objects
    * are the ones committed on Done.
    */
   private JComponent createEditMode(Map<SectionInfo, PropertiesPanel> aMapSectionInfoToPropertiesPanel) {
      JComponent mainPanel = null;
      
      if(isProfileCorrupt()) {
         mainPanel = createCorruptView();
      } else {
         AbstractStyleGuidePanel panel = new StyleGuidePanel();
         
         for(SectionInfo info : aMapSectionInfoToPropertiesPanel.keySet()) {
            PropertiesPanel propertiesPanel = aMapSectionInfoToPropertiesPanel.get(info);
            AbstractStyleGuidePanel propertiesPanelMainSection =
               (AbstractStyleGuidePanel)propertiesPanel.getComponent();
            
            addBorder(info, propertiesPanelMainSection);
            
            panel.addLine(propertiesPanelMainSection, 8);
         }
         
         // This will add a panel on the bottom that will push up the other panels in our
         // panel's "layout."
         panel.addLine(new JPanel(), 8);
         
         mainPanel = panel;
      }
      
      return mainPanel;
   }
   
   /**
    * Fills the corrupt-profile message with the profile, scheduler and project names; an empty
    * component name is shown as DefaultValue's text.
    */
   private JComponent createCorruptView() {
      String profileName = fClusterProfile.getName();
      
      String schedulerName = 
         fClusterProfile.getSchedulerComponent().isEmpty() ?
         new DefaultValue().toString() :
         fClusterProfile.getSchedulerComponent();
      String projectName =
         fClusterProfile.getProjectComponent().isEmpty() ?
         new DefaultValue().toString() :
         fClusterProfile.getProjectComponent();
      
      MJLabel label = 
         new MJLabel(MessageFormat.format(
                     sRes.getString("ProfileView.CorruptProfile"),
                     profileName, schedulerName, projectName));
      label.setName("CorruptProfileLabel");
      
      return label;
   }
   
   /**
    * Corrupt means the scheduler can't be resolved, or a project is named but can't be resolved;
    * an empty project name alone is not corrupt.
    */
   private boolean isProfileCorrupt() {
      return (getSchedulerComponent() == null || 
              (getProjectComponent() == null && 
              !fClusterProfile.getProjectComponent().isEmpty()));
   }
   
   /**
    * Creates edit widgets for all properties, swaps in AttachedFilesView for the property named
    * AttachedFiles, then builds one PropertiesPanel per section from those widgets, keeping each
    * section's sorted property order.
    */
   private static Map<SectionInfo, PropertiesPanel> createSectionInfoPropertiesPanelMap(
         List<Property> aPropertiesList, String aSchedulerType) {
      Map fullPropertiesMap = ViewProvider.getEditView(aPropertiesList);
      
      // Replace the automatically created edit view for the property named
      // (case-sensitive) AttachedFiles with its custom edit view, which is
      // constructed from the actual Property object.
      for(Property property : (Set<Property>) fullPropertiesMap.keySet()) {
         if(property.getPropertyInfo().getName().equals(ATTACHED_FILES_PROPERTY)) {
            fullPropertiesMap.put(property, new AttachedFilesView(property));
         }
      }
      
      Map<SectionInfo, List<Property>> sectionPropertyInfoMap =
            getSectionMap(aPropertiesList, aSchedulerType);
      
      Map<SectionInfo, PropertiesPanel> sortedSectionInfoPropertiesMap =
         new TreeMap<SectionInfo, PropertiesPanel>();
      
      for(SectionInfo info : sectionPropertyInfoMap.keySet()) {
         List<Property> propertiesInSection = sectionPropertyInfoMap.get(info);
         Map sectionPropertiesMap = new LinkedHashMap();
         
         for(Property property : propertiesInSection) {
            // Only properties that have a widget in the full map are placed in a section panel.
            if(fullPropertiesMap.containsKey(property)) {
               sectionPropertiesMap.put(property, fullPropertiesMap.get(property));
            }
         }
         
         // The TreeMap orders sections by SectionInfo index, which is the order createEditMode
         // adds them in.
         sortedSectionInfoPropertiesMap.put(info, new PropertiesPanel(sectionPropertiesMap));
      }
      
      return sortedSectionInfoPropertiesMap;
   }
   
   /**
    * The LinkedHashMap keeps the input order, so later scans see properties in
    * getAllPropertiesList order.
    */
   private static Map<Property, Property> createActualToValueBackedPropertyMap(List<Property> propertiesList) {
      Map<Property, Property> actualToValueBackedPropertiesMap = new LinkedHashMap<Property, Property>();
      
      for(Property property : propertiesList) {
         actualToValueBackedPropertiesMap.put(property,
               new Property(new ValueBackedPropertyStorage(property.getValue()),
                            property.getPropertyInfo()));
      }
      
      return actualToValueBackedPropertiesMap;
   }
   
   /**
    * Titles are upper-cased; a section with no title still gets a titled border with empty text so
    * every section has the same border style.
    */
   private static void addBorder(SectionInfo info, AbstractStyleGuidePanel propertiesPanelMainSection) {
      if(!(info.getTitle().isEmpty())) {
         propertiesPanelMainSection.setBorder(
               BorderFactory.createTitledBorder(info.getTitle().toUpperCase()));
      } else {
         propertiesPanelMainSection.setBorder(BorderFactory.createTitledBorder(""));
      }
   }

   /**
    * Groups properties by section name, then keys each group by a SectionInfo whose title comes
    * from sRes if present (else empty) and whose index comes from sRes_NoTranslation. Example:
    * type T and section General read T.PropertiesSection.General.Title and
    * T.PropertiesSection.General.Index; an index value of "2" places it after a section with index
    * 1.
    */
   private static Map<SectionInfo, List<Property>> getSectionMap(List<Property> aPropertyList, String aSchedulerType) {
      Map<String, List<Property>> map = new HashMap<String, List<Property>>();

      for(Property property : aPropertyList) {
         String section = property.getPropertyInfo().getSection();
         
         if(map.containsKey(section) == false) {
            map.put(section, new ArrayList<Property>());
         }
         
         map.get(section).add(property);
      }

      Map<SectionInfo, List<Property>> sortedMap = new TreeMap<SectionInfo, List<Property>>();
      
      if(aSchedulerType.equals(NON_EXISTENT_SCHEDULER)) {
         // If the SchedulerComponent profile property value is NON_EXISTENT_SCHEDULER,
         // something went wrong. We can assume the scheduler has been deleted from the model.
         // return empty map.
      } else {
         for(String section : map.keySet()) {
            String title = "";
            
            String resourceBundleKey =
               aSchedulerType + ".PropertiesSection." + section + ".Title";
            
            if(sRes.containsKey(resourceBundleKey)) {
               title = sRes.getString(resourceBundleKey);
            }
            
            // The index key is required: a missing key throws MissingResourceException and a
            // non-numeric value throws NumberFormatException.
            int index = Integer.valueOf(sRes_NoTranslation.getString(
               aSchedulerType + ".PropertiesSection." + section + ".Index")).intValue();
            
            List<Property> propertyList = map.get(section);
            Collections.sort(propertyList);
            
            // Two sections with the same index compare equal, so this TreeMap keeps one key for
            // both and the later list replaces the earlier one.
            sortedMap.put(new SectionInfo(section, title, index), propertyList);
         }
      }

      return sortedMap;
   }
   
   /**
    * Cancels any edit session first, then detaches every listener added in the constructor and
    * createMainSection, destroys the validation panel and drops the managers.
    */
   public void destroy() {
      cancelEditing();
      fClusterProfile.findProperty("SchedulerComponent").removePropertyChangeListener(this);
      fClusterProfile.findProperty("ProjectComponent").removePropertyChangeListener(this);
      fValidationManager.removeValidationListener(fValidationListener);
      fValidationManager.removeValidationListener(fValidationPanel);
      fValidationPanel.destroy();
      fValidationManager = null;
      fProfileManager = null;
   }
   
   /**
    * Events from the SchedulerComponent or ProjectComponent property rebuild the read-only view
    * and return; a scheduler change also relabels the scheduler type. Other events are acted on
    * only when their new value is this profile, and are then dispatched by property name.
    */
   public void propertyChange(PropertyChangeEvent event) {
      if(event.getSource().equals(fClusterProfile.findProperty(
            "SchedulerComponent"))) {
         MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
               updateSchedulerType();
               updateReadOnlyView();
            }
         });
         
         return;
      } else if(event.getSource().equals(fClusterProfile.findProperty(
                "ProjectComponent"))) {
         MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
               updateReadOnlyView();
            }
         });
         
         return;
      }
      
      // The null check avoids calling equals on a missing new value; events about other profiles
      // fall through to the return below.
      if(event.getNewValue() != null && event.getNewValue().equals(fClusterProfile)) {
         if(event.getPropertyName().equals("ProfileRenamed")) {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
               public void run() {
                  updateNameSection();
               }
            });
         } else if(event.getPropertyName().equals("UpdateValues")) {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
               public void run() {
                    // Lets the edit panel finish the session, which for this class ends in
                    // handleDoneSuccessful rebuilding the read-only view.
                    fEditPanel.doneSuccessful();
               }
            });
         } else if(event.getPropertyName().equals("UpdateValuesErrored")) {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
               public void run() {
                  fEditPanel.doneFailed();
               }
            });
            
            return;
         }
      } else {
         return;
      }
   }
   
   /**
    * Resolves the component by the name stored in the profile; callers treat a null result as a
    * missing or deleted scheduler.
    */
   private SchedulerComponent getSchedulerComponent() {
      return fProfileManager.getSchedulerComponent(fClusterProfile.getSchedulerComponent());
   }
   
   /**
    * Resolves the project by the name stored in the profile; null means no project of that name,
    * which may be an empty name.
    */
   private ProjectComponent getProjectComponent() {
      return fProfileManager.getProjectComponent(fClusterProfile.getProjectComponent());
   }
   
   /**
    * Identifies one property section; only fIndex takes part in ordering, so the name and title
    * have no effect on where a section appears.
    */
   private static class SectionInfo implements Comparable<SectionInfo> {
      private final String fName;
      private final String fTitle;
      private final int fIndex;
      
      SectionInfo(String aName, String aTitle, int aIndex) {
         fName = aName;
         fTitle = aTitle;
         fIndex = aIndex;
      }
      
      public String getName() {
         return fName;
      }
      
      public String getTitle() {
         return fTitle;
      }
      
      public int getIndex() {
         return fIndex;
      }

      /**
       * Returns -1, 0 or 1 by comparing fIndex values; for example indices 1 and 3 give -1,
       * putting section 1 first.
       */
      public int compareTo(SectionInfo another) {
         int result = 0;
         
         if(fIndex > another.getIndex()) {
            result = 1;
         } else if(fIndex < another.getIndex()) {
            result = -1;
         }
         
         return result;
      }
   }
}
