package com.mathworks.mwt;

import com.mathworks.mwt.command.MWCommandSource;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.util.IntBuffer;
import com.mathworks.util.QueueEvent;

import java.awt.Component;
import java.awt.Font;
import java.awt.MenuItem;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Base of the menu tree. Work that must touch AWT from other threads is queued in sObjList and
 * sCmdList and replayed by one AWTDeferActionEvent.
 */
public abstract class MWMenuComponent implements MWCommandSource {

   /**
    * Codes must fit CMD_MASK, since TWO_ARGS is OR'd into the same int: INSERT is queued as 0x207
    * and masked back to 7.
    */
   static final int REMOVE = 1, REMOVEALL = 2, RESTORE = 3, 
             SETLABEL = 4, SETENABLED = 5, SETFONT = 6,
             INSERT = 7, DISCONNECT = 8, UNUSED_ID = 9;// 9 is used by MWMenuBar as its connect command
   
   private static final int CMD_MASK = 0xFF,
             TWO_ARGS = 0x200;


   /**
    * Used only for its tree lock; Component.getTreeLock returns one lock shared by all AWT
    * components.
    */
   private static Component sAWTLock = new MWCanvas();

   private String fName;
   private String fLabel;
   private Font fFont;
   private boolean fEnabled = true;
   private int fIndex = -1;// initial index
   private MWCommandTarget fTarget;
   private int fCommand;

   private MWMenuComponent fParent;
   private Vector fChildren;
   private static Vector sEmpty = new Vector(0);
   private static final int DEFAULT_MENU_SIZE = 10;

   private static Vector sObjList = new Vector();       // MWMenuX objects needing deferred process
   private static IntBuffer sCmdList = new IntBuffer(32, 32);// Deferred commands. The low byte is the
                                                        // command; commands flagged with TWO_ARGS
                                                        // are followed by their int argument and
                                                        // have a second entry in sObjList.
   private static Thread sActionThread;// thread on which deferred actions are executed.

   /**
    * Create a new MWMenuComponent
    */
   MWMenuComponent() {
   }

   MWMenuComponent(String label) {
      setLabel(label);
   }

   /**
    * Shares the AWT tree lock.
    */
   protected final Object getTreeLock() {
      return sAWTLock.getTreeLock();
   }

   /**
    * Also true on the thread replaying deferred actions and on any thread whose name starts with
    * "AWT-", so code there touches AWT directly.
    */
   /**
    * Whether an AWT menu component is shown in a window with native resources, which is when it
    * had a peer (the peer itself is no longer reachable).
    */
   static boolean hasPeer(java.awt.MenuComponent m) {
      Object c = m;
      while (c instanceof java.awt.MenuComponent) c = ((java.awt.MenuComponent) c).getParent();
      return c instanceof Component && ((Component) c).isDisplayable();
   }

   static boolean isAWTEventQueueThread() {
      return (MWUtils.isAWTEventQueueThread() 
           || sActionThread == Thread.currentThread() 
           || (Thread.currentThread().getName().startsWith("AWT-")) );
   }

   static Object getAWTDeferActionLock() {
      // This one monitor guards sObjList, sCmdList and the connect list of MWMenuBar.
      return sObjList;
   }

   static void awtDeferAction(int inCommand, MWMenuComponent inObject) {
      synchronized(sObjList) {
         sObjList.addElement(inObject);
         sCmdList.append(inCommand);

         if(sObjList.size() == 1) {// if was empty prior to append.
            QueueEvent.postQueueEvent(new AWTDeferActionEvent());
         }
      }
   }

