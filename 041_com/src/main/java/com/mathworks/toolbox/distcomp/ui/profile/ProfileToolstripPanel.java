/*
 * Builds a single-tab, tabless toolstrip for managing cluster profiles and places it in the panel
 * as one line. The constructor stores the profile manager and action provider first, because every
 * button factory reads them while createToolstrip runs. Most buttons simply wrap an action
 * obtained from the provider. The export split button and the "new profile" drop-down attach popup
 * lists. The new-profile list is rebuilt from scheduler types and a non-translated resource bundle
 * each time it opens, and a choice from it may show a warning dialog before the profile manager
 * adds the profile.
 */
package com.mathworks.toolbox.distcomp.ui.profile;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.distcomp.ui.BrowserLauncher;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuideEmptyPanel;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileManager;
import com.mathworks.toolbox.distcomp.ui.profile.model.PropertyInfoProvider;
import com.mathworks.toolbox.distcomp.ui.resources.icons.ParallelIcon;
import com.mathworks.toolstrip.DefaultToolstrip;
import com.mathworks.toolstrip.DefaultToolstripTab;
import com.mathworks.toolstrip.Toolstrip;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.components.ButtonOrientation;
import com.mathworks.toolstrip.components.PopupListener;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.components.TSDropDownButton;
import com.mathworks.toolstrip.components.TSSplitButton;
import com.mathworks.toolstrip.components.popups.ListActionEvent;
import com.mathworks.toolstrip.components.popups.ListActionListener;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.plaf.TSLookAndFeel;
import com.mathworks.toolstrip.sections.ToolstripSections;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.Dialogs;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Panel with a Toolstrip for the Profile Manager.
 */
public final class ProfileToolstripPanel extends StyleGuideEmptyPanel {
    /**
     * Set once in the constructor and read by createNewButton, which checks initialization state,
     * and by the new-profile list, which calls addProfile.
     */
    private ProfileManager fProfileManager;
    /**
     * Source of nearly every button action; it must be assigned before createToolstrip runs.
     */
    private ActionProvider fActionProvider;
    private DefaultToolstrip fToolstrip;
    
    static {
        // Static initializers run in textual order, so the toolstrip look and feel is installed
        // when the class is first initialized, before the resource bundles declared further down
        // are loaded.
        TSLookAndFeel.install();
    }
    
    public ProfileToolstripPanel(ProfileManager profileManager, ActionProvider actionProvider) {
        fActionProvider = actionProvider;
        fProfileManager = profileManager;
        
        // Must follow the two field assignments above, since every create*Button method
        // dereferences them.
        createToolstrip();
        
        JComponent toolstripComponent = fToolstrip.getComponent();
        // Uses the toolstrip's preferred size as the panel's minimum so layout cannot shrink the
        // panel below the full toolstrip.
        setMinimumSize(toolstripComponent.getPreferredSize());
        addLine(toolstripComponent, 8);
        fToolstrip.getComponent().setName("ProfileToolstrip");        
    }
    
