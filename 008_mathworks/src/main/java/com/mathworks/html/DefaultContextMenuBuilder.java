/*
 * Builds a Swing popup menu from HtmlActions. The decorator first turns the actions and target
 * data into groups, then each group with actions is appended, with a separator between groups.
 * Selected text from the target data is attached to the finished menu. Subclasses can change the
 * grouping by overriding getActionGroups.
 */
package com.mathworks.html;

import java.util.Collection;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JPopupMenu;

public class DefaultContextMenuBuilder implements HtmlContextMenuBuilder {

    protected HtmlActionsDecorator fHtmlActionDecorator;

    public DefaultContextMenuBuilder() {
        this(new DefaultHtmlActionsDecorator());
    }

    public DefaultContextMenuBuilder(HtmlActionsDecorator htmlActionDecorator) {
        // A null decorator falls back to the default one, so the field is never null.
        if (htmlActionDecorator != null) {
            fHtmlActionDecorator = htmlActionDecorator;
        } else {
            fHtmlActionDecorator = new DefaultHtmlActionsDecorator();
        }
    }

    public JPopupMenu buildContextMenu(HtmlActions htmlActions, ContextMenuTargetData targetData) {
        if (htmlActions == null) {
            // With no actions there is no menu; callers must handle null.
            return null;
        }

        HtmlActionGroups htmlActionGroups = getActionGroups(htmlActions, targetData);
        // A null targetData is allowed and simply means no selected text is attached.
        String selectedText = targetData == null ? null : targetData.getSelectedText();
        return buildContextMenu(htmlActionGroups, selectedText);
    }

    /** The groups of the menu, from the decorator; a builder may add to them or take some away. */
    protected HtmlActionGroups getActionGroups(HtmlActions htmlActions, ContextMenuTargetData targetData) {
        return fHtmlActionDecorator.getActionGroups(htmlActions, targetData);
    }

    private static JPopupMenu buildContextMenu(HtmlActionGroups groups, String selectedText) {
        Collection<? extends HtmlActionGroup> htmlActionGroups = groups.getAllGroups();

        if (htmlActionGroups.isEmpty()) {
            // Null is returned only when there are no groups at all; groups that are all empty
            // still yield a non-null, empty menu.
            return null;
        }

        JPopupMenu contextMenu = createEmptyPopupMenu();

        for (HtmlActionGroup htmlActionGroup : htmlActionGroups) {
            Map<?, ?> actions = htmlActionGroup.getAllActions();
            if (actions == null || actions.isEmpty()) {
                continue;
            }

            // Items follow the iteration order of the group's action map.
            addAsGroup(contextMenu, htmlActionGroup.getAllActions().values());
        }

        if (selectedText != null) {
            SelectedTextUtils.setSelectedTextForContextMenu(contextMenu, selectedText);
        }
        return contextMenu;
    }

    protected static void addAsGroup(JPopupMenu contextMenu, Collection<? extends Action> group) {
        // A separator goes in only after existing items, so the menu never starts with one, and
        // skipped empty groups add none.
        if (contextMenu.getSubElements().length > 0) {
            contextMenu.addSeparator();
        }

        for (Action action : group) {
            // JPopupMenu.add(Action) creates a menu item bound to the action, so it follows the
            // action's label and enabled state.
            contextMenu.add(action);
        }
    }

    private static JPopupMenu createEmptyPopupMenu() {
        return new JPopupMenu();
    }

}
