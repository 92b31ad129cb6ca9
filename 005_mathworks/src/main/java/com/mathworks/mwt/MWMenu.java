/*
 * Mirrors a menu tree onto an AWT Menu or PopupMenu that is created lazily, by getImpl or
 * attachTo, and is held in fMenu. Label, enabled state, font, insertion, restore and disconnect
 * are applied to that AWT menu at once on the AWT event thread; from other threads they are queued
 * with awtDeferAction and a type code, and deferredAction later replays them. Items added through
 * the add helpers are registered with the optional command center under the caller's id. On
 * Windows and older X Windows versions, restore uses native calls to rewrite labels of menus that
 * already exist.
 */
package com.mathworks.mwt;

import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Font;
import java.awt.Menu;
import java.awt.MenuContainer;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Toolkit;
import java.lang.reflect.Method;
import java.util.Enumeration;

public class MWMenu extends MWMenuComponent {
   /**
    * Optional command center; when it is null, items are added without being registered, and
    * submenus from addMenu get the same center.
    */
   private MWCommandCenter fCenter;
   private Menu fMenu;
   private boolean fHasPeer;

   public MWMenu(String label) {
      super(label);
   }

   public MWMenu(String label, MWCommandCenter center) {
      super(label);

      fCenter = center;
   }



   /**
    * Dispatches codes queued by awtDeferAction: 8 disconnect, 4 label, 5 enabled, 3 restore, 6
    * font. Each case reads the current value again, so it applies whatever value holds when it
    * runs rather than the one queued.
    */
   void deferredAction(int type) {
      switch (type) {
         default:
            super.deferredAction(type);
            break;

         case 8:
            disconnect();
            break;

         case 4:
            setLabel(getLabel());
            break;

         case 5:
            // Calls set_enabled rather than setEnabled: the base state was already changed before
            // deferring, so setEnabled's equality check would skip the AWT update.
            set_enabled(isEnabled());
            break;

         case 3:
            restore();
            break;

         case 6:
            setFont(getFont());
            break;
      }
   }

   void deferredAction(int type, Object data, int index) {
      switch (type) {
         default:
            super.deferredAction(type, data, index);
            break;

         // Code 7 carries the component and index passed to awtDeferAction by insert.
         case 7:
            insert((MWMenuComponent)data, index);
            break;
      }
   }

   /**
    * Adds a menu item to the tail of this menu.
    */
   public MWMenuItem addMenuItem(String label, int id) {
      MWMenuItem item = new MWMenuItem(label);

      if (fCenter != null) {
         fCenter.addCommandSource(item, id);
      }

      add(item);
      return item;
   }

   public MWMenuItem addMenuItem(String label, int id, int keycode) {
      MWMenuItem item = new MWMenuItem(label, keycode);

      if (fCenter != null) {
         fCenter.addCommandSource(item, id);
      }

      add(item);
      return item;
   }

   public MWMenuItem addCheckboxMenuItem(String label, int id) {
      MWCheckboxMenuItem item = new MWCheckboxMenuItem(label);

      if (fCenter != null) {
         fCenter.addCommandSource(item, id);
      }

      add(item);
      return item;
   }

   public MWMenu addMenu(String label, int id) {
      MWMenu menu = new MWMenu(label, fCenter);

      if (fCenter != null) {
         fCenter.addCommandSource(menu, id);
      }

      add(menu);
      return menu;
   }

   public MWMenuSeparator addSeparator() {
      MWMenuSeparator sep = new MWMenuSeparator();

      add(sep);
      return sep;
   }

   public MWMenuSeparator insertSeparator(int index) {
      MWMenuSeparator sep = new MWMenuSeparator();

      insert(sep, index);
      return sep;
   }

   public void add(String item) {
      add(new MWMenuItem(item));
   }

   public int getItemCount() {
      return getMenuComponentCount();
   }

   public MWMenuComponent getItem(int index) {
      return  getMenuComponent(index);
   }

   public void setLabel(String item) {
      super.setLabel(item);

      if (fMenu != null) {
         if (isAWTEventQueueThread()) {
            fMenu.setLabel(stripLabel(item));
         } else {
            awtDeferAction(4, this);
         }
      }
   }

   public void setEnabled(boolean enable) {
      // Skips the work when the state is unchanged.
      if (enable != isEnabled()) {
         set_enabled(enable);
      }
   }

