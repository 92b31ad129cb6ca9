/*
 * Builds a fresh list of window-switching entries for a desktop every time the popup is requested,
 * then hands it to the popup callback. Non-guest groups come first, each under its own header. An
 * "other" section follows for guest groups and for registry windows whose group matches no desktop
 * group. A "panels" section lists showing singleton clients, and panel and tab navigation entries
 * are added only when invoked from the main frame. Every entry wraps its action in DeferredAction,
 * so the chosen action runs in a later event-queue task.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.toolstrip.components.PopupListener;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.util.Predicate;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;

/**
 * Action whose popup lists the windows known to a desktop, grouped under headers.
 * Choosing an item activates the corresponding window.
 */
public class DTWindowPopupAction extends MJAbstractAction
{
    /**
     * The popup contents come entirely from the listener stored under "PopupListener";
     * actionPerformed below does nothing, so each popup event reflects the desktop's groups and
     * clients at that moment.
     */
    public DTWindowPopupAction(final Desktop desktop)
    {
        putValue("PopupListener", new PopupListener()
        {
            public void onPopupEvent(JComponent invoker, PopupCallback callback)
            {
                DefaultListModel model = new DefaultListModel();
                ListItem header;

                // Becomes true once any guest group is showing or holds documents; the else-if
                // stops re-checking after the first true result.
                boolean additionalGuests = false;
                // Names of every group, guest or not, so the predicate below can skip registry
                // windows that already belong to some desktop group.
                final List<String> groupNames = new ArrayList<String>();
                for (DTGroup group : desktop.getGroups()) {
                    groupNames.add(group.getName());

                    if (!group.isGuest()) {
                        addItemsForGroup(desktop, model, group, true);
                    }
                    else if (!additionalGuests) {
                        additionalGuests = group.isShowing() || group.getDocumentCount() > 0;
                    }
                }
                // The predicate keeps only groups not in groupNames. For example, with groups "A"
                // and "B", an activator in "C" is kept, and so is one with a null group, because
                // name.equals(null) is false for every name.
                final List<Action> activationActions =
                    desktop.getWindowRegistry().getActivationActions(new Predicate<String>() {
                        public boolean accept(String group) {
                            for (String name : groupNames) {
                                if (name.equals(group)) return false;
                            }
                            return true;
                        }
                    });

                // The "other" header is added only if there is something to put under it. Guest
                // groups are then listed without their own headers.
                if (additionalGuests | !activationActions.isEmpty()) {
                    header = ListItem.newHeader("other", desktop.getString("Tool.other.Label"), ListStyle.TEXT_ONLY);
                    model.addElement(header);
                    for (DTGroup group : desktop.getGroups()) {
                        if (group.isGuest()) {
                            addItemsForGroup(desktop, model, group, false);
                        }
                    }
                }

                // Registry windows from unmatched groups follow the guest groups under the same
                // "other" header.
                for (Action action : activationActions) {
                    model.addElement(TSFactory.createListItemFromAction(defer(action), ListStyle.TEXT_ONLY));
                }

                // The panels header is added even when no singleton client is showing.
                header = ListItem.newHeader("panels", desktop.getString("Tool.panels.Label"), ListStyle.TEXT_ONLY);
                model.addElement(header);

                ListItem lastItem = null;
                for (DTClient client : desktop.getSingletons()) {
                    if (client.isShowing()) {
                        ListItem item = TSFactory.createListItemFromAction(defer(client.getSelectAction()), ListStyle.TEXT_ONLY);
                        model.addElement(item);
                        lastItem = item;
                    }
                }
                // Only the last showing singleton gets a separator, which divides the panel list
                // from the navigation entries below it.
                if (lastItem != null) {
                    lastItem.setAttribute(ListItem.HAS_SEPARATOR, true);
                }

                // Navigation entries need a main DTMultipleClientFrame to supply their actions; in
                // any other frame they are omitted.
                Frame frame = WindowUtils.getFrameForComponent(invoker);
                if (frame instanceof DTMultipleClientFrame &&
                    ((DTMultipleClientFrame) frame).isMainFrame()) {
                    DTMultipleClientFrame mainFrame = (DTMultipleClientFrame) frame;
                    ChildAction nextToolAction = defer(mainFrame.getNextToolAction());
                    nextToolAction.setName(desktop.getString("Tool.next_visible_panel.Label"));
                    model.addElement(TSFactory.createListItemFromAction(nextToolAction, ListStyle.TEXT_ONLY));
                    ChildAction prevToolAction = defer(mainFrame.getPrevToolAction());
                    prevToolAction.setName(desktop.getString("Tool.prev_visible_panel.Label"));
                    ListItem prevItem = TSFactory.createListItemFromAction(prevToolAction, ListStyle.TEXT_ONLY);
                    // This separator splits the panel next/previous pair from the tab
                    // next/previous pair.
                    prevItem.setAttribute(ListItem.HAS_SEPARATOR, true);
                    model.addElement(prevItem);
                    ChildAction nextTabAction = defer(mainFrame.getNextTabAction());
                    nextTabAction.setName(desktop.getString("Tool.next_tabbed_panel.Label"));
                    model.addElement(TSFactory.createListItemFromAction(nextTabAction, ListStyle.TEXT_ONLY));
                    ChildAction prevTabAction = defer(mainFrame.getPrevTabAction());
                    prevTabAction.setName(desktop.getString("Tool.prev_tabbed_panel.Label"));
                    model.addElement(TSFactory.createListItemFromAction(prevTabAction, ListStyle.TEXT_ONLY));
                }

                // For example, an invoker named "Windows" produces a list named
                // "WindowsPopupList".
                PopupList list = new PopupList(model);
                list.setName(invoker.getName() + "PopupList");
                list.addListActionListener(new TSFactory.ListListenerBridge());
                callback.show(list);
            }
        });
    }

