package com.mathworks.widgets;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Container for an unsorted, unlimited list of panel components that can
 * be individually opened or closed.
 * Contains a scroll pane.
 */
public class ClosablePanelContainer extends MJPanel {
   /**
    * Panels in display order. rebuildLayout copies this order into fInnerPanel. checkArguments
    * keeps names unique and components distinct.
    */
   private final Vector fClosablePanels = new Vector();

   private final MJPanel fInnerPanel = new MJPanel();
   private final MJScrollPane fSp;


   /**
    * Create a new panel with no sub-panels.
    */
   public ClosablePanelContainer() {
      super();

      fInnerPanel.setLayout(new BoxLayout(fInnerPanel, BoxLayout.Y_AXIS));

      // The panel stack sits at NORTH of a BorderLayout, so panels keep their preferred heights
      // and gather at the top instead of stretching to fill the viewport.
      MJPanel p2 = new MJPanel(new BorderLayout());
      p2.add(fInnerPanel, BorderLayout.NORTH);
      p2.setBackground(UIManager.getColor("List.background"));
      fSp = new MJScrollPane(p2);
      // Width follows the viewport, and one scroll step moves 10 pixels.
      fSp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      fSp.getVerticalScrollBar().setUnitIncrement(10);

      setLayout(new BorderLayout());
      add(fSp, BorderLayout.CENTER);

      setBorder(BorderFactory.createEtchedBorder());
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
   }


   /**
    * Add a panel to the end of the container.
    *
    * @throws IllegalArgumentException if the name is null, if the title is null,
    *                                  if the component is null, if the container
    *                                  already contains a panel with the same
    *                                  name, or if it contains the same jcomponent.
    */
   public void addPanel(String name, String title, JComponent c) {
      // Validation runs before anything is created or stored, so a rejected call changes nothing.
      checkArguments(name, title, c);

      ClosablePanel cp = new ClosablePanel(name, title, c);
      // A new panel takes on the container's current enabled state.
      cp.setEnabled(isEnabled());

      fClosablePanels.add(cp);
      // Appending matches the list order, so no rebuild is needed here.
      fInnerPanel.add(cp);
   }


   /**
    * Add a panel to container at given index.
    *
    * @throws IllegalArgumentException if the name is null, if the title is null,
    *                                  if the component is null, if the container
    *                                  already contains a panel with the same
    *                                  name, or if it contains the same jcomponent.
    * @throws ArrayIndexOutOfBoundsException if the given index is less than 0 or
    *                                        greater than the number of panels.
    */
   public void insertPanel(String name, String title, JComponent c, int index) {
      checkArguments(name, title, c);

      ClosablePanel cp = new ClosablePanel(name, title, c);
      cp.setEnabled(isEnabled());

      // Valid indexes run from 0 to the panel count inclusive, and an index equal to the count
      // appends. A bad index throws before the list or layout changes.
      fClosablePanels.insertElementAt(cp, index); // this function throws the exception
      // An insertion mid-list needs the Swing children rebuilt from the list order.
      if (SwingUtilities.isEventDispatchThread()) {
         rebuildLayout();
      }
      else {
         SwingUtilities.invokeLater(new Runnable() {
            public void run() { rebuildLayout(); }
         });
      }
   }


   /**
    * Remove a panel from the container.
    */
   public void removePanel(String name) {
      // A null or unknown name is ignored here, while the query and setter methods throw
      // NoSuchElementException instead.
      ClosablePanel cp = findPanelNamed(name);
      if (cp == null)
         return;

      // The list changes at once. Off the event dispatch thread the Swing children follow later.
      fClosablePanels.remove(cp);
      if (SwingUtilities.isEventDispatchThread()) {
         rebuildLayout();
      }
      else {
         SwingUtilities.invokeLater(new Runnable() {
            public void run() { rebuildLayout(); }
         });
      }
   }


   /**
    * Return true if and only if the given panel is open.
    *
    * @throws NoSuchElementException if the name doesn't match any
    *         of the panels in this container.
    */
   public boolean isPanelOpen(String name) {
      ClosablePanel cp = findPanelNamed(name);
      if (cp == null) {
         throw new NoSuchElementException();
      }
      return cp.isOpen();
   }


