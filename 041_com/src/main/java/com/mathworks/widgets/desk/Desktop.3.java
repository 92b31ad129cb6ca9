package com.mathworks.widgets.desk;
import com.mathworks.toolstrip.factory.TSRegistry;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.dnd.DropTarget;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.Action;

/**
 * The Desktop is the base class of a mini-desktop facility.
 * <p>
 * It provides mechanisms for controlling the layout of clients and groups,
 * including tiled, tabbed and docked or undocked layout, and for saving the
 * desktop layout.
 * <p>
 * Most public methods defer their work through a facade or run it
 * synchronously via syncCall.
 */

public class Desktop implements DTWindowActivator
{
    /**
     * A Hashtable rejects null keys, so get(null) throws NullPointerException. That is why the
     * public Component overloads test for null before they look a component up here.
     */
    protected final Map<Component, DTClient> fComponentToClientMap = new Hashtable<Component, DTClient>();
    protected final Vector<DTGroup> fGroups = new Vector<DTGroup>();
    protected DTMultipleClientFrame fMainFrame;
    protected final DTNotifyingList<DTGroup> fNotifyingGroups = new DTNotifyingList<DTGroup>();
    protected final DTLayoutSaveManager fLayoutSaveManager = new DTLayoutSaveManager(this);    // Manages all the workspace-saving functionality
    protected final DTGlobalActionManager fActionManager = new DTGlobalActionManager(this);     // Managed actions from menu bar and Global Actions toolbar
    protected TSRegistry fToolstripRegistry;
    private final Set<DTGroup> fFormerGroups = new HashSet<DTGroup>();   // Previously-guest groups, not including session guests

    /**
     * Public methods hand their DTGroup and DTClient work to this facade. The package-level
     * overloads marked DeferredFacadeMethod carry the actual work.
     */
    private DeferredDesktopFacade fDeferredFacade = DeferredFacadeProxy.newInstance(this);

    DTLocation getLastUndockedLocation(final DTClient client)
    {
        return syncCall(new CallableWrapper<DTLocation>()
        {
            @Override
            public DTLocation call()
            {
                return client.getLastUndockedLocation();
            }
        });
    }

    /**
     * Sets whether the given singleton is enabled or disabled. Mirrors
     * Component.isEnabled(), except that there are no ancestors to be affected.
     * Does nothing for non-singletons.
     *
     * @param component The client.
     * @param enabled   True to enable, false to disable.
     */
    public void setClientEnabled(Component component, boolean enabled)
    {
        if (component == null)
        {
            return;
        }
        DTClient client = fComponentToClientMap.get(component);
        if (client == null)
        {
            return;
        }
        fDeferredFacade.setClientEnabled(client, enabled);
    }


    /**
     * Sets whether the given singleton is enabled or disabled. Mirrors
     * Component.isEnabled(), except that there are no ancestors to be affected.
     * Does nothing if client unknown or not singleton.
     *
     * @param id      Client ID.
     * @param enabled True to enable, false to disable.
     */
    public void setClientEnabled(String id, boolean enabled)
    {
        DTClient client = getDTClient(id);
        if (client == null)
        {
            return;
        }
        fDeferredFacade.setClientEnabled(client, enabled);
    }

    @DeferredFacadeMethod
    void setClientEnabled(DTClient client, boolean enabled)
    {
        // Non-singletons are ignored, as described for the public overloads.
        if (client.isSingleton())
        {
            client.setEnabled(enabled);
        }
    }

    /**
     * Returns whether a client is enabled. Mirrors
     * Component.isEnabled(), except that there is no effect of ancestors.
     * Returns false for an unknown client.
     *
     * @param component Client
     * @return True if client is enabled, false otherwise.
     */
    public boolean isClientEnabled(Component component)
    {
        DTClient client = fComponentToClientMap.get(component);
        if (client == null)
        {
            return false;
        }
        return isClientEnabled(client);
    }


    /**
     * Returns whether a client is enabled. Mirrors
     * Component.isEnabled(), except that there is no effect of ancestors.
     * Returns false if ID does not resolve to a client.
     *
     * @param id Client
     * @return True if client is enabled, false otherwise.
     */
    public boolean isClientEnabled(String id)
    {
        DTClient client = getDTClient(id);
        if (client == null)
        {
            return false;
        }
        return isClientEnabled(client);
    }

