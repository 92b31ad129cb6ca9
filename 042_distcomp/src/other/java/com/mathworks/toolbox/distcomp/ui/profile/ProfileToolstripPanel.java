/*
 * Builds the single-tab toolstrip at the top of the profile manager panel and wires each button to
 * an action from the ActionProvider. The constructor stores the provider and the ProfileManager,
 * then createToolstrip makes the buttons, groups them into create, manage, validate and help
 * sections, and only then creates fToolstrip, whose component is added to this panel. The export
 * split button and the New drop-down open popup lists whose listeners call actions directly with a
 * null event. Choosing a scheduler type in the nested custom-profile list runs on the event
 * dispatch thread: it first may show an optional warning dialog, then asks the ProfileManager to
 * add a profile of that type.
 */
package com.mathworks.toolbox.distcomp.ui.profile;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJUtilities;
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
import com.mathworks.widgets.Dialogs;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.Dimension;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;

/**
 * This class creates the toolstrip panel of the Profile Manager
 */
@SuppressWarnings("serial")
public final class ProfileToolstripPanel extends StyleGuideEmptyPanel {

    /**
     * Model used only when a scheduler type is picked from the custom-profile sub-list; it is
     * assigned in the constructor before any listener can fire.
     */
    private ProfileManager fProfileManager;
    /**
     * Source of nearly every button and popup action, so it must be set before createToolstrip
     * runs, because each create method reads it.
     */
    private ActionProvider fActionProvider;
    /**
     * Stays null until createToolstrip finishes; the constructor reads it right after that call.
     */
    private DefaultToolstrip fToolstrip;

    /**
     * Translated strings: tab and section titles, button labels and the per-scheduler
     * ".Description" texts.
     */
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_profile");
    /**
     * Untranslated per-scheduler keys ".Section", ".Title" and ".Hidden"; ".Section" is compared
     * with the section constants below, so its values must not change with locale.
     */
    private static final ResourceBundle sRes_NoTranslation = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_profile_notranslation");

    /**
     * A scheduler type is listed under the first header only if its ".Section" value equals this
     * constant, and under the second only if it equals THIRD_PARTY_SECTION; any other value puts
     * it in neither group.
     */
    private static final String MATHWORKS_SECTION = "MathWorks";
    private static final String THIRD_PARTY_SECTION = "ThirdParty";
    private static final String PRODUCT_URL_STRING = "http://www.mathworks.com/products/distriben";
    private static final String DISTCONFIG_URL_STRING = "http://www.mathworks.com/distconfig";
    /**
     * Public ID handed to the optional dialog so that its remembered state is stored under this
     * key.
     */
    public static final String WARN_MDCS_REQUIRED = "PCT_MDCSRequired";
    /**
     * The one scheduler type for which showMDCSRequiredDialog returns without showing anything.
     */
    private static final String LOCAL_TYPE = "Local";
    /**
     * Fixed 325 by 125 size given to the hyperlink label, because the dialog will not wrap its
     * text otherwise.
     */
    private static final Dimension MESSAGE_PREFERRED_SIZE = new Dimension(325, 125);

    // Padding appended to the description of the discover item to avoid the overflow
    // that ends with "..." in the list.
    private static final String DISCOVER_TRAILING_SPACE = "                       ";

    static {
        // Runs once when the class loads, so the toolstrip look and feel is installed before any
        // instance creates toolstrip components.
        TSLookAndFeel.install();
    }

    /**
     * Constructor
     * @param profileManager The ProfileManager instance used for function calls on the model
     * @param actionHandler  The ActionProvider to handle toolstrip/menu actions
     */
    public ProfileToolstripPanel(ProfileManager profileManager, ActionProvider actionHandler) {
        // Both fields are assigned before createToolstrip, whose button factories call
        // fActionProvider.
        fActionProvider = actionHandler;
        fProfileManager = profileManager;

        // Assigns fToolstrip, so it has to come before the getComponent call on the next line.
        createToolstrip();
        final JComponent component = fToolstrip.getComponent();
        // Records the toolstrip's preferred size as this panel's minimum size.
        setMinimumSize(component.getPreferredSize());
        addLine(component, 8);
        // A fixed component name, like the button names set in createToolstrip, lets this
        // component be found by name regardless of the localized labels.
        fToolstrip.getComponent().setName("ProfileToolstrip");
    }

