/*
 * Holds one header component per toolstrip tab, created by the installed ToolstripHeaderUI and
 * kept at the same index as its tab. Callers must pass matching index and tab pairs to addTab and
 * removeTab. Focus handling and painting are delegated to the UI selected by the class ID returned
 * at the end.
 */
package com.mathworks.toolstrip.impl;

import com.google.common.base.Preconditions;
import com.mathworks.toolstrip.DefaultToolstrip;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.plaf.ToolstripHeaderUI;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Panel containing the headers for a Toolstrip, with a child component for each tab.
 * Rendered by a ToolstripHeaderUI.
 */
public class ToolstripHeaderPanel extends JPanel
{
    private DefaultToolstrip fToolstrip;

    public ToolstripHeaderPanel(DefaultToolstrip toolstrip)
    {
        // Passing null installs no layout manager at construction.
        super(null);
        fToolstrip = toolstrip;
        setName("toolstrip.header");
        putClientProperty("temporary-focus-owner", true);
    }

    public JComponent addTab(int index, final ToolstripTab tab)
    {
        // The cast requires the installed delegate to be a ToolstripHeaderUI; getUIClassID selects
        // it, and any other delegate throws ClassCastException.
        final ToolstripHeaderUI ui = (ToolstripHeaderUI) getUI();
        return (JComponent) add(ui.createTab(tab), index);
    }

    public void removeTab(int index, final ToolstripTab tab)
    {
        ToolstripHeaderUI.HeaderTab headerTab = (ToolstripHeaderUI.HeaderTab) getComponent(index);
        // Rejects a call whose index does not hold the header of the given tab, so a mismatched
        // pair fails with IllegalArgumentException before anything is removed.
        Preconditions.checkArgument(headerTab != null && headerTab.getClient() == tab,
                "Invalid index %s when removing %s", index, tab);
        remove(index);
    }

    public DefaultToolstrip getToolstrip()
    {
        return fToolstrip;
    }

    public void relinquishFocus()
    {
        ((ToolstripHeaderUI) getUI()).relinquishFocus();
    }

    @Override
    public String getUIClassID()
    {
        return "Toolstrip.ToolstripHeaderUI";
    }
}
