package com.mathworks.mde.desk;

import com.mathworks.jmi.Matlab;
import com.mathworks.mde.editor.EditorMRUFiles;
import com.mathworks.mlwidgets.debug.DebugActions;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.action.AbstractPageSetupAction;
import com.mathworks.mwswing.action.AbstractPrintAction;
import com.mathworks.mwswing.action.AbstractPrintSelectionAction;
import com.mathworks.mwswing.desk.DTClient;
import com.mathworks.mwswing.desk.DTFrame;
import com.mathworks.mwswing.desk.DTGroup;
import com.mathworks.mwswing.desk.DTMenu;
import com.mathworks.mwswing.desk.DTMenuBar;
import com.mathworks.mwswing.desk.DTMenuMergeTag;
import com.mathworks.mwswing.desk.Desktop;
import com.mathworks.util.PlatformInfo;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Menu bar for one desktop frame. populate() adds File, Edit, Debug (or only its shortcuts),
 * Desktop (when allowed), Window and Help, in that order.
 */
public class MLMenuBar extends DTMenuBar
{
    /**
     * These static actions are created on the first populate and then shared by every MLMenuBar,
     * so all frames show the same action instances.
     */
    private static Action sPageSetupAction;

    private static Action sPrintAction;

    private static Action sPrintSelectionAction;

    private static Action sDeleteAction;

    private static Action sFindAction;


    public MLMenuBar(Desktop desktop, DTFrame frame, DTClient client, DTGroup group)
    {
        super(desktop, frame, client, group);

        // Bind the listener up to MacOS X if necessary
        if (PlatformInfo.isMacintosh()) {
            // Assumes fDesktop is an MLDesktop; any other Desktop would fail this cast.
            MacAppListenerImpl.installMacAppListener((MLDesktop) fDesktop);
        }
    }


    @Override
    protected void populate()
    {
        add(new FileMenu());
        add(new EditMenu());

        // If the Desktop defines an early binding for the F10 key then
        // simply remap the F10 binding to an implementation that guards against
        // invoking the action if the F10 key is just serving as the shortcut for Step
        InputMap inputMap = getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        // KeyStroke.getKeyStroke(VK_F10, 0) is plain F10 with no modifiers. Nothing is wrapped
        // unless both the binding name and its action exist.
        Object boundActionName = inputMap.get(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0));
        if (boundActionName != null) {
            ActionMap actionMap = getActionMap();
            Action boundAction = actionMap.get(boundActionName);
            if (boundAction != null) {
                // The wrapper goes under the same name, so the F10 keystroke entry is unchanged
                // and only the enabled check differs.
                actionMap.put(boundActionName, new ConditionedAction(boundAction));
            }
        }

        // The Debug menu appears in the main frame, or in an undocked frame when MLDesktop asks
        // for it for this client.
        if (fFrame.isMainFrame() || ((MLDesktop) fDesktop).includeDebugMenuWhenUndocked(fClient)) {
            add(new DebugMenu());
        } else {
            // If we're not displaying the debug menubar, then we still want
            // to expose the debug actions' accelerators.  We'll do this by
            // inserting the action with the corresponding keystroke into the
            // appropriate input map.
            ActionMap actionMap = getActionMap();

            // inputMap is the WHEN_IN_FOCUSED_WINDOW map fetched above, so these shortcuts work
            // anywhere in the window even without a Debug menu.
            putAcceleratorInMap(inputMap, actionMap, DebugActions.getEnableGraphicalDebugAction());
            putAcceleratorInMap(inputMap, actionMap, DebugActions.getStepAction());
            putAcceleratorInMap(inputMap, actionMap, DebugActions.getStepInAction());
            putAcceleratorInMap(inputMap, actionMap, DebugActions.getStepOutAction());
            putAcceleratorInMap(inputMap, actionMap, DebugActions.getContinueAction());
            putAcceleratorInMap(inputMap, actionMap, DebugActions.getClearAllBkptsAction());
            putAcceleratorInMap(inputMap, actionMap, DebugActions.getSetErrorBkptsAction());
            putAcceleratorInMap(inputMap, actionMap, DebugActions.getExitDebugAction());
        }

        // The Desktop menu is added only when this is the main frame or the desktop has one.
        if (fFrame.isMainFrame() || fDesktop.hasMainFrame()) {
            add(fFrame.getDesktopMenu());
        }

