package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.ScrollablePopupList;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * API used to maintain a list of activators that can be incorporated into a
 * menu.
 * 
 */
public class DTWindowRegistry {
   private List fActivators = new ArrayList();
   private List fClosers = new ArrayList();
   /**
    * The registry version number. The version changes when an activator is
    * added or removed or changes visibility.
    */
   private int fVersion;
   private JMenu fItemOwner;
   private int fOwnerBottom;
   private int fOwnedVersion;
   private int fOwnedCount;
   private ActivatorData fTargetData = new ActivatorData();

   private static DTWindowRegistry sInstance = new DTWindowRegistry();
   private static final String NO_GROUP = "NO GROUP";

   private DTWindowRegistry() {
   }

   public static DTWindowRegistry getInstance() {
      return sInstance;
   }

   /**
    * Add an activator to the registry.
    */
   public synchronized void addActivator(DTWindowActivator activator) {
      // The wrapper is built before the duplicate check because equals needs only the activator.
      // init(), which reads the group name and creates the action, runs only for activators that
      // are actually added.
      ActivatorData activatorData = new ActivatorData(activator);

      // Do not add the activator if it has been already added to the registry.
      if (fActivators.indexOf(activatorData) != -1) {
         return;
      }

      activatorData.init();
      fVersion++;
      int index;
      String prevGroup = null;
      int count = fActivators.size();
      // A new activator goes after the first run of its own group, or is appended if its group is
      // not yet present. Example with groups [A, A, B]: adding A inserts at index 2, and adding B
      // appends at index 3. A null group stops at the first boundary, which is after any leading
      // null-group entries.
      for (index = 0; index < count; index++) {
         ActivatorData data = (ActivatorData) fActivators.get(index);
         if (data.fGroup != prevGroup) {
            if (activatorData.fGroup == null || activatorData.fGroup.equals(prevGroup)) {
               // Insert the activator prior to this group.
               break;
            }
            // At a group boundary, keep going.
            prevGroup = data.fGroup;
         }
      }
      fActivators.add(index, activatorData);
      if (activator instanceof DTWindowCloser) {
         fClosers.add(activator);
      }
   }

   /**
    * Remove an activator from the registry.
    */
   public synchronized void removeActivator(DTWindowActivator activator) {
      // The shared probe is filled in only for the indexOf call, since ActivatorData.equals
      // compares only fActivator by identity. It is cleared right after so it holds no reference,
      // and reusing it relies on this method being synchronized.
      fTargetData.fActivator = activator;
      int index = fActivators.indexOf(fTargetData);
      fTargetData.fActivator = null;

     // If the activator cannot be found in the activator registry then return immediately.
      if (index == -1) {
         return;
      }

      fVersion++;

      ActivatorData data = (ActivatorData) fActivators.get(index);
      data.fAction.disarm();
      fActivators.remove(index);
      if (activator instanceof DTWindowCloser) {
         fClosers.remove(activator);
      }
   }

   /**
    * Notification that an activator has changed its name. The name is changed
    * in the activator's menu item.
    */
   public synchronized void nameChange(DTWindowActivator activator) {
      fTargetData.fActivator = activator;
      int index = fActivators.indexOf(fTargetData);
      fTargetData.fActivator = null;
      if (index == -1) {
         return;
      }
      ActivatorData data = (ActivatorData) fActivators.get(index);
      // Name updates always run on the event dispatch thread, directly when already on it and
      // deferred otherwise.
      if (SwingUtilities.isEventDispatchThread()) {
         data.fAction.updateName();
      } else {
         SwingUtilities.invokeLater(new NameUpdater(data.fAction));
      }
   }

   /**
    * Notification that an activator has changed its visibility.
    */
   public synchronized void setVisible(DTWindowActivator activator, boolean yesNo) {
      fTargetData.fActivator = activator;
      int index = fActivators.indexOf(fTargetData);
      fTargetData.fActivator = null;
      if (index == -1) {
         return;
      }
      ActivatorData data = (ActivatorData) fActivators.get(index);
      if (data.fIsVisible != yesNo) {
         data.fIsVisible = yesNo;
         fVersion++;
      }
   }

   class NameUpdater implements Runnable {
      ActivationAction fAction;

      NameUpdater(ActivationAction action) {
         fAction = action;
      }

