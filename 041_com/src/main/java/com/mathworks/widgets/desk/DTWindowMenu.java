/*
 * Builds and maintains a desktop frame's Window menu. The menu has these sections from top to
 * bottom: optional document-container actions, base items (close-all, layout/open menus,
 * navigation), a separator, one item per registered singleton, a separator, one item per group,
 * and then entries the window registry adds on each populate. Listeners on the desktop's singleton
 * and group lists insert, remove and move items while the menu is open. Those edits depend on
 * fFirstSingletonIndex and the counts being kept in step with every insertion. VanishingMenuItem
 * hides disabled entries and updates the showing counts, which decide whether each separator
 * appears. Callers must call dispose to detach the listeners.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.Predicate;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

class DTWindowMenu extends DTMenu
{
    /**
     *  Uses listeners attached to the parent desktop's Singletons and
     *  Groups lists to keep itself up to date in response to registered
     *  singletons or groups being added or removed.
     */

    // --- Instance data ----

    protected Desktop fDesktop;
    /**
     * Decides through isMainFrame whether shared-document items and the undock action take part.
     */
    protected DTFrame fFrame;
    /**
     * Container whose arrangement actions are currently inserted at the top; setDocumentContainer
     * swaps them.
     */
    protected DTDocumentContainer fDocumentContainer;
    private boolean fShowMnemonics;
    /**
     * When non-null, populate passes the registry only the activators whose group name equals this
     * value.
     */
    private String fFilteringGroupName;

    /**
     * Separator above the singleton items; null when it was never added or, on the Mac, while it
     * is removed.
     */
    protected Component fSingletonSeparator;
    protected Component fGroupSeparator;

    /**
     * Number of fixed items above the singleton separator, such as close-all, layout, open and
     * navigation; merge lowers it if merging takes away close-all.
     */
    protected int fBaseItemCount;
    /**
     * Menu index of the first singleton item, which every singleton and group position is computed
     * from. It grows with each item or separator inserted above the singletons. For example:
     * close-all (1), then five navigation entries (6), then the separator (7).
     */
    protected int fFirstSingletonIndex;
    protected int fSingletonCount;
    /**
     * Singleton items that are currently enabled, and so visible; when it is zero the separator
     * can be hidden.
     */
    protected int fShowingSingletonCount;
    protected int fGroupCount;
    protected int fShowingGroupCount;
    protected Action fCloseAllDocumentsAction;

    private DTNotifyingList.Listener<DTClient> fSingletonListListener = new SingletonListListener();
    private DTNotifyingList.Listener<DTGroup> fGroupListListener = new GroupListListener();

    /**
     * Item type codes given to VanishingMenuItem, so that it adjusts the right showing count and
     * separator.
     */
    private static final int SINGLETON = 1;
    private static final int GROUP = 2;


    /**
     *  @param desktop parent DTDesktop
     *  @param frame parent DTFrame
    */
    public DTWindowMenu( Desktop desktop, DTFrame frame )
    {
        // Shows mnemonics everywhere except the Mac, adds the open menu, and applies no group
        // filter.
        this(desktop, frame, true, !PlatformInfo.isMacintosh(), null);
    }

    /**
     *  @param desktop parent DTDesktop
     *  @param frame parent DTFrame
     *  @param openGroupMenu add the open menu to the main frame's menu when using the toolstrip
     *  @param mnemonics to show mnemonics or not
     *  @param groupName create menu for given group only 
    */
    public DTWindowMenu( Desktop desktop, DTFrame frame, boolean openGroupMenu, boolean mnemonics,String groupName )
    {
        super( desktop.getString("menu.Window"), true);
        setName("DesktopWindowMenu");
        DTMenuMergeTag.WINDOW.setTag(this);
        fDesktop = desktop;
        fFrame = frame;
        fShowMnemonics = mnemonics;
        fFilteringGroupName = groupName;

        // Close-all is only offered when the desktop can have a main frame and is not using the
        // toolstrip. It counts as the first base item.
        if( fDesktop.canHaveMainFrame() && !fDesktop.useToolstrip()) {
            fCloseAllDocumentsAction = new CloseAllDocumentsAction();
            add( fCloseAllDocumentsAction );
            fBaseItemCount = 1;
            fFirstSingletonIndex = 1;
        }
        
        // Toolstrip main frames get the layout menu, and optionally the open menu, as extra base
        // items.
        if(fDesktop.useToolstrip() && frame.isMainFrame()) {
        	add(new DTLayoutMenu( fDesktop, frame ));
        	fBaseItemCount++;
        	fFirstSingletonIndex++;
        	if(openGroupMenu) {
        		add(new DTOpenMenu(fDesktop));
            	fBaseItemCount++;
            	fFirstSingletonIndex++;
        	}
        }

        // Base items must all be in place before addSingletons, because its separator and index
        // depend on fBaseItemCount.
        addNavigationActions();

        addSingletons();

        // Listeners are attached only after the initial items exist, so that list indices map onto
        // fFirstSingletonIndex offsets from the start.
        fDesktop.getSingletons().addListener( fSingletonListListener );

        addGroups();

        fDesktop.getNotifyingGroups().addListener( fGroupListListener );
    }

    /**
     *  This assumes the singleton list is currently empty
     *  with respect to the Window menu
    */
    private void addSingletons()
    {
        // A separator is added only when there are base items above it. Otherwise the singletons
        // start the menu and fSingletonSeparator stays null.
        if( fBaseItemCount > 0 )
        {
            addSeparator();
            fSingletonSeparator = getMenuComponent( getMenuComponentCount() - 1 );
            fFirstSingletonIndex++;
        }


        List singletons = fDesktop.getSingletons();
        JMenuItem item = null;
        int size = singletons.size();
        DTClient client;
        for( int i = 0; i < size; i++ )
        {
            client = (DTClient) singletons.get(i);
            item = new VanishingMenuItem( SINGLETON, client.getSelectAction() );
            fSingletonCount++;
            // Items built from disabled select actions are already hidden. Only enabled ones count
            // toward showing the separator.
            if( item.isEnabled() )
            {
                fShowingSingletonCount++;
            }
            add( item );
        }

        // Only the bottom singleton gets the LAST_SINGLETON merge tag; item is null when there are
        // no singletons.
        if( item != null ) {
            item.putClientProperty("MenuMergeTagKey", DTMenuMergeTag.LAST_SINGLETON);  
        }
        updateSingletonSeparator();
    }

    private void addGroups()
    {
        List groups = fDesktop.getGroups();

        // The group separator is always added. updateGroupSeparator then hides it, or on the Mac
        // removes it, when no group is showing.
        addSeparator();
        fGroupSeparator = getMenuComponent( getMenuComponentCount() - 1 );

        JMenuItem item = null;
        int size = groups.size();
        DTGroup group;
        for( int i = 0; i < size; i++ )
        {
            group = (DTGroup) groups.get(i);
            item = new VanishingMenuItem( GROUP, group.getSelectAction() );
            fGroupCount++;
            if( item.isEnabled() )
            {
                fShowingGroupCount++;
            }

            add( item );
        }

        if( item != null ) {
            item.putClientProperty("MenuMergeTagKey", DTMenuMergeTag.LAST_GROUP);  
        }
        updateGroupSeparator();
    }
    
    private void addNavigationActions() {
    	 // Only multi-client frames have navigation actions.
    	 if (fFrame instanceof DTMultipleClientFrame) {
    		 DTMultipleClientFrame frame = (DTMultipleClientFrame) fFrame;
    		 // With the toolstrip on the main frame, the four actions go into one submenu, which
    		 // adds one base item.
    		 if( fDesktop.useToolstrip() && frame.isMainFrame()) {    		
    			 MJMenu navigationMenu = new MJMenu("Navigation");
    			 navigationMenu.add(frame.getNextToolAction());    			
    			 navigationMenu.add(frame.getPrevToolAction());
    			 navigationMenu.add(frame.getNextTabAction());    			
    			 navigationMenu.add(frame.getPrevTabAction());
    			 add(navigationMenu);  
    			 fFirstSingletonIndex++;
    			 fBaseItemCount++;
    		 }else if(fDesktop.isWindowNavigationMenuEnabled()){
    			addSeparator();
                add( frame.getNextToolAction() );
                add( frame.getPrevToolAction() );
                add( frame.getNextTabAction() );
                add( frame.getPrevTabAction() );
                // One separator plus four actions make five components above the singletons.
                fFirstSingletonIndex += 5;
                fBaseItemCount += 5;
        	}    			 
    	 }
     }

    private class SingletonListListener implements DTNotifyingList.Listener<DTClient> {
        public void objectAdded( DTNotifyingList list, DTClient oper, int index ) {
            VanishingMenuItem item = new VanishingMenuItem( SINGLETON, oper.getSelectAction() );
            // List position index maps directly to menu position fFirstSingletonIndex + index. For
            // example, with the first singleton at 7, index 2 goes to slot 9.
            DTWindowMenu.this.add( item, fFirstSingletonIndex + index );
            fSingletonCount++;
            if( item.isEnabled() ) {
                fShowingSingletonCount++;
                // The separator is updated only when the count of showing items changed.
                updateSingletonSeparator();
            }
            updateLastSingletonTag();
        }

        public void objectRemoved( DTNotifyingList list, DTClient oper, int index ) {
            int menuIndex = fFirstSingletonIndex + index;
            // The item is read before removal. Its enabled state tells whether it was counted in
            // fShowingSingletonCount, because hidden items were already decremented by
            // VanishingMenuItem.
            JMenuItem item = (JMenuItem) getMenuComponent( menuIndex );
            if( item.isEnabled() ) {
                fShowingSingletonCount--;
                updateSingletonSeparator();
            }

            // The item is removed by reference, and then disposed so that it releases its action.
            DTWindowMenu.this.remove( item );
            MJUtilities.dispose( item );
            fSingletonCount--;
            updateLastSingletonTag();
        }

        public void objectMoved( DTNotifyingList list, DTClient oper, int oldIndex, int newIndex ) {
            int oldRealIndex = oldIndex + fFirstSingletonIndex;
            int newRealIndex = newIndex + fFirstSingletonIndex;
            Component item = getMenuComponent( oldRealIndex );
            // Removing first shifts later items up by one, so inserting at the new real index
            // lands the item in the list's new order.
            remove( oldRealIndex );
            add( item, newRealIndex );
            updateLastSingletonTag();
        }

        public void objectsReordered( DTNotifyingList list ) {
            // Assume we don't need to reorder the menu
        }
    }

    private class GroupListListener implements DTNotifyingList.Listener<DTGroup> {
        public void objectAdded( DTNotifyingList list, DTGroup oper, int index ) {
            JMenuItem item = new VanishingMenuItem( GROUP, oper.getSelectAction() );
            // Group positions are offset from getFirstGroupIndex, which accounts for the
            // singletons and the group separator.
            DTWindowMenu.this.add( item, getFirstGroupIndex() + index );
            fGroupCount++;
            if( item.isEnabled() ) {
                fShowingGroupCount++;
                updateGroupSeparator();
            }
            updateLastGroupTag();
        }

        public void objectRemoved( DTNotifyingList list, DTGroup oper, int index ) {
            int menuIndex = getFirstGroupIndex() + index;
            JMenuItem item = (JMenuItem) getMenuComponent( menuIndex );
            if( item.isEnabled() ) {
                fShowingGroupCount--;
                updateGroupSeparator();
            }

            DTWindowMenu.this.remove( item );
            MJUtilities.dispose( item );
            fGroupCount--;
            updateLastGroupTag();
        }

        public void objectMoved( DTNotifyingList list, DTGroup oper, int oldIndex, int newIndex ) {
            int oldRealIndex = oldIndex + getFirstGroupIndex();
            int newRealIndex = newIndex + getFirstGroupIndex();
            Component item = getMenuComponent( oldRealIndex );
            remove( oldRealIndex );
            add( item, newRealIndex );
            updateLastGroupTag();
        }

        public void objectsReordered( DTNotifyingList list ) {
            // Assume we don't need to reorder the menu
        }
    }

    void setDocumentContainer( DTDocumentContainer container )
    {
        // Nothing changes when the same container is set again. A null container only strips the
        // previous container's items.
        if( fDocumentContainer != container )
        {
            if( fDocumentContainer != null )
            {
                Component c;
                // Container items were inserted at index 0, ahead of the base items, so they are
                // removed from the top until fFirstSingletonIndex is back to the base items plus
                // any singleton separator.
                while( fFirstSingletonIndex > (fBaseItemCount + (fSingletonSeparator != null ? 1 : 0)) )
                {
                    // Components are taken from index 0 because container items sit above the base
                    // items.
                    c = getMenuComponent(0);
                    remove(0);
                    if(c instanceof JMenuItem) {
                        Action a = ((JMenuItem)c).getAction();
                        if(a instanceof ChildAction) {
                            ((ChildAction)a).setParent(null);
                        }
                        // Each removed item is disposed after its child action is detached from
                        // its parent.
                        MJUtilities.dispose((AbstractButton)c);
                    }
                    fFirstSingletonIndex--;
                }
                DTGroup useGroup = fDocumentContainer.getGroup();
                // Mirrors the insertion below. A group-less container on the main frame also added
                // a shared-documents select item just after the singletons, so that item is
                // removed too.
                if( useGroup == null && fFrame.isMainFrame() ) {
                    remove( fFirstSingletonIndex + fSingletonCount );
                }
            }

            fDocumentContainer = container;
            if( fDocumentContainer != null )
            {
                final DTGroup group = fDocumentContainer.getGroup();
                
                Action action = container.getCloseAllAction();
                // The close-all action is inserted if it is disabled, or is not a TargetedAction,
                // or has at least one target.
                if(!action.isEnabled() || !(action instanceof TargetedAction) || ((TargetedAction)action).hasAnyTargets()) {   
                    // Every container item is inserted at 0, so the item inserted last ends up on
                    // top. Each insertion moves the singletons down one.
                    insert( action, 0 );
                    fFirstSingletonIndex++;
                }
                // Only for the main frame when the desktop's document containment value is 1;
                // updateSingletonSeparator keeps the separator shown for the same condition.
                if( fFrame.isMainFrame() && fDesktop.getDocumentContainment() == 1 ) {
                    insert( ((DTMultipleClientFrame)fFrame).getSharedDocuments().getUndockAction(), 0 );
                    fFirstSingletonIndex++;
                }
                if( group == null || group.permitUserFloat() )
                {
                    // Inserted in this order, cascade ends up above minimize-all.
                    insert( container.getMinimizeAllAction(), 0 );
                    insert( container.getCascadeAction(), 0 );
                    fFirstSingletonIndex += 2;
                }                

                //Add document arrangement actions
                fFirstSingletonIndex += populateDocumentArrangementSection();

                if( fDocumentContainer.getGroup() == null && fFrame.isMainFrame() )
                {
                    // The shared-documents select action goes just after the last singleton, ahead
                    // of the group separator.
                    insert( ((DTMultipleClientFrame)fFrame).getSharedDocuments().getSelectAction(), (fFirstSingletonIndex + fSingletonCount) );
                }
            }

            // Containment 1 on the main frame can make the separator needed even with no
            // singletons showing.
            updateSingletonSeparator();
        }
    }

    int populateDocumentArrangementSection() {
        return populateDocumentArrangementSection(fDocumentContainer, this);
    }
    
    /**
     * Inserts the document arrangement items at the top of any menu and returns how many
     * components it added. Because each one goes in at index 0, the final order from the top is:
     * tile menu, tile select, split east-west, split north-south, float, maximize, separator. With
     * a null group all 7 are added. A group that permits tiling but not floating gets 6. A group
     * that permits neither gets 0.
     */
    static int populateDocumentArrangementSection(DTDocumentContainer documentContainer, JMenu jMenu) {
        int itemsAdded = 0;
        final DTGroup group = documentContainer.getGroup();
        if (group == null || group.permitUserTile() || group.permitUserFloat()) {
            jMenu.insertSeparator(0);
            jMenu.insert(new MJCheckBoxMenuItem(documentContainer.getMaximizeAction()), 0);
            // The separator and maximize count as two, and they sit below whichever tiling and
            // float items follow.
            itemsAdded += 2;
        }
        if (group == null || group.permitUserFloat()) {
            jMenu.insert(new MJCheckBoxMenuItem(documentContainer.getFloatAction()), 0);
            itemsAdded++;
        }
        if (group == null || group.permitUserTile()) {
            jMenu.insert(new MJCheckBoxMenuItem(documentContainer.getSplitNorthSouthAction()), 0);
            jMenu.insert(new MJCheckBoxMenuItem(documentContainer.getSplitEastWestAction()), 0);
            ChildAction tileSelectAction = new ChildAction(documentContainer.getTileSelectAction()) {
                public void actionPerformed(ActionEvent e) {
                    super.actionPerformed(e);
                    ((AbstractButton) e.getSource()).getModel().setSelected(false);
                }
            };
            jMenu.insert(new MJCheckBoxMenuItem(tileSelectAction), 0);
            itemsAdded += 3;
            jMenu.insert(documentContainer.createTileMenu(), 0);
            itemsAdded++;
        }
        return itemsAdded;
    }

    private void updateSingletonSeparator()
    {
        boolean showSeparator = fShowingSingletonCount > 0
                                || (fDocumentContainer != null && fFrame.isMainFrame() && fDesktop.getDocumentContainment() == 1);

        // Off the Mac the separator stays in the menu and only its visibility changes, so no
        // indices move.
        if( !PlatformInfo.isMacintosh() )
        {
            // On the Mac we actually add and remove the separators
            if( fSingletonSeparator != null) {
                fSingletonSeparator.setVisible( showSeparator );
            }
        }
        else
        {
            if( showSeparator && fSingletonSeparator == null )
            {
                // On the Mac the separator is really inserted at the current first-singleton slot.
                // The singletons then move down, so the index is incremented.
                int index = fFirstSingletonIndex;
                insertSeparator( index );
                fSingletonSeparator = getMenuComponent( index );
                fFirstSingletonIndex++;
            }
            else if( !showSeparator && fSingletonSeparator != null )
            {
                remove( fSingletonSeparator );
                fSingletonSeparator = null;
                // Removing the separator moves the singletons up one.
                fFirstSingletonIndex--;
            }
        }
    }

    private void updateGroupSeparator()
    {
        boolean showSeparator = fShowingGroupCount > 0;

        if( !PlatformInfo.isMacintosh() )
        {
            // On the Mac we actually add and remove the separators
            if( fGroupSeparator != null)  {
                fGroupSeparator.setVisible( showSeparator );
            }
        }
        else
        {
            if( showSeparator && fGroupSeparator == null )
            {
                // Groups follow the last singleton. The insert index is capped at the component
                // count so that insertSeparator receives an index within the menu.
                int i = fFirstSingletonIndex + fSingletonCount;
                if (i> getMenuComponentCount())     i = getMenuComponentCount();
                insertSeparator( i );
                fGroupSeparator = getMenuComponent( i );
            }
            else if( !showSeparator && fGroupSeparator != null )
            {
                remove( fGroupSeparator );
                fGroupSeparator = null;
            }
        }
    }

    private void updateLastSingletonTag() {        
        Component comp;
        JComponent jComp;
        // With no singletons, endIndex is fFirstSingletonIndex - 1. The loop then does nothing and
        // the guard below skips tagging.
        int endIndex = fFirstSingletonIndex + fSingletonCount - 1;
        // Clears stale LAST_SINGLETON tags left by moves and insertions, so that only the bottom
        // item keeps one.
        for( int i = fFirstSingletonIndex; i < endIndex; i++ ) {
            comp = getMenuComponent( i );
            jComp = (JComponent) comp;
            jComp.putClientProperty( "MenuMergeTagKey", null );
        }

        if(fSingletonCount > 0) {
            comp = getMenuComponent( endIndex );
            jComp = (JComponent) comp;
            jComp.putClientProperty( "MenuMergeTagKey", DTMenuMergeTag.LAST_SINGLETON);
        }        
    }

    private void updateLastGroupTag() {
        JComponent jComp;
        // Same tagging rule as for singletons, applied to the group section located by
        // getFirstGroupIndex.
        int firstGroupIndex = getFirstGroupIndex();
        int endIndex = firstGroupIndex + fGroupCount - 1;
        for( int i = firstGroupIndex; i < endIndex; i++ ) {
            jComp = (JComponent)getMenuComponent( i );
            jComp.putClientProperty( "MenuMergeTagKey", null );
        }

        if(fGroupCount > 0) {
            jComp = (JComponent)getMenuComponent( endIndex );
            jComp.putClientProperty( "MenuMergeTagKey", DTMenuMergeTag.LAST_GROUP);
        }
    }

    private void updateLastDocumentTag() {        
        Component comp;
        JMenuItem menuItem;
        Action action;
        boolean alreadyFound=false;
        // Traverse the child components backwards so the last activation item is tagged
        for (int i=getMenuComponentCount()-1;i>=0; i--) {
            comp = getMenuComponent( i );
            // Separators and other non-items are skipped. Items with a null action are also passed
            // over without ending the scan.
            if(!(comp instanceof JMenuItem)) continue;
            menuItem = (JMenuItem) comp;
            action = menuItem.getAction();
            if(action!=null)
                if(action instanceof DTWindowRegistry.ActivationAction) {
                    // The first activation item met from the bottom gets LAST_DOCUMENT, and each
                    // one above it has the tag cleared.
                    menuItem.putClientProperty( "MenuMergeTagKey", (alreadyFound ) ? null : DTMenuMergeTag.LAST_DOCUMENT);
                    alreadyFound=true;
                }
                else break; // Here we know we have reached the last document-activation related menu item
        }
    }


    private int getFirstGroupIndex()
    {
        // The +1 is the group separator. For example, with singletons starting at 7 and 3 of them,
        // groups start at 11.
        int firstGroupIndex = fFirstSingletonIndex + fSingletonCount + 1;
        // On the Mac the group separator is removed while no group is showing, so it takes no
        // slot.
        if( PlatformInfo.isMacintosh() && fShowingGroupCount == 0 )
        {
            firstGroupIndex--;
        }
        return firstGroupIndex;
    }


    public void dispose()
    {
        // Listeners are detached first, so that list changes can no longer edit this menu while it
        // is torn down.
        fDesktop.getSingletons().removeListener( fSingletonListListener );
        fDesktop.getNotifyingGroups().removeListener( fGroupListListener );
        fDesktop.getWindowRegistry().depopulate( this );
        // Passing null strips the current container's inserted items and detaches their child
        // actions.
        setDocumentContainer( null );
        super.dispose();
    }

    void merge( JMenu menu )
    {
        boolean hasCloseAll = hasCloseAllItem();
        // Merging can take away the close-all item. Comparing its presence before and after shows
        // whether the base section shrank.
        merge( this, menu );
        if( hasCloseAll && !hasCloseAllItem() )
        {
            fBaseItemCount--;
            fFirstSingletonIndex--;
            // With no base items left, the singleton separator is dropped from tracking and its
            // slot is no longer counted.
            if( (fBaseItemCount == 0) && (fSingletonSeparator != null) ) {
                fSingletonSeparator = null;
                fFirstSingletonIndex--;
            }
        }
        // Sets a flag inherited from DTMenu.
        fHasBeenMerged = true;
    }


    private boolean hasCloseAllItem()
    {
        // Returns false when this menu never created close-all, for example in toolstrip mode.
        if( fCloseAllDocumentsAction == null ) {
            return false;
        }

        Component[] items = getMenuComponents();
        for ( Component item : items )
        {
            if ( item instanceof JMenuItem )
            {
                if ( ( (JMenuItem) item ).getAction() == fCloseAllDocumentsAction )
                {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    protected void populate() {
        if( fCloseAllDocumentsAction != null ) {
            // Close-all is enabled only when the registry has a visible window or at least one
            // group item is showing.
            fCloseAllDocumentsAction.setEnabled( fDesktop.getWindowRegistry().hasAnyVisible() || (fShowingGroupCount > 0) );
        }
        // The filter is null when there is no group name. Otherwise it keeps only activators from
        // that group.
        Predicate filter = fFilteringGroupName == null ? null : new Predicate<DTWindowActivator>(){
            public boolean accept(DTWindowActivator obj) {
                return fFilteringGroupName.equals( obj.getGroupName() );
            }
        };
        fDesktop.getWindowRegistry().populate( this, fShowMnemonics, filter );
        // Runs after the registry adds its entries, so the tag lands on the current bottom
        // activation item.
        updateLastDocumentTag();
    }    

    @Override
    protected void populateIfNecessary() {
        // Repopulates every time, so the registry entries and close-all state are refreshed
        // whenever the menu is populated.
        populate();
    }
    
    // --- Inner classes ---

    class VanishingMenuItem extends MJMenuItem
    {
        /**
         * SINGLETON or GROUP, chosen by the section that created the item.
         */
        int fType;
        /**
         * Field initializers run only after super(a) returns, so this is false during any
         * setEnabled that the superclass constructor makes. Counts are therefore left untouched
         * until the creating code has counted the item itself.
         */
        boolean fSuperDone;
        VanishingMenuItem( int type, Action a )
        {
            super( a );
            fType = type;
            fSuperDone = true;
        }

        public void setEnabled( boolean enable )
        {
            // Once the item is marked disposed, enable changes are ignored, so the counts stay as
            // they were when it was removed.
            if("true".equals(getClientProperty("disposed_button"))) return;
            if( enable != isEnabled() )
            {
                // Visibility follows the enabled state: a disabled select action makes its entry
                // disappear rather than grey out.
                super.setEnabled( enable );
                setVisible( enable );
                // Each real change moves the matching showing count by one. The separator is then
                // updated so that it appears with the first visible item and goes with the last.
                if( fSuperDone )
                {
                    if( fType == SINGLETON )
                    {
                        if( enable ) { fShowingSingletonCount++; } else { fShowingSingletonCount--; }
                        updateSingletonSeparator();
                    }
                    else if( fType == GROUP )
                    {
                        if( enable ) { fShowingGroupCount++; } else { fShowingGroupCount--; }
                        updateGroupSeparator();
                    }
                }
            }
        }
    }

    class CloseAllDocumentsAction extends MJAbstractAction
    {
        CloseAllDocumentsAction()
        {
            // Created disabled. populate enables it each time the menu is filled, if there is a
            // visible window or a showing group.
            super( fDesktop.getString("action.CloseAllDocuments") );
            setComponentName("CloseAll");
            DTMenuMergeTag.CLOSE_ALL.setTag(this);
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e)
        {
            // Closing goes through the registry's close-all-listed transaction rather than closing
            // windows here.
            fDesktop.getWindowRegistry().getCloseAllListedTransaction().start();
        }
    }
}
