/*
 * Builds the toolstrip tab and tool set that control how a document group arranges its documents
 * and where its document bar sits. The constructor reads two bundled XML resources into a shared
 * tool-set description and tab configuration, and logs any read or format failure instead of
 * throwing it. createTab sets the float tool's visibility from the group, then wraps a tool set
 * from the private createToolSet. createToolSet binds each named tool to an action taken from the
 * group, its document container or the desktop. getFullScreenAction returns a client's full-screen
 * action, or an action that gets its parent once that client opens.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.SimpleDOMUtils;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;
import com.mathworks.util.Log;

import java.awt.Component;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.zip.DataFormatException;

import javax.swing.Action;

public class DefaultViewTabFactory {
    private final Desktop fDesktop;

    /**
     * Both fields are filled only by the constructor, and each stays null if its resource fails to
     * load. One TSToolSetContents object is the base of every TSToolSet this factory builds.
     */
    private TSToolSetContents fToolSetContents;
    /**
     * createTab changes the float tool's visibility on this single shared configuration, so every
     * call resets that setting for the group being built.
     */
    private TSTabConfiguration fTabConfig;

    DefaultViewTabFactory(final Desktop desktop) {
        fDesktop = desktop;
        try {
            fToolSetContents = new TSToolSetContents(SimpleDOMUtils.read(DefaultViewTabFactory.class.getResource("resources/DefaultViewToolset.xml")));
            fTabConfig = new TSTabConfiguration(SimpleDOMUtils.read(DefaultViewTabFactory.class.getResource("resources/DefaultViewTab.xml")));
        } catch(IOException e) {
            Log.logException(e);
        } catch(DataFormatException e) {
            Log.logException(e);
        }
    }

    public TSToolSet createToolSet(final String groupName) {
        final DTGroup group = fDesktop.getGroup(groupName);
        // An unknown group name is rejected here with the name in the message. createTab(String)
        // makes no such check.
        if(group == null) throw new IllegalArgumentException("Group " + groupName + " not found");
        return createToolSet(group);
    }

    public ToolstripTab createTab(final String groupName) {
        return createTab(fDesktop.getGroup(groupName));
    }

    /** Get an action that can fullscreen a given client.
     *
     * If the client doesn't exist yet, returns a ChildAction that will be
     * updated when the client is opened.
     *
     * @param component
     * @return A fullscreen action
     */
    public Action getFullScreenAction(final Component component) {
        final DTClient dtClient = fDesktop.getDTClient(component);
        if (dtClient != null) {
            return dtClient.getFullScreenAction();
        } else {
            // The action starts with no parent. The listener below gives it the client's real
            // full-screen action when the client opens.
            final ChildAction action = new ChildAction(null);
            fDesktop.addClientListener(component, new DTClientAdapter() {
                @Override
                public void clientOpened(final DTClientEvent evt) {
                    // The client is looked up again here because it only exists once clientOpened
                    // fires.
                    action.setParent(fDesktop.getDTClient(component).getFullScreenAction());
                    // Fires a change of the short description so that anything bound to this
                    // action re-reads its text after the parent is set.
                    action.firePropertyChange("ShortDescription", "", action.getValue("ShortDescription"));
                }
            });
            return action;
        }
    }

    ToolstripTab createTab(final DTGroup group) {
        // If the configuration has no float tool in the tiles section, the tab is built without
        // changing any visibility.
        final TSTabConfiguration.Tool view = fTabConfig.findTool("tiles", "float", "default_view_toolset");
        if(view != null){
            view.setVisible(group.permitUserFloat());
        }
        // Each call builds a fresh tool set for the group and passes it as the only tool set of
        // the tab.
        return TSFactory.createTab(fTabConfig, new TSToolSet[] { createToolSet(group) });
    }

    TSToolSetContents getToolSetContents() {
        return fToolSetContents;
    }

    static void disposeTab(final ToolstripTab tab) {
        TSFactory.disposeTab(tab);
    }

    private TSToolSet createToolSet(final DTGroup group) {
        final TSToolSet toolset = new TSToolSet(fToolSetContents);
        final Map<DTToolstripFactory.DocumentArrangement,Action> actionMap = DTToolstripFactory.getDocumentArrangementActions(group);
        // Each arrangement's tool id is its constant name lower-cased with the English locale,
        // which keeps ids independent of the default locale. An arrangement absent from the map is
        // passed a null action.
        for(final DTToolstripFactory.DocumentArrangement arrangement : DTToolstripFactory.DocumentArrangement.values()) {
            toolset.configureAndAdd(arrangement.name().toLowerCase(Locale.ENGLISH), actionMap.get(arrangement));
        }

        final DTDocumentContainer docContainer = group.getDocumentContainer();
        toolset.configureAndAdd("bar_at_top", docContainer.getTabsToNorthAction());
        toolset.configureAndAdd("bar_at_bottom", docContainer.getTabsToSouthAction());
        toolset.configureAndAdd("bar_at_right", docContainer.getTabsToEastAction());
        toolset.configureAndAdd("bar_at_left", docContainer.getTabsToWestAction());
        // The hide-bar tool gets its action only when the group allows the document bar to be
        // hidden.
        if (group.permitDocumentBarHide()) {
            toolset.configureAndAdd("bar_hidden",docContainer.getHideTabsAction());
        }
        toolset.configureAndAdd("shrink_tabs", docContainer.getToggleShrinkTabsToFitAction());

        // Alphabetizing is optional per group, and a null action means the tool is not configured.
        if (group.getAlphabetizeAction() != null) {
            toolset.configureAndAdd("alphabetize_bar", group.getAlphabetizeAction());
        }

        // A new window-switching action is created for each tool set and refers to the group by
        // its name.
        toolset.configureAndAdd("switch_windows", new DTToolstripFactory.WindowAction(fDesktop, group.getName()));

        return toolset;
    }
}