      public void run() {
         fAction.updateName();
      }
   }

   public synchronized void addCloser(DTWindowCloser closer) {
      fClosers.add(closer);
   }

   public synchronized void removeCloser(DTWindowCloser closer) {
      fClosers.remove(closer);
   }

   synchronized boolean isEmpty() {
      return fActivators.isEmpty();
   }

   synchronized boolean hasAnyVisible() {
      int count = fActivators.size();
      for (int i = 0; i < count; i++) {
         ActivatorData data = (ActivatorData) fActivators.get(i);
         if (data.fIsVisible) {
            return true;
         }
      }
      return false;
   }

   /**
    * Populate the menu with elements describing the activators. If space gets
    * tight, all the rest of the activators are put into a "More" menu.
    */
   synchronized void populate(JMenu itemOwner) {
      JPopupMenu popup = itemOwner.getPopupMenu();
      Component invoker = popup.getInvoker();
      int top = 0;
      if (invoker.isShowing()) {
         top = invoker.getLocationOnScreen().y;
      }
      int bottom = top + invoker.getHeight();

      // Do not re-populate the menu if the owner is the same and the registry
      // version has not changed. Also the feasible height may change so keep
      // track of that.
      if (fItemOwner == itemOwner && fVersion == fOwnedVersion && bottom == fOwnerBottom) {
         return;
      }

      // De-populate the current menu, if any.
      if (fItemOwner != null) {
         depopulate(fItemOwner);
      }

      // Nothing to do if no activators.
      if (isEmpty()) {
         return;
      }

      // Compute the height available for additional menu items below or above the target.
      Rectangle bounds = MJUtilities.getScreenBounds();
      // Use whichever of the space below or above the invoker is larger.
      int heightAvbl = bounds.y + bounds.height - bottom;
      if (heightAvbl < top - bounds.y) {
         heightAvbl = top - bounds.y;
      }

      // Compute the height needed by the other menu items in the parent menu,
      // and the height needed for the "More" item.
      int heightOther = popup.getPreferredSize().height;
      int heightNext = new MJMenu(Desktop.sRes.getString("menu.More")).getPreferredSize().height;
      int heightSep = new JSeparator().getPreferredSize().height;

      int count = 0;
      String prevGroup = NO_GROUP;
      boolean justSeparated = false;
      int mnemonicIndex = 0;
      int size = fActivators.size();
      for (int i = 0; i < size; i++) {
         ActivatorData data = (ActivatorData) fActivators.get(i);
         if (data.fIsVisible) {
            // A null group never equals prevGroup, so every visible null-group item gets its own
            // separator. NO_GROUP makes the first group always start with one.
            if (data.fGroup == null || !data.fGroup.equals(prevGroup)) {
               itemOwner.addSeparator();
               heightOther += heightSep;
               count++;
               prevGroup = data.fGroup;
               justSeparated = true;
            }
            // An item that ends up in "More" also gets a mnemonic here. MoreMenu restarts its own
            // numbering from 0 when it is opened.
            data.fAction.setMnemonicIndex(mnemonicIndex++);
            // Get the item and compute the resulting menu height.
            MJMenuItem item = data.getMenuItem();
            heightOther += item.getPreferredSize().height;
            // This checks the last entry of the list, not the last visible one, so "More" space is
            // still reserved if trailing entries are hidden.
            if (i == size - 1) {
               // If last item, then we do not need the height for the "More".
               heightNext = 0;
            }

            // If adding this item would over-run the space available,
            // compromise and add the "More".
            if (heightOther + heightNext >= heightAvbl  && !usingMacScreenMenus()) {
               // This avoids a second separator directly after the one just added for a new group.
               if (!justSeparated) {
                  itemOwner.addSeparator();
                  count++;
               }
               // The item that overflowed is not added; "More" lists it and every later visible
               // activator.
               itemOwner.add(new MoreMenu(i));
               count++;
               break;
            }

            // Add the item.
            itemOwner.add(item);
            count++;
            justSeparated = false;
         }
      }
      // fOwnedCount records exactly how many components were appended, so depopulate can remove
      // them from the end. Anything appended to the menu after this would be removed instead.
      fItemOwner = itemOwner;
      fOwnerBottom = bottom;
      fOwnedVersion = fVersion;
      fOwnedCount = count;
   }

