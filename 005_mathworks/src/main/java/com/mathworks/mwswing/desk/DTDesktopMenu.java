/*
 * Builds and maintains a frame's Desktop menu as consecutive blocks: client and group dock, move
 * and resize actions at the top; then, on the main frame, the layout commands; then singleton
 * toggles; then group toggles, each followed by its indented singletons; then toolbar toggles;
 * then the status-bar, title and document-bar entries. Counter fields record each block's size,
 * and the index helpers add them up to locate a block, so every insertion or removal must update
 * its counter in step. setClient rebuilds the top block when the current client changes, and the
 * notifying-list callbacks insert, remove and move toggles as singletons and groups come and go.
 * Toolbar toggles are added lazily when the menu opens, and the nested menus and the save dialog
 * build their contents on demand.
 */
package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJRadioButtonMenuItem;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
 * <code>DTDesktopMenu</code> is automatically updated as clients are added
 * to or removed from the desktop or the current client changes.
 * 
 */
class DTDesktopMenu extends MJMenu implements MenuListener, DTNotifyingList.Listener
{        
    /**
     * Desktop whose singletons, groups and layout library feed the menu's contents.
     */
    protected Desktop fDesktop;
    /**
     * Frame owning this menu; whether it is the main frame decides which blocks the constructor
     * builds.
     */
    protected DTFrame fFrame;
    /**
     * Client whose actions fill the top block; null when no client is current.
     */
    protected DTClient fClient;
    /**
     * Group this menu serves; singletons whose group equals it are listed in the top-level
     * singleton block, and on the main frame it is null, so only ungrouped singletons match.
     */
    protected DTGroup fGroup;
    /**
     * Container that, while non-null, keeps the document-bar submenu in the menu.
     */
    protected DTDocumentContainer fDocumentContainer;

    /**
     * Layout submenu, present only on the main frame.
     */
    protected MJMenu fLayoutMenu;
    /**
     * Document-bar submenu, added while a document container is set.
     */
    protected MJMenu fDocumentBarMenu;

    /**
     * Start Desktop item, offered on a non-main frame while no main frame exists but one can be
     * created.
     */
    protected MJMenuItem fStartDesktopItem;
    /**
     * Status-bar toggle; it starts hidden, and menuSelected shows it only while the frame's status
     * bar exists but is hidden.
     */
    protected JMenuItem fStatusBarToggleItem;
    /**
     * Separator under the Start Desktop item, kept so both can be removed together.
     */
    protected JSeparator fStartDesktopSeparator;

    /**
     * Size of the top client block, counting its trailing separator; a value of 1 therefore means
     * only the separator is left.
     */
    protected int fClientItemCount;
    /**
     * Count of layout commands, not counting their separator: 3 on the main frame, 0 otherwise.
     */
    protected int fLayoutItemCount;
    /**
     * Count of top-level singleton toggles, not counting the separator that follows them.
     */
    protected int fSingletonItemCount;
    /**
     * Count of group toggles; the group block's separator is added only while this is above zero.
     */
    protected int fGroupItemCount;
    /**
     * Count of indented group-singleton toggles, which sit inside the group block but add no
     * separator.
     */
    protected int fGroupSingletonItemCount;
    /**
     * Count of toolbar toggles currently in the menu, used to find and remove them.
     */
    protected int fToolBarItemCount;
    /**
     * Whether toolbar toggles were already added since the last client change, so menuSelected
     * adds them only once.
     */
    protected boolean fToolBarItemsAdded;

    /**
     * Kept so menuSelected can enable it only when user layouts exist.
     */
    protected Action fOrganizeLayoutsAction;
    

