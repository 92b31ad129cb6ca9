/*
 * Keeps one shared, ordered registry of activatable windows, plus lists of closers and desktops.
 * Each activator is wrapped in an ActivatorData that holds its group captured at registration, an
 * ActivationAction and a visibility flag. Entries of the same group sit next to each other, and
 * entries are matched by activator identity. A version counter rises on add, remove and visibility
 * change. populate uses it, together with the owning menu and the popup position, to skip needless
 * rebuilds. populate appends items to a JMenu until screen space runs out, then adds a MoreMenu
 * that shows the rest in a scrollable list. Public methods lock the registry instance.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.ScrollablePopupList;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.util.Predicate;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class DTWindowRegistry
{
    /**
     * Grouped order is kept by addActivator; indexOf relies on ActivatorData.equals, which
     * compares activators by identity.
     */
    private List<ActivatorData>  fActivators = new ArrayList<ActivatorData>();
    private List<DTWindowCloser> fClosers    = new ArrayList<DTWindowCloser>();
    private List<Desktop>        fDesktops   = new ArrayList<Desktop>();
    /**
     * Bumped on add, remove and visibility change but not on renames, because renamed actions
     * update their existing menu items in place.
     */
    private int                  fVersion;
    /**
     * The menu that currently holds items appended by populate, or null. The three fields below
     * record the invoker's bottom edge, the version and the count of components appended, so the
     * cache check and depopulate can work.
     */
    private JMenu                fItemOwner;
    private int                  fOwnerBottom;
    private int                  fOwnedVersion;
    private int                  fOwnedCount;
    /**
     * Reusable probe for indexOf: each lookup sets fActivator, searches, then clears it, which is
     * only sound while the lock is held.
     */
    private ActivatorData        fTargetData = new ActivatorData();

    private static DTWindowRegistry sInstance = new DTWindowRegistry();
    /**
     * Sentinel that differs from any real or null group, so the first registry item after existing
     * menu entries gets a separator.
     */
    private static final String     NO_GROUP  = "NO GROUP";

    public static DTWindowRegistry getInstance()
    {
        return sInstance;
    }

    public synchronized void addActivator(DTWindowActivator activator)
    {
        // A duplicate is rejected before init, so no ActivationAction is built for it.
        ActivatorData newData = new ActivatorData(activator);
        if (fActivators.indexOf(newData) != -1) {
            return;
        }
        newData.init();

        ++fVersion;
        String previousGroup = null;
        // Inserts right after the run of entries that share the new group, or at the end if there
        // is none. Example: groups [A,A,B] and a new A. At i=2 the previous group A differs from B
        // and equals the new group, so the loop breaks and the result is [A,A,A,B]. A null group
        // always goes to the end.
        int i = 0;
        for (int nAct = fActivators.size(); i < nAct; ++i) {
            ActivatorData oldAct = fActivators.get(i);
            if (previousGroup != null && !previousGroup.equals(oldAct.fGroup)) {
                if (previousGroup.equals(newData.fGroup)) {
                    break;
                }
            }
            previousGroup = oldAct.fGroup;
        }
        fActivators.add(i, newData);

        // Closers registered this way are also dropped by removeActivator.
        if (activator instanceof DTWindowCloser) {
            fClosers.add((DTWindowCloser) activator);
        }
    }

    public synchronized void removeActivator(DTWindowActivator activator)
    {
        fTargetData.fActivator = activator;
        int index = fActivators.indexOf(fTargetData);
        fTargetData.fActivator = null;
        if (index == -1) {
            return;
        }

        ++fVersion;
        ActivatorData oldData = fActivators.get(index);
        // Disarming makes any menu item or popup entry still holding this action do nothing when
        // chosen.
        oldData.fAction.disarm();
        fActivators.remove(index);

        if (activator instanceof DTWindowCloser) {
            DTWindowCloser closer = (DTWindowCloser) activator;
            fClosers.remove(closer);
        }
    }

    /**
     * The renamed action keeps its place and menu item, so the version stays unchanged. The update
     * runs on the event dispatch thread, immediately or through invokeLater.
     */
    public synchronized void nameChange(DTWindowActivator activator)
    {
        fTargetData.fActivator = activator;
        int index = fActivators.indexOf(fTargetData);
        fTargetData.fActivator = null;
        if (index == -1) {
            return;
        }

        ActivatorData data = fActivators.get(index);
        if (SwingUtilities.isEventDispatchThread()) {
            data.fAction.updateName();
        }
        else {
            SwingUtilities.invokeLater(new NameUpdater(data.fAction));
        }
    }

    class NameUpdater implements Runnable
    {
        ActivationAction fAction;

        NameUpdater(ActivationAction action)
        {
            fAction = action;
        }

        public void run()
        {
            fAction.updateName();
        }
    }

    public synchronized void setVisible(DTWindowActivator activator, boolean visible)
    {
        fTargetData.fActivator = activator;
        int index = fActivators.indexOf(fTargetData);
        fTargetData.fActivator = null;
        if (index == -1) {
            return;
        }
        ActivatorData data = fActivators.get(index);
        // The version changes only on a real change, so a cached menu stays valid when visibility
        // is set to its current value.
        if (data.fIsVisible != visible) {
            data.fIsVisible = visible;
            ++fVersion;
        }
    }

    public synchronized void addCloser(DTWindowCloser closer)
    {
        fClosers.add(closer);
    }

    public synchronized void removeCloser(DTWindowCloser closer)
    {
        fClosers.remove(closer);
    }

    public synchronized void addDesktop(Desktop desktop)
    {
        fDesktops.add(desktop);
    }

    public synchronized void removeDesktop(Desktop desktop)
    {
        fDesktops.remove(desktop);
    }

    ////////////////////////////////////////////////////////////////
    // ActivatorData
    ////////////////////////////////////////////////////////////////
    class ActivatorData
    {
        /**
         * fGroup is read once in init, so later changes to the activator's group name do not move
         * or regroup the entry.
         */
        DTWindowActivator fActivator;
        String            fGroup;
        ActivationAction  fAction;
        boolean           fIsVisible = true;

        private MJMenuItem fMenuItem;

        ActivatorData()
        {
        }

        ActivatorData(DTWindowActivator activator)
        {
            fActivator = activator;
        }

        void init()
        {
            fGroup = fActivator.getGroupName();
            fAction = new ActivationAction(fActivator);
        }

        /**
         * The menu item is made lazily and reused across populate calls; its tooltip is refreshed
         * on each call.
         */
        MJMenuItem getMenuItem()
        {
            if (fMenuItem == null) {
                fMenuItem = new MJMenuItem(fAction);
            }
            fMenuItem.setToolTipText(fAction.getTip());
            return fMenuItem;
        }

        public boolean equals(Object obj)
        {
            return obj instanceof ActivatorData && ((ActivatorData) obj).fActivator == fActivator;
        }
    }

    ////////////////////////////////////////////////////////////////
    // isEmpty
    ////////////////////////////////////////////////////////////////
    synchronized boolean isEmpty()
    {
        // Counts hidden entries too, so a registry with only hidden windows is not empty.
        return fActivators.isEmpty();
    }

    ////////////////////////////////////////////////////////////////
    // hasAnyVisible
    ////////////////////////////////////////////////////////////////
    synchronized boolean hasAnyVisible()
    {
        for (int i = 0, nAct = fActivators.size(); i < nAct; ++i) {
            ActivatorData aData = fActivators.get(i);
            if (aData.fIsVisible) {
                return true;
            }
        }
        return false;
    }

    ////////////////////////////////////////////////////////////////
    // populate
    ////////////////////////////////////////////////////////////////
    synchronized void populate(
        JMenu                        owner,
        boolean                      shortcuts,
        Predicate<DTWindowActivator> filter)
    {
        // Appends the visible entries that pass the filter to owner, after whatever the menu
        // already holds, with separators between groups. Earlier appended items are removed first,
        // unless nothing has changed since the last call.
        JPopupMenu popup = owner.getPopupMenu();
        Component popupParent = popup.getInvoker();
        // An invoker that is not showing is treated as being at screen y 0.
        int popupY = popupParent.isShowing() ? popupParent.getLocationOnScreen().y : 0;
        int popupBottom = popupY + popupParent.getHeight();

        // A rebuild is skipped only when the same menu, registry version and popup bottom edge all
        // match the last run.
        if (fItemOwner == owner && fVersion == fOwnedVersion && popupBottom == fOwnerBottom) {
            return;
        }

        if (fItemOwner != null) {
            depopulate(fItemOwner);
        }
        if (isEmpty()) {
            return;
        }

        // The usable height is the larger of the room below the invoker and the room above it.
        // Example: a screen at y 0 of height 1000 and an invoker at y 600 of height 20 give 380
        // below and 600 above, so 600 is used.
        Rectangle screenRect = WindowUtils.getScreenBounds();
        int maxHeight = screenRect.y + screenRect.height - popupBottom;
        int alternate = popupY - screenRect.y;
        if (maxHeight < alternate) {
            maxHeight = alternate;
        }
        // The running height starts from the popup's current size, which includes entries already
        // in the menu before the registry items.
        int totalHeight = popup.getPreferredSize().height;
        // Space for a "More" entry is reserved while adding, measured on a menu that is made only
        // to be sized.
        int moreHeight = new MJMenu(Desktop.getString(owner, "menu.More")).getPreferredSize().height;
        int separatorHeight = new JSeparator().getPreferredSize().height;

        int nItems = 0;
        String prevGroup = NO_GROUP;
        boolean lastWasSeparator = false;
        int shortcutIndex = 0;
        for (int i = 0, nAct = fActivators.size(); i < nAct; ++i) {
            ActivatorData aData = fActivators.get(i);
            if (!aData.fIsVisible) {
                continue;
            }
            if (filter != null && !filter.accept(aData.fActivator)) {
                continue;
            }

            // An entry with a null group always starts a new section, since it never equals
            // prevGroup.
            if (owner.getMenuComponentCount() > 0 &&
                (aData.fGroup == null || !aData.fGroup.equals(prevGroup))) {
                owner.addSeparator();
                totalHeight += separatorHeight;
                ++nItems;
                lastWasSeparator = true;
            }
            // Mnemonic positions count only entries that were kept, not hidden or filtered ones,
            // and become A, B, C and so on through prependMnemonic.
            int mnemonicIndex = shortcuts ? shortcutIndex : -1;
            aData.fAction.setMnemonicIndex(mnemonicIndex);
            ++shortcutIndex;
            prevGroup = aData.fGroup;

            JMenuItem menuItem = aData.getMenuItem();
            totalHeight += menuItem.getPreferredSize().height;
            // Do not include More item if we're at last element, because
            // we didn't run out of screen room if the one from the end fits
            if (i == nAct - 1) {
                moreHeight = 0;
            }
            // An entry that would overflow is not added; the MoreMenu starts at index i, so that
            // entry heads the More list.
            if (totalHeight + moreHeight >= maxHeight) {
                if (!lastWasSeparator) {
                    owner.addSeparator();
                    ++nItems;
                }
                MoreMenu moreMenu = new MoreMenu(owner, i, shortcuts);
                moreMenu.iFilter = filter;
                owner.add(moreMenu);
                ++nItems;
                lastWasSeparator = false;
                break;
            }

            owner.add(menuItem);
            ++nItems;
            lastWasSeparator = false;
        }

        // Recorded so the next populate can spot an unchanged menu and depopulate knows how many
        // trailing components to remove.
        fItemOwner = owner;
        fOwnerBottom = popupBottom;
        fOwnedVersion = fVersion;
        fOwnedCount = nItems;
    }

    synchronized void depopulate(JMenu owner)
    {
        // Removes fOwnedCount components from the end of the menu, so the registry items must
        // still be the last ones in it. Any other menu is left untouched.
        if (owner == fItemOwner) {
            int location = owner.getMenuComponentCount();
            for (int i = 0; i < fOwnedCount; ++i) {
                --location;
                owner.remove(location);
            }
            fItemOwner = null;
            fOwnerBottom = 0;
        }
    }

    ////////////////////////////////////////////////////////////////
    // getActivators
    ////////////////////////////////////////////////////////////////
    public synchronized Collection<DTWindowActivator> getActivators()
    {
        // Returns a new list of the visible activators in registry order; hidden ones are left
        // out.
        List<DTWindowActivator> activators = new ArrayList<DTWindowActivator>(fActivators.size());
        for (int i = 0, nAct = fActivators.size(); i < nAct; ++i) {
            ActivatorData aData = fActivators.get(i);
            if (aData.fIsVisible) {
                activators.add(aData.fActivator);
            }
        }
        return activators;
    }


    public synchronized String getActivatorsAsString()
    {
        // Example: visible "A1" and "A2" in group g, then "B1" in group h, give " 'A1' 'A2' '-'
        // 'B1' '-'". No visible entries give an empty string. Grouping uses the activator's
        // current group name, not the one captured at registration.
        StringBuilder activators = new StringBuilder("");
        String currGroupName = null;
        for (int i = 0, nAct = fActivators.size(); i < nAct; ++i) {
            ActivatorData aData = fActivators.get(i);
            if (aData.fIsVisible) {
                if (currGroupName != null && !currGroupName.equals(aData.fActivator.getGroupName())) {
                    activators.append(" '-'");
                }
                activators.append(" '");
                activators.append(aData.fActivator.getShortTitle());
                activators.append("'");
                currGroupName = aData.fActivator.getGroupName();
            }
        }
        if (currGroupName != null) {
            activators.append(" '-'");
        }
        return activators.toString();
    }

    public synchronized List<Action> getActivationActions(String group)
    {
        // A null group returns every visible action.
        List<Action> actions = new ArrayList<Action>();
        for (ActivatorData data : fActivators) {
            if (data.fIsVisible && (group == null || group.equals(data.fGroup))) {
                actions.add(data.fAction);
            }
        }
        return actions;
    }

    public synchronized List<Action> getActivationActions(Predicate<String> filter)
    {
        List<Action> actions = new ArrayList<Action>();
        for (ActivatorData data : fActivators) {
            // The filter receives the group captured at registration, which may be null.
            if (data.fIsVisible && filter.accept(data.fGroup)) {
                actions.add(data.fAction);
            }
        }
        return actions;
    }

    ////////////////////////////////////////////////////////////////
    // getClosers
    ////////////////////////////////////////////////////////////////
    public synchronized Collection<DTWindowCloser> getClosers()
    {
        // A copy, so callers can iterate while closers are added or removed.
        return new ArrayList<DTWindowCloser>(fClosers);
    }

    ////////////////////////////////////////////////////////////////
    // getCloseAllListedTransaction
    ////////////////////////////////////////////////////////////////
    synchronized DTCloseTransaction getCloseAllListedTransaction()
    {
        // Only activators that are also closers are included, and clients must permit user close.
        // Closers added through addCloser alone are not part of this transaction.
        List<DTWindowCloser> closers = new ArrayList<DTWindowCloser>(fActivators.size());
        for (int i = 0, nAct = fActivators.size(); i < nAct; ++i) {
            ActivatorData aData = fActivators.get(i);
            if (aData.fActivator instanceof DTWindowCloser) {
                if (!(aData.fActivator instanceof DTClient) ||
                    ((DTClient) aData.fActivator).permitUserClose()) {
                    closers.add((DTWindowCloser) aData.fActivator);
                }
            }
        }
        // Closable groups are flagged as closing while the transaction runs and unflagged when it
        // ends; they are closed only if every window agreed to close.
        return new DTCloseTransaction(closers) {
            @Override
            public void start() {
                alertAllGroups(true);
                super.start();
            }

            @Override
            protected void done(boolean closeAll) {
                alertAllGroups(false);
                if (closeAll) {
                    closeAllGroups();
                }
                super.done(closeAll);
            }
        };
    }

    /**
     * Only groups that have a location and permit user close are affected, the same set that
     * alertAllGroups flags.
     */
    private void closeAllGroups()
    {
        for (Desktop desktop : fDesktops) {
            for (DTGroup group : desktop.getGroups()) {
                if (group.getLocation() != null && group.permitUserClose()) {
                    desktop.closeGroup(group, false, true);
                }
            }
        }
    }

    private void alertAllGroups(boolean status)
    {
        for (Desktop desktop : fDesktops) {
            for (DTGroup group : desktop.getGroups()) {
                if (group.getLocation() != null && group.permitUserClose()) {
                    group.setClosing(status);
                }
            }
        }
    }

    ////////////////////////////////////////////////////////////////
    // getCloseAllTransaction
    ////////////////////////////////////////////////////////////////
    synchronized DTCloseTransaction getCloseAllTransaction()
    {
        // Unlike the listed transaction, this one covers every registered closer.
        List<DTWindowCloser> closers = new ArrayList<DTWindowCloser>(fClosers);
        return new DTCloseTransaction(closers);
    }

    ////////////////////////////////////////////////////////////////
    // canCloseAll
    ////////////////////////////////////////////////////////////////
    synchronized boolean canCloseAll()
    {
        // Stops at the first closer that refuses; a closer may take itself out of the list during
        // canClose, so the bound and index are re-checked after each call.
        for (int i = 0, nClose = fClosers.size(); i < nClose; ++i) {
            DTWindowCloser closer = fClosers.get(i);
            if (!closer.canClose()) {
                return false;
            }
            // Adjust the loop terminator if the closers array shrinks while we're walking it,
            // and revisit the current index.
            if (fClosers.size() < nClose) {
                nClose = fClosers.size();
                --i;
            }
        }
        return true;
    }

    ////////////////////////////////////////////////////////////////
    // closeAll
    ////////////////////////////////////////////////////////////////
    synchronized void closeAll()
    {
        for (int i = 0, nClose = fClosers.size(); i < nClose; ++i) {
            // A close call can remove the closer from fClosers, which the index adjustment below
            // handles.
            fClosers.get(i).close();
            // Adjust the loop terminator if the closers array shrinks while we're walking it,
            // and revisit the current index.
            if (fClosers.size() < nClose) {
                nClose = fClosers.size();
                --i;
            }
        }
    }

    ////////////////////////////////////////////////////////////////
    // MoreMenu
    ////////////////////////////////////////////////////////////////
    private class MoreMenu extends MJMenu implements MenuListener
    {
        /**
         * iFirstIndex is the fActivators index where overflow began. iList is built on first
         * selection and then reused, so it reflects the registry at that moment.
         */
        private int  iFirstIndex;
        private ScrollablePopupList iList;
        private boolean iShowMnemonics;
        private Predicate<DTWindowActivator> iFilter;

        MoreMenu(JMenu owner, int firstIndex, boolean showMnemonics)
        {
            super(Desktop.getString(owner, "menu.More"));
            iFirstIndex = firstIndex;
            iShowMnemonics = showMnemonics;
            addMenuListener(this);
        }

        public void menuSelected(MenuEvent event)
        {
            if (iList == null) {
                iList = new ScrollablePopupList();
                iList.setVisibleRowCount(100);

                String prevGroup = NO_GROUP;
                int shortcutIndex = 0;
                // Runs on a menu event outside populate, so the registry is locked while its list
                // is read.
                synchronized (DTWindowRegistry.this) {
                    for (int i = iFirstIndex, nAct = fActivators.size(); i < nAct; ++i) {
                        ActivatorData aData = fActivators.get(i);
                        if (!aData.fIsVisible) {
                            continue;
                        }
                        if (iFilter != null && !iFilter.accept(aData.fActivator)) {
                            continue;
                        }

                        if (aData.fGroup == null || !aData.fGroup.equals(prevGroup)) {
                            prevGroup = aData.fGroup;
                            // On the first item, prevGroup will always need initialization.
                            if (shortcutIndex > 0) {
                                iList.addSeparator();
                            }
                        }
                        // Mnemonics restart at A here. Because the action object is shared, this
                        // rewrites the name its main menu item would show.
                        int mnemonicIndex = iShowMnemonics ? shortcutIndex : -1;
                        aData.fAction.setMnemonicIndex(mnemonicIndex);
                        ++shortcutIndex;
                        iList.addItem(aData.fAction);
                    }
                }
            }
            // The list is attached each time the menu is selected and detached on deselect or
            // cancel.
            iList.addToMenu(this);
        }

        public void menuDeselected(MenuEvent event)
        {
            if (iList != null) {
                iList.removeFromMenu(this);
            }
        }

        public void menuCanceled(MenuEvent event)
        {
            menuDeselected(event);
        }
    }

    ////////////////////////////////////////////////////////////////
    // ActivationAction
    ////////////////////////////////////////////////////////////////
    static class ActivationAction extends MJAbstractAction
    {
        /**
         * fActivator becomes null after disarm, which turns every method into a no-op; an
         * fMnemonicIndex of -1 means no mnemonic prefix.
         */
        DTWindowActivator fActivator;
        int               fMnemonicIndex = -1;

        ActivationAction(DTWindowActivator activator)
        {
            super(activator.getShortTitle());
            fActivator = activator;
            setComponentName("Select" + activator.getShortTitle());
            updateTip();
        }

        void setMnemonicIndex(int newIndex)
        {
            if (fActivator == null) {
                return;
            }
            // The name and tip are rebuilt only when the index actually changes.
            if (newIndex != fMnemonicIndex) {
                fMnemonicIndex = newIndex;
                String nameWithMnemonic = createName(fActivator, fMnemonicIndex);
                setName(nameWithMnemonic);
                updateTip();
            }
        }

        void updateName()
        {
            if (fActivator == null) {
                return;
            }

            String name = createName(fActivator, fMnemonicIndex);
            setName(name);

            // Set the component name
            String beginningComponentName = "Select";
            // The constructor always uses the "Select" prefix; a rename switches non-singleton
            // clients to the "select_document:" prefix.
            if (fActivator instanceof DTClient && !((DTClient) fActivator).isSingleton()) {
                beginningComponentName = "select_document:";
            }
            setComponentName(beginningComponentName + fActivator.getShortTitle());

            updateTip();
        }

        void updateTip()
        {
            // The tip shows the full title only for clients whose full title differs from the
            // short title; otherwise the tip is cleared to null.
            String tip = null;
            if (fActivator instanceof DTClient) {
                DTClient client = (DTClient) fActivator;
                if (!client.getTitle().equals(fActivator.getShortTitle())) {
                    tip = client.getTitle();
                }
            }
            setTip(tip);
        }

        private String createName(DTWindowActivator activator, int mnemonicIndex)
        {
            // A null title uses the localized untitled string; other titles are limited to 32 by
            // DTUtilities. Example: index 2 with "Editor" gives "&C Editor".
            String title = activator.getShortTitle();
            String name = (title == null) ?
                          MJUtilities.intlString("window.Untitled") :
                          DTUtilities.constrainTitle(title, 32);
            if (mnemonicIndex >= 0) {
                name = DTWindowRegistry.prependMnemonic(name, mnemonicIndex);
            }
            return name;
        }

        void disarm()
        {
            fActivator = null;
        }

        public void actionPerformed(ActionEvent event)
        {
            if (fActivator != null) {
                fActivator.activate();
            }
        }
    }

    private static String prependMnemonic(String name, int index)
    {
        // Indexes 0 to 25 give "&A " to "&Z " before the name. Index 26 or above gives only a
        // leading space, so no mnemonic is set: index 30 with "Foo" gives two spaces followed by
        // "Foo".
        char mnemonicCharacter = (index < 26) ? (char) ('A' + index) : ' ';
        StringBuffer buff = new StringBuffer(name.length() + 3);
        if (index < 26) {
            buff.append('&');
        }
        buff.append(mnemonicCharacter);
        buff.append(' ');
        buff.append(name);
        return buff.toString();
    }
}