   /**
    * Only the current owner is trimmed, by removing fOwnedCount components from the end. Clearing
    * fItemOwner forces the next populate to rebuild.
    */
   synchronized void depopulate(JMenu target) {
      if (target == fItemOwner) {
         int size = target.getMenuComponentCount();
         for (int i = 0; i < fOwnedCount; i++) {
            size--;
            target.remove(size);
         }
         fItemOwner = null;
         fOwnerBottom = 0;
      }
   }

   public synchronized Collection getActivators() {
      List result = new ArrayList(fActivators.size());
      int count = fActivators.size();
      for (int i = 0; i < count; i++) {
         ActivatorData data = (ActivatorData) fActivators.get(i);
         if (data.fIsVisible) {
            result.add(data.fActivator);
         }
      }
      return result;
   }

   public synchronized Collection getClosers() {
      return new ArrayList(fClosers);
   }

  /**
   * This method efficiently computes a DTCloseTransaction that will attempt to
   * close all the registered activators that are also closers.
   */
  synchronized DTCloseTransaction getCloseAllListedTransaction() {
    // Hidden activators are included as well; only closers that are not registered as activators
    // are left out.
    List closers = new ArrayList(fActivators.size());
    int count = fActivators.size();
    for (int i = 0; i < count; i++) {
      ActivatorData data = (ActivatorData) fActivators.get(i);
      if (data.fActivator instanceof DTWindowCloser) {
        closers.add(data.fActivator);
      }
    }
    return new DTCloseTransaction(closers);
  }


   /**
    * This method efficiently computes a DTCloseTransaction which will attempt
    * to close all items
    */
   synchronized DTCloseTransaction getCloseAllTransaction() {
      List closers = new ArrayList(fClosers);
      return new DTCloseTransaction(closers);
   }

   /**
    * This method runs through the set of closers and checks if each can close.
    * The closers may alter the set of closers before this method has
    * completed. In that case, checking resumes at the current position of the
    * reduced set.
    * 
    * @return <code>true</code> if all registered closers can close.
    */
   synchronized boolean canCloseAll() {
      int i = 0;
      int count = fClosers.size();
      // When a closer shrinks the list, i is not advanced, so the entry that moved into slot i is
      // checked next. Example: with three closers, if the one at index 1 removes itself, count
      // becomes 2 and the former index 2 is checked. Closers added during the loop lie beyond
      // count and are not visited.
      while (i < count) {
         if (!((DTWindowCloser) fClosers.get(i)).canClose()) {
            return false;
         }
         // Closers may have changed while canClose() executed.
         if (fClosers.size() < count) {
            count = fClosers.size();
            continue;
         }
         i++;
      }
      return true;
   }

   /**
    * This method runs through the set of closers and makes each close. The
    * closers may alter the set of closers before this method has completed. In
    * that case, the set is checked again for closers rather than re-running the
    * ones done previously.
    */
   synchronized void closeAll() {
      int i = 0;
      int count = fClosers.size();
      // Same shrink handling as canCloseAll: i stays put when the list shrinks, and closers added
      // beyond count are not closed.
      while (i < count) {
         ((DTWindowCloser) fClosers.get(i)).close();
         // Closers may have changed while close() executed.
         if (fClosers.size() < count) {
            count = fClosers.size();
            continue;
         }
         i++;
      }
   }

   class ActivatorData {
      DTWindowActivator fActivator;
      String fGroup;
      ActivationAction fAction;
      boolean fIsVisible = true;

      private MJMenuItem fMenuItem;

      ActivatorData() {
      }

      ActivatorData(DTWindowActivator activator) {
         fActivator = activator;
      }

      void init() {
         fGroup = fActivator.getGroupName();
         fAction = new ActivationAction(fActivator);
      }

      /**
       * The item is created once and cached, but its tooltip is refreshed on every call.
       */
      MJMenuItem getMenuItem() {
         if (fMenuItem == null) {
            fMenuItem = new MJMenuItem(fAction);
         }
         fMenuItem.setToolTipText(fAction.getTip());
         return fMenuItem;
      }

      /**
       * Equality is the identity of the wrapped activator, so a bare probe with only fActivator
       * set can locate an entry.
       */
      public boolean equals(Object other) {
         if (other instanceof ActivatorData) {
            return ((ActivatorData) other).fActivator == this.fActivator;
         }
         return false;
      }
   }

