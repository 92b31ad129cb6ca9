/*
 * Builds the customizable toolbar for the current-folder browser and changes which of its buttons
 * are shown. The constructor fills a tool set with the address bar, a browse action and each
 * toolbar-allowed action from the ActionManager, except the keys in DO_NOT_ADD. Back, forward,
 * up-one-level, browse and address are visible by default. To show or hide a button, the code
 * reads the visible keys from the registry's saved configuration, or from the default when none is
 * saved, and edits that list. It then saves the result through ToolbarUtils and rebuilds the Swing
 * toolbar later on the event thread.
 */
package com.mathworks.mde.explorer;

import com.mathworks.common.icons.DocumentIcon;
import com.mathworks.explorer.DesktopExplorerAdapter;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.model.actions.ActionManager;
import com.mathworks.mlwidgets.explorer.widgets.buttons.BrowseAction;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.widgets.desk.DTToolBarConfiguration;
import com.mathworks.widgets.desk.DTToolBarFactory;
import com.mathworks.widgets.desk.DTToolBarInfo;
import com.mathworks.widgets.desk.DTToolSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * Encapsulates and manages a JToolBar describing and providing access to 
 * the Browser functions.
 */
public final class ExplorerToolbar {
    /**
     * The Swing toolbar built once in the constructor; later refreshes update this same instance
     * instead of replacing it.
     */
    private final JToolBar fComponent;
    /**
     * Key under which the toolbar info is created and its saved configuration is looked up in the
     * desktop toolbar registry.
     */
    private final String fCustomizationPanelKey;
    /**
     * Supplies the toolbar registry that getDtToolBarConfiguration reads the current saved
     * configuration from.
     */
    private final DesktopExplorerAdapter desktopExplorerAdapter;
    /**
     * Holds the full tool set and the default configuration; showButton uses its key order, and
     * getVisibleKeys falls back to its default.
     */
    private final DTToolBarInfo fDTToolBarInfo;
    /**
     * Checked only while the constructor copies actions from the ActionManager, so the address and
     * browse entries added directly are never affected by it.
     */
    private static final List<String> DO_NOT_ADD = new ArrayList<String>();
    static {
        // Actions that are never placed on this toolbar.
        DO_NOT_ADD.add("context.delete");
        DO_NOT_ADD.add("context.cut");
        DO_NOT_ADD.add("context.copy");
        DO_NOT_ADD.add("context.paste");
        DO_NOT_ADD.add("context.FindinFiles");
    }    

    /**
     * Builds the tool set, the default visible list and the toolbar info, then creates the
     * component and registers it. The toolbar info must exist before the toolbar is created from
     * it.
     */
    ExplorerToolbar(final ActionManager actionManager,
                           final String customizationPanelKey,
                           final DesktopExplorerAdapter desktopExplorerAdapter) {
        fCustomizationPanelKey = customizationPanelKey;
        this.desktopExplorerAdapter = desktopExplorerAdapter;

        DTToolSet toolSet = new DTToolSet();

        // The key "cwd.address" is reused below in the default visible list, so the two strings
        // must stay identical.
        toolSet.add("cwd.address",
                    ExplorerResources.getString("toolbar.address"),
                    Explorer.getInstance().getAddressBar().getComponent(),
                    DocumentIcon.ADDRESS_BAR.getIcon());
        toolSet.add("cwd.browse", new BrowseAction());
        
        // Every allowed action is added to the tool set, but only the keys in visibleKeys are
        // shown by default; the rest remain available for customization.
        final Map<String, MJAbstractAction> actions = actionManager.getActionsAllowedOnToolbar();

        for (Map.Entry<String, MJAbstractAction> entry: actions.entrySet()) {
            if (!DO_NOT_ADD.contains(entry.getKey())) {
             toolSet.add(entry.getKey(),
                         entry.getValue());
            }
        }

        // Order in this list is the default left-to-right order of the buttons: back, forward, up,
        // browse, address.
        final List<String> visibleKeys = new Vector<String>();

        visibleKeys.add(actionManager.getActionDefinition(CoreActionID.BACK_NO_TEXT).getToolbarId());
        
        visibleKeys.add(actionManager.getActionDefinition(CoreActionID.FORWARD_NO_TEXT).getToolbarId());
        
        visibleKeys.add(actionManager.getActionDefinition(CoreActionID.UP_ONE_LEVEL_NO_TEXT).getToolbarId());
        
        visibleKeys.add("cwd.browse");
        
        visibleKeys.add("cwd.address");        

        DTToolBarConfiguration defaultConfig = new DTToolBarConfiguration(visibleKeys);

        fDTToolBarInfo = new DTToolBarInfo(fCustomizationPanelKey,
                                    ExplorerResources.getString("toolbar.cwd.label"),
                                    toolSet,
                                    defaultConfig);

        // Passing defaultConfig here means the toolbar is first built from the default. Any saved
        // customization is read only when a visibility method calls getVisibleKeys.
        fComponent = ToolbarUtils.fixLook(
                                    DTToolBarFactory.createToolBar(fDTToolBarInfo,
                                                                   defaultConfig,
                                                                   Explorer.getInstance()));
        // Registers the info and component with the adapter, so that getDtToolBarConfiguration can
        // later find a saved configuration under fCustomizationPanelKey.
        ToolbarUtils.register(fDTToolBarInfo, fComponent, desktopExplorerAdapter);
    }