        add(fFrame.getWindowMenu());
        add(new HelpMenu());
    }


    /**
     * Simple Action subclass that wraps another Action, disabling the
     * wrapped action while the Step Action is enabled and bound to the
     * F10 key with no modifiers.
     */
    class ConditionedAction extends AbstractAction
    {
        Action fAction;

        ConditionedAction(Action action)
        {
            fAction = action;
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // This runs the wrapped action unconditionally. Swing's key-binding dispatch checks
            // isEnabled() first, and that is where the guard sits.
            fAction.actionPerformed(e);
        }

        @Override
        public boolean isEnabled()
        {
            // Retrieve the Step Action and its keybinding
            Action stepAction = DebugActions.getStepAction();
            // This is read on every call, so a later change to Step's enabled state or accelerator
            // takes effect without rebuilding the menu bar.
            KeyStroke stepKeyStroke = (KeyStroke) stepAction.getValue(Action.ACCELERATOR_KEY);

            // If the Step Action is active and is bound to F10 (with no
            // modifiers), then explicitly disable this action.
            if (stepAction.isEnabled() && stepKeyStroke.getKeyCode() == KeyEvent.VK_F10 && stepKeyStroke.getModifiers() == 0) {
                return false;
            }

            // Otherwise the wrapped action's enabled state decides.
            return fAction.isEnabled();
        }
    }


    /**
     * Simple utility method to add the specified action to the specified
     * input map using the action's ACCELERATOR_KEY value.
     * <p>
     *
     * @param inputMap A map of keystrokes to keys used to look up the action
     * @param actionMap A map of keys to actions used when executing an action
     * @param action The action to register
     */
    static void putAcceleratorInMap(InputMap inputMap, ActionMap actionMap, Action action)
    {
        // Actions with no accelerator are skipped. The action object is its own ActionMap key, so
        // registering the same action twice leaves one entry.
        KeyStroke accelerator = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);
        if (accelerator != null) {
            inputMap.put(accelerator, action);
            // We don't really care what the key is, we can just
            // use the action.
            actionMap.put(action, action);
        }
    }


    /**
     * FileMenu
     */
    class FileMenu extends DTMenu
    {
        FileMenu()
        {
            super(Desktop.sRes.getString("menu.File"), true);
            populateIfNecessary();

            DTMenuMergeTag.FILE.setTag(this);
        }


        protected void populate()
        {
            MLDesktop desktop = (MLDesktop) fDesktop;

            add(new NewMenu());
            add(desktop.getOpenAction());

            // Close Desktop appears only in the main frame, and only when the desktop did not
            // start with one.
            if (fFrame.isMainFrame() && !desktop.startedWithMainFrame()) {
                add(desktop.getCloseDesktopAction());
            }

            addFileCloseItems(this);

            addSeparator();

            add(desktop.getImportAction());
            add(desktop.getSaveWorkspaceAction());

            addSeparator();

            add(desktop.getSetPathAction());

            // We only display the "Preferences..." action if the Mac OS
            // Application menu is not installed.
            if (!usingMacScreenMenus()) {
                add(desktop.getPreferencesAction());
            }

            addSeparator();

            // Shared placeholder with an empty actionPerformed that starts disabled. The
            // PAGE_SETUP tag identifies it among the menu items.
            if (sPageSetupAction == null) {
                sPageSetupAction = new AbstractPageSetupAction() {
                    public void actionPerformed(ActionEvent e)
                    {}
                };
                sPageSetupAction.setEnabled(false);

                MLMenuMergeTag.PAGE_SETUP.setTag(sPageSetupAction);
            }
            add(sPageSetupAction);

            if (sPrintAction == null) {
                // Unlike Page Setup and Print Selection, this placeholder is left enabled.
                sPrintAction = new AbstractPrintAction() {
                    public void actionPerformed(ActionEvent e)
                    {}
                };

                MLMenuMergeTag.PRINT.setTag(sPrintAction);
            }
            add(sPrintAction);

            if (sPrintSelectionAction == null) {
                sPrintSelectionAction = new AbstractPrintSelectionAction() {
                    public void actionPerformed(ActionEvent e)
                    {}
                };
                sPrintSelectionAction.setEnabled(false);

                MLMenuMergeTag.PRINT_SELECTION.setTag(sPrintSelectionAction);
            }
            add(sPrintSelectionAction);

            addSeparator();

            // size includes the separator just added. For example, with 20 components and 3 recent
            // files added, items 20 to 22 are named RecentFile1MenuItem to RecentFile3MenuItem.
            int size = getMenuComponentCount();
            EditorMRUFiles.addToMenu(this);
            if (this.getMenuComponentCount() > size) {
                for (int i = size; i < getMenuComponentCount(); i++) {
                    getMenuComponent(i).setName("RecentFile" + String.valueOf(i - size + 1) + "MenuItem");
                }
            } else {
                // No recent files were added; drop the trailing separator
                remove(size - 1);
            }

            // We only display the "Exit MATLAB" action if the Mac OS
            // Application menu is not installed.
            if (!usingMacScreenMenus()) {
                // The separator is added only together with the Quit item, so the menu never ends
                // in a separator.
                addSeparator();
                add(desktop.getQuitAction());
            }
        }
    }


    /**
     * NewMenu
     */
    class NewMenu extends DTMenu
    {
        NewMenu()
        {
            super(MLDesktop.sMLRes.getString("menu.New"), true);

            DTMenuMergeTag.NEW.setTag(this);
        }


        protected void populate()
        {
            MLDesktop desktop = (MLDesktop) fDesktop;

            add(desktop.getNewMFileAction());
            add(desktop.getNewFigureAction());
            add(desktop.getNewVariableAction());
            add(desktop.getNewModelAction());
            add(desktop.getNewGUIAction());

            // The compiler entry is loaded by name only with a compiler license. Any failure
            // (class missing, no usable constructor, not an Action) is swallowed and the item left
            // out.
            if (desktop.hasCompilerLicense()) {
                try {
                    Class<?> actionClass = Class.forName("com.mathworks.toolbox.compiler.NewAction");
                    Action compilerAction = (Action) actionClass.newInstance();
                    add(compilerAction);
                } catch (Exception e) {
                    // Unable to add compiler action.
                }
            }
        }
    }


    /**
     * EditMenu
     */
    class EditMenu extends DTMenu
    {
        EditMenu()
        {
            super(Desktop.sRes.getString("menu.Edit"), true);

            DTMenuMergeTag.EDIT.setTag(this);
        }


        protected void populate()
        {
            MLDesktop desktop = (MLDesktop) fDesktop;

            // These actions are DTMenuBar's shared statics, the same instances that MLToolBar's
            // buttons use.
            add(sUndoAction);
            add(sRedoAction);

            addSeparator();

            add(sCutAction);
            add(sCopyAction);
            add(sPasteAction);
            add(desktop.getPasteSpecialAction());

            addSeparator();

            add(sSelectAllAction);
            // Delete and Find are placeholders created once and shared by every Edit menu, like
            // the File menu's print actions.
            if (sDeleteAction == null) {
                sDeleteAction = new PlaceHolderAction(MLDesktop.sMLRes.getString("menuitem.Delete"), MLMenuMergeTag.DELETE, "Delete");
            }
            add(sDeleteAction);

            addSeparator();

            if (sFindAction == null) {
                sFindAction = new PlaceHolderAction(MLDesktop.sMLRes.getString("menuitem.Find"), MLMenuMergeTag.FIND, "Find");
            }
            add(sFindAction);

            add(desktop.getFindFilesAction());

            addSeparator();

            add(desktop.getClearCommandAction());
            add(desktop.getClearHistoryAction());
            add(desktop.getClearWorkspaceAction());
        }
    }


    /**
     * DebugMenu
     */
    static class DebugMenu extends DTMenu
    {
        /**
         * Static so that MLMultipleClientFrame can create one without an MLMenuBar. It builds its
         * items from DebugActions alone.
         */
        DebugMenu()
        {
            super(MLDesktop.sMLRes.getString("menu.Debug"), true);
            populateIfNecessary();

            MLMenuMergeTag.DEBUG.setTag(this);
        }


        protected void populate()
        {
            MJCheckBoxMenuItem gdMenuItem = new MJCheckBoxMenuItem(DebugActions.getEnableGraphicalDebugAction());
            // Graphical Debug uses a check box item. Each tag here goes on the menu item returned
            // by add, not on the action.
            MLMenuMergeTag.ENABLE_GRAPHICAL_DEBUG.setTag(add(gdMenuItem));

            addSeparator();

            MLMenuMergeTag.STEP.setTag(add(DebugActions.getStepAction()));
            MLMenuMergeTag.STEP_IN.setTag(add(DebugActions.getStepInAction()));
            MLMenuMergeTag.STEP_OUT.setTag(add(DebugActions.getStepOutAction()));
            MLMenuMergeTag.CONTINUE.setTag(add(DebugActions.getContinueAction()));

            addSeparator();

            MLMenuMergeTag.CLEAR_BREAKPOINTS.setTag(add(DebugActions.getClearAllBkptsAction()));
            MLMenuMergeTag.SET_ERROR_BREAKPOINTS.setTag(add(DebugActions.getSetErrorBkptsAction()));

            addSeparator();

            MLMenuMergeTag.EXIT_DEBUG.setTag(add(DebugActions.getExitDebugAction()));
        }
    }


    /**
     * WebMenu
     */
    class WebMenu extends DTMenu
    {
        WebMenu()
        {
            super(MLDesktop.sMLRes.getString("menu.Web"), true);

            DTMenuMergeTag.WEB.setTag(this);
        }


        protected void populate()
        {
            MLDesktop desktop = (MLDesktop) fDesktop;

            add(desktop.getVisitWebSiteAction());
            // The student version gets Login as a top-level item. Other versions reach it inside
            // the Account submenu.
            if (Matlab.isStudentVersion()) {
                add(desktop.getVisitLoginAction());
            }
            add(desktop.getVisitNewProductsAction());
            add(desktop.getVisitTechSupportAction());
            add(desktop.getVisitTrainingAction());
            if (Matlab.isStudentVersion()) {
                add(desktop.getVisitStudentFAQAction());
                add(desktop.getVisitStudentCenterAction());
                add(desktop.getVisitStoreAction());
            } else {
                // Non-student versions get the Account submenu in place of the student FAQ,
                // student center and store links.
                add(new AccountMenu());
            }

            addSeparator();

            add(desktop.getVisitMatlabCentralAction());
            add(desktop.getVisitFileExchangeAction());
            add(desktop.getVisitNewsGroupsAction());
            add(desktop.getVisitNewslettersAction());
        }
    }


    class AccountMenu extends DTMenu
    {
        AccountMenu()
        {
            super(MLDesktop.sMLRes.getString("menu.Account"), true);

            MLMenuMergeTag.ACCOUNT.setTag(this);
        }


        protected void populate()
        {
            MLDesktop desktop = (MLDesktop) fDesktop;

            add(desktop.getVisitLoginAction());
            add(desktop.getVisitPasscodesAction());
            add(desktop.getVisitTrialsAction());
        }
    }


    /**
     * HelpMenu
     */
    class HelpMenu extends DTMenu
    {
        HelpMenu()
        {
            super(MLDesktop.sMLRes.getString("menu.Help"), true);
            populateIfNecessary();

            MLMenuMergeTag.HELP.setTag(this);
        }


        protected void populate()
        {
            MLDesktop desktop = (MLDesktop) fDesktop;

            // Full Help and Desktop Help appear only in the main frame.
            if (fFrame.isMainFrame()) {
                add(desktop.getFullHelpAction());
            }
            add(desktop.getMatlabHelpAction());

            if (fFrame.isMainFrame()) {
                addSeparator();

                add(desktop.getDesktopHelpAction());
            }
            // Component help is added only when the desktop returns one for this client; null
            // means no item.
            Action componentHelp = desktop.getComponentHelpAction(fClient);
            if (componentHelp != null) {
                add(componentHelp);
            }

            addSeparator();

            add(new WebMenu());
            if (!Matlab.isStudentVersion()) {
                add(desktop.getCheckForUpdatesAction());
            }

            addSeparator();

            add(desktop.getDemosAction());

            addSeparator();

            if (Matlab.isStudentVersion()) {
                add(desktop.getStudentActivationAction());
            }
            add(desktop.getTermsOfUseAction());
            add(desktop.getPatentsAction());

            // We only display the "About MATLAB" action if the Mac OS
            // Application menu is not installed.
            if (!usingMacScreenMenus()) {
                addSeparator();
                add(desktop.getAboutAction());
            }
        }
    }

    /**
     * @return true if the Mac OS application menu is in use in the MDE.
     */
    private static boolean usingMacScreenMenus()
    {
        // True only on a Mac with the system property set to "true", in any letter case. It is
        // read on every call rather than cached.
        return PlatformInfo.isMacintosh()
            && "true".equalsIgnoreCase(System.getProperty("apple.laf.useScreenMenuBar"));
    }
}