   static void awtDeferAction(int inCommand, MWMenuComponent inObject, Object inObject2, int inInt) {
      synchronized(sObjList) {

         // REMOVE never enters the queue; it only cancels a matching pending INSERT and does
         // nothing if none is pending.
         if(inCommand == REMOVE) {
            // Cancel a pending insert of the same component at the same index.
            int index = inInt;
            int size = sCmdList.length();
            // The two lists grow in step (one entry each for a plain command, two each for a
            // TWO_ARGS one), so position i is the same in both. Example: RESTORE then INSERT gives
            // commands [3, 0x207, index] and objects [a, b, c].
            for(int i = 0; i < size; i += ((sCmdList.getAt(i) & TWO_ARGS) != 0 ? 2 : 1)) {
               int command = sCmdList.getAt(i);
               if(command == (INSERT | TWO_ARGS)) {
                  // Compare object and arg, as well. Otherwise, may not be removing latest.
                  if(inObject == (MWMenuComponent)sObjList.elementAt(i) && inObject2 == sObjList.elementAt(i + 1) && index == sCmdList.getAt(i + 1)) {
                     sObjList.removeElementAt(i + 1);
                     sObjList.removeElementAt(i);
                     // Two entries leave each list, so they stay aligned. If that empties the
                     // queue, an already posted event runs over empty lists.
                     sCmdList.delete(i, i + 2);
                     break;
                  }
               }
            }
         } else {
            sObjList.addElement(inObject);
            sObjList.addElement(inObject2);
            sCmdList.append(inCommand | TWO_ARGS);
            sCmdList.append(inInt);

            if(sObjList.size() == 2) {// post when first added to list.
               QueueEvent.postQueueEvent(new AWTDeferActionEvent());
            }
         }
      }
   }

   /**
    * Replays everything queued, in order, then clears both lists.
    */
   private static class AWTDeferActionEvent extends QueueEvent {
      public void dispatch() {
         int i = 0;
         int j = 0;
         synchronized(sObjList) {// blocks others on the list while in this method.
            try {
               // Marking this thread makes isAWTEventQueueThread true, so actions act directly.
               // The length is re-read each pass, so entries this thread appends meanwhile still
               // run.
               sActionThread = Thread.currentThread();
               while(i < sCmdList.length()) {
                  MWMenuComponent component = (MWMenuComponent)sObjList.elementAt(j++);
                  int command = sCmdList.getAt(i++);
                  if((command & TWO_ARGS) == TWO_ARGS) {
                     Object object = sObjList.elementAt(j++);
                     int arg = sCmdList.getAt(i++);
                     command &= CMD_MASK;
                     component.deferredAction(command, object, arg);
                  } else {
                     component.deferredAction(command);
                  }
               }
            } finally {
               // Runs even when an action throws, so any commands not yet run are dropped.
               sActionThread = null;
               sCmdList.delete(0, sCmdList.length());
               sObjList.removeAllElements();
            }
         }
      }
   }

   /**
    * Process requests sent from other threads to manipulate the AWT widget hierarchy.
    * @param inCommand - the type of commmand
    */
   void deferredAction(int inCommand) {
   // empty default implementation
   }

   /**
    * Process requests sent from other threads to manipulate the AWT widget hierarchy.
    * Provides an object and an int argument, such as a Vector or an index.
    * @param inCommand - the type of commmand
    */
   void deferredAction(int inCommand, Object inObject, int inInt) {
      switch(inCommand) {
      case REMOVEALL:
      {
         // The child vector removeAll handed off; this object's fChildren no longer refers to it.
         Vector v = (Vector)inObject;
         int size = v.size();
         for(int i = 0; i < size; i++) {
            ((MWMenuComponent)v.elementAt(i)).disconnect();
         }
         v.removeAllElements();// In case a reference leaked out (fChildren).
      }
         break;
      default:
         // other commands are handled by subclasses.
      }
   }

   /**
    * Retrieves the name associated with this MenuComponent.
    * @return a java.lang.String contain the name associated with this MenuComponent
    */
   public String getName() {
      return this.fName;
   }

   /**
    * Set the name with this MenuComponent.
    * @param name - the name
    */
   public void setName(String name) {
      this.fName = name;
   }

   /**
    * Retrieves the label associated with this MenuComponent.
    * @return a java.lang.String containing the label
    */
   public String getLabel() {
      return this.fLabel;
   }

   /**
    * Set the label for this MenuComponent.
    * @param label - the label
    */
   public void setLabel(String label) {
      this.fLabel = label;
   }

   /**
    * Retrieves the label font.
    * @return the java.awt.Font to be used as the menu's label font
    */
   public Font getFont() {
      return this.fFont;
   }

   /**
    * Sets the current label font.
    * @param font - the java.awt.Font to be used for the menu's label
    */
   public void setFont(Font font) {
      this.fFont = font;
   }

   /**
    * Set the enabled state of this MenuComponent.
    * @param enabled - true if the MenuComponent is enabled, false otherwise
    */
   public void setEnabled(boolean enabled) {
      this.fEnabled = enabled;
   }

