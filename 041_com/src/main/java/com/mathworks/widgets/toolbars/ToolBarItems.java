package com.mathworks.widgets.toolbars;

import com.mathworks.matlab.api.toolbars.ToolBarContributor;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * Static factories only; the private constructor prevents instances.
 */
public class ToolBarItems {
    private ToolBarItems() { /* Disallowed. */ }
    
    /**
     * Construct a {@link ToolBarContributor.ToolBarItem} for the given {@link Component}.
     * @param id unique among all {@link Component}s that will be in a tool bar.
     * @param label to display for the component.
     * @param component to display in a visual tool bar.
     * @param icon to display in a more compact mode.
     * @return {@link ToolBarContributor.ToolBarItem} to add to the tool bar.
     */
    public static ToolBarContributor.ToolBarItem createComponentToolBarItem(final String id,
            final String label, final Component component, final Icon icon)
    {
        // Component-backed item: getAction always returns null, so the item is shown through
        // getComponent. Label and icon are returned as passed.
        return new ToolBarContributor.ToolBarItem() {
            public Action getAction() {
                return null;
            }

            public Component getComponent() {
                return component;
            }

            public String getLabel() {
                return label;
            }

            public Icon getIcon() {
                return icon;
            }

            public String getID() {
                return id;
            }
        };
    }
    
    /**
     * Construct a {@link ToolBarContributor.ToolBarItem} for the given {@link Action}.
     * @param id unique among all {@link Action}s that will be in a tool bar.
     * @param action to display in the tool bar (label, mnemonic, etc. is
     *  read from this {@link Action}).
     * @return {@link ToolBarContributor.ToolBarItem} to add to the tool bar.
     */
    public static ToolBarContributor.ToolBarItem createActionToolBarItem(final String id, final Action action)
    {
        // Action-backed item: component, label and icon are always null. Label and icon are read
        // from the Action itself.
        return new ToolBarContributor.ToolBarItem() {
            public Action getAction() {
                return action;
            }

            public Component getComponent() {
                return null;
            }

            public String getLabel() {
                return null;
            }

            public Icon getIcon() {
                return null;
            }

            public String getID() {
                return id;
            }
        };
    }
}