    private void createToolstrip() {
        // Create the Profile tab.
        DefaultToolstripTab profileTab =
            new DefaultToolstripTab("profiles", sRes.getString("ProfileManager.Toolstrip.ProfileTab"));
        
        // Create buttons.
        TSButton newButton = createNewButton();
        TSButton importButton = createImportButton();
        TSButton exportButton = createExportButton();
        TSButton validateButton = createValidateButton();
        TSButton editButton = createEditButton();
        TSButton renameButton = createRenameButton();
        TSButton duplicateButton = createDuplicateButton();
        TSButton deleteButton = createDeleteButton();
        TSButton setDefaultButton = createSetDefaultButton();
        TSButton discoverClusterButton = createDiscoverClustersButton();
        TSButton cloudClusterButton = createCloudClusterButton();
        TSButton checkCloudConnectionButton = createCheckCloudConnectionButton();
        TSButton launchCloudClusterButton = createCloudCenterButton();
        TSButton openUsageButton = createManageUsageButton();

        // 'Create' section.
        ((ToolstripTab) profileTab).getModel().add(
            ToolstripSections.newSectionBuilder("create", sRes.getString("ProfileManager.Toolstrip.CreateSection"))
            .add(discoverClusterButton).separator()
            .add(newButton).separator()
            .add(cloudClusterButton).separator()
            .add(importButton)
            .build());
        
        // 'Manage' section.
        ((ToolstripTab) profileTab).getModel().add(
            ToolstripSections.newSectionBuilder("manage", sRes.getString("ProfileManager.Toolstrip.ManageSection"))
            .add(editButton).separator()
            .add(duplicateButton).add(deleteButton).separator()
            .add(renameButton).add(setDefaultButton).separator()
            .add(exportButton)
            .build());
        
        // 'Validation' section.
        ((ToolstripTab) profileTab).getModel().add(
            ToolstripSections.newSectionBuilder("validate", sRes.getString("ProfileManager.Toolstrip.ValidateSection"))
            .add(validateButton)
            .build());

        // 'Cloud' section.
        ((ToolstripTab) profileTab).getModel().add(
            ToolstripSections.newSectionBuilder("cloud", sRes.getString("ProfileManager.Toolstrip.Cloud"))
            .add(openUsageButton)
            .add(checkCloudConnectionButton)
            .add(launchCloudClusterButton)
            .build());

        // 'Help' section.
        TSButton helpButton = createHelpButton();
        ((ToolstripTab) profileTab).getModel().add(
            ToolstripSections.newSectionBuilder("help", sRes.getString("ProfileManager.Toolstrip.HelpSection"))
            .add(helpButton)
            .build());
        
        // Create toolstrip, w/o collapse button or tabs.
        fToolstrip = new DefaultToolstrip();
        // With collapsing disabled and tabs hidden, the one "profiles" tab is always the visible
        // content.
        fToolstrip.setAttribute(Toolstrip.COLLAPSABLE, false);
        fToolstrip.setAttribute(Toolstrip.NO_TABS, true);
        fToolstrip.getModel().add(profileTab);
        // The tab must still be made current explicitly, because no tab row is shown for the user
        // to pick it.
        fToolstrip.setCurrentTab(((ToolstripTab) profileTab).getName());
        
        // Set names for each button.
        newButton.setName("NewButton");
        importButton.setName("ImportButton");
        exportButton.setName("ExportButton");
        duplicateButton.setName("DuplicateButton");
        deleteButton.setName("DeleteButton");
        renameButton.setName("RenameButton");
        validateButton.setName("ValidateButton");
        setDefaultButton.setName("SetDefaultButton");
        helpButton.setName("HelpButton");
        editButton.setName("EditButton");
        discoverClusterButton.setName("DiscoverClustersButton");
    }  
    
    private TSButton createCloudClusterButton() {
        // Vertical orientation gives this button a large, stacked layout like the other primary
        // actions in the Create section.
        TSButton button = new TSButton(fActionProvider.createNewCloudClusterAction());
        button.setOrientation(ButtonOrientation.VERTICAL);
        button.setToolTipText(sRes.getString("ProfileManager.Toolstrip.CreateCloudCluster.Tooltip"));
        return button;
    }

    private TSButton createCheckCloudConnectionButton() {
        return new TSButton(fActionProvider.createCheckCloudConnectionAction());
    }

    private TSButton createCloudCenterButton() {
        return new TSButton(fActionProvider.createCloudCenterAction());
    }

    private TSButton createManageUsageButton() {
        return new TSButton(fActionProvider.createManageUsageAction());
    }

    private TSButton createHelpButton() {
        TSButton button = new TSButton(fActionProvider.createHelpAction());
        button.setOrientation(ButtonOrientation.VERTICAL);
        return button;
    }

    private TSButton createExportButton() {
        // The main part of the split button runs the export action directly, and its arrow opens
        // the two-item export list built below.
        final TSSplitButton exportButton = new TSSplitButton(fActionProvider.createExportAction(this));
        exportButton.setOrientation(ButtonOrientation.VERTICAL);
        exportButton.setIcon(ParallelIcon.EXPORT.getIcon());
        // The list is built once and reused, so every popup event shows the same component
        // instance.
        final JComponent exportPopupList = createExportMenu();
        exportButton.setPopupListener(new PopupListener() {
            public void onPopupEvent(JComponent component, PopupListener.PopupCallback callback) {
                callback.show(exportPopupList);
            }
        });
        return exportButton;
    }
    