   /**
    * Indicate whether this MenuComponent is enabled.
    * @return true if the MenuComponent is enabled, false otherwise
    */
   public boolean isEnabled() {
      return this.fEnabled;
   }

   /**
    * Set when the component was last added; not updated when siblings shift, and -1 if it was
    * never added.
    */
   int getInitialIndex() {
      return fIndex;
   }

   /**
    * Retrieves the parent MenuComponent
    * @return a MenuComponent representing the parent of this one
    */
   public MWMenuComponent getParent() {
      return this.fParent;
   }

   /**
    * Adds the MenuComponent to the end of the Menu.  This should only be used to 
    * add <code>MWMenuItem</code>s.
    * @param component - the component to be added
    * @see java.awt.MenuItem
    */
   public void add(MWMenuComponent component) {
      // Appends; with no child list yet the index is 0.
      int index = (fChildren != null ? fChildren.size() : 0);
      insert(component, index);
   }

   /**
    * Inserts a MenuComponent at the specified index.  This should only be used to 
    * add <code>MWMenuItem</code>s.
    * @param inMComponent - the component to be added
    * @param inIndex - the position at which to insert the component
    * @see java.awt.MenuItem
    */
   public void insert(MWMenuComponent inMComponent, int inIndex) {
      boolean removeNow = false;
      synchronized(this) {
         if(fChildren == null) {
            fChildren = new Vector(DEFAULT_MENU_SIZE);
         }
         // A negative index is ignored; the child is neither added nor reparented.
         if(inIndex < 0) {
            return;
         }
         // On the replay thread nothing is added: the deferred INSERT of MWMenuBar comes back here
         // after its original call already added the component.
         removeNow = (MWMenuComponent.sActionThread == Thread.currentThread());
         if(!removeNow) {
            // The whole list is searched, so a component already present is not inserted again.
            // An index past the end makes insertElementAt throw.
            if(this.fChildren.indexOf(inMComponent) == -1) {
               fChildren.insertElementAt(inMComponent, inIndex);
               inMComponent.fIndex = inIndex;
            } else {
               removeNow = true;// already present: disconnect instead of inserting
            }
         }
      }
      if(removeNow) {
         inMComponent.disconnect();// disconnect the phantom object, and clear fParent
      }
      inMComponent.fParent = this;// the parent is set even after a disconnect
   }

   /**
    * Removes a MWMenuComponent from the menu.
    * @param component - the component to be removed
    */
   public void remove(MWMenuComponent component) {
      boolean remove = false;
      synchronized(this) {
         if(fChildren != null) {
            // Only the first occurrence goes; the component is disconnected only if it was a
            // child, and outside this monitor.
            remove = fChildren.removeElement(component);
         }
      }
      if(remove) {
         component.disconnect();
      }
   }

   /**
    * Removes the component at the specified index from this MWMenuComponent.
    * @param inIndex - the index of the component to be removed
    */
   public void remove(int inIndex) {
      if(this.fChildren != null) {
         // Throws for an index outside the list.
         MWMenuComponent component = (MWMenuComponent)fChildren.elementAt(inIndex);
         if(component != null) {
            remove(component);
         }
      }
   }

   /**
    * Removes all components from the menu.
    */
   public void removeAll() {
      // Lock order is sObjList, then this, the same order as the replay event, which holds
      // sObjList while calling into components.
      synchronized(sObjList) {// don't submit while clearer blocked in disconnect.
         synchronized(this) {
            if(fChildren != null) {
               if(isAWTEventQueueThread()) {
                  // Removing from the end keeps the remaining indices valid.
                  for(int i = fChildren.size() - 1; i >= 0; i--) {
                     remove(i);
                  }
               } else {
                  // The vector itself is handed over and fChildren dropped, so the count reads 0
                  // at once and the next insert starts a new list.
                  MWMenuComponent.awtDeferAction(REMOVEALL, this, fChildren, 0);
                  fChildren = null;// the deferred action disconnects and clears the old list.
               }
            }
         }
      }
   }

   /**
    * @return an integer representing the number of component in the menu
    */
   public int getMenuComponentCount() {
      int i = 0;
      if(fChildren != null) {
         i = fChildren.size();
      }
      return i;
   }