   private void set_enabled(boolean enable) {
      super.setEnabled(enable);

      if (fMenu != null) {
         if (isAWTEventQueueThread()) {
            fMenu.setEnabled(enable);
         } else {
            awtDeferAction(5, this);
         }
      }
   }

   public void setFont(Font font) {
      super.setFont(font);

      if (fMenu != null) {
         if (isAWTEventQueueThread()) {
            fMenu.setFont(font);
         } else {
            awtDeferAction(6, this);
         }
      }
   }

   /**
    * Inserts a menu item at the position specified.
    * @param    item         the menu item to insert.
    * @param    index        the position at which to insert the item
    */
   public void insert(MWMenuComponent item, int index) {
      super.insert(item, index);

      // Before any AWT menu exists, only the model changes; populateMenu copies the children when
      // the menu is built.
      if (fMenu != null) {
         if (isAWTEventQueueThread()) {
            MenuItem itemimpl = item.getImpl();

            fMenu.insert(itemimpl, index);

            /* Restore the whole menu after inserting. */
            restore();
         } else {
            awtDeferAction(7, this, item, index);
         }
      }
   }

   public void remove(MWMenuComponent comp) {
      // Off the AWT thread, a removal is queued with the item's initial index before the model
      // forgets the item.
      if ((fMenu != null) && !isAWTEventQueueThread()) {
         awtDeferAction(1, this, comp, comp.getInitialIndex());
      }

      super.remove(comp);
   }

   public void show(Component origin, int x, int y) {
      // Does nothing unless attachTo created fMenu; a menu built by getImpl is a plain Menu and is
      // never shown this way.
      if ((fMenu != null) && (fMenu instanceof PopupMenu)) {
         ((PopupMenu)fMenu).show(origin, x, y);
      }
   }

   /**
    * Precondition: fMenu must be null or a PopupMenu here; if getImpl ran first, fMenu is a
    * MenuImpl and the cast throws ClassCastException.
    */
   public void attachTo(Component origin) {
      if (fMenu == null) {
         fMenu = new PopupMenu(stripLabel(getLabel()));

         populateMenu(fMenu);
      }

      origin.add((PopupMenu)fMenu);
   }

   /**
    * Builds the AWT menu once and reuses it; populateMenu calls getImpl on each child, so the
    * whole subtree is built in one pass.
    */
   MenuItem getImpl() {
      if (fMenu == null) {
         fMenu = new MenuImpl(stripLabel(getLabel()));

         populateMenu(fMenu);
      }

      return  fMenu;
   }

   /*
    * Populate the impl. object for awt.
    */
   private void populateMenu(Menu menu) {
      // Only a non-null font is copied, so a null font leaves the AWT default.
      Font font = getFont();

      if (font != null) {
         menu.setFont(font);
      }

      boolean enabled = isEnabled();

      if (!enabled) {
         fMenu.setEnabled(enabled);
      }

      Enumeration children = children();

      while (children.hasMoreElements()) {
         menu.add(((MWMenuComponent)children.nextElement()).getImpl());
      }
   }

   public void disconnect() {
      if (fMenu != null) {
         if (isAWTEventQueueThread()) {
            MenuContainer parent = fMenu.getParent();

            if (parent != null) {
               parent.remove(fMenu);
            }
         } else {
            awtDeferAction(8, this);
         }
      }

      super.disconnect();
   }

   /*
    * Low-level platform routines.
    */
   long getPlatformHandle() {
      // Zero means no native handle; it is returned unless there is a parent, a peer, the native
      // library, a nonzero parent handle and a found index.
      long submenuHandle = 0;
      MWMenuComponent parent = getParent();

      if (parent != null) {
         //Only support deep handling of menu if there has been a menu created so far.
         if (fHasPeer && NativeJava.nativeLibraryExists()) {
            // Recurses up the parent chain, so each level needs its own native handle before a
            // submenu handle can be looked up.
            long parentHandle = parent.getPlatformHandle();

            if (parentHandle != 0) {
               int index = parent.getComponentIndex(this);

               if (index != -1) {
                  submenuHandle = NativeJava.getSubmenu(parentHandle, index);
               }
            }
         }
      }

      return  submenuHandle;
   }