    private JComponent createExportMenu() {
        final MJAbstractAction exportSelectionAction = fActionProvider.createExportAction(this);
        final MJAbstractAction exportAllAction = fActionProvider.createExportAllAction(this);
        DefaultListModel model = new DefaultListModel();
        // Each item's name and label are both the action's name, so the display text follows the
        // action.
        final ListItem exportItem = ListItem.newItem(exportSelectionAction.getName(), exportSelectionAction.getName());
        final ListItem exportAll = ListItem.newItem(exportAllAction.getName(), exportAllAction.getName());
        model.addElement(exportItem);
        model.addElement(exportAll);
        PopupList popupList = new PopupList(model);
        popupList.addListActionListener(new ListActionListener() {
            public void listItemSelected(ListActionEvent listActionEvent) {
                // Items are matched by equality with the two stored ListItem objects rather than
                // by name, so the branch still works if both actions share a name.
                if (listActionEvent.getListItem().equals(exportItem)) {
                    // The action receives a null event, so its actionPerformed must not rely on
                    // the event argument.
                    exportSelectionAction.actionPerformed(null);
                } else if (listActionEvent.getListItem().equals(exportAll)) {
                    exportAllAction.actionPerformed(null);
                } else {
                    // Only the two items above exist in the model, so this branch is reachable
                    // only if the model changes; with assertions enabled it throws.
                    assert false : "Unknown item";
                }
            }
        });
        popupList.setListStyle(ListStyle.TEXT_ONLY);
        popupList.setName("ExportPopupList");
        return popupList;
    }

    private TSButton createSetDefaultButton() {
        TSButton button = new TSButton(fActionProvider.createSetDefaultProfile(this));
        button.setIcon(ParallelIcon.SET_DEFAULT_PROFILE.getIcon());
        return button;
    }

    private TSButton createDeleteButton() {
        TSButton button = new TSButton(fActionProvider.getDeleteAction());
        button.setIcon(ParallelIcon.DELETE.getIcon());
        return button;
    }

    private TSButton createRenameButton() {
        TSButton button = new TSButton(fActionProvider.createRename());
        button.setIcon(ParallelIcon.RENAME.getIcon());
        return button;
    }

    private TSButton createDuplicateButton() {
        TSButton button = new TSButton(fActionProvider.getDuplicateAction());
        button.setIcon(ParallelIcon.DUPLICATE.getIcon());
        return button;
    }

    private TSButton createValidateButton() {
        TSButton button = new TSButton(fActionProvider.getValidateAction());
        button.setOrientation(ButtonOrientation.VERTICAL);
        button.setIcon(ParallelIcon.VALIDATE_PROFILE.getIcon());
        return button;
    }

    private TSButton createImportButton() {
        TSButton button = new TSButton(fActionProvider.createImport(this));
        button.setOrientation(ButtonOrientation.VERTICAL);
        button.setIcon(ParallelIcon.IMPORT.getIcon());
        return button;
    }

    private TSButton createNewButton() {
        // A drop-down button has no action of its own; selecting from its popup list is its only
        // way to do anything.
        final TSDropDownButton button = new
            TSDropDownButton(sRes.getString("ProfileManager.Toolstrip.AddAction"), ParallelIcon.NEW.getIcon());

        // Disable the 'create new profile' button until the profile manager
        // is initialized.
        button.setOrientation(ButtonOrientation.VERTICAL);
        button.setPopupListener(new PopupListener() {
            public void onPopupEvent(final JComponent component, final PopupListener.PopupCallback callback) {
                // A fresh list is built on every popup, so it reflects the scheduler types and
                // resource flags at the moment it opens.
                callback.show(createNewProfileSubMenu());
            }
        });
        // If the manager is already initialized, the button starts enabled and no listener is
        // registered.
        if (!fProfileManager.isInitialized()) {
            button.setEnabled(false);
            fProfileManager.addPropertyChangeListener("Initialized", 
                                                       new PropertyChangeListener() {
                                                           @Override
                                                           public void propertyChange(PropertyChangeEvent evt) {
                                                               // Any "Initialized" property event enables the
                                                               // button, whatever the event's new value is.
                                                               button.setEnabled(true);
                                                           }
                                                       });
        }
        return button;
    }
    
