package com.mathworks.toolstrip.accessories;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolstrip.factory.QuickAccessConfiguration;
import com.mathworks.toolstrip.factory.TSToolPath;

import java.awt.event.ActionEvent;

/**
 * This class collects together the various menu actions used by the QuickAccessToolBar and its auto-populating
 * sub-menu. The actions fall into these categories:
 * <ul>
 * <li> AddToQuickAccess - add a tool to the QuickAccessToolBar (used when right-clicking a button in the ribbon)</li>
 * <li> RemoveFromQuickAccess - remove a tool from the QuickAccessToolBar (used when right-clicking a button in the QuickAccessToolBar)</li>
 * <li> ShowLabel - used to show a buttons label in the QuickAccessToolBar (used when right-clicking a button in the QuickAccessToolBar)</li>
 * <li> HideLabel - used to hide a buttons label in the QuickAccessToolBar (used when right-clicking a button in the QuickAccessToolBar)</li>
 * <li> ToggleToolAction - used to toggle tools in the auto-population menu</li>
 * </ul>
 */
public class QuickAccessConfigurationActions
{
    /**
     * Action that adds a tool from the ribbon to the quick-access toolbar (if not already added).
     */
    static class AddToolAction extends MJAbstractAction
    {
        private final QuickAccessConfiguration iQuickConfig;
        private final TSToolPath iToolPath;
        /**
         * The growth end is captured when the action is built. Later changes to the toolbar are
         * not seen.
         */
        private final int iGrowthEnd;

        AddToolAction(QuickAccessToolBar quickToolBar, TSToolPath tsToolPath)
        {
            super(Resources.getString("menuitem.AddToQuickAccess"));
            setComponentName("AddToQuickAccess");
            iQuickConfig = quickToolBar.getConfiguration();
            iToolPath = tsToolPath;
            iGrowthEnd = quickToolBar.getGrowthEnd();

            //Only enable if not already in the Quick Access Bar
            setEnabled(!iQuickConfig.containsTool(tsToolPath));
        }

        @Override
        public void actionPerformed(ActionEvent actionEvent)
        {
            // Growth end 2 means the toolbar grows from its start
            if(iGrowthEnd == 2){
                // Inserting at index 0 places the new tool where the toolbar grows.
                iQuickConfig.insertTool(0, iToolPath);
            }else{
                iQuickConfig.addTool(iToolPath);
            }
        }
    }

    /**
     * Action that removes a tool from the quick-access toolbar (if present).
     */
    static class RemoveToolAction extends MJAbstractAction
    {
        private final QuickAccessConfiguration iQuickConfig;
        private final TSToolPath iToolPath;

        RemoveToolAction(QuickAccessToolBar quickToolBar, TSToolPath tsToolPath)
        {
            super(Resources.getString("menuitem.RemoveFromQuickAccess"));
            setComponentName("RemoveFromQuickAccess");
            iQuickConfig = quickToolBar.getConfiguration();
            iToolPath = tsToolPath;
        }

        @Override
        public void actionPerformed(ActionEvent actionEvent)
        {
            iQuickConfig.removeTool(iToolPath);
        }
    }

    /**
     * Action that shows / hides the label for a tool.
     */
    static class ToggleLabelVisibilityAction extends MJAbstractAction
    {
        private final QuickAccessConfiguration iQuickConfig;
        private final TSToolPath iToolPath;

        ToggleLabelVisibilityAction(QuickAccessToolBar quickToolBar, TSToolPath tsToolPath)
        {
            setComponentName("ToggleLabelVisibility");
            iQuickConfig = quickToolBar.getConfiguration();
            iToolPath = tsToolPath;

            // The menu text reflects the label state when the action is built.
            String labelVisibility = iQuickConfig.isLabelVisible(iToolPath) ? "menuitem.HideLabel" : "menuitem.ShowLabel";
            String label = Resources.getString(labelVisibility);
            setName(label);
        }

        @Override
        public void actionPerformed(ActionEvent actionEvent)
        {
            // The state is re-read at click time, so the flip is correct even if the menu text has
            // gone stale.
            boolean isVisible = iQuickConfig.isLabelVisible(iToolPath);
            iQuickConfig.setLabelVisible(iToolPath, !isVisible);
        }
    }

    /**
     * Action that toggles the presence of a tool in the quick-access toolbar.
     * If adding, then inserts at the specified index.
     */
    public static class ToggleToolAction extends MJAbstractAction
    {
        private final QuickAccessConfiguration iQuickConfig;
        private final TSToolPath iToolPath;
        private final int iIndex;

        /**
         * Create an action for toggling the specified tool in the quick-access toolbar.
         * If the tool is being added, if will be inserted at the specified index or at the toolbar's growth end if index is negative.
         * @param quickToolBar quick-access toolbar
         * @param text action name
         * @param toolPath tool path
         * @param index index to add / insert at, or negative if to add at the growth end
         */
        public ToggleToolAction(QuickAccessToolBar quickToolBar, String text, TSToolPath toolPath, int index)
        {
            super(text);

            // For example, tool set "A" and tool "b" give the component name "ToggleA:b".
            setComponentName(("Toggle" + toolPath.getToolSetName() + ":" + toolPath.getToolName()));
            iQuickConfig = quickToolBar.getConfiguration();
            iToolPath = toolPath;

            // A negative index resolves to 0 for growth end 2, otherwise to the current tool
            // count, which appends. The value is fixed at construction, so tools added before the
            // click can make it outdated.
            if(index >= 0){
                iIndex = index;
            }else {
                iIndex = (quickToolBar.getGrowthEnd() == 2) ? 0 : iQuickConfig.getTools().size();
            }

            // The check mark shows membership when the action is built. actionPerformed checks
            // membership again.
            setSelected(iQuickConfig.containsTool(toolPath));
        }

        /**
         * Set toggle state of QuickAccess bar entry.
         */
        @Override
        public void actionPerformed(ActionEvent actionEvent)
        {
            // Membership is re-checked on each click, so the action removes or inserts based on
            // the current configuration.
            if (iQuickConfig.containsTool(iToolPath)) {
                iQuickConfig.removeTool(iToolPath);
            } else {
                iQuickConfig.insertTool(iIndex, iToolPath);
            }
        }
    }
}