   /**
    * Call this to expand/collapse an panel that is in this container.
    *
    * @throws NoSuchElementException if the name doesn't match any
    *          of the panels in this container.
    */
   public void setPanelOpen(String name, final boolean open) {
      final ClosablePanel cp = findPanelNamed(name);
      if (cp == null) {
         throw new NoSuchElementException();
      }
      if (SwingUtilities.isEventDispatchThread()) {
         cp.setOpen(open);
      }
      else {
         SwingUtilities.invokeLater(new Runnable() {
            public void run() { cp.setOpen(open); } });
      }
   }


   /**
    * Return true if and only if the panel is visible (regardless of whether
    * or not it is open).
    *
    * @throws NoSuchElementException if the name doesn't match any
    *         of the panels in this container.
    */
   public boolean isPanelVisible(String name) {
      ClosablePanel cp = findPanelNamed(name);
      if (cp == null) {
         throw new NoSuchElementException();
      }
      // Visibility covers the whole panel including its header. Openness only covers the content
      // below the header.
      return cp.isVisible();
   }


   /**
    * Call this to show/hide a panel that is in this container.
    *
    * @throws NoSuchElementException if the name doesn't match any
    *          of the panels in this container.
    */
   public void setPanelVisible(String name, final boolean visible) {
      final ClosablePanel cp = findPanelNamed(name);
      if (cp == null) {
         throw new NoSuchElementException();
      }
      if (SwingUtilities.isEventDispatchThread()) {
         cp.setVisible(visible);
      }
      else {
         SwingUtilities.invokeLater(new Runnable() {
            public void run() { cp.setVisible(visible); } });
      }
   }


   /**
    * Return panel count.
    * @return number of panels in container
    */
   public int getPanelCount() {
      return fClosablePanels.size();
   }



   public void setEnabled(final boolean enabled) {
      if (SwingUtilities.isEventDispatchThread()) {
         super.setEnabled(enabled);
         for (Iterator itr = getPanelIterator(); itr.hasNext();) {
            ((ClosablePanel)itr.next()).setEnabled(enabled);
         }
      }
      else {
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               ClosablePanelContainer.super.setEnabled(enabled);
               for (Iterator itr = getPanelIterator(); itr.hasNext();) {
                  ((ClosablePanel)itr.next()).setEnabled(enabled);
               }
            }
         });
      }
   }


   /**
    * Re-adds every panel in list order, so the on-screen order always matches fClosablePanels
    * after a rebuild.
    */
   protected void rebuildLayout() {
      fInnerPanel.removeAll();

      // A copy taken under the list's lock, so panels added from another thread cannot break it.
      for (Iterator itr = new Vector(fClosablePanels).iterator(); itr.hasNext();) {
         ClosablePanel cp = (ClosablePanel)itr.next();
         fInnerPanel.add(cp);
      }
      fInnerPanel.revalidate();
      fInnerPanel.repaint();
   }

   // Direct access to the subpanels consisting of a combo button and a jcomponent
   private Iterator getPanelIterator() { return fClosablePanels.iterator(); }


   // If panel not found, this method returns null.
   private ClosablePanel findPanelNamed(String name) {
      if (name == null) return null; // this preempts dependence on all names in list being non-null.

      for (Iterator itr = getPanelIterator(); itr.hasNext();) {
         ClosablePanel cp = (ClosablePanel)itr.next();
         // Names are unique, so the first match is the only one.
         if (cp.getName().equals(name)) {
            return cp;
         }
      }

      return null;  // panel not found
   }


   /**
    * Rejects nulls, a name already in use, and a component already held by another panel, compared
    * with equals.
    */
   private void checkArguments(String name, String title, JComponent c) {
      if (name == null || title == null || c == null)
         throw new IllegalArgumentException("Null arguments not allowed.");

      for (Iterator itr = getPanelIterator(); itr.hasNext();) {
         ClosablePanel cp = (ClosablePanel)itr.next();
         if (cp.getName().equals(name))
            throw new IllegalArgumentException("A panel with the same name already exists.");
         if (cp.getComponent().equals(c))
            throw new IllegalArgumentException("A panel with the same JComponent already exists.");
      }
   }
}