    private TSButton createEditButton() {
        final TSButton editButton = new TSButton(fActionProvider.getEditAction());
        editButton.setIcon(ParallelIcon.EDIT.getIcon());
        editButton.setOrientation(ButtonOrientation.VERTICAL);
        return editButton;
    }
    
    private TSButton createDiscoverClustersButton() {
        final TSButton discoverClustersButton = new TSButton(fActionProvider.createDiscoverCluster());
        discoverClustersButton.setIcon(ParallelIcon.DISCOVER_CLUSTER.getIcon());
        discoverClustersButton.setOrientation(ButtonOrientation.VERTICAL);
        discoverClustersButton.setToolTipText(sRes.getString("DiscoverCluster.Title"));
        return discoverClustersButton;
    }
    
    
    /**
     * Localized strings for labels, section titles, tooltips and scheduler descriptions.
     */
    private static final ResourceBundle sRes = ResourceBundle.getBundle(
        "com.mathworks.toolbox.distcomp.ui.resources.RES_profile");
    
    /**
     * Non-translated configuration read through the helpers below, including per-scheduler Title,
     * PriorityIndex, Hidden, StartSection, HasSeparator, HideDescription and WrapDescription keys.
     */
    private static final ResourceBundle sRes_NoTranslation = ResourceBundle.getBundle(
        "com.mathworks.toolbox.distcomp.ui.resources.RES_profile_notranslation");

    private static final String PRODUCT_URL_STRING = "https://www.vendor.example/products/distriben";
    private static final String DISTCONFIG_URL_STRING = "https://www.vendor.example/distconfig";
    /**
     * Passed to the optional-message dialog as the identifier of the warning shown when a
     * non-Local profile type is chosen.
     */
    static final String WARN_MDCS_REQUIRED = "PCT_MDCSRequired";
    /**
     * Scheduler type that never triggers the warning dialog.
     */
    private static final String LOCAL_TYPE = "Local";
    /**
     * Fixed size for the warning message text, scaled by ResolutionUtils for the display
     * resolution.
     */
    private static final Dimension MESSAGE_PREFERRED_SIZE = new Dimension(
        ResolutionUtils.scaleSize(350), ResolutionUtils.scaleSize(125));

    private boolean getBoolean(String property) {
        // A missing key yields false, and Boolean.valueOf gives true only for the text "true" in
        // any letter case, so a value like "yes" also reads as false.
        return sRes_NoTranslation.containsKey(property) ? 
                Boolean.valueOf(sRes_NoTranslation.getString(property)) : 
                false;
    }

    private String getStringOrNull(String property) {
        // Lets callers tell an absent optional key apart from one that is present.
        return sRes_NoTranslation.containsKey(property) ? sRes_NoTranslation.getString(property) : null;
    }

    private int getInteger(String property) {
        // A missing key yields 0; a present but non-numeric value makes Integer.parseInt throw
        // NumberFormatException.
        return sRes_NoTranslation.containsKey(property) ? Integer.parseInt(sRes_NoTranslation.getString(property)) : 0;
    }

    private Map <Integer, String> getSchedulersSortedByPriority() {
        List <String> schedulerTypes = PropertyInfoProvider.getInstance().getSchedulerTypes();
        // TreeMap keeps keys in ascending order. For example, types with PriorityIndex 2 and 1
        // come out as the index-1 type, then the index-2 type.
        Map <Integer, String> sortedSchedulerTypes = new TreeMap <Integer, String>();
        for (String schedulerType : schedulerTypes) {
            // Types without a PriorityIndex all get key 0, and types that share a key overwrite
            // each other, so only the last one in the provider's list stays in the map.
            sortedSchedulerTypes.put(getInteger(schedulerType + ".PriorityIndex"), schedulerType);
        }
        return sortedSchedulerTypes;
    }