    public void actionPerformed(ActionEvent e)
    {
    }

    /**
     * Collects the group's own select item, shown only while the group is showing and followed by
     * a separator, then the group's visible registry actions. The header is written only when at
     * least one item exists, so empty groups leave no trace in the list.
     */
    private void addItemsForGroup(Desktop desktop, DefaultListModel model, DTGroup group, boolean showHeader)
    {
        List<ListItem> items = new ArrayList<ListItem>();
        if (group.isShowing()) {
            items.add(TSFactory.createListItemFromAction(defer(group.getSelectAction()),
                                                          ListStyle.TEXT_ONLY).
                setAttribute(ListItem.HAS_SEPARATOR, true));
        }
        for (Action action : desktop.getWindowRegistry().getActivationActions(group.getName())) {
            items.add(TSFactory.createListItemFromAction(defer(action), ListStyle.TEXT_ONLY));
        }
        if (!items.isEmpty()) {
            if (showHeader) {
                ListItem item = ListItem.newHeader(group.getName(), group.getShortTitle(), ListStyle.TEXT_ONLY);
                model.addElement(item);
            }
            for (ListItem item : items) {
                model.addElement(item);
            }
        }
    }

    /**
     * Each call creates a new wrapper, so the caller can rename the returned action without
     * changing the wrapped one.
     */
    private ChildAction defer(Action action)
    {
        return new DeferredAction(action);
    }

    private static class DeferredAction extends ChildAction
    {
        private DeferredAction(Action action)
        {
            super(action);
        }

        /**
         * The inherited ChildAction handling runs with the same event, but inside a
         * DeferredRunnable queued by invokeLater. It therefore happens after the current event
         * finishes rather than during the click that chose the item.
         */
        public void actionPerformed(final ActionEvent e)
        {
            int policy = 3;
            EventQueue.invokeLater(new DeferredRunnable(policy)
            {
                public void doTask()
                {
                    DeferredAction.super.actionPerformed(e);
                }
            });
        }
    }
}
