package com.mathworks.mwt;

import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandSource;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Menu bar whose MWMenu children are mirrored into the java.awt.MenuBar of its frame. AWT work
 * runs only on threads isAWTEventQueueThread accepts; other threads defer it.
 */
public class MWMenuBar extends MWMenuComponent {

   /**
    * Must not collide with the base command codes; 9 is the code the base class leaves free for
    * it.
    */
   private static final int CONNECT = 9;

   /**
    * Flat list of (menu bar, frame) pairs in queue order; a null frame marks a disconnect. Guarded
    * by the deferred-action lock.
    */
   private static Vector sConnectList = new Vector();
   private volatile MenuBar fMenuBar;
   private volatile MWFrame fFrame;
   private MWMenu fHelpMenu;
   private MWCommandCenter fCenter;

   private static int sTrace = 0;


   private static void awtDeferConnectAction(int inCommand, MWMenuBar inMenuBar, MWFrame inFrame) {
      synchronized(MWMenuComponent.getAWTDeferActionLock()) {
         // If a pair of disconnect/connects occur, cancel them out.
         int index;
         // Frames sit at odd positions, so the walk starts at the last one and steps by two. If
         // nothing matches, index ends below zero (size 4: 3, 1, -1).
         for(index = (sConnectList.size()-1); index > 0; index -= 2) {
            if(inFrame == (MWFrame)sConnectList.elementAt(index)) {
               sConnectList.removeElementAt(index);// remove frame.
               sConnectList.removeElementAt(index-1);// remove menubar.
               break;
            }
         }
         // A disconnect is queued with a null frame.
         if(inCommand == DISCONNECT) {
            inFrame = null;
         }
            
         if(inFrame != null || index < 0) {// a disconnect that cancelled a pending entry is not queued
            sConnectList.addElement(inMenuBar);
            sConnectList.addElement(inFrame);
            // transfer deferred action to awt queue
            if(sConnectList.size() == 2) {
               // Only the first pair posts; one deferred CONNECT or DISCONNECT replays every pair
               // queued by then. If a cancellation emptied the list while an event was pending,
               // the extra event finds the list already drained.
               MWMenuComponent.awtDeferAction(inCommand, inMenuBar);
            }
         }
      }
   }

   public MWMenuBar() {
      fCenter = null;
   }
   
   public MWMenuBar(MWCommandCenter inCenter) {
      fCenter = inCenter;
   }

   /* (non-Javadoc)
    * @see com.mathworks.mwt.MWMenuComponent#deferredAction(int)
    */
   void deferredAction(int inCommand) {
      switch(inCommand) {
      case RESTORE:
         restore();
         break;
      case DISCONNECT:
      case CONNECT:
         // Every pair is replayed in queue order, whichever bar posted the event. This runs on the
         // replay thread, so connect and disconnect act directly instead of deferring again.
         synchronized(MWMenuComponent.getAWTDeferActionLock()) {
            int index = 0;
            while(index < sConnectList.size()) {
               MWMenuBar menuBar = (MWMenuBar)sConnectList.elementAt(index++);
               MWFrame frame = (MWFrame)sConnectList.elementAt(index++);
               if(frame == null) {
                  menuBar.disconnect();
               } else {
                  menuBar.connect(frame);
               }
            }
            sConnectList.removeAllElements();
         }
         break;
      default:
         super.deferredAction(inCommand);
         break;
      }
   }

   /* (non-Javadoc)
    * @see com.mathworks.mwt.MWMenuComponent#deferredAction(int, java.lang.Object, int)
    */
   void deferredAction(int inCommand, Object inObject, int inInt) {
      if(inCommand == INSERT) {
         // Here the base insert sees the replay thread and disconnects the component instead of
         // adding it again; the child list already holds it from the original call.
         insert((MWMenuComponent)inObject, inInt);
      } else {
         super.deferredAction(inCommand, inObject, inInt);
      }
   }

   public MWMenu addMenu(String label) {
      MWMenu newMenu = new MWMenu(label, fCenter);
      add(newMenu);
      return newMenu;
   }
   
   public MWMenu addMenu(String label, int command) {
      MWMenu newMenu = new MWMenu(label, fCenter);
      if(fCenter != null) {
         fCenter.addCommandSource(newMenu, command);
      }
      add(newMenu);
      return newMenu;
   }