    /**
     * Create the complete toolstrip
     */
    private void createToolstrip() {
        final DefaultToolstripTab profileTab = new DefaultToolstripTab("profiles", sRes.getString("ProfileManager.Toolstrip.ProfileTab"));

        //==== Create Buttons
        final TSButton newProfile = createNewButton();
        final TSButton importButton = createImportButton();
        final TSButton exportProfileButton = createExportButton();
        final TSButton validateButton = createValidateButton();

        final TSButton editButton = createEditButton();
        final TSButton renameButton = createRenameButton();
        final TSButton duplicateButton = createDuplicateButton();
        final TSButton deleteButton = createDeleteButton();
        final TSButton defaultButton = createSetDefaultButton();

        final TSButton discoverClustersButton = createDiscoverClustersButton();

        // Sections appear in the order they are added: create, manage, validate, then help; each
        // separator splits the buttons within a section into groups.
        profileTab.getModel().add(ToolstripSections.newSectionBuilder("create", sRes.getString("ProfileManager.Toolstrip.CreateSection")).
                add(newProfile).
                separator().
                add(discoverClustersButton).
                separator().
                add(importButton).
                build());
        profileTab.getModel().add(ToolstripSections.newSectionBuilder("manage", sRes.getString("ProfileManager.Toolstrip.ManageSection")).
                add(editButton).
                separator().
                add(duplicateButton).
                add(deleteButton).
                separator().
                add(renameButton).
                add(defaultButton).
                separator().
                add(exportProfileButton).
                build());
        profileTab.getModel().add(ToolstripSections.newSectionBuilder("validate", sRes.getString("ProfileManager.Toolstrip.ValidateSection")).
                add(validateButton).
                build());

        final TSButton helpButton = createHelpButton();
        profileTab.getModel().add(ToolstripSections.newSectionBuilder("help", sRes.getString("ProfileManager.Toolstrip.HelpSection")).
                add(helpButton).
                build());

        // The toolstrip is built only after its only tab is filled; it cannot collapse and shows
        // no tab headers, since there is just one tab.
        fToolstrip = new DefaultToolstrip();
        fToolstrip.setAttribute(Toolstrip.COLLAPSABLE, false);
        fToolstrip.setAttribute(Toolstrip.NO_TABS, true);
        fToolstrip.getModel().add(profileTab);
        fToolstrip.setCurrentTab(profileTab.getName());

        // Assign component names.
        newProfile.setName("NewButton");
        // Names are set after the buttons are placed in sections; they do not depend on the
        // localized labels.
        importButton.setName("ImportButton");
        exportProfileButton.setName("ExportButton");
        duplicateButton.setName("DuplicateButton");
        deleteButton.setName("DeleteButton");
        renameButton.setName("RenameButton");
        validateButton.setName("ValidateButton");
        defaultButton.setName("SetDefaultButton");
        helpButton.setName("HelpButton");
        editButton.setName("EditButton");
        discoverClustersButton.setName("DiscoverClustersButton");
    }

    private static TSButton createHelpButton() {
        // The help action comes from a static factory rather than fActionProvider, which is why
        // this method can be static.
        final TSButton helpButton = new TSButton(ActionProvider.createHelpAction());
        helpButton.setOrientation(ButtonOrientation.VERTICAL);
        return helpButton;
    }

    /**
     * Create the button for exporting profiles
     * @return The TSSplitButton
     */
    private TSButton createExportButton() {
        // The main part of the split button runs the export action for the selection; its arrow
        // opens the menu built below.
        final TSSplitButton exportButton = new TSSplitButton(fActionProvider.createExportAction(this));
        exportButton.setOrientation(ButtonOrientation.VERTICAL);
        exportButton.setIcon(ParallelIcon.EXPORT.getIcon());

        // The menu is built once here and the same list instance is shown on every popup, unlike
        // the New drop-down, which rebuilds its list each time.
        final JComponent menu = createExportMenu();
        exportButton.setPopupListener(new PopupListener() {
            public void onPopupEvent(JComponent component, PopupListener.PopupCallback callback) {
                callback.show(menu);
            }
        });
        return exportButton;
    }