   //Resets the native label of the menu without recreating it.
   void restore() {
      //Ignore menu if it has not been created so far.  We'll get it when we create it.
      if ((fMenu != null) && (getRootParent() != null)) {
         // Menus not yet created or not in a tree are skipped, since building the AWT menu copies
         // the current label anyway.
         if (isAWTEventQueueThread()) {
            if (PlatformInfo.isWindows() && NativeJava.nativeLibraryExists()) {
               MWMenuComponent parent = getParent();
               long parentHandle = parent.getPlatformHandle();

               if (parentHandle != 0) {
                  int index = parent.getComponentIndex(this);

                  if (index != -1) {
                     // The native call receives getLabel() as it stands, without stripLabel.
                     NativeJava.setMenuItemLabel(parentHandle, index, getLabel());
                  }
               }
            } else if (PlatformInfo.isXWindows() && NativeJava.nativeLibraryExists() && (PlatformInfo.getVersion() < 6) &&
                       (PlatformInfo.getVersion() != 0)) {
               if ((fMenu != null) && (hasPeer(fMenu))) {
                  String labelString = getLabel();
                  String mnString = "";
                  String acString = "";
                  //The mnemonic is the character following '&'.
                  int tempindex = labelString.indexOf('&');

                  if ((tempindex != -1) && (tempindex + 1 < labelString.length())) {
                     mnString = labelString.substring(tempindex + 1, tempindex + 2);
                  }

                  if (mnString == null) {
                     mnString = "";
                  }

                  // Takes the tree lock, then sAwtLock; under these platform checks the static
                  // initializer has always set sAwtLock to a non-null object.
                  synchronized (getTreeLock()) {
                     synchronized (sAwtLock) {
                        NativeJava.setMenuItemThings(fMenu,
                                                     stripLabel(labelString), mnString, acString);
                     }
                  }
               }
            }

            Enumeration children = children();

            // Restores each child as well, so one call refreshes the whole subtree.
            while (children.hasMoreElements()) {
               ((MWMenuComponent)children.nextElement()).restore();
            }
         } else {
            awtDeferAction(3, this);
         }
      }
   }

   /* For tracking peer status. */
   void setHasPeer(boolean create) {
      // Set by MenuImpl when the AWT peer is created or removed; getPlatformHandle asks for native
      // handles only while it is true.
      fHasPeer = create;
   }

   boolean getHasPeer() {
      return  fHasPeer;
   }

   private class MenuImpl extends Menu {
      MenuImpl(String title) {
         super(title);
      }

      public void addNotify() {
         super.addNotify();

         MWMenu.this.setHasPeer(true);
      }

      public void removeNotify() {
         // The flag is cleared before the peer goes away, so getPlatformHandle returns zero from
         // then on.
         MWMenu.this.setHasPeer(false);

         super.removeNotify();
      }
   }

   static Object sAwtLock = null;

   static {
      // The lock is chosen only for X Windows with the native library: the toolkit on version
      // 1.1.8, otherwise a loaded class on versions below 6, then the local graphics environment
      // through reflection, and a fresh Object as the last fallback.
      if (PlatformInfo.isXWindows() && NativeJava.nativeLibraryExists()) {
         if (PlatformInfo.isVersion118()) {
            sAwtLock = Toolkit.getDefaultToolkit();
         } else {
            if ((PlatformInfo.getVersion() < 6) && (PlatformInfo.getVersion() != 0)) {
               try {
                  sAwtLock = Class.forName("sun.awt.font.NativeFontWrapper");
               }

               catch (Exception e) {
                  sAwtLock = null;
               }
            }

            if (sAwtLock == null) {
               try {
                  Class geClass = Class.forName("java.awt.GraphicsEnvironment");
                  Method geMethod = geClass.getMethod("getLocalGraphicsEnvironment", null);
                  Object ge = geMethod.invoke(null, null);
                  sAwtLock = ge;
               }

               catch (Exception e) {
                  System.out.println("Unable to obtain AWT lock in MWMenu");
                  sAwtLock = new Object();
               }
            }
         }
      }
   }

   private static String stripLabel(String label) {
      // Label cleanup is delegated to MWUtils; the AWT menu receives the stripped text while the
      // model keeps the original.
      return  MWUtils.stripMenuItemLabel(label);
   }
}
