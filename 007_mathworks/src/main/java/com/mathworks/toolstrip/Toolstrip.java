package com.mathworks.toolstrip;

import com.mathworks.desktop.attr.Attribute;
import com.mathworks.desktop.attr.BooleanAttribute;
import com.mathworks.desktop.attr.EnumAttribute;
import com.mathworks.desktop.attr.StringAttribute;
import com.mathworks.desktop.client.Client;
import com.mathworks.desktop.client.ClientCollection;
import javax.swing.JComponent;

/**
 * A ribbon: tabs (its model) above the content of the selected one. Its attributes say which tab
 * is selected, whether the content shows (STATE), whether the user may collapse it and whether the
 * tab header shows.
 */
public interface Toolstrip extends Client {
    enum State {
        EXPANDED, COLLAPSED, EXPANDED_AS_POPUP
    }

    Attribute<String> SELECTED_TAB = new StringAttribute("selectedTab");
    Attribute<State> STATE = new EnumAttribute<State>("state", State.class, State.EXPANDED);
    Attribute<Boolean> COLLAPSABLE = new BooleanAttribute("collapsable", false);
    Attribute<Boolean> NO_TABS = new BooleanAttribute("noTabs", false);

    ClientCollection<ToolstripTab> getModel();

    String getCurrentTab();

    boolean setCurrentTab(String name);

    /** Adds a component beside the tabs, at the edge (a SwingConstants edge) given. */
    void addTabNeighbor(JComponent peer, int edge);

    JComponent[] getTabNeighbors(int edge);

    void removeTabNeighbor(JComponent peer);

    void addActionsPanel(JComponent panel);

    void removeActionsPanel(JComponent panel);

    void addTabGroup(ToolstripTabGroup tabGroup);

    void removeTabGroup(ToolstripTabGroup tabGroup);
}