    private DTToolBarInfo getToolBarInfo(){
        return fDTToolBarInfo;
    }
    
    /**
     * This goes through setButtonVisibility, so an id that is already visible is left as it is.
     */
    @Deprecated
    public void addActionToToolbar(String id){
        setButtonVisibility(id, true);
    }

    private DTToolBarConfiguration updateConfiguration(List<String> visibleKeys,
            String id) {
        final DTToolBarInfo dtToolBarInfo = getToolBarInfo();

        int cwdWidgetLocation = visibleKeys.indexOf("cwd.address");
        visibleKeys.add(cwdWidgetLocation, id);
        DTToolBarConfiguration updatedConfiguration = new DTToolBarConfiguration (visibleKeys);

        ToolbarUtils.save(dtToolBarInfo, updatedConfiguration);
        return updatedConfiguration;
    }

    /**
     * Defers the rebuild with invokeLater, so callers may change visibility from any thread. The
     * component is updated from the given configuration and the tool set, and then restyled with
     * fixLook.
     */
    private void refreshToolbar (DTToolBarConfiguration configuration, final DTToolBarInfo info){
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                DTToolBarFactory.udpateToolBar(fComponent, info
                        .getToolSet(), configuration, Explorer.getInstance());
                ToolbarUtils.fixLook(fComponent);
            }
        });
    }

    public JToolBar getComponent() {
        return fComponent;
    }
    
    public String getCustomizationPanelKey(){
        return fCustomizationPanelKey;
    }    

    /**
     * Is the button specified by <code>id</code> is currently on the toolbar.
     *
     * @param id
     * @return whether or not <code>id</code> is on the toolbar.  If the button
     * is not a valid toolbar button <code>false</code> is returned
     */
    public boolean isButtonVisible(String id){
        // Uses the saved configuration if one exists, otherwise the default, so a key absent from
        // the tool set is reported as not visible.
        return getVisibleKeys().contains(id);
    }
    
    /**
     * Shows or hides the button specified by <code>id</code>.
     * @param id
     * @param desiredState
     */
    public void setButtonVisibility(String id, boolean desiredState){
        // Returning early means showing a visible key or hiding a hidden one neither saves nor
        // refreshes, and no duplicate key is inserted.
        if(isButtonVisible(id) == desiredState){
            // already in the desired state so exit
            return;
        }

        if(!desiredState){
            hideButton(id);
        } else {
            showButton(id);
        }
    }
    
    /**
     * Removes the key from the current visible list, saves the new configuration and schedules a
     * refresh; the save happens before the refresh is queued.
     */
    private void hideButton(String id){
        final List<String> visibleKeys = getVisibleKeys();
        visibleKeys.remove(id);
        DTToolBarConfiguration newConfiguration = new DTToolBarConfiguration (visibleKeys);
        ToolbarUtils.save(getToolBarInfo(), newConfiguration);
        refreshToolbar(newConfiguration, getToolBarInfo());        
    }

    /**
     * Places the button just after the nearest earlier tool-set key that is visible, so it keeps
     * its relative position from the full tool set. If no earlier key is visible, or the id is
     * first or absent in the tool set, it goes at index 0.
     */
    private void showButton(String id){
        List<String> fullList = getToolBarInfo().getToolSet().getKeys();
        final int indexInFullList = fullList.indexOf(id);
        final List<String> visibleKeys = getVisibleKeys();
        int index = 0;

        // Walks backward from the id's position. Example: full list [x, y, z] and visible [z, x];
        // showing y checks x, which is at visible index 1, so index becomes 2 and the result is
        // [z, x, y].
        for (int i = indexInFullList; i > 0; i--) {
            if (isButtonVisible(fullList.get(i - 1))) {
                    String itemToInsertAfter = fullList.get(i - 1);
                    index = visibleKeys.indexOf(itemToInsertAfter);
                    index++;
                break;
            }
        }
        
        visibleKeys.add(index, id);
        DTToolBarConfiguration updatedConfiguration = new DTToolBarConfiguration(visibleKeys);
        ToolbarUtils.save(getToolBarInfo(), updatedConfiguration);
        refreshToolbar(updatedConfiguration, getToolBarInfo());
    }

    /**
     * The caller edits the returned list and builds a new configuration from it. A saved
     * configuration takes precedence over the default one.
     */
    private List<String> getVisibleKeys() {
        final DTToolBarConfiguration currentConfiguration = getDtToolBarConfiguration();
        final DTToolBarInfo toolBarInfo = getToolBarInfo();
        final List<String> visibleKeys;
        if(currentConfiguration != null){
            // current customizations are available so use those as the base 
            visibleKeys = currentConfiguration.getModifiableVisibleKeys();
        } else {
            // no current customization is available so use the defualt set
            visibleKeys = toolBarInfo.getDefaultConfig().getModifiableVisibleKeys();
        }
        return visibleKeys;
    }
    
    private DTToolBarConfiguration getDtToolBarConfiguration() {
        // Returns null when nothing is registered or saved under the key; getVisibleKeys then
        // falls back to the default configuration.
        return desktopExplorerAdapter.getToolBarRegistry().getToolBarConfiguration(fCustomizationPanelKey);
    }
}
