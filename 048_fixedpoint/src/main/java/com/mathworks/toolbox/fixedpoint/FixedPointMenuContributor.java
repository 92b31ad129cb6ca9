/*
 * Adds a fixed-point submenu to the Tools menu of editors whose language is MATLAB code, holding
 * the fi, fimath and numerictype constructor actions. Each contribute call builds a fresh
 * FixedPointMenuContribution, which owns its three actions and registers a self-removing editor
 * listener that disposes their dialogs during cleanup. The submenu is assembled in a single group
 * and then placed in a newly inserted group of the Tools menu.
 */
package com.mathworks.toolbox.fixedpoint;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorMenuID;
import com.mathworks.matlab.api.menus.MenuBuilder;
import com.mathworks.matlab.api.menus.MenuContext;
import com.mathworks.matlab.api.menus.MenuContributor;
import com.mathworks.matlab.api.menus.MenuGroupID;
import com.mathworks.widgets.editor.SelfRemovingEditorEventListener;
import com.mathworks.widgets.menus.DefaultMenuBuilder;
import com.mathworks.widgets.menus.DefaultMenuGroupID;
import com.mathworks.widgets.text.mcode.MLanguage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FixedPointMenuContributor implements MenuContributor<Editor> {

    public final static String FIXED_POINT_MENU_NAME = "FixedPointMenu"; //$NON-NLS-1$

    public Class<Editor> getContributionTarget() {
        return Editor.class;
    }

    /* (non-Javadoc)
     * @see com.mathworks.matlab.api.menus.MenuContributor#contribute
     *       (java.lang.Object, com.mathworks.matlab.api.menus.MenuContext)
     */
    public void contribute(Editor editor, MenuContext context) {
        // Editors for other languages get no fixed-point menu at all.
        if (editor.getLanguage() instanceof MLanguage) {
            new FixedPointMenuContribution(editor, context).contribute();
        }
    }

    /* (non-Javadoc)
     * @see com.mathworks.matlab.api.menus.MenuContributor#contributeToContextMenu
     *       (java.lang.Object, com.mathworks.matlab.api.menus.MenuBuilder)
     */
    public void contributeToContextMenu(Editor editor, MenuBuilder builder) {
    }
    
    /**
     * Holds the actions for one editor so that the cleanup listener and the menu building work on
     * the same instances.
     */
    private static class FixedPointMenuContribution {
        private final MenuContext fContext;
        private final List<FixedPointMenuAction> fFixedPointActions =
            new ArrayList<FixedPointMenuAction>();

        private FixedPointMenuContribution(final Editor editor, MenuContext context) {
            fContext = context;
            // Insertion order here sets the item order in the submenu: fi, then fimath, then
            // numerictype.
            fFixedPointActions.add(FixedPointMenuAction.createFiConstructorAction(editor));
            fFixedPointActions.add(FixedPointMenuAction.createFiMathConstructorAction(editor));
            fFixedPointActions.add(FixedPointMenuAction.createNumericTypeConstructorAction(editor));
            
            // Dispose all dialogs when the editor listener cleans up.
            new SelfRemovingEditorEventListener(editor) {
                public void cleanup() {
                    // Each action's dialog is released; an action that never ran has no dialog, so
                    // its dispose does nothing.
                    for (Iterator<FixedPointMenuAction> itr = fFixedPointActions.iterator(); itr.hasNext(); ) {
                        FixedPointMenuAction action = itr.next();
                        action.dispose();
                    }
                }
            };
        }
        
        private void contribute() {
            
            DefaultMenuGroupID fiGroup = new DefaultMenuGroupID("FiGroup"); //$NON-NLS-1$
            DefaultMenuBuilder submenuBuilder = new DefaultMenuBuilder
                (FixedPointMenuAction.BUNDLE.getString("menuName"), //$NON-NLS-1$
                 FIXED_POINT_MENU_NAME,
                 new MenuGroupID[] {fiGroup});
            // Starts the submenu from empty so only the actions added below appear in it.
            submenuBuilder.clearContents();
            for (FixedPointMenuAction action : fFixedPointActions) {
                submenuBuilder.add(fiGroup, action);
            }

            // Add submenu to the Tools menu
            MenuBuilder toolsMenuBuilder = fContext.getBuilder(EditorMenuID.TOOLS);
            DefaultMenuGroupID submenuGroup = new DefaultMenuGroupID("fixedpoint"); //$NON-NLS-1$
            // The submenu goes into its own newly inserted group rather than into one of the Tools
            // menu's existing groups.
            toolsMenuBuilder.insertNextGroup(submenuGroup);
            toolsMenuBuilder.add(submenuGroup, submenuBuilder.getMenu());
        }
    }
}