    private PopupList createNewProfileSubMenu() {
        DefaultListModel listModel = new DefaultListModel();
        for (Map.Entry <Integer, String> entry : getSchedulersSortedByPriority().entrySet()) {
            String schedulerType = entry.getValue();
            // Hidden types are skipped before any header, separator or item is added for them.
            if (getBoolean(schedulerType + ".Hidden")) {
                continue;
            }
            String startSectionStr = getStringOrNull(schedulerType + ".StartSection");
            // The title comes from the non-translated bundle and getString throws
            // MissingResourceException if it is absent, so every listed type needs a Title entry.
            String text = sRes_NoTranslation.getString(schedulerType + ".Title");
            boolean hasSeparator = getBoolean(schedulerType + ".HasSeparator");
            // A section header takes precedence: when StartSection is set, HasSeparator is ignored
            // for that type.
            if (startSectionStr != null) {
                // The header text key is built from the StartSection value. For example, a
                // StartSection of "Cloud" looks up "ProfileManager.Toolstrip.CloudProfileSection".
                listModel.addElement(ListItem.newHeader(sRes.getString("ProfileManager.Toolstrip." + 
                                                                       startSectionStr + "ProfileSection")));
            } else if (hasSeparator){
                listModel.addElement(ListItem.newSeparator());
            }
            boolean hideDescription = getBoolean(schedulerType + ".HideDescription");
            // The Description key must exist in the localized bundle even when HideDescription is
            // true, because it is read before the flag is checked.
            String description = sRes.getString(schedulerType + ".Description");
            boolean wrapDescription = getBoolean(schedulerType + ".WrapDescription");
            ListItem item;
            // An empty description is treated like a hidden one, so the item gets the text-only
            // style.
            if (hideDescription || description.isEmpty()) {
                item = ListItem.newItem(schedulerType, text);
                item.getAttributes().setAttribute(ListItem.STYLE, ListStyle.TEXT_ONLY);
            } else {
                // The item's name is the scheduler type and its label is the title, so a selection
                // handler can recover the type from getName.
                item = ListItem.newItem(schedulerType, text, description, null);
                item.getAttributes().setAttribute(ListItem.STYLE, 
                        wrapDescription ? ListStyle.ICON_TEXT_DESCRIPTION : ListStyle.SINGLE_LINE_DESCRIPTION);
            }
            listModel.addElement(item);
        }

        PopupList menu = new PopupList(listModel);
        menu.addListActionListener(new ListActionListener() {
            public void listItemSelected(ListActionEvent myListActionEvent) {
                // Headers and separators are not selectable list items, so the name here is a
                // scheduler type set above.
                String schedulerName = myListActionEvent.getListItem().getName();
                // The warning is shown before the profile is added, so the dialog appears ahead of
                // the new profile.
                showMDCSRequiredDialog(schedulerName);
                fProfileManager.addProfile(schedulerName);
            }
        });
        menu.setName("CustomProfilePopupList");
        return menu;
    }
    
    private void showMDCSRequiredDialog(String key) {
        // Returning early for the Local type means that type never shows the dialog.
        if(key.equals(LOCAL_TYPE)) {
            return;
        }

        HyperlinkTextLabel.HyperlinkHandler linkHandler = new HyperlinkTextLabel.HyperlinkHandler() {
                    @Override
                    public void processHyperlink(final String url) {
                        try {
                            // The browser is launched without a parent component.
                            BrowserLauncher.launchURL(null, new URL(url));
                        } catch (final MalformedURLException ignore) {}
                    }
                };
        // The localized message is a MessageFormat pattern, and the two URL constants fill its {0}
        // and {1} placeholders as hyperlink targets.
        String hyperlink = MessageFormat.format(sRes.getString("ProfileManager.Toolstrip.NeedMDCSInstalled.Message"),
                PRODUCT_URL_STRING,
                DISTCONFIG_URL_STRING);

        HyperlinkTextLabel hyperlinkComponent = new HyperlinkTextLabel(hyperlink, linkHandler);
        hyperlinkComponent.getComponent().setPreferredSize(MESSAGE_PREFERRED_SIZE);
        // The dialog is parented to this panel's container and shown as a warning. The last two
        // arguments pass the WARN_MDCS_REQUIRED identifier and a flag, which together control
        // whether this optional message is shown.
        Dialogs.showOptionalMessageDialog(getParent(), hyperlinkComponent.getComponent(),
                sRes.getString("ProfileManager.Toolstrip.NeedMDCSInstalled.Title"),
                JOptionPane.WARNING_MESSAGE, WARN_MDCS_REQUIRED, true);
    }

   
}