   static class ActivationAction extends MJAbstractAction {
      DTWindowActivator fActivator;
      int fMnemonicIndex = -1;

      ActivationAction(DTWindowActivator activator) {
         super(activator.getShortTitle());
         fActivator = activator;
         setComponentName("Select" + activator.getShortTitle());
         updateTip();
      }

      void setMnemonicIndex(int mnemonicIndex) {
         if (fActivator == null) {
            return;
         }
         if (mnemonicIndex != fMnemonicIndex) {
            fMnemonicIndex = mnemonicIndex;
            setName(createName(fActivator, fMnemonicIndex));
            updateTip();
         }
      }

      void updateName() {
         if (fActivator == null) {
            return;
         }
         setName(createName(fActivator, fMnemonicIndex));
         setComponentName("Select" + fActivator.getShortTitle());
         updateTip();
      }

      void updateTip() {
         // A tooltip is set only when the full title differs from the short title; otherwise it is
         // null.
         String title = null;
         if (fActivator instanceof DTClient) {
            DTClient client = (DTClient) fActivator;
            if (!client.getTitle().equals(fActivator.getShortTitle())) {
               title = client.getTitle();
            }
         }
         setTip(title);
      }

      private String createName(DTWindowActivator activator, int mnemonicIndex) {
         String name = activator.getShortTitle();
         return prependMnemonic(DTUtilities.constrainTitle(name, 32), mnemonicIndex);
      }

      /**
       * After removal, a menu item may still hold this action. Nulling the activator makes
       * activation and renaming no-ops.
       */
      void disarm() {
         fActivator = null;
      }

      public void actionPerformed(ActionEvent e) {
         if (fActivator != null) {
            fActivator.activate();
         }
      }
   }

   private class MoreMenu extends MJMenu implements MenuListener {
      private int iFirstIndex;
      private ScrollablePopupList iList;

      MoreMenu(int firstIndex) {
         super(Desktop.sRes.getString("menu.More"));
         iFirstIndex = firstIndex;
         addMenuListener(this);
      }

      public void menuSelected(MenuEvent evt) {
         // The list is built once, on first open, from the live registry starting at iFirstIndex.
         // Later registry changes cause a new MoreMenu via populate. Separators go only between
         // groups, never first, and mnemonics restart at A.
         if (iList == null) {
            iList = new ScrollablePopupList();
            iList.setVisibleRowCount(100);
            String prevGroup = NO_GROUP;
            int mnemonicIndex = 0;
            synchronized (DTWindowRegistry.this) {
               int count = fActivators.size();
               for (int i = iFirstIndex; i < count; i++) {
                  ActivatorData data = (ActivatorData) fActivators.get(i);
                  if (data.fIsVisible) {
                     if (data.fGroup == null || !data.fGroup.equals(prevGroup)) {
                        if (mnemonicIndex > 0) {
                           iList.addSeparator();
                        }
                        prevGroup = data.fGroup;
                     }
                     data.fAction.setMnemonicIndex(mnemonicIndex++);
                     iList.addItem(data.fAction);
                  }
               }
            }
         }
         iList.addToMenu(this);
      }

      public void menuDeselected(MenuEvent evt) {
         if (iList != null) {
            iList.removeFromMenu(this);
         }
      }

      public void menuCanceled(MenuEvent evt) {
         menuDeselected(evt);
      }
   }

   private static String prependMnemonic(String str, int mnemonicIndex) {
      char mnemonic = ' ';
      StringBuffer buffer = new StringBuffer(str.length() + 3);
      // Only indexes 0 to 25 get a mnemonic; later ones get a blank instead. Example: index 2 with
      // "Editor" gives "&C Editor", and index 30 gives "  Editor". The +3 covers '&', the letter
      // and the space.
      if (mnemonicIndex < 26) {
         mnemonic = (char) ('A' + mnemonicIndex);
         buffer.append('&');
      }
      buffer.append(mnemonic);
      buffer.append(' ');
      buffer.append(str);
      return buffer.toString();
   }

   private static boolean usingMacScreenMenus() {
     return PlatformInfo.isMacintosh() && "true".equalsIgnoreCase(System.getProperty("apple.laf.useScreenMenuBar"));
   }
}