    public DTDesktopMenu(Desktop desktop, DTFrame frame, DTClient client, DTGroup group)
    {
        super(Desktop.sRes.getString("menu.Desktop"));
        setName("DesktopMenu");
        
        // Tags the menu so it can be recognised when menus are merged.
        DTMenuMergeTag.DESKTOP.setTag(this);
        
        fDesktop = desktop;
        fFrame = frame;
        fGroup = group;
        
        if(fFrame.isMainFrame())
        {
            fLayoutMenu = new LayoutMenu();
            add(fLayoutMenu);

            add(new SaveLayoutAction());

            fOrganizeLayoutsAction = new OrganizeLayoutsAction();
            add(fOrganizeLayoutsAction);

            addSeparator();
            // Counts the submenu, the save action and the organize action; the separator after
            // them is accounted for separately by getFirstSingletonIndex.
            fLayoutItemCount = 3;

            // The list is observed so later additions and removals reach objectAdded and
            // objectRemoved.
            DTNotifyingList singletons = fDesktop.getSingletons();
            singletons.addListener(this);

            if(singletons.size() > 0)
            {
                int size = singletons.size();
                
                for(int i = 0; i < size; i++)
                {
                    // Only ungrouped singletons belong here; grouped ones appear under their
                    // group's toggle instead.
                    if(((DTClient)singletons.get(i)).getGroup() == null)
                    {
                        add(new ToggleItem((DTClient)singletons.get(i)));
                        fSingletonItemCount++;
                    }
                }
                
                addSeparator();
            }

            DTNotifyingList groups = fDesktop.getNotifyingGroups();
            groups.addListener(this);

            if(groups.size() > 0)
            {
                int size = groups.size(); 
                
                for(int i = 0; i < size; i++)
                {
                    // Each group toggle is followed directly by its own singletons, indented,
                    // which is the layout getGroupIndex and the callbacks rely on.
                    add(new ToggleItem((DTGroup)groups.get(i)));
                    fGroupItemCount++;

                    singletons = ((DTGroup)groups.get(i)).getSingletons();

                    for(int j = 0; j < singletons.size(); j++)
                    {
                        add(new ToggleItem((DTClient)singletons.get(j), true));
                        fGroupSingletonItemCount++;
                    }
                }
                
                addSeparator();
            }
        }
        else
        {
            if(fGroup != null)
            {
                // A non-main frame lists only the singletons of its own group, and observes that
                // list instead of the desktop's.
                DTNotifyingList singletons = fGroup.getSingletons();

                singletons.addListener(this);
                if(singletons.size() > 0)
                {
                    int size = singletons.size();
                    
                    for(int i = 0; i < size; i++)
                    {
                        add(new ToggleItem((DTClient)singletons.get(i)));
                        fSingletonItemCount++;
                    }
                    
                    addSeparator();
                }
            }
            
            // Offered only while there is no main frame but one can be created; mainFrameCreated
            // removes it again.
            if(!fDesktop.hasMainFrame() && fDesktop.canHaveMainFrame())
            {
                fStartDesktopItem = new MJMenuItem(Desktop.sRes.getString("menuitem.StartDesktop"));
                fStartDesktopItem.addActionListener(
                    new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            fDesktop.initMainFrame(false);
                        }
                    }
                );
                add(fStartDesktopItem);
    
                fStartDesktopSeparator = new JSeparator();
                add(fStartDesktopSeparator);
            }
        }

        // Builds the top client block; it is inserted at index 0, so it ends up above everything
        // added so far.
        setClient(client);
        
        fStatusBarToggleItem = new MJCheckBoxMenuItem(fFrame.getToggleStatusBarAction());
        fStatusBarToggleItem.setVisible(false);
        // On the Macintosh the toggle is created but never added to the menu.
        if (!PlatformInfo.isMacintosh()) {
        	add(fStatusBarToggleItem);
        }
        
        if (fFrame.isMainFrame()){
            // The main frame is assumed to be a DTMultipleClientFrame here.
            add(new MJCheckBoxMenuItem(((DTMultipleClientFrame)fFrame).getToggleTitlesAction()));
        }
        // Registers for menuSelected, which does the per-opening updates.
        addMenuListener(this);
    }


    /**
     * Rebuilds the top block for a new current client. Toolbar toggles are removed from last to
     * first and flagged for re-adding on the next opening, then the old client items are removed
     * from index 0. New actions are inserted at index 0 in reverse order, so the final order is
     * container-group undock, client dock or undock, dock all, group dock or undock, client move,
     * group move, client resize, group resize, and finally a separator.
     */
    void setClient(DTClient client)
    {
        // The same non-null client needs no rebuild; refreshClient clears fClient first to force
        // one.
        if(client == fClient && fClient != null)
        {
            return;
        }
        
        fClient = client;
            
        Component item;
        
        if(fToolBarItemCount > 0)
        {
            // Starts at the last toolbar toggle and works backwards, so earlier indices stay valid
            // while removing.
            int start = getFirstToolBarIndex() + fToolBarItemCount - 1;
            
            while(fToolBarItemCount > 0)
            {
                item = getMenuComponent(start);        
                remove(start);
                if (item instanceof JMenuItem) {
                    // Menu items are disposed as they are removed; other components such as
                    // separators are only removed.
                    MJUtilities.dispose((AbstractButton)item);
                }
                start--;
                fToolBarItemCount--;
            }
        }
        
        fToolBarItemsAdded = false;
        
        
        if(fClientItemCount > 0)
        {
            while(fClientItemCount > 0)
            {
                item = getMenuComponent(0);        
                remove(0);
                if (item instanceof JMenuItem) {
                    MJUtilities.dispose((AbstractButton)item);
                }
                fClientItemCount--;
            }
        }

        // The group whose actions are offered is this menu's own group, unless the client has one,
        // or no client is set and the frame's selection is a group.
        DTGroup group = fGroup;

        if(fClient != null)
        {
            group = fClient.getGroup();
        }
        else if(((DTMultipleClientFrame)fFrame).getSelection() instanceof DTGroup)
        {
            group = (DTGroup)((DTMultipleClientFrame)fFrame).getSelection();
        }
            
        // The group resize and move actions need the main frame, a non-Macintosh platform and a
        // group with a location.
        if(fFrame.isMainFrame() && !PlatformInfo.isMacintosh() && group != null && group.getLocation() != null)
        {
            insert(group.getResizeAction(), 0);
            fClientItemCount++;
        }

        if(fClient != null && fFrame instanceof DTMultipleClientFrame && !PlatformInfo.isMacintosh())
        {
            insert(fClient.getResizeAction(), 0); 
            fClientItemCount++;
        }
        if(fFrame.isMainFrame() && !PlatformInfo.isMacintosh() && group != null && group.getLocation() != null)
        {
            insert(group.getMoveAction(), 0);
            fClientItemCount++;
        }

        if(fClient != null && fFrame instanceof DTMultipleClientFrame && !PlatformInfo.isMacintosh())
        {
            insert(fClient.getMoveAction(), 0);
            fClientItemCount++;
        }

        // Dock or undock of the group needs a main frame, a titled and located group, and either
        // an undocked group or one the user may undock.
        if(fDesktop.hasMainFrame() &&
           fFrame instanceof DTMultipleClientFrame &&
           group != null &&
           group.getLocation() != null &&
           group.getTitle() != null  &&
          (!group.getLocation().isDocked() || group.permitUserUndock()))
        {
            insert(group.getLocation().isDocked() ? group.getUndockAction() : group.getDockAction(), 0);
            fClientItemCount++;
        }

        // Only a single-client frame offers docking every client of the group.
        if(fClient != null &&
           fClient.getGroup() != null &&
           fFrame instanceof DTSingleClientFrame)
        {
            insert(fClient.getGroup().getDockAllAction(), 0);
            fClientItemCount++;
        }

        // A client is offered dock or undock when it is dockable and located, may be undocked if
        // docked, and is not a singleton unless a main frame exists or it belongs to a group.
        if(fClient != null &&
           fClient.isDockable() &&
           fClient.getLocation() != null &&
          (!fClient.getLocation().isDocked() || fClient.permitUserUndock()) &&
           (!fClient.isSingleton() ||
            fDesktop.hasMainFrame() ||
            fClient.getGroup() != null))
        {
            insert(fClient.getLocation().isDocked() ? fClient.getUndockAction() : fClient.getDockAction(), 0);
            fClientItemCount++;
        }

        // With no client on the main frame, a selected document container offers its group's
        // undock action; setDocumentContainer removes this item when the container changes.
        if(fClient == null && fFrame.isMainFrame())
        {
            DTSelectable selection = ((DTMultipleClientFrame)fFrame).getSelection();
            if(selection instanceof DTDocumentContainer)
            {
                DTDocumentContainer container = (DTDocumentContainer)selection;

                if(container.getGroup() != null)
                {
                    insert(container.getGroup().getUndockAction(), 0);
                    fClientItemCount++;
                }
            }
        }
        
        if(fClientItemCount > 0)
        {
            // The separator goes after the items and is counted too, so getFirstSingletonIndex
            // lands past it; for example 4 actions give a count of 5.
            insertSeparator(fClientItemCount++);
        }
    }


    /**
     * Forces setClient to rebuild even when the client is unchanged, after conditions such as the
     * main frame's existence have changed.
     */
    void refreshClient(DTClient client)
    {
        fClient = null;
        setClient(client);
    }
    

    /**
     * Drops the Start Desktop offer and rebuilds the client block, whose dock actions depend on
     * hasMainFrame.
     */
    void mainFrameCreated()
    {
        if(fStartDesktopItem != null)
        {
            remove(fStartDesktopItem);
            remove(fStartDesktopSeparator);
            
            fStartDesktopItem = null;
            fStartDesktopSeparator = null;
        }

        refreshClient(fClient);
    }


    void mainFrameDestroyed()
    {
        // The client block is rebuilt first so getFirstGroupIndex below uses the new client count.
        refreshClient(fClient);
        
        if(fStartDesktopItem == null)
        {
            fStartDesktopItem = new MJMenuItem(Desktop.sRes.getString("menuitem.StartDesktop"));
            
            fStartDesktopItem.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        fDesktop.initMainFrame(false);
                    }
                });
    
            // The separator is inserted first and the item then goes above it, after the client
            // and singleton blocks. The separator reference is kept so mainFrameCreated can remove both.
            int pos = getFirstGroupIndex();
            insertSeparator(pos);
            fStartDesktopSeparator = (JSeparator)getMenuComponent(pos);
            insert(fStartDesktopItem, pos);
        }
    }


    /**
     * Switches the tracked document container, removes the previous container's group undock item
     * from the top of the client block, and adds or removes the document-bar submenu to match.
     */
    void setDocumentContainer(DTDocumentContainer container)
    {
        if(fDocumentContainer == container)
        {
            return;
        }

        DTDocumentContainer oldContainer = fDocumentContainer;

        fDocumentContainer = container;
        
        // The undock item exists only when no client is set, because setClient adds it solely in
        // that case, and it always sits at index 0.
        if(oldContainer != null &&
           oldContainer.getGroup() != null &&
           fClient == null &&
           fClientItemCount > 0)
        {
            Component comp = getMenuComponent(0);

            if(comp instanceof JMenuItem &&
               ((JMenuItem)comp).getAction() == oldContainer.getGroup().getUndockAction())
            {
                remove(0);
                fClientItemCount--;

                // A count of 1 means only the separator remains, so it goes as well, leaving an
                // empty block.
                if(fClientItemCount == 1)
                {
                    remove(0);
                    fClientItemCount = 0;
                }
            }
        }
        
        boolean visible = fDocumentContainer != null;

        if(!visible && fDocumentBarMenu != null)
        {
            remove(fDocumentBarMenu);
            fDocumentBarMenu = null;
        }
        else if(visible && fDocumentBarMenu == null)
        {   
            fDocumentBarMenu = new DocumentBarMenu();

            add(fDocumentBarMenu);
        }
    }
    

    /**
     * Removes this menu from the same lists the constructor observed, matching its main-frame and
     * group branches.
     */
    public void dispose()
    {
        super.dispose();
        
        if(fFrame.isMainFrame())
        {
            fDesktop.getSingletons().removeListener(this);
            fDesktop.getNotifyingGroups().removeListener(this);
        }
        else if(fGroup != null)
        {
            fGroup.getSingletons().removeListener(this);
        }
    }
    

    /**
     * Index of the first top-level singleton: past the client block (separator included) and the
     * layout commands plus their separator when present. Example: client count 5 and 3 layout
     * commands give 5 + 3 + 1 = 9.
     */
    private int getFirstSingletonIndex()
    {
        return (fClientItemCount + fLayoutItemCount + (fLayoutItemCount > 0 ? 1 : 0));
    }
    

    /**
     * Adds the singleton toggles and their separator, if any; for example 9 + 2 + 1 = 12.
     */
    private int getFirstGroupIndex()
    {
        return getFirstSingletonIndex() + fSingletonItemCount +  (fSingletonItemCount > 0 ? 1 : 0);
    }
    

    /**
     * Scans the group block toggle by toggle for the one bound to the group's toggle action, and
     * stops at the first non-toggle component, which ends the block. It returns -1 when the group
     * is not shown.
     */
    private int getGroupIndex(DTGroup group)
    {
        int pos = getFirstGroupIndex();

        while(pos < getMenuComponentCount())
        {
            Component comp = getMenuComponent(pos);

            if(comp instanceof ToggleItem && ((ToggleItem)comp).getAction() == group.getToggleAction())
            {
                return pos;
            }
            else if(!(comp instanceof ToggleItem))
            {
                break;
            }
            
            pos++;
        }

        return -1;
    }
    

    /**
     * Past the group toggles, their separator when present, and the indented singletons; for
     * example 12 + 2 + 1 + 3 = 18.
     */
    private int getFirstToolBarIndex()
    {
        return getFirstGroupIndex() + fGroupItemCount + (fGroupItemCount > 0 ? 1 : 0) + fGroupSingletonItemCount;
    }
    

    /**
     * Called by an observed list when a singleton or group is added; the list index is turned into
     * a menu position within the matching block.
     */
    public void objectAdded(DTNotifyingList list, Object object, int index)
    {
        if(object instanceof DTClient)
        {
            DTClient client = (DTClient)object;

            if(client.getGroup() == fGroup)
            {
                // The list index maps directly into the singleton block, which assumes this menu
                // shows every entry of that list.
                add(new ToggleItem(client), getFirstSingletonIndex() + index);
                
                fSingletonItemCount++;
                
                // The first singleton creates the block's separator right after it.
                if(fSingletonItemCount == 1)
                {
                    add(new JSeparator(), getFirstSingletonIndex() + 1);
                }
            }
            else
            {
                // Otherwise the client is a singleton of another group and goes among that group's
                // indented entries, if that group is shown.
                int pos = getGroupIndex(client.getGroup());

                if(pos == -1)
                {
                    return;
                }
                
                int singleton = client.getGroup().getSingletons().indexOf(client);

                if(singleton == -1)
                {
                    return;
                }

                // Placed right after the group toggle, offset by its position in the group's
                // singleton list.
                add(new ToggleItem(client, true), pos + singleton + 1);

                fGroupSingletonItemCount++;
            }
        }
        else if(object instanceof DTGroup)
        {
            DTGroup group = (DTGroup)object;
            List groups = fDesktop.getNotifyingGroups();
            int pos = 0;

            // The offset skips each earlier group's toggle and its singleton entries. Example: earlier
            // groups with 2 and 0 singletons give 3 + 1 = 4.
            for(int i = 0; i < index && i < groups.size(); i++)
            {
                // The added group is skipped in case it already appears in the list before the
                // given index.
                if((DTGroup)groups.get(i) != group)
                {
                    pos += ((DTGroup)groups.get(i)).getSingletons().size() + 1;
                }
            }
            
            add(new ToggleItem(group), getFirstGroupIndex() + pos);
            
            fGroupItemCount++;
            
            // The first group creates the block's separator right after its toggle.
            if(fGroupItemCount == 1)
            {
                add(new JSeparator(), getFirstGroupIndex() + 1);
            }
        }
    }


    /**
     * Undoes objectAdded for a removed singleton or group, disposing the removed item and removing
     * a block's separator once the block is empty.
     */
    public void objectRemoved(DTNotifyingList list, Object object, int index)
    {
        if(object instanceof DTClient)
        {
            DTClient client = (DTClient)object;

            if(client.getGroup() == fGroup)
            {
                // Uses the same list-index mapping as objectAdded, so the menu must still match
                // the list order.
                JMenuItem item = (JMenuItem)getMenuComponent(getFirstSingletonIndex() + index);

                remove(getFirstSingletonIndex() + index);

                fSingletonItemCount--;
                
                MJUtilities.dispose(item);

                // With the last singleton gone, the separator now sits at the block's start.
                if(fSingletonItemCount == 0)
                {
                    remove(getFirstSingletonIndex());
                }
            }
            else
            {
                int pos = getGroupIndex(client.getGroup());

                if(pos == -1)
                {
                    return;
                }
                
                // The client must still be in its group's singleton list for its position to be
                // found; otherwise nothing is removed.
                int singleton = client.getGroup().getSingletons().indexOf(client);

                if(singleton == -1)
                {
                    return;
                }

                JMenuItem item = (JMenuItem)getMenuComponent(pos + singleton + 1);

                remove(pos + singleton + 1);

                fGroupSingletonItemCount--;

                MJUtilities.dispose(item);
            }
        }
        else if(object instanceof DTGroup)
        {
            // Only the group toggle is removed here; objectMoved takes the group's indented
            // singletons out before calling this.
            int pos = getGroupIndex((DTGroup)object);

            JMenuItem item = (JMenuItem)getMenuComponent(pos);

            remove(pos);

            fGroupItemCount--;

            MJUtilities.dispose(item);

            if(fGroupItemCount == 0)
            {
                remove(getFirstGroupIndex());
            }
        }
    }


    /**
     * Moves a toggle to mirror a move within an observed list, converting both list indices into
     * menu indices.
     */
    public void objectMoved(DTNotifyingList list, Object object, int fromIndex, int toIndex)
    {
        if(object instanceof DTClient)
        {
            DTClient client = (DTClient)object;

            if(client.getGroup() == fGroup)
            {
                fromIndex += getFirstSingletonIndex();
                toIndex += getFirstSingletonIndex();
            }
            else
            {
                // A group singleton's indices are relative to the slot just below its group
                // toggle.
                fromIndex += getGroupIndex(client.getGroup()) + 1;
                toIndex += getGroupIndex(client.getGroup()) + 1;
            }

            // The same component is re-added, not recreated, so its state is kept.
            Component comp = getMenuComponent(fromIndex);
            
            remove(fromIndex);

            add(comp, toIndex);
        }
        else if(object instanceof DTGroup)
        {
            DTGroup group = (DTGroup)object;
            // The group's singleton toggles are detached first so the group toggle can be
            // re-placed on its own and they can follow it again.
            Component[] comps = new Component[group.getSingletons().size()];
            int pos = getGroupIndex(group) + 1;

            for(int i = 0; i < comps.length; i++)
            {
                comps[i] = getMenuComponent(pos);
                remove(pos);
            }
            
            // These calls also update the group counter and may remove and re-add the separator
            // when this is the only group.
            objectRemoved(list, object, fromIndex);
            objectAdded(list, object, toIndex);

            // Looks the toggle up again at its new spot and reattaches the singletons beneath it
            // in their old order.
            pos = getGroupIndex(group) + 1;

            for(int i = 0; i < comps.length; i++, pos++)
            {
                add(comps[i], pos);
            }
        }
    }


    public void objectsReordered(DTNotifyingList list)
    {
    }


    /**
     * Refreshes state each time the menu opens: layout command enabling, move and resize enabling,
     * the lazily added toolbar toggles, status-bar toggle visibility and a trailing separator.
     */
    public void menuSelected(MenuEvent e)
    {
        if(fLayoutMenu != null)
        {
            // The layout submenu is disabled when the library holds no layouts at all, and
            // organizing needs at least one user layout.
            fLayoutMenu.setEnabled(fDesktop.getLayoutLibrary().layoutCount() > 0);
        }

        if(fOrganizeLayoutsAction != null)
        {
            fOrganizeLayoutsAction.setEnabled(fDesktop.getLayoutLibrary().userLayoutCount() > 0);
        }

        if(fClient != null)
        {
            fClient.getMoveAction().updateEnabling();
            fClient.getResizeAction().updateEnabling();
            DTGroup group = fClient.getGroup();
            if(group != null){
                group.getMoveAction().updateEnabling();
                group.getResizeAction().updateEnabling();
            }
        }

        //Add in the toolbars.
        if(!fToolBarItemsAdded)
        {
            // The frame's own toolbars are offered on the main frame, or on other frames when no
            // client is current.
            if(fFrame.isMainFrame() || fClient == null)
            {
                addToolBarToggles(fFrame.getToolBarContainer());
                
                if(fFrame.isMainFrame() && fClient == null)
                {
                    DTSelectable selection = ((DTMultipleClientFrame)fFrame).getSelection();
                    // On the main frame with no client, a selected group or documents area adds
                    // its internal frame's toolbars as well.
                    if(selection instanceof DTGroup || selection instanceof DTDocuments)
                    {
                        addToolBarToggles(((DTOccupant)selection).getInternalFrame().getToolBarContainer());
                    }
                }
            }
    
            // A client's toolbars are offered only if it chooses to offer them, from its own
            // internal frame on a single-client frame, or else from its group's and its own
            // internal frames.
            if(fClient != null && fClient.offerToolBarToggles())
            {
                if(fFrame instanceof DTSingleClientFrame)
                {
                    addToolBarToggles(fClient.getInternalFrame().getToolBarContainer());
                }
                else
                {
                    DTGroup group = fClient.getGroup();
    
                    if(group != null && group.hasDocumentContainer())
                    {
                        addToolBarToggles(group.getInternalFrame().getToolBarContainer());
                    }
    
                    if(fFrame.isMainFrame() && fClient.getToolBars().length > 0)
                    {
                        addToolBarToggles(fClient.getInternalFrame().getToolBarContainer());
                    }
                }
            }

            // Set even when nothing was added, so the work is not repeated until setClient clears
            // the flag.
            fToolBarItemsAdded = true;
        }

        //Offer the status bar item only when the frame has a hidden status bar.
        boolean suppressShowStatusBar = fFrame.hasStatusBar() && !fFrame.isStatusBarVisible();
        fStatusBarToggleItem.setVisible(suppressShowStatusBar);
        fStatusBarToggleItem.setEnabled(suppressShowStatusBar);

        //Finally, if the last item on the menu is a separator, remove it.
        int lastItemIndex = getMenuComponentCount();
        if(lastItemIndex > 0 && getMenuComponent(lastItemIndex - 1) instanceof JSeparator)
        {
            remove(lastItemIndex - 1);
        }
    }

    /**
     * Appends one check item per toolbar of the container after the toolbar toggles already
     * present, so successive containers stack in call order. Example: 2 toggles starting at 18
     * occupy 18 and 19, and the next container starts at 20.
     */
    private void addToolBarToggles(DTToolBarContainer container){
        if(container == null)
        {
            return;
        }
        
        MJCheckBoxMenuItem menuItem;
        int pos = getFirstToolBarIndex() + fToolBarItemCount;
        int size = container.getToolBarCount();
        
        for(int i = 0; i < size; i++, pos++)
        {
            menuItem = new MJCheckBoxMenuItem(container.getToggleAction(i));
            
            add(menuItem, pos);
            
            fToolBarItemCount++;
        }      
        
    }

    public void menuDeselected(MenuEvent e)
    {
    }


    public void menuCanceled(MenuEvent e)
    {
    }


    /**
     * Check item bound to a client's or group's toggle action that is shown only while that action
     * is enabled.
     */
    private class ToggleItem extends MJCheckBoxMenuItem
    {
        ToggleItem(DTClient client)
        {
            this(client, false);
        }
        

        ToggleItem(DTClient client, boolean indent)
        {
            super(client.getToggleAction());

            if(indent)
            {
                // Three leading spaces indent a group's singletons beneath the group toggle.
                setText("   " + getText());
            }

            setVisible(client.getToggleAction().isEnabled());
        }


        ToggleItem(DTGroup group)
        {
            super(group.getToggleAction());

            setVisible(group.getToggleAction().isEnabled());
        }

        /**
         * Enabling and visibility change together, so a disabled toggle disappears from the menu;
         * unchanged values are ignored.
         */
        public void setEnabled(boolean enabled) {
            if (enabled != isEnabled()) {
                super.setEnabled(enabled);
                setVisible(enabled);
            }
        }
    }


    /**
     * Layout submenu that lists one restore item per layout in the library, rebuilt each time it
     * opens and emptied when it closes.
     */
    class LayoutMenu extends MJMenu implements MenuListener
    {
        LayoutMenu()
        {
            super(Desktop.sRes.getString("menu.DesktopLayout"));

            this.setName("LayouytMenu");
            
            addMenuListener(this);
        }


        public void menuSelected(MenuEvent e)
        {
            DTLayoutLibrary library = fDesktop.getLayoutLibrary();
            boolean needSeparator = library.factoryLayoutCount() > 0;
            int layoutCount = library.layoutCount();
            
            for(int i = 0; i < layoutCount; i++)
            {
                // When factory layouts exist, a single separator goes before the first index the
                // library reports as a user layout.
                if(needSeparator && library.isUserLayout(i))
                {
                    addSeparator();
                    needSeparator = false;
                }
                
                add(new RestoreLayoutAction(i));
            }
        }


        public void menuDeselected(MenuEvent e)
        {
            // Clearing on close makes the next opening reflect the library's current layouts.
            removeAll();
        }


        public void menuCanceled(MenuEvent e)
        {
            menuDeselected(e);
        }
    }


    /**
     * Asks for a layout name in an editable combo box filled with the existing user layout names,
     * confirms overwriting an existing name, and saves the desktop layout under that name.
     */
    class SaveLayoutAction extends MJAbstractAction
    {
        SaveLayoutAction()
        {
            super(Desktop.sRes.getString("menuitem.SaveLayout"));
            this.setComponentName("SaveLayout");
        }
        
        
        public void actionPerformed(ActionEvent e)
        {
            final DTLayoutLibrary library = fDesktop.getLayoutLibrary();
            final MJComboBox comboBox = new MJComboBox();

            comboBox.setEditable(true);

            comboBox.getEditor().getEditorComponent().addKeyListener(
                new KeyAdapter()
                {
                    // Enter and Escape in the editor would otherwise not close the option pane, so
                    // they are mapped to OK and Cancel on the enclosing pane, found by walking up
                    // the parents.
                    public void keyPressed(KeyEvent e)
                    {
                        int keyCode = e.getKeyCode();

                        if(keyCode == KeyEvent.VK_ENTER || keyCode == KeyEvent.VK_ESCAPE)
                        {
                            Component source = (Component)e.getSource();

                            while(!(source instanceof JOptionPane) && source != null)
                            {
                                source = source.getParent();
                            }

                            if(source instanceof JOptionPane)
                            {
                                int value = keyCode == KeyEvent.VK_ENTER ? JOptionPane.OK_OPTION : JOptionPane.CANCEL_OPTION;
                                
                                ((JOptionPane)source).setValue(new Integer(value));
                            }

                            // Consumed so the combo box does not also act on the key.
                            e.consume();
                        }
                    }
                }
            );

            int layoutCount = library.userLayoutCount();

            for(int i = 0; i < layoutCount; i++)
            {
                comboBox.addItem(library.getUserLayoutName(i));
            }

            // No entry is preselected, so the editor starts empty.
            comboBox.setSelectedIndex(-1);

            Component comp = comboBox.getEditor().getEditorComponent();

            // The filtering document limits which characters a typed name may contain.
            if(comp instanceof JTextComponent)
            {
                ((JTextComponent)comp).setDocument(new LayoutNameDocument());
            }

            Object[] message = {
                Desktop.sRes.getString("message.EnterLayoutName"),
                comboBox
            };
            final JOptionPane pane = new MJOptionPane(message, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION)
                {
                    // Intercepts OK to confirm replacing an existing user layout; answering No
                    // returns without storing the value, so the dialog stays open for another
                    // name.
                    public void setValue(Object value)
                    {
                        if(value instanceof Integer &&
                           ((Integer)value).intValue() == JOptionPane.OK_OPTION)
                        {
                            // The selected item is used first and the editor's text when nothing
                            // is selected, the same order used after the dialog closes.
                            String layout = (String)comboBox.getSelectedItem();

                            if(layout == null)
                            {
                                layout = (String)comboBox.getEditor().getItem();
                            }

                            if(layout != null && library.hasUserLayoutName(layout))
                            {
                                Object[] message = {
                                    layout
                                };

                                int result = MJOptionPane.showConfirmDialog(this, 
                                        MessageFormat.format(Desktop.sRes.getString("message.OverwriteLayout"), message),
                                        Desktop.sRes.getString("title.LayoutExists"),
                                        JOptionPane.YES_NO_OPTION);

                                if(result == JOptionPane.NO_OPTION)
                                {
                                    return;
                                }
                            }
                        }
                        
                        super.setValue(value);
                    }
                };
            
            MJDialog dialog = (MJDialog)pane.createDialog(MJAbstractAction.getFrame(e), 
                    Desktop.sRes.getString("title.SaveLayout"));

            dialog.setFocusTarget(comboBox.getEditor().getEditorComponent());
            // Blocks until the pane's value is set and the dialog closes.
            dialog.show();

            Object selection = pane.getValue();

            if(selection instanceof Integer &&
               ((Integer)selection).intValue() == JOptionPane.OK_OPTION)
            {
                String layoutName = (String)comboBox.getSelectedItem();

                if(layoutName == null)
                {
                    layoutName = (String)comboBox.getEditor().getItem();
                }

                // An empty or missing name saves nothing; a false result from saveLayout shows an
                // error dialog.
                if(layoutName != null && layoutName.length() > 0)
                {
                    if(!fDesktop.saveLayout(layoutName))
                    {
                        MJOptionPane.showMessageDialog(MJAbstractAction.getFrame(e),
                                Desktop.sRes.getString("error.FailureDuringSave"),
                                Desktop.sRes.getString("title.LayoutSaveError"),
                                JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        }
    }


    /**
     * Restores the layout at a fixed library index, and takes its display and component names from
     * that layout at construction.
     */
    class RestoreLayoutAction extends MJAbstractAction
    {
        int fLayoutIndex;

        RestoreLayoutAction(int layoutIndex)
        {
            setName(fDesktop.getLayoutLibrary().getLayoutName(layoutIndex));
            this.setComponentName("RestoreLayout" + getName());

            fLayoutIndex = layoutIndex;
        }

        
        public void actionPerformed(ActionEvent e)
        {
            Cursor cursor = fFrame.getCursor();
            
            // A wait cursor is shown while the layout is restored, then the previous cursor is put
            // back.
            fFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            fDesktop.restoreLayout(fLayoutIndex);

            fFrame.setCursor(cursor);
        }
    }


    /**
     * Opens the dialog for organizing the library's layouts.
     */
    class OrganizeLayoutsAction extends MJAbstractAction
    {
        OrganizeLayoutsAction()
        {
            super(Desktop.sRes.getString("menuitem.OrganizeLayouts"));
            this.setComponentName("OrganizeLayouts");
        }

        
        public void actionPerformed(ActionEvent e)
        {
            DTOrganizeLayoutsDialog dialog = new DTOrganizeLayoutsDialog(fDesktop.getLayoutLibrary(),
                    MJAbstractAction.getFrame(e));

            dialog.setVisible(true);
        }
    }


    /**
     * Document for the layout-name editor that accepts an inserted string only if each of its
     * characters is a Java identifier part, space, '.', '+', '-' or '&'. Otherwise it beeps and
     * inserts nothing, so pasting "a/b" adds none of its three characters.
     */
    class LayoutNameDocument extends PlainDocument
    {
        public void insertString(int offset, String text, AttributeSet attrib)
                throws BadLocationException
        {
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (!Character.isJavaIdentifierPart(c) && c != ' ' && c != '.'
                        && c != '+' && c != '-' && c != '&') {
                    MJUtilities.beep();
                    return;
                }
            }

            super.insertString(offset, text, attrib);
        }
    }
    

    /**
     * Document-bar submenu built on each opening from the current container's bar: an alphabetize
     * toggle, a width action, a bar-position submenu and a move submenu.
     */
    class DocumentBarMenu extends MJMenu implements MenuListener
    {
        DocumentBarMenu()
        {
            super(Desktop.sRes.getString("menu.DocumentBar"));
            addMenuListener(this);
        }


        public void menuSelected(MenuEvent e)
        {
            if(fDocumentContainer == null)
            {
                return;
            }

            Action action = fDocumentContainer.getDocumentBar().getAlphabetizeAction();

            if(action != null)
            {
                add(new MJCheckBoxMenuItem(action));
            }

            action = fDocumentContainer.getDocumentBar().getAdjustWidthAction();

            if(action != null){
                // The width action is disabled when the bar is hidden or its position is -1.
                if(!fDocumentContainer.getDocumentBar().isVisible()
                    || fDocumentContainer.getBarPosition() == -1){
                    action.setEnabled(false);
                }
                add(action);
            }
            add(new BarPositionMenu());
            add(new ButtonMoveMenu());
        }


        public void menuDeselected(MenuEvent e)
        {
            // Disposal and clearing are deferred to a later turn of the event queue, after the
            // current event has been handled.
            SwingUtilities.invokeLater(
                new Runnable()
                {
                    public void run()
                    {
                        dispose();
                        removeAll();
                    }
                }
            );
        }


        public void menuCanceled(MenuEvent e)
        {
            menuDeselected(e);
        }
    }
    

    /**
     * Radio items for the bar's four positions plus hide, sharing one ButtonGroup so only one is
     * selected, with hide set apart by a separator.
     */
    class BarPositionMenu extends MJMenu implements MenuListener
    {
        BarPositionMenu()
        {
            super(Desktop.sRes.getString("menu.BarPosition"));
            addMenuListener(this);
        }


        public void menuSelected(MenuEvent e)
        {
            // Items are created only on the first opening of each instance; DocumentBarMenu
            // creates a fresh instance every time it opens.
            if(getMenuComponentCount() == 0)
            {
                ButtonGroup group = new ButtonGroup();

                MJRadioButtonMenuItem item = new MJRadioButtonMenuItem(fDocumentContainer.getBarToNorthAction());

                group.add(item);
                add(item);

                item = new MJRadioButtonMenuItem(fDocumentContainer.getBarToSouthAction());

                group.add(item);
                add(item);

                item = new MJRadioButtonMenuItem(fDocumentContainer.getBarToEastAction());

                group.add(item);
                add(item);

                item = new MJRadioButtonMenuItem(fDocumentContainer.getBarToWestAction());

                group.add(item);
                add(item);

                addSeparator();

                item = new MJRadioButtonMenuItem(fDocumentContainer.getBarHideAction());

                group.add(item);
                add(item);
            }
        }


        public void menuDeselected(MenuEvent e)
        {
        }


        public void menuCanceled(MenuEvent e)
        {
        }
    }
    /**
     * Submenu of the bar's document move actions, labelled with the selected document's short
     * title when a move is possible.
     */
    class ButtonMoveMenu extends MJMenu implements MenuListener
    {
        ButtonMoveMenu()
        {
            assert (fDocumentContainer != null);

            DTClient selectedDocument = fDocumentContainer.getDocumentBar().getSelectedDocument();

            // It needs a visible bar, a position other than -1 and a selected document; otherwise
            // it gets a generic label and is disabled.
            if(fDocumentContainer.getDocumentBar().isVisible() &&
               fDocumentContainer.getBarPosition() != -1 &&
               selectedDocument != null)
            {
                Object[] message = {
                    selectedDocument.getShortTitle()
                };
                
                setText(MessageFormat.format(Desktop.sRes.getString("menu.MoveThisOnBar"), message));
            }
            else
            {
                setText(Desktop.sRes.getString("menu.MoveOnBar"));
                setEnabled(false);
            }

            addMenuListener(this);
        }


        public void menuSelected(MenuEvent e)
        {
            // Fills in the move actions on the first opening only.
            if(getMenuComponentCount() == 0)
            {
                Action[] moves = fDocumentContainer.getDocumentBar().getDocumentMoveActions();

                for(int i = 0; i < moves.length; i++)
                {
                    add(moves[i]);
                }
            }
        }


        public void menuDeselected(MenuEvent e)
        {
        }


        public void menuCanceled(MenuEvent e)
        {
        }
    }
}