    /**
     * Create the collection of export actions
     * @return the popup list of export actions
     */
    private JComponent createExportMenu() {
        // These actions are separate instances from the split button's own action and are run with
        // a null event from the listener below.
        final MJAbstractAction exportSelection = fActionProvider.createExportAction(this);
        final MJAbstractAction exportAll = fActionProvider.createExportAllAction(this);

        final DefaultListModel<ListItem> model = new DefaultListModel<ListItem>();
        // Each item uses the action's name as both its id and its label; the listener tells the
        // items apart by equals on these exact instances.
        final ListItem exportItem = ListItem.newItem(exportSelection.getName(), exportSelection.getName());
        final ListItem exportAll_item = ListItem.newItem(exportAll.getName(), exportAll.getName());
        model.addElement(exportItem);
        model.addElement(exportAll_item);

        final PopupList newPopupList = new PopupList(model);
        newPopupList.addListActionListener(new ListActionListener() {
            public void listItemSelected(ListActionEvent event) {
                if (event.getListItem().equals(exportItem)) {
                    exportSelection.actionPerformed(null);
                } else if (event.getListItem().equals(exportAll_item)) {
                    exportAll.actionPerformed(null);
                } else {
                    // Any other item only trips this assertion when assertions are enabled;
                    // otherwise the selection is ignored.
                    assert (false) : "Unknown item";
                }
            }
        });

        newPopupList.setListStyle(ListStyle.TEXT_ONLY);
        newPopupList.setName("ExportPopupList");
        return newPopupList;
    }

    /**
     * Create a button for setting the default profile
     * @return the TSButton
     */
    private TSButton createSetDefaultButton() {
        // No orientation is set here, unlike the New, Import, Edit, Discover, Validate, Export and
        // Help buttons, which are all made vertical.
        final TSButton setAsDefaultButton = new TSButton(fActionProvider.createSetDefaultProfile());
        setAsDefaultButton.setIcon(ParallelIcon.SET_DEFAULT_PROFILE.getIcon());
        return setAsDefaultButton;
    }

    /**
     * Create the delete button
     * @return the TSButton
     */
    private TSButton createDeleteButton() {
        final TSButton deleteButton = new TSButton(fActionProvider.getDeleteAction());
        deleteButton.setIcon(ParallelIcon.DELETE.getIcon());
        return deleteButton;
    }

    /**
     * Create the rename button
     * @return the TSButton
     */
    private TSButton createRenameButton() {
        final TSButton renameButton = new TSButton(fActionProvider.createRename());
        renameButton.setIcon(ParallelIcon.RENAME.getIcon());
        return renameButton;
    }

    /**
     * Create the duplicate button
     * @return the TSButton
     */
    private TSButton createDuplicateButton() {
        final TSButton duplicateButton = new TSButton(fActionProvider.getDuplicateAction());
        duplicateButton.setIcon(ParallelIcon.DUPLICATE.getIcon());
        return duplicateButton;
    }

    /**
     * Create the validate button
     * @return the TSButton
     */
    private TSButton createValidateButton() {
        final TSButton validateButton = new TSButton(fActionProvider.createValidate());
        validateButton.setOrientation(ButtonOrientation.VERTICAL);
        validateButton.setIcon(ParallelIcon.VALIDATE_PROFILE.getIcon());
        return validateButton;
    }

    /**
     * Create the import button
     * @return the TSButton
     */
    private TSButton createImportButton() {
        final TSButton importButton = new TSButton(fActionProvider.createImport(this));
        importButton.setOrientation(ButtonOrientation.VERTICAL);
        importButton.setIcon(ParallelIcon.IMPORT.getIcon());
        return importButton;
    }

    /**
     * Create the button for creating a new profile
     * @return the TSButton
     */
    private TSButton createNewButton() {
        // The drop-down gets only a label and an icon, no action, so clicking it just opens the
        // popup below.
        final TSDropDownButton newProfile = new TSDropDownButton(sRes.getString("ProfileManager.Toolstrip.AddAction"), ParallelIcon.NEW.getIcon());
        newProfile.setOrientation(ButtonOrientation.VERTICAL);
        newProfile.setPopupListener(new PopupListener() {
            public void onPopupEvent(final JComponent popupInvoker, final PopupListener.PopupCallback callback) {
                // The popup list is rebuilt on every open, so its items, its sub-list and its
                // actions are new objects each time.
                callback.show(createPopupMenuForSimpleView());
            }
        });
        return newProfile;
    }

    private TSButton createEditButton() {
        final TSButton edit = new TSButton(fActionProvider.createEdit());
        edit.setIcon(ParallelIcon.EDIT.getIcon());
        edit.setOrientation(ButtonOrientation.VERTICAL);
        return edit;
    }