   /**
    * Inserts a MenuComponent at the specified index.  This should only be used to 
    * add <code>MWMenu</code> objects.
    * @param inMComponent - the component to be added
    * @param inIndex - the position at which to insert the component
    * @see java.awt.MenuBar
    */
   public void insert(MWMenuComponent inMComponent, int inIndex) {
      super.insert(inMComponent, inIndex);
      MenuBar menuBar = fMenuBar;
      if(menuBar != null && inMComponent instanceof MWMenu) {
         if(isAWTEventQueueThread()) {
            Menu menu = (Menu)((MWMenu)inMComponent).getImpl();
            // java.awt.MenuBar cannot insert, so the menus from the index on are re-added after the new one.
            int nMenus = menuBar.getMenuCount();
            Vector tmpList = new Vector();
            // Removing at inIndex each pass shifts the next menu down. Example: 5 menus, inIndex
            // 2: menus 2, 3 and 4 move to tmpList and the bar keeps 0 and 1. At or past the count
            // nothing moves and the menu is appended.
            for(int i = inIndex; i < nMenus; i++) {
               tmpList.addElement(menuBar.getMenu(inIndex));
               menuBar.remove(inIndex);
            }
            menuBar.add(menu);
            for(int i = 0; i < tmpList.size(); i++) {
               menuBar.add((Menu)tmpList.elementAt(i));
            }
            restore();
         } else {
            MWMenuComponent.awtDeferAction(INSERT, this, inMComponent, inIndex);
         }
      }
   }

   /* (non-Javadoc)
    * @see com.mathworks.mwt.MWMenuComponent#remove(com.mathworks.mwt.MWMenuComponent)
    */
   public void remove(MWMenuComponent inComponent) {
      if(this.fMenuBar != null && inComponent instanceof MWMenu) {
         if(!isAWTEventQueueThread()) {
            // Queued only to cancel a still-pending INSERT of the same component at its initial
            // index; REMOVE itself never reaches the queue.
            MWMenuComponent.awtDeferAction(REMOVE, this, inComponent, inComponent.getInitialIndex());
         }
      }
      super.remove(inComponent);
   }

   /**
    * @return the number of menus in this MWMenuBar
    */
   public int getMenuCount() {
      return this.getMenuComponentCount();
   }

   /**
    *
    * @param i - the index of the MWMenu to retrieve
    * @return the MWMenu at the specified position
    */
   public MWMenu getMenu(int i) {
      return (MWMenu)this.getMenuComponent(i);
   }

   /**
    * @param inMenu - the MWMenu to be shown as the help menu
    */
   public void setHelpMenu(MWMenu inMenu) {
      fHelpMenu = inMenu;
   }
   
   /* (non-Javadoc)
    * @see com.mathworks.mwt.command.MWCommandSource#findCommandSource(int)
    */
   public MWCommandSource findCommandSource(int inCommand) {
      return findMenuComponent(inCommand);
   }
   
   /**
    *
    * @param inFrame - the MWFrame to use the MWMenuBar
    */
   public void attachTo(MWFrame inFrame) {
      if(inFrame != null) {
         inFrame.setMWMenuBar(this);
      }
   }

   //----------------------------------------------------------------------
   // Following methods for frame only. Any other use is undefined.

   /* (non-Javadoc)
    * @see com.mathworks.mwt.MWMenuComponent#getImpl()
    */
   MenuItem getImpl() {
      return null;// never
   }