   /**
    * @param i - The index of the component to retrieve
    * @return the MenuComponent at the specified index
    */
   public MWMenuComponent getMenuComponent(int i) {
      MWMenuComponent component = null;
      if(fChildren != null) {
         // Throws for an out-of-range index; null only when there is no child list.
         component = (MWMenuComponent)this.fChildren.elementAt(i);
      }
      return component;
   }

   /**
    * @return the index of the MenuComponent in the menu
    */
   int getMenuComponentIndex(MWMenuComponent inMComponent) {
      int i = -1;
      if(fChildren != null && inMComponent != null) {
         i = fChildren.indexOf(inMComponent);
      }
      return i;
   }

   /**
    * Package-private method to return a list of children
    * @return an Enumeration of children
    */
   Enumeration children() {
      if(fChildren != null) {
         return fChildren.elements();
      }
      return sEmpty.elements();
   }

   /**
    * Sets the target for this command.
    * @param inTarget - the target for the command
    * @see com.mathworks.mwt.command.MWCommandTarget
    */
   public void setTarget(MWCommandTarget inTarget) {
      this.fTarget = inTarget;
   }

   /**
    * Retrieves the command target.
    * @return the target of the MWMenuComponent
    */
   public MWCommandTarget getTarget() {
      return this.fTarget;
   }

   /**
    * Sets the value of the command metric.
    * @param command - the command value
    */
   public void setCommand(int command) {
      this.fCommand = command;
   }

   /**
    * Retrieves the value of the command metric.
    * @return the command metric value
    */
   public int getCommand() {
      return this.fCommand;
   }

   /**
    * Enables this commands' associated menu component.
    * @param enable - boolean stating whether to enable the component (true) or not (false)
    */
   public void enableCommand(boolean enable) {
      this.setEnabled(enable);
   }

   /**
    * Retrieves the menu item with the specified command metric value.
    * @param command - the value of the command metric
    * @return the found menu item, or null if not found
    */
   public MWMenuComponent findMenuComponent(int command) {
      MWMenuComponent foundComponent = null;//default
      // Depth-first, this node first. fCommand is 0 until set, so searching for 0 matches the
      // first node never given a command.
      if(command == this.fCommand) {
         foundComponent = this;
      } else if(this.fChildren != null) {
         for(Enumeration e = fChildren.elements(); e.hasMoreElements();) {
            foundComponent = ((MWMenuComponent)e.nextElement()).findMenuComponent(command);
            if(foundComponent != null) {
               break;
            }
         }
      }
      return foundComponent;
   }

   /**
    * Retrieves the menu item with the specified name.
    * @param name - the name of the menu item
    * @return the found menu item or null if not found
    */
   public MWMenuComponent findMenuComponent(String name) {
      MWMenuComponent foundComponent = null;//default
      // A null name never matches.
      if(this.fName != null && this.fName.equals(name)) {
         foundComponent = this;
      } else if(this.fChildren != null) {
         for(Enumeration e = fChildren.elements(); e.hasMoreElements();) {
            foundComponent = ((MWMenuComponent)e.nextElement()).findMenuComponent(name);
            if(foundComponent != null) {
               break;
            }
         }
      }
      return foundComponent;
   }

   //----------------------------------------------------------------------
   // Following abstract methods for implementation only.

   /**
    * @return The AWT component associated with this class.
    */
   abstract MenuItem getImpl();

   /**
    * Detach this node from its parent.
    */
   void disconnect() {
      fParent = null;
   }

   /**
    * Restore itself to parent MenuBar. Only implemented on the subclasses that have an associated AWT menu.
    */
   void restore() {
   }

   /**
    * Used to retrieve the Windows HMENU.
    */
   long getPlatformHandle() {
      return 0;
   }

   /**
    * Get the index of a child component relative to its parent
    * @return the component's index, or -1 if none exists.
    */
   int getComponentIndex(MWMenuComponent inMComponent) {
      int i = -1;
      if(fChildren != null) {
         i = fChildren.indexOf(inMComponent);
      }
      return i;
   }

   /**
    * Get the nearest MWMenuBar up the hierarchy.
    * @return the enclosing MWMenuBar, or null if none exists.
    */
   MWMenuComponent getRootParent() {
      MWMenuComponent component = fParent;
      // Starts at the parent, so a MWMenuBar never returns itself; null if the chain ends without
      // a bar.
      while(component != null && !(component instanceof MWMenuBar)) {
         component = component.fParent;
      }
      return component;
   }
}