    private TSButton createDiscoverClustersButton() {
        final TSButton discoverButton = new TSButton(fActionProvider.createDiscoverCluster());
        discoverButton.setIcon(ParallelIcon.DISCOVER_CLUSTER.getIcon());
        discoverButton.setOrientation(ButtonOrientation.VERTICAL);
        // The tooltip reuses the title string of the discover item in the New popup.
        discoverButton.setToolTipText(sRes.getString("DiscoverCluster.Title"));
        return discoverButton;
    }

    /**
     * Create a popup menu for the short "Add" button.
     * @return the popup list
     */
    private JComponent createPopupMenuForSimpleView() {
        final DefaultListModel<ListItem> model = new DefaultListModel<ListItem>();
        final ListItem discoverClusterItem = ListItem.newItem("DiscoverClusters", sRes.getString("DiscoverCluster.Title"),
                                                              sRes.getString("DiscoverCluster.Description") + DISCOVER_TRAILING_SPACE,  null);
        // This item alone uses the icon, text and description style; the other two use a
        // single-line description.
        discoverClusterItem.setAttribute(ListItem.STYLE, ListStyle.ICON_TEXT_DESCRIPTION);
        model.addElement(discoverClusterItem);

        final ListItem importProfileItem = ListItem.newItem("ImportProfiles", sRes.getString("ProfileManager.Toolstrip.ImportAction"),
                                                            sRes.getString("ProfileManager.Toolstrip.ImportAction.Description"), null);
        importProfileItem.setAttribute(ListItem.STYLE, ListStyle.SINGLE_LINE_DESCRIPTION);
        model.addElement(importProfileItem);

        final PopupList newProfileSubMenu = createNewProfileSubMenu();
        // Selecting this item opens the nested scheduler list; the listener below ignores it,
        // because choices in the sub-list go to that list's own listener.
        final ListItem newProfileItem = ListItem.newSubList("ManualCreateProfile", sRes.getString("ProfileManager.Toolstrip.CustomSubMenu"),
                                                            null, newProfileSubMenu);
        // The description goes in through the attribute set because newSubList is given null for
        // it.
        newProfileItem.getAttributes().setAttribute(ListItem.DESCRIPTION, sRes.getString("ProfileManager.Toolstrip.CustomSubMenu.Description"));
        newProfileItem.setAttribute(ListItem.STYLE, ListStyle.SINGLE_LINE_DESCRIPTION);
        model.addElement(newProfileItem);

        // Fresh action instances are made for each popup build and are run with a null event, just
        // like the export menu.
        final AbstractAction discoverClusterAction = fActionProvider.createDiscoverCluster();
        final AbstractAction importProfileAction = fActionProvider.createImport(this);
        final PopupList newPopupList = new PopupList(model);
        newPopupList.addListActionListener(new ListActionListener() {
            public void listItemSelected(ListActionEvent event) {
                if (event.getListItem().equals(discoverClusterItem)) {
                    discoverClusterAction.actionPerformed(null);
                } else if (event.getListItem().equals(importProfileItem)) {
                    importProfileAction.actionPerformed(null);
                }
            }
        });

        newPopupList.setName("NewPopupList");
        return newPopupList;
    }