   /**
    * Reuses the frame's bar or builds one, then fills it with the MWMenu children in order. Off
    * the AWT thread the whole call is deferred.
    */
   void connect(MWFrame inFrame) {
   
      if(isAWTEventQueueThread()) {
         fFrame = inFrame;
         // Platform 1 uses neither the frame's existing menubar nor an anchor menu.
         Menu menuAnchor = (PlatformInfo.getPlatform() != 1 ? new Menu(" ") : null);
                  
         int hostIndex = -1;// position of the anchor menu to remove once a real menu is added
         boolean showHelp = false;
         boolean isNewMenuBar = false;
         // replace drawer menubar if one already exists.
         MenuBar javaMenuBar = (PlatformInfo.getPlatform() != 1 ? inFrame.getMenuBar() : null);
         if(javaMenuBar != null) {
            // remove all menus except the first one.
            for(int i = javaMenuBar.getMenuCount() - 1; i >= (menuAnchor != null ? 1 : 0); i--) {
               javaMenuBar.remove(i);
            }
            if(menuAnchor != null) {
               javaMenuBar.add(menuAnchor);
               // Example: one old menu plus the anchor gives 2 menus, so hostIndex is 0, where the
               // anchor lands once the old menu goes.
               hostIndex = javaMenuBar.getMenuCount() - 2;// position of added menu
               // With an old menu present, the anchor goes in before it is removed, so the bar is
               // not left empty here.
               javaMenuBar.remove(0);// just one left
            }
         } else {
            javaMenuBar = new MenuBar();
            if(menuAnchor != null) {
               javaMenuBar.add(menuAnchor);
               hostIndex = 0;
            }
            isNewMenuBar = true;
         }

         // add MWMenus to drawer menubar.
         for(Enumeration children = children(); children.hasMoreElements();) {
            MWMenuComponent component = (MWMenuComponent)children.nextElement();
            if(component instanceof MWMenu) {
               Menu menu = (Menu)((MWMenu)component).getImpl();
               javaMenuBar.add(menu);
               if(hostIndex >= 0) {
                  // The first real menu replaces the anchor.
                  javaMenuBar.remove(hostIndex);
                  hostIndex = -1;
               }
               if(component == fHelpMenu) {
                  javaMenuBar.setHelpMenu(menu);
                  showHelp = true;
               }
            }
         }
         if(!showHelp) {
            // Clears a help menu the bar may still have when fHelpMenu is not among the children.
            javaMenuBar.setHelpMenu(null);
         }
         // A reused bar already belongs to the frame, so only a new one is installed.
         if(isNewMenuBar || PlatformInfo.getPlatform() == 1) {
            inFrame.setMenuBar(javaMenuBar);
         }
         fMenuBar = javaMenuBar;
         restore();
      } else {
         MWMenuBar.awtDeferConnectAction(CONNECT, this, inFrame);
      }
   }
   
   /* (non-Javadoc)
    * @see com.mathworks.mwt.MWMenuComponent#disconnect()
    */
   public void disconnect() {
      // Forget the drawer MenuBar; off the AWT thread, queue the disconnect for the frame.
      MWFrame frame = fFrame;
      // Cleared at once on every thread, so restore, insert and getPlatformHandle treat the bar as
      // unconnected from here on.
      fMenuBar = null;
      fFrame = null;
      if(!isAWTEventQueueThread()) {
         // The old frame is the key that lets a pending connect for that frame cancel out; then
         // nothing is queued.
         MWMenuBar.awtDeferConnectAction(DISCONNECT, this, frame);
      }
   }

   /* (non-Javadoc)
    * @see com.mathworks.mwt.MWMenuComponent#getPlatformHandle()
    */
   long getPlatformHandle() {
      long hMenu = 0;
      MenuBar menuBar = fMenuBar;
      MWFrame frame = fFrame;
      // Stays 0 unless the bar is connected, has an AWT peer and the native library is present.
      if(menuBar != null && hasPeer(menuBar) && frame != null && NativeJava.nativeLibraryExists()) {
         hMenu = NativeJava.getMenuBar(NativeJava.hWndFromComponent(frame));
      }
      return hMenu;
   }

   /* (non-Javadoc)
    * @see com.mathworks.mwt.MWMenuComponent#restore()
    */
   void restore() {
      // Does nothing until the AWT bar has a peer.
      MenuBar menuBar = fMenuBar;
      MWFrame frame = fFrame;
      if(menuBar != null && hasPeer(menuBar)) {
         if(isAWTEventQueueThread()) {
            for(Enumeration children = children(); children.hasMoreElements();) {
               MWMenuComponent component = (MWMenuComponent)children.nextElement();
               component.restore();
            }
            if(PlatformInfo.isWindows()) {
               if(frame != null && NativeJava.nativeLibraryExists()) {
                  // redraw the native menu bar of the frame
                  NativeJava.drawMenuBar(NativeJava.hWndFromComponent(frame));
               }
            }
         } else {
            MWMenuComponent.awtDeferAction(RESTORE, this);
         }
      }
   }
}