    boolean isClientEnabled(final DTClient client)
    {
        return syncCall(new CallableWrapper<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return client.isEnabled();
            }
        });
    }

    /**
     * Returns the insets of the internal frame around a client, including the
     * title bar height when the title bar is visible.
     */
    public Insets getInternalFrameInsets(Component component)
    {
        if (component == null)
        {
            return null;
        }
        // An unmapped component gives a null client, and the private overload then returns null.
        final DTClient client = fComponentToClientMap.get(component);

        return syncCall(new CallableWrapper<Insets>()
        {
            @Override
            public Insets call()
            {
                return getInternalFrameInsets(client);
            }
        });

    }

    private Insets getInternalFrameInsets(DTClient client)
    {
        if (client == null)
        {
            return null;
        }
        DTInternalFrame internalFrame = client.getInternalFrame();
        if (internalFrame == null)
        {
            return null;
        }

        Insets result = internalFrame.getInsets();

        // Add the height of the visible title bar to the top inset.
        if (internalFrame.isTitleBarVisible())
        {
            // Example: frame insets with top 4 and a visible title bar of preferred height 20 give
            // top 24. With the title bar hidden, top stays 4.
            DTTitleBar bar = internalFrame.getTitleBar();
            assert bar != null;
            result.top += bar.getPreferredSize().height;
        }
        return result;
    }

    /**
     * Hides a client on the Desktop.
     */
    public void hideClient(Component component)
    {
        if (component == null)
        {
            return;
        }

        DTClient client = fComponentToClientMap.get(component);
        fDeferredFacade.hideClient(client);
    }

    /**
     * Hides a client on the Desktop. Any group implied.
     */
    public void hideClient(String clientName)
    {
        hideClient(clientName, "AnyGroup");
    }

    /**
     * Hides a client on the Desktop in a given group.
     */
    public void hideClient(String clientName, String group)
    {
        DTClient client = getDTClient(clientName, group);
        fDeferredFacade.hideClient(client);
    }

    /**
     * Closes a client on the Desktop.
     */
    public void closeClient(Component component)
    {
        if (component == null)
        {
            return;
        }

        DTClient client = fComponentToClientMap.get(component);
        fDeferredFacade.closeClient(client);
    }

    /**
     * Closes the given client, looked up in any group.
     *
     * @param clientName Singleton which to close.
     */
    public void closeClient(String clientName)
    {
        closeClient(clientName, "AnyGroup");
    }


    /**
     * Closes the given client, looked up in the given group.
     */
    public void closeClient(String clientName, String group)
    {
        DTClient client = getDTClient(clientName, group);
        fDeferredFacade.closeClient(client);
    }

    @DeferredFacadeMethod
    protected void closeClient(DTClient client)
    {
        client.attemptClose();
    }

    public String getGroup(Component component)
    {
        if (component == null)
        {
            return null;
        }

        DTClient client = fComponentToClientMap.get(component);
        return (client == null) ? null : client.getGroupName();
    }

    /**
     * Returns the group name of the client with the given ID, or null if unknown.
     */
    public String getClientGroup(String clientId)
    {
        DTClient client = getDTClient(clientId);
        return (client == null) ? null : client.getGroupName();
    }

    /**
     * Useful for use in custom access menus.
     *
     * @return The title of each group.
     */
    public String[] getGroupTitles()
    {
        // Holding fGroups keeps size() and the following get(i) consistent. Without it, a removal
        // between them could raise ArrayIndexOutOfBoundsException.
        synchronized (fGroups)
        {
            int nGroups = fGroups.size();
            String[] titles = new String[nGroups];
            for (int i = 0; i < nGroups; i++)
            {
                titles[i] = fGroups.get(i).getTitle();
            }
            return titles;
        }
    }

    /**
     * Whether a group with the given name exists.
     *
     * @param name The name of the group.
     */
    public boolean hasGroup(String name)
    {
        return getGroup(name) != null;
    }

    /**
     * Whether a group with the given name is a former (removed guest) group.
     */
    public boolean hadGroup(String name)
    {
        return getFormerGroup(name) != null;
    }

    /**
     * Adds a group described by the property provider, or gives an existing group
     * without a provider this one.
     */
    public void addGroup(DTGroupPropertyProvider propertyProvider)
    {

        // Prefer name to title here.
        String name = (String) propertyProvider.getGroupProperty(DTGroupProperty.NAME);
        if (name == null)
        {
            name = (String) propertyProvider.getGroupProperty(DTGroupProperty.TITLE);
        }

        DTGroup group = getGroup(name);
        if (group == null)
        {
            group = new DTGroup(this, propertyProvider, fMainFrame);
            addGroup(group);
        }
        else if (group.getPropertyProvider() == null)
        {
            group.setPropertyProvider(propertyProvider);
        }
    }

    /**
     * Shows the given group, creating it first with addGroup(name) if it does
     * not exist yet.
     *
     * @param groupName Named group (either existing or just created by addGroup).
     * @param inFront          Whether we should move the group to the front.
     */
    public void showGroup(String groupName, boolean inFront)
    {
        // The show, dock, minimize, maximize, location, arrangement and tiling setters, and
        // addGroupListener, create a missing group. Close, remove, front, enable and the queries
        // never create one.
        DTGroup group = getGroup(groupName);
        if (group == null)
        {
            group = addGroup(groupName);
        }
        fDeferredFacade.setGroupShowing(group, true, null, inFront);
    }

    /**
     * Closes the group, docked or not. Equivalent to closeGroup(groupName, false, true).
     *
     * @param groupName The name of the group to close.
     */
    public void closeGroup(String groupName)
    {
        closeGroup(groupName, false, true);
    }

    /**
     * Closes the given group.
     *
     * @param groupName      The name of the group to close.
     * @param dockedOnly     Close only docked portion of the group.
     * @param checkIsAllowed Check with closeFrame or closePlaypen (as needed).
     */
    public void closeGroup(String groupName, boolean dockedOnly, boolean checkIsAllowed)
    {
        DTGroup group = getGroup(groupName);
        // Nothing to do if the group has already been removed
        if (group != null)
        {
            fDeferredFacade.closeGroup(group, dockedOnly, checkIsAllowed);
        }
    }

    @DeferredFacadeMethod
    void closeGroup(DTGroup group, boolean dockedOnly, boolean checkIsAllowed)
    {
        DTCloseTransaction transaction;
        if (dockedOnly)
        {
            transaction = group.getCloseDockedTransaction(checkIsAllowed);
        }
        else
        {
            transaction = group.getCloseAllTransaction(checkIsAllowed);
        }
        // The done listener is attached only when checkIsAllowed is true. Without it, starting the
        // transaction does not hide the group or mark it closed through this class.
        if (checkIsAllowed)
        {
            transaction.setDoneListener(new GroupCloseDoneListener(group));
        }
        transaction.start();
    }

    /**
     * Runs when a close transaction finishes. The group is hidden and marked closed only if the
     * close succeeded. A refused close leaves it exactly as it was.
     */
    class GroupCloseDoneListener implements DTCloseTransaction.DoneListener
    {
        private DTGroup fGroup;
        private boolean fRemove;

        GroupCloseDoneListener(DTGroup group)
        {
            fGroup = group;
        }

        /**
         * With remove true, a successful close also removes the group. The one-argument
         * constructor leaves fRemove false, which only closes it.
         */
        GroupCloseDoneListener(DTGroup group, boolean remove)
        {
            fGroup = group;
            fRemove = remove;
        }

        @Override
        public void closeTransactionDone(boolean closeOK)
        {
            if (closeOK)
            {
                setGroupShowing(fGroup, false, null, false);
                fGroup.setClosed();
                if (fRemove)
                {
                    removeGroup(fGroup);
                }
            }
        }
    }

    /**
     * Closes the group and then removes it from the Desktop.
     *
     * @param groupName Group to remove.
     */
    public void removeGroup(String groupName)
    {
        removeGroup(groupName, false);
    }

    public void removeGroup(String groupName, boolean immediately)
    {
        DTGroup group = getGroup(groupName);
        if (group != null)
        {
            fDeferredFacade.removeGroup(group, immediately);
        }
    }

    /**
     * With immediately true, start() is never called and the listener is invoked directly with
     * closeOK true. The group is then always hidden, marked closed and removed. Otherwise removal
     * waits for the transaction's verdict.
     */
    @DeferredFacadeMethod
    void removeGroup(DTGroup group, boolean immediately)
    {
        DTCloseTransaction transaction;
        transaction = group.getCloseAllTransaction(true);
        DTCloseTransaction.DoneListener listener = new GroupCloseDoneListener(group, true);
        if (immediately)
        {
            transaction.close();
            listener.closeTransactionDone(true);
        }
        else
        {
            transaction.setDoneListener(listener);
            transaction.start();
        }
    }

    /**
     * Tears a group down fully. Its clients go first, then its registrations, then its membership
     * in fGroups. The group is flushed last, after nothing else refers to it.
     */
    protected void removeGroup(DTGroup group)
    {
        // Copy the singletons, since removing clients modifies the group
        List singletons = group.getSingletons();

        DTClient[] clients = new DTClient[singletons.size()];
        singletons.toArray(clients);

        // Iterates the copied array. removeClient changes the group's own list, so walking that
        // list directly would see it shift during the loop.
        for (DTClient client : clients)
        {
            removeClient(client);
        }

        fNotifyingGroups.remove(group);

        // Stop managing its visibility on menu bar, etc
        fLayoutSaveManager.removeGroup(group);
        // The select action is unregistered only when the toolstrip is in use. The tab context is
        // removed whenever a registry exists.
        if (useToolstrip())
        {
            fActionManager.removeAction(group.getSelectAction());
        }
        if (fToolstripRegistry != null)
        {
            fToolstripRegistry.removeTabContext(group.getName());
        }

        fGroups.remove(group);

        // Remember guests, except session guests, as former groups
        if (group.isGuest() && !group.isSessionGuest())
        {
            // fFormerGroups is a plain HashSet, so every access takes its monitor.
            synchronized (fFormerGroups)
            {
                fFormerGroups.add(group);
            }
        }

        // Detach the group base from this desktop
        DTGroupBase groupBase = group.getGroupBase();
        if (groupBase != null)
        {
            // Clears the base's back-reference, so a removed group no longer points at this
            // desktop.
            groupBase.setParentDesktop(null);
        }
        removePendingListener(group);
        group.flush();
    }

    /**
     * Whether a group is showing (independently of whether it has clients).
     */
    public boolean isGroupShowing(String name)
    {
        final DTGroup group = getGroup(name);
        return syncCall(new CallableWrapper<Boolean>()
        {
            public Boolean call()
            {
                // "Showing" here means having a current location. An unknown group is never
                // showing.
                return group != null && group.getLocation() != null;
            }
        });
    }

    /**
     * Brings a group to the front.
     * Can move frames forward.
     *
     * @param nameOfGroup Group to bring up.
     */
    public void groupToFront(String nameOfGroup)
    {
        DTGroup group = getGroup(nameOfGroup);

        if (group != null)
        {

            fDeferredFacade.toFront(group, DTContainer.Scope.FRAME);
        }
    }

    /**
     * Causes a group to be docked or undocked.
     *
     * @param name   The group to affect.
     * @param docked True for docked, false for undocked.
     */
    public void setGroupDocked(String name, boolean docked)
    {
        DTGroup group = getGroup(name);
        if (group == null)
        {
            group = addGroup(name);
        }
        fDeferredFacade.setGroupDocked(group, docked);
    }

    /**
     * Whether a group is docked (according to its own concept of docking).
     * Returns true if no such group.
     *
     * @param name The group to query.
     * @return Docked or not.
     */
    public boolean isGroupDocked(String name)
    {
        final DTGroup group = getGroup(name);

        return syncCall(new CallableWrapper<Boolean>()
        {
            public Boolean call()
            {
                // An unknown group reports as docked.
                return group == null || isGroupDocked(group);
            }
        });
    }

    /**
     * Causes a group to have all its clients docked.
     *
     * @param name The group whose clients are to dock.
     */
    public void dockAllInGroup(String name)
    {
        DTGroup group = getGroup(name);
        if (group == null)
        {
            group = addGroup(name);
        }

        fDeferredFacade.dockAllInGroup(group);
    }

    /**
     * Shorthand for setting group minimized without knowing about the first singleton.
     *
     * @param groupName
     * @param minimized
     */
    public void setGroupMinimized(String groupName, boolean minimized)
    {
        setGroupMinimized(groupName, minimized, -1);
    }

    /**
     * Minimizes or unminimizes the named group.
     *
     * @param groupName
     * @param minimize
     */
    public void setGroupMinimized(String groupName, boolean minimize, int singletonIndex)
    {
        DTGroup group = getGroup(groupName);
        if (group == null)
        {
            group = addGroup(groupName);
        }

        fDeferredFacade.setGroupMinimized(group, minimize, singletonIndex);
    }

    /**
     * Minimizing also hides the group's on-top singletons, and unminimizing shows them again. The
     * two states are always set together.
     */
    @DeferredFacadeMethod
    protected void setGroupMinimized(DTGroup group, boolean minimize, int singletonIndex)
    {
        setOccupantMinimized(group, minimize, singletonIndex);

        // Set visibility of its onTop singletons.
        boolean visible = !minimize;
        group.setOnTopSingletonsVisible(visible);
    }

    /**
     * @param groupName
     * @return true when the group's current (or last) location is minimized.
     */
    public boolean isGroupMinimized(String groupName)
    {
        return syncCall(new CallableWrapper<Boolean>()
        {
            @Override
            public Boolean call()
            {
                DTGroup group = getGroup(groupName);
                return group != null && isGroupMinimized(group);
            }
        });
    }

    /**
     * Falls back to the last location when the group is not showing, so a hidden group still
     * reports the state it had. This is false when neither location exists.
     */
    protected boolean isGroupMinimized(DTGroup group)
    {
        DTLocation loc = group.getLocation();
        if (loc == null)
        {
            loc = group.getLastLocation();
        }
        return loc != null && loc.isMinimized();
    }

    /**
     * Maximizes or unmaximizes the named group.
     *
     * @param groupName
     * @param maximize
     */
    public void setGroupMaximized(String groupName, boolean maximize)
    {
        DTGroup group = getGroup(groupName);
        if (group == null)
        {
            group = addGroup(groupName);
        }
        fDeferredFacade.setGroupMaximized(group, maximize);
    }

    @DeferredFacadeMethod
    protected void setGroupMaximized(DTGroup group, boolean maximize)
    {
        setOccupantMaximized(group, maximize);
    }

    /**
     * @param groupName
     * @return true when the group's current (or last) location is maximized.
     */
    public boolean isGroupMaximized(String groupName)
    {
        return syncCall(new CallableWrapper<Boolean>()
        {
            @Override
            public Boolean call()
            {
                DTGroup group = getGroup(groupName);
                return group != null && isGroupMaximized(group);
            }
        });
    }

    /**
     * Same fallback as isGroupMinimized. Current location first, then last location, false when
     * neither exists.
     */
    protected boolean isGroupMaximized(DTGroup group)
    {
        DTLocation loc = group.getLocation();
        if (loc == null)
        {
            loc = group.getLastLocation();
        }
        return loc != null && loc.isMaximized();
    }

    /**
     * @param groupName
     * @return true when the group is in a sliding-out drawer, docked and unfurled.
     *         Will return false for frame groups.
     */
    public boolean isGroupUnfurled(String groupName)
    {
        // Copied into a final local so the anonymous class can capture it.
        final String myGroupName = groupName;
        return syncCall(new CallableWrapper<Boolean>()
        {
            @Override
            public Boolean call()
            {
                DTGroup group = getGroup(myGroupName);
                if (group == null)
                {
                    return false;
                }
                DTLocation loc = group.getLocation();
                // True only when the group sits in a DTBorderContainer and is that container's
                // unfurled occupant. Frame groups and undocked groups give false.
                return loc != null && loc.getContainer() instanceof DTBorderContainer &&
                       ((DTBorderContainer) loc.getContainer()).getUnfurledOccupant() == group;
            }
        });
    }

    /**
     * Find out which group is selected.
     *
     * @return the name of the selected group.
     */
    public String getSelectedGroup()
    {
        // Iterating a Vector without its lock throws ConcurrentModificationException if another
        // thread changes it. Returns the first selected group, or null when none is selected.
        synchronized (fGroups)
        {
            for (DTGroup group : fGroups)
            {
                if (group.isSelected())
                {
                    return group.getName();
                }
            }
        }
        return null;
    }

    public boolean isGroupSelected(String groupName)
    {
        final String myGroupName = groupName;
        return syncCall(new CallableWrapper<Boolean>()
        {
            @Override
            public Boolean call()
            {
                DTGroup group = getGroup(myGroupName);
                return group != null && group.isSelected();
            }
        });
    }

    /**
     * Sets the location of a group, creating the group if needed. A group that was
     * showing is moved, docked or undocked to match the new location.
     */
    public void setGroupLocation(String groupName, DTLocation loc)
    {
        DTGroup group = getGroup(groupName);
        if (group == null)
        {
            group = addGroup(groupName);
        }
        fDeferredFacade.setGroupLocation(group, DTLocation.clone(loc));
    }

    /**
     * Applies a location according to the group's current state: never shown, docked, or floating.
     * Of the docked kinds, only DTNestedLocation and DTBorderLocation have an effect. Any other
     * docked location is ignored in every branch.
     */
    @DeferredFacadeMethod
    void setGroupLocation(DTGroup group, DTLocation newLocation)
    {
        // This is read before the null check. A null newLocation still returns without changing
        // anything.
        DTLocation location = group.getLocation();

        if (newLocation == null)
        {
            // Ignore this request if new location is null
            return;
        }

        if (location == null)
        {
            // This group hasn't yet been shown. If the new location is true-docked,
            // we just cache it. If it is floating, we'll force the group to the top level.
            if (!newLocation.isDocked() || !group.isDockable())
            {
                group.setContainingFrame(null);
                group.setLastUndockedLocation(newLocation);
            }
            else if (newLocation instanceof DTNestedLocation || newLocation instanceof DTBorderLocation)
            {
                // The group is only placed in the main frame and given a cached docked location.
                // It is not shown here.
                group.setContainingFrame(fMainFrame);
                group.setLastDockedLocation(newLocation);
            }
        }
        else if (location.isDocked())
        {
            // docked group - if the new location is true-docked, we hide the group and re-show it
            // with the new location. Otherwise, we cache the floating location and undock the group
            if (!newLocation.isDocked() || !group.isDockable())
            {
                group.setLastUndockedLocation(newLocation);
                setGroupDocked(group, false);
            }
            else if (newLocation instanceof DTNestedLocation || newLocation instanceof DTBorderLocation)
            {
                // Hiding first, then showing at newLocation, moves a docked group. Showing alone
                // would not relocate a group that is already showing.
                setGroupShowing(group, false, null, false);
                setGroupShowing(group, true, newLocation, false);
            }
        }
        else
        {
            // floating group - if the new location is floating, we pass its bounds down
            // otherwise we cache it and force the group to be docked
            if (!newLocation.isDocked())
            {
                // A floating group takes new bounds only when it has a frame. With no frame the
                // request has no effect.
                DTFrame frame = location.getFrame();
                if (frame != null)
                {
                    frame.setBounds(newLocation.getFrameBounds());
                }
            }
            else if (newLocation instanceof DTNestedLocation || newLocation instanceof DTBorderLocation)
            {
                // The docked location is cached before docking, so setGroupDocked finds it and
                // uses it.
                group.setLastDockedLocation(newLocation);
                setGroupDocked(group, true);
            }
        }
    }

    /**
     * Get the location of a group, or null if unrecorded.
     */
    public DTLocation getGroupLocation(String groupName)
    {
        final DTGroup group = getGroup(groupName);
        if (group == null)
        {
            return null;
        }
        return cloneLocation(syncCall(new CallableWrapper<DTLocation>()
        {
            public DTLocation call()
            {
                return group.getLocation();
            }
        }));
    }

    /**
     * Sets whether the given group is enabled or disabled. Mirrors
     * Component.isEnabled(), except that there are no ancestors to be affected.
     * Does nothing for groups that may have heavyweight content.
     *
     * @param groupName The group.
     * @param enabled   True to enable, false to disable.
     */
    public void setGroupEnabled(String groupName, boolean enabled)
    {
        DTGroup group = getGroup(groupName);
        if (group == null)
        {
            // The group hasn't been created.
            return;
        }
        fDeferredFacade.setGroupEnabled(group, enabled);
    }

    @DeferredFacadeMethod
    void setGroupEnabled(DTGroup group, boolean enabled)
    {
        if (!group.mayHaveHeavyContent())
        {
            // Groups that may hold heavyweight content keep their current enabled state.
            group.setEnabled(enabled);
        }
    }

    /**
     * Returns whether a given group is enabled.
     * Mirrors Component.isEnabled(), except that there are no ancestors to be affected.
     * Returns false if no such group.
     *
     * @param groupName The group.
     * @return True if group is enabled, false otherwise.
     */
    public boolean isGroupEnabled(String groupName)
    {
        DTGroup group = getGroup(groupName);
        if (group == null)
        {
            return false;
        }
        return isGroupEnabled(group);
    }

    boolean isGroupEnabled(final DTGroup group)
    {
        return syncCall(new CallableWrapper<Boolean>()
        {
            public Boolean call()
            {
                return group.isEnabled();
            }
        });
    }

    /**
     * Closes all the group's singletons, saving their state
     * for later reactivation.
     *
     * @param groupName Group whose singletons are to be closed.
     */
    public void closeGroupSingletons(String groupName)
    {
        final DTGroup group = getGroup(groupName);
        if (group != null)
        {
            // Saving must come before closing, or restoreGroupSingletons would have nothing to
            // reactivate. Both steps run in one deferred Runnable.
            deferredCall(new Runnable()
            {
                @Override
                public void run()
                {
                    group.saveSingletonState();
                    group.closeSingletons();
                }
            });
        }
    }

    /**
     * Reactivates the group's singletons from their saved state.
     *
     * @param groupName Group whose singletons are to be reactivated.
     */
    public void restoreGroupSingletons(String groupName)
    {
        final DTGroup group = getGroup(groupName);
        if (group != null)
        {
            deferredCall(new Runnable()
            {
                @Override
                public void run()
                {
                    group.restoreSingletons();
                }
            });
        }
    }

    /**
     * Adds a listener to the named group, creating the group if needed.
     */
    public void addGroupListener(String groupName, DTGroupListener listener)
    {
        DTGroup group = getGroup(groupName);
        if (group == null)
        {
            // No group yet.  Let's make one anyway.
            group = addGroup(groupName);
        }
        group.addListener(listener);
    }

    /**
     * Remove a group listener
     */
    public void removeGroupListener(String groupName, DTGroupListener listener)
    {
        DTGroup group = getGroup(groupName);
        if (group != null)
        {
            // Removing from an unknown group does nothing and does not create it.
            group.removeListener(listener);
        }
    }

    /**
     * Figure out which frame hosts this group's occupants.
     */
    public DTFrame getFrameContainingGroup(String groupName)
    {
        DTGroup group = getGroup(groupName);
        // A group that is not showing has no containing frame, so this returns null without
        // calling syncCall.
        if (group == null || group.getLocation() == null)
        {
            return null;
        }
        return syncCall(new CallableWrapper<DTFrame>()
        {
            public DTFrame call()
            {
                return group.getContainingFrame();
            }
        });
    }

    /**
     * Returns the document container ("playpen") with documents in the given group, or null if
     * the group has none.
     *
     * @param groupName Group to sweep.
     * @return The document container of the group, or null.
     */
    public Container getGroupContainer(String groupName)
    {
        DTGroup group = getGroup(groupName);
        // Returns null when the group is unknown, not showing, or has no document container.
        if (group == null || group.getLocation() == null)
        {
            return null;
        }
        return syncCall(new CallableWrapper<Container>()
        {
            public Container call()
            {
                return group.hasDocumentContainer() ? getDocumentContainer(group) : null;
            }
        });
    }

    /**
     * Gets the insets (in pixels) from the edges of the given group to the edges of the tab list
     * in the documents. Used for aligning auxiliary controls.
     */
    public Insets getGroupContainerInsets(String groupName)
    {
        DTGroup group = getGroup(groupName);
        if (group == null || group.getLocation() == null)
        {
            return null;
        }
        final DTGroup finalGroup = group;
        DTDocumentContainer container =
                syncCall(new CallableWrapper<DTDocumentContainer>()
                {
                    public DTDocumentContainer call()
                    {
                        return finalGroup.hasDocumentContainer() ? getDocumentContainer(finalGroup) : null;
                    }
                });
        return container != null ? container.getTabsInsets() : null;
    }

    /**
     * Useful when a Desktop client (like the documents of that group) want to have a Close command in the menu bar.
     * <p/>
     * It's programmed directly to the DTDocumentContainer, so it isn't subject to reprogramming by the client.
     *
     * @param groupName The name by which caller wishes to look up the group.
     * @return Something that when performed will "press the button" that closes the selected subdocument
     *         in the document container in this group.
     */
    public Action getGroupCloseSelectAction(String groupName)
    {
        DTGroup group = getGroup(groupName);
        if (group == null || group.getLocation() == null)
        {
            return null;
        }
        return getGroupCloseSelectAction(group);
    }

    protected Action getGroupCloseSelectAction(DTGroup group)
    {
        return group.hasDocumentContainer() ?
               getDocumentContainer(group).getCloseSelectAction() :
               null;
    }

    /**
     * Returns the drop target of the group's document container, or null.
     */
    public DropTarget getGroupDropTarget(String groupName)
    {
        DTGroup group = getGroup(groupName);
        if (group == null || group.getLocation() == null)
        {
            return null;
        }
        DTDocumentContainer container = getDocumentContainer(group);
        return container != null ? container.getDropTarget() : null;
    }


    // Returns the document arrangement of the group, 1 if there is no such group.
    public int getDocumentArrangement(String groupName)
    {
        DTGroup group = getGroup(groupName);
        // An unknown group reports arrangement 1. This matches getDocumentTileCount, which also
        // answers 1 for arrangement 1.
        if (group == null)
        {
            return 1; // By default.
        }
        final DTGroup finalGroup = group;
        return syncCall(new CallableWrapper<Integer>()
        {
            public Integer call()
            {
                return getDocumentArrangement(finalGroup);
            }
        });
    }

    // Returns the tiled dimension of the group's documents.
    public Dimension getDocumentTiledDimension(String groupName)
    {
        DTGroup group = getGroup(groupName);
        if (group == null)
        {
            // An unknown group reports a 1 x 1 tiled dimension.
            return new Dimension(1, 1); // By default, for absent.
        }
        final DTGroup finalGroup = group;
        return syncCall(new CallableWrapper<Dimension>()
        {
            public Dimension call()
            {
                return getDocumentTiledDimension(finalGroup);
            }
        });
    }

    // This not only sets the arrangement, it also configures the arrangement.
    // Creates the group if it doesn't exist yet.
    public void setDocumentArrangement(String groupName, int arrangement, Dimension dimension)
    {
        DTGroup group = null;
        // A null name is not looked up. The group stays null and is passed on unchanged.
        if (groupName != null)
        {
            group = getGroup(groupName);
            if (group == null)
            {
                group = addGroup(groupName);
            }
        }

        fDeferredFacade.setDocumentArrangement(group, arrangement, dimension);
    }


    @DeferredFacadeMethod
    protected void setDocumentArrangement(DTGroup group, int arrangement, Dimension gridDimensions)
    {
        DTDocumentContainer container = getDocumentContainer(group);
        if (container != null)
        {
            container.setArrangement(arrangement, gridDimensions);
        }
    }

    /**
     * In cases where the group has a current tiling (and therefore is not tabbed),
     * returns how many clients are currently tiled.
     *
     * @param groupName
     * @return 1 for tabbed groups, otherwise the number of clients in the group's
     *         tiling.
     */
    public int getDocumentTileCount(String groupName)
    {
        DTGroup group = getGroup(groupName);
        if (group == null)
        {
            // Don't know any group by that name.
            return 1;
        }
        final DTGroup finalGroup = group;
        return syncCall(new CallableWrapper<Integer>()
        {
            public Integer call()
            {
                return getDocumentTileCount(finalGroup);
            }
        });
    }

    protected int getDocumentTileCount(DTGroup group)
    {
        DTDocumentContainer documentContainer = getDocumentContainer(group);
        // Both a missing container and arrangement 1 give a count of 1. Only other arrangements
        // ask the container.
        if (documentContainer == null || documentContainer.getArrangement() == 1)
        {
            return 1;
        }
        else
        {
            return documentContainer.getTileCount();
        }
    }


    /**
     * Returns the current tiling of the group's documents, or null if there
     * is no such group.
     *
     * @param groupName Name of group.
     * @return Current layout.
     */
    public Object getDocumentTiling(String groupName)
    {
        DTGroup group = getGroup(groupName);
        if (group == null)
        {
            return null;
        }
        final DTGroup finalGroup = group;
        return syncCall(new CallableWrapper<Object>()
        {
            public Object call()
            {
                return getDocumentTiling(finalGroup);
            }
        });
    }

    /**
     * Returns the tiling of the group's document container, or null if it has none.
     */
    protected Object getDocumentTiling(final DTGroup group)
    {
        DTDocumentContainer container = getDocumentContainer(group);
        if (container == null)
        {
            return null;
        }
        return container.getTiling();
    }

    /**
     * Sets the tiling of the group's documents, creating the group if needed.
     */
    public void setDocumentTiling(String name, Object mouldable)
    {
        DTGroup group = null;
        if (name != null)
        {
            group = getGroup(name);
            if (group == null)
            {
                group = addGroup(name);
            }
        }
        fDeferredFacade.setDocumentTiling(group, mouldable);
    }


    @DeferredFacadeMethod
    protected void setDocumentTiling(DTGroup group, Object mouldable)
    {
        DTDocumentContainer container = getDocumentContainer(group);
        if (container != null)
        {
            container.setTiling(mouldable);
        }
    }


    /**
     * Gets a listing of the current contents of the tile layout. Returns an empty
     * array if there is no tiling.
     *
     * @param groupName Group to sweep.
     * @return The tile array, where null indicates absence of a tile, and a string the name of the client.
     */
    public String[][] getTileOccupancy(String groupName)
    {
        Object rootElement = getDocumentTiling(groupName);
        if (rootElement != null)
        {
            // Never returns null. No tiling gives a zero-length array.
            return DTDocumentContainer.getOccupancyFromTiling(rootElement);
        }
        return new String[0][];
    }


    /**
     * Cascades windows to improve their visibility.
     */
    public void cascadeDockedDocuments(String groupName)
    {
        DTGroup group = null;
        if (groupName != null)
        {
            group = getGroup(groupName);
        }

        if (group != null)
        {
            fDeferredFacade.cascadeDockedDocuments(group);
        }
    }

    @DeferredFacadeMethod
    protected void cascadeDockedDocuments(DTGroup group)
    {
        DTDocumentContainer container = getDocumentContainer(group);
        if (container != null)
        {
            container.cascadeDocuments();
        }
    }

    /**
     * Minimizes the docked documents of the group.
     */
    public void minimizedDockedDocuments(String groupName)
    {
        DTGroup group = null;
        if (groupName != null)
        {
            group = getGroup(groupName);
        }

        if (group != null)
        {
            fDeferredFacade.minimizeDockedDocuments(group);
        }
    }

    @DeferredFacadeMethod
    protected void minimizeDockedDocuments(DTGroup group)
    {
        DTDocumentContainer container = getDocumentContainer(group);
        if (container != null)
        {
            container.minimizeDocuments();
        }
    }

    /**
     * Have a peek at the column width arrangement.
     *
     * @param groupName Group whose client layout to peek at.
     * @return Column widths; a single full-width column if there is no such group.
     */
    public float[] getDocumentColumnWidths(String groupName)
    {
        final DTGroup group = getGroup(groupName);
        if (group == null)
        {
            // An unknown group reports a single column with width 1.0.
            return new float[]{1.0f};
        }
        return syncCall(new CallableWrapper<float[]>()
        {
            public float[] call()
            {
                return getDocumentColumnWidths(group);
            }
        });
    }

    /**
     * Runnable that stores the result of call() for later retrieval.
     */
    private abstract static class CallableWrapper<T> implements Runnable
    {
        /**
         * Holds the value from the latest run(). It is null until run() has executed.
         */
        T fResult;

        public abstract T call();

        @Override
        public void run()
        {
            fResult = call();
        }
    }
}