    /**
     * Create a list of ListItems for each type of profile type we can create.
     * Such items are grouped under a header ListItem.
     * @return the popup list of profile types
     */
    private PopupList createNewProfileSubMenu() {
        final DefaultListModel<ListItem> model = new DefaultListModel<ListItem>();
        model.addElement(ListItem.newHeader(sRes.getString("ProfileManager.Toolstrip.MathWorksProfileSection")));
        // The order of this list sets the order of the items within each group, and the list is
        // walked twice, once per header.
        final List<String> schedulerTypes = PropertyInfoProvider.getInstance().getSchedulerTypes();
        for (final String schedulerType : schedulerTypes) {
            // getString throws MissingResourceException for an absent key, so every listed type
            // needs all four keys, even one that ends up hidden or in neither group.
            final String schedulerSection = sRes_NoTranslation.getString(schedulerType + ".Section");
            final String schedulerTitle = sRes_NoTranslation.getString(schedulerType + ".Title");
            final String schedulerDescription = sRes.getString(schedulerType + ".Description");
            // Boolean.valueOf is true only for "true", in any letter case; any other value, such
            // as "yes", leaves the item visible.
            final boolean hidden = Boolean.valueOf(sRes_NoTranslation.getString(schedulerType + ".Hidden"));
            if (schedulerSection.equals(MATHWORKS_SECTION) && !hidden) {
                ListItem schedulerItem;
                // With an empty description the two-argument item is used, so no description line
                // is shown.
                if (schedulerDescription.isEmpty()) {
                    schedulerItem = ListItem.newItem(schedulerType, schedulerTitle);
                } else {
                    schedulerItem = ListItem.newItem(schedulerType, schedulerTitle, schedulerDescription, null);
                }
                // First-group items get the single-line description style, while the third-party
                // items below are text only.
                schedulerItem.getAttributes().setAttribute(ListItem.STYLE, ListStyle.SINGLE_LINE_DESCRIPTION);
                model.addElement(schedulerItem);
            }
        }

        model.addElement(ListItem.newHeader(sRes.getString("ProfileManager.Toolstrip.ThirdPartyProfileSection")));
        // Populate list of third party profile items.
        for (final String schedulerType : schedulerTypes) {
            final String schedulerSection = sRes_NoTranslation.getString(schedulerType + ".Section");
            final String schedulerTitle = sRes_NoTranslation.getString(schedulerType + ".Title");
            final String schedulerDescription = sRes.getString(schedulerType + ".Description");
            final boolean hidden = Boolean.valueOf(sRes_NoTranslation.getString(schedulerType + ".Hidden"));
            if (schedulerSection.equals(THIRD_PARTY_SECTION) && !hidden) {
                ListItem schedulerItem;
                if (schedulerDescription.isEmpty()) {
                    schedulerItem = ListItem.newItem(schedulerType, schedulerTitle);
                } else {
                    schedulerItem = ListItem.newItem(schedulerType, schedulerTitle, schedulerDescription, null);
                }
                schedulerItem.getAttributes().setAttribute(ListItem.STYLE, ListStyle.TEXT_ONLY);
                model.addElement(schedulerItem);
            }
        }

        final PopupList newPopupList = new PopupList(model);
        newPopupList.addListActionListener(new ListActionListener() {
            public void listItemSelected(ListActionEvent event) {
                // The item's name is the scheduler type string it was created with, so it is
                // passed straight to the dialog check and to addProfile.
                final String schedulerComponentType = event.getListItem().getName();
                // The warning check runs before the profile is added, both inside one task on the
                // event dispatch thread.
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        showMDCSRequiredDialog(schedulerComponentType);
                        fProfileManager.addProfile(schedulerComponentType);
                    }
                });
            }
        });

        newPopupList.setName("CustomProfilePopupList");
        return newPopupList;
    }

    /**
     * Pop up a dialog to tell users that MDCS is required to use any scheduler type other than Local.
     * @param schedulerType the scheduler type of the profile being added
     */
    private void showMDCSRequiredDialog(final String schedulerType) {
        // For the local type no warning is needed, so the method returns at once and addProfile
        // goes ahead.
        if (schedulerType.equals(LOCAL_TYPE)) {
            return;
        }

        // The message pattern's two placeholders are filled with the product and configuration
        // link strings, in that order.
        final String dialogMessage = MessageFormat.format(sRes.getString("ProfileManager.Toolstrip.NeedMDCSInstalled.Message"), PRODUCT_URL_STRING, DISTCONFIG_URL_STRING);
        final HyperlinkTextLabel hyperLabel = new HyperlinkTextLabel(dialogMessage, new HyperlinkTextLabel.HyperlinkHandler() {
            public void processHyperlink(final String linkName) {
                try {
                    // The clicked link's name is turned into a URL and opened in a browser with no
                    // parent component.
                    BrowserLauncher.launchURL(null, new URL(linkName));
                } catch (final MalformedURLException e) {
                    // Ignore this exception as we know the URL is valid.
                }
            }
        });

        // HyperlinkTextLabel text will not wrap in a dialog, so help it by setting specific dimensions. The height of
        // the hyperlink is adjustable based what the text is.
        hyperLabel.getComponent().setPreferredSize(MESSAGE_PREFERRED_SIZE);
        // The optional dialog uses WARN_MDCS_REQUIRED as its key and this panel's parent as its
        // owner.
        Dialogs.showOptionalMessageDialog(getParent(), hyperLabel.getComponent(),
                                          sRes.getString("ProfileManager.Toolstrip.NeedMDCSInstalled.Title"), // Title.
                                          2, // Message dialog type.
                                          WARN_MDCS_REQUIRED, // A fixed ID used for remembering the state of the dialog.
                                          true);
    }
}
