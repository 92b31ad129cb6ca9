package com.mathworks.widgets.desk;

import com.mathworks.mwswing.MJLayeredPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TooManyListenersException;

import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Provides all of the services of a <code>DocumentContainer</code> using floating frames.
 * <p>
 * When a frame needs a heavyweight parent, the frames are hosted in a heavyweight panel;
 * otherwise they are hosted in a lightweight layered pane.
 * <p>
 * This class is implemented to use absolute layout for floating frames.
 **/
class DTFloatingPane extends MJPanel implements
        DTContainer,
        DTDocumentArranger,
        DTDropTarget
{
   protected DTDocumentContainer fDocumentContainer;
   protected List<DTFloatingFrame> fFloatingFrames = new ArrayList<DTFloatingFrame>();
   private DTDocumentTabs fTabs;
   protected MJLayeredPane fLightContainer;
   protected Panel fHeavyContainer;
   protected MouseListener fLocalMouseListener;
   protected int fHeavyClientCount;
   protected boolean fIsHeavy;
   protected boolean fIsMinimizingAll;
   protected DropTarget fDropTarget;
   protected Point fNextUpperLeft = new Point(INITIAL_UPPER_LEFT);
   
   /** Number of pixels to offset each frame from the one above it by when "cascading windows". */
   protected static final int CASCADE_OFFSET = 20;
   
   /** Starting location for cascaded frames. */
   protected static final Point INITIAL_UPPER_LEFT = new Point(5, 5);
   
   /** Minimum width of a newly sized frame. */
   protected static final int MIN_INITIAL_WIDTH = 100;
   
   /** Minimum height of a newly sized frame. */
   protected static final int MIN_INITIAL_HEIGHT = 100;

   /**
    * Creates a component for a <code>DocumentContainer</code> that uses floating frame-like document
    * panels.
    * @param container document container that is the principal client of this desktop's services.
    **/
   DTFloatingPane(DTDocumentContainer container)
   {
      fDocumentContainer = container;
      fLocalMouseListener = new LocalMouseListener();

      setLayout(null);
      setHeavy(false);
      setBackground(UIManager.getColor("control").darker()); //$NON-NLS$

      fTabs = new DTDocumentTabs(fDocumentContainer);
      fTabs.setProperties(fDocumentContainer.getTabProperties());
      fTabs.setDrawClosedTabs(true);
      fDocumentContainer.getTabProperties().register(fTabs);
      fTabs.setNewAction(fDocumentContainer.getGroup().getNewAction());
      fTabs.addEdgeListener(
            new DTDocumentTabs.EdgeListener()
            {
               @Override
               public void tabsMoved(DTDocumentTabs tabs, int oldEdge)
               {
                  // Moving the tabs to another edge changes the space left for the frames, so
                  // layout is run again.
                  revalidate();
                  repaint();
               }
            });
      add(fTabs);
   }

   void setHeavy(final boolean value)
   {
      if ((value == fIsHeavy) && ((value && (fHeavyContainer != null)) || (!value && (fLightContainer != null))))
         {
            return;
         }

      fIsHeavy = value;

      Container removeComp = null;
      Container addComp = null;

      if (value)
         {
            // Frames are ordered by descending layered-pane position before the light pane is
            // dropped, because the comparator reads positions from fLightContainer and returns 0
            // for every pair once it is null.
            if (fLightContainer != null)
               {
               // comp is currently light, make it heavy

               // sort the components to match their current z-order
               if (fFloatingFrames.size() > 0)
                  Collections.sort(fFloatingFrames, new ZOrderComparator());

               removeComp = fLightContainer;
               fLightContainer = null;
            }

            if (fHeavyContainer == null)
            {
               fHeavyContainer = new Panel()
               {
                  // An AWT paint can arrive without update clearing the area first, so the
                  // background is filled here before the children are painted.
                  public void paint(Graphics g)
                  {
                     g.setColor(getBackground());
                     g.fillRect(0, 0, getWidth(), getHeight());
                     super.paint(g);
                  }
               };

               fHeavyContainer.setLayout(null);
               fHeavyContainer.setBackground(UIManager.getColor("control").darker()); //$NON-NLS$
               addComp = fHeavyContainer;
            }
         }
         else
         {
            if (fHeavyContainer != null)
            {
               // comp is currently heavy, make it light

               // store the sorted order
               if (fFloatingFrames.size() > 0)
               {
                  // The heavy panel's child order is the only record of stacking here, so
                  // fFloatingFrames is rebuilt from it (index 0 first) before the panel is
                  // discarded, and the light pane is filled in that order.
                  final List<DTFloatingFrame> orderedList = new ArrayList<DTFloatingFrame>(fFloatingFrames.size());
                  final int componentCount = fHeavyContainer.getComponentCount();
                  for (int i = 0; i < componentCount; i++)
                     orderedList.add(findFloatingFrame(DTFloatingFrame.clientInFloatingComponent(fHeavyContainer.getComponent(i))));
                  fFloatingFrames = orderedList;
               }

               removeComp = fHeavyContainer;
               fHeavyContainer = null;
            }

            if (fLightContainer == null)
            {
               fLightContainer = new MJLayeredPane()
               {
                  // Floating frames overlap, so Swing must not assume its children never overlap
                  // when repainting.
                  public boolean isOptimizedDrawingEnabled()
                  {
                     return false;
                  }
               };
               addComp = fLightContainer;
            }
         }

      if (removeComp != null)
         {
            removeComp.removeMouseListener(fLocalMouseListener);
            remove(removeComp);
         }

      if (addComp != null)
         {
            addComp.addMouseListener(fLocalMouseListener);
            add(addComp);
            // The drop target follows whichever host is current, or drops over frames would stop
            // arriving.
            if (fDropTarget != null)
               fDropTarget.setComponent(addComp);

            if (fFloatingFrames.size() > 0)
            {
               // A component can have only one parent, so the old host is emptied before its
               // frames are added to the new one.
               if (removeComp != null)
                  removeComp.removeAll();
               for (int i = 0, limit = fFloatingFrames.size(); i < limit; i++)
                  {
                  final DTFloatingFrame frame = fFloatingFrames.get(i);
                  final DTFloatingLocation oLoc;
                  oLoc = frame.getClient().getLastFloatingInLocation();

                  // Each moved frame takes its bounds and visibility from its client's last
                  // floating location, so a minimized frame stays hidden after the switch.
                  frame.getFloatingComponent().setBounds(oLoc.getFrameBounds());
                  frame.getFloatingComponent().setVisible(!oLoc.isMinimized());
                  addComp.add(frame.getFloatingComponent(), 0);
                  }
            }
         }
   }

   boolean isHeavy()
   {
      return fIsHeavy;
   }

   public Dimension getMinimumSize()
   {
      return new Dimension(0, 0);
   }

   public void add(DTOccupant child, DTLocation initialLoc)
   {
      assert(child instanceof DTClient);

      DTClient client = (DTClient)child;

      
      DTFloatingFrame front = new DTFloatingFrame(this,
                                                  client,
                                                  fDocumentContainer.getMaximizeListener());

      
      if (front.needsHeavyParent())
         {
            // fHeavyClientCount counts frames that need a heavyweight parent. The pane turns heavy
            // on the 0 to 1 step and light again on the 1 to 0 step in remove(), so every frame
            // counted here must be uncounted there.
            fHeavyClientCount++;
            if (fHeavyClientCount == 1)
               setHeavy(true);
         }
      
      // The heavy switch above runs before the frame joins fFloatingFrames, so setHeavy moves only
      // the existing frames and this one is added to the host just once, below. startLoc is the
      // host's child count before the add, which is the back-most index.
      int startLoc = fFloatingFrames.size();
      fFloatingFrames.add(front);
      
      setLocation(front, initialLoc);
      client.locationChanged();
      
      int nPos = 0; // add laying on top if selected
      DTClient topMost = getTopMost();
      // The new frame goes in front (index 0) when there is no visible frame, when it is selected,
      // or when the current front frame is not selected. Otherwise it is placed behind the
      // existing frames.
      boolean isSelected = (topMost == null || client.isSelected() || (! topMost.isSelected()));
      if (!isSelected)
         nPos = startLoc;  // put at the bottom if not selected

      if (fIsHeavy)
         fHeavyContainer.add(front.getFloatingComponent(), nPos);
      else
         fLightContainer.add(front.getFloatingComponent(), nPos);

      fTabs.addTabForDocument(client);
   }

   public void remove(DTOccupant child)
   {
      assert(child instanceof DTClient);

      DTClient client = (DTClient)child;
      // Selection is read before the frame is removed. A new front frame is selected only when the
      // removed client was selected and is closing.
      boolean isSelected = client.isSelected();
       
      DTFloatingFrame frame = findFloatingFrame(client);
       
      if (fIsHeavy)
         fHeavyContainer.remove(frame.getFloatingComponent());
      else
         fLightContainer.remove(frame.getFloatingComponent());
       
      frame.dispose();
      fFloatingFrames.remove(frame);
      if (frame.needsHeavyParent())
         {
            fHeavyClientCount--;
            if (fHeavyClientCount == 0)
               setHeavy(false);
         }
      
      if (isSelected && client.isClosing())
         selectTopMost(); // make sure some client is still selected
      
      fTabs.removeTabForDocument(client);
   }

   public DTSelectable getNext(DTSelectable selectable,
                               boolean topMostOnly)
   {
      List clients = fTabs.getDocuments();
      // With fewer than two tabs, or when only the top-most frame counts, the only candidate is
      // the top-most client. Null is returned when the caller is already that client.
      if (topMostOnly || clients.size() < 2)
      {
         DTClient topMost = getTopMost();
         return (selectable == topMost) ? null : topMost;
      }
      else
      {
         // Otherwise the tab order is followed. A selectable without a tab has index -1, so
         // getNext returns the first tab and getPrevious returns null.
         int index = clients.indexOf(selectable);
         return (index < clients.size() - 1) ?
               (DTSelectable)clients.get(index + 1) : null;
      }
   }

   public DTSelectable getPrevious(DTSelectable clientB,
                                   boolean topMostOnly)
   {
      List clients = fTabs.getDocuments();
      if (topMostOnly || clients.size() < 2)
      {
         DTClient topMost = getTopMost();
         return (clientB == topMost) ? null : topMost;
      }
      else
      {
         int index = clients.indexOf(clientB);
         return (index > 0) ? (DTSelectable)clients.get(index - 1) : null;
      }
   }

   /**
    * Ignored by this container.
    * @param oldChild component to be replaced.
    * @param newChild component to be added.
    **/
   public void replaceChild(Component oldChild, Component newChild)
   {
   }
   
   public void toFront(DTOccupant child, Scope scope)
   {
      assert(child instanceof DTClient);
      
      final DTClient client = (DTClient)child;
      final DTFloatingFrame frame = findFloatingFrame(client);
      
      if (frame != null)
      {
         final Component floating = frame.getFloatingComponent();
         if (fIsHeavy)
            fHeavyContainer.setComponentZOrder(floating, 0);
         else
         {
            if (scope == Scope.GROUP)
            {
               // For GROUP scope the frame moves only to the slot of the front-most frame of its
               // own group above it, so it rises within its group without passing frames of other
               // groups. If no such frame is above it, it stays where it is.
               final int groupStart = fLightContainer.getPosition(floating);
               for (int i = 0; i < groupStart; i++)
                  if (DTFloatingFrame.clientInFloatingComponent(fLightContainer.getComponent(i)).getGroup() == client.getGroup())
                  {
                     fLightContainer.setPosition(floating, i);
                     break;
                  }
            }
            else
               fLightContainer.moveToFront(floating);
         }

         if (!floating.isVisible())
         {
            floating.setVisible(true);
            client.getLastFloatingInLocation().setMinimized(false);
         }

         // Recalibrate bounds if need be.
         final DTFloatingLocation oLoc = client.getLastFloatingInLocation();
         // A copy is taken before ensureVisible changes oLoc, so bounds are reset only when the
         // location was actually moved. The check is skipped while the pane still has no size.
         final DTFloatingLocation nLoc = new DTFloatingLocation(oLoc);
         
         Dimension size = getSize();
         if ((size.width > 0) && (size.height > 0))
         {
            oLoc.ensureVisible(size);
            if (!oLoc.equals(nLoc))
               floating.setBounds(oLoc.getFrameX(),
                                  oLoc.getFrameY(),
                                  oLoc.getFrameWidth(),
                                  oLoc.getFrameHeight());
         }
      }
   }
   
   public boolean canMoveWithKeys(DTOccupant occ)
   {
      return true;
   }

   public void startKeyMove(DTOccupant occ)
   {
      new DTKeyControlledMover().activate(occ);
   }

   public boolean canResizeWithKeys(DTOccupant occ)
   {
      assert(occ instanceof DTClient);
      
      DTFloatingFrame frame = findFloatingFrame((DTClient)occ);
      // Key resizing is offered only while the frame still overlaps the pane's visible area.
      return (new Rectangle(0, 0, getWidth(), getHeight())).intersects(
            frame.getFloatingComponent().getBounds());
   }

   public void startKeyResize(DTOccupant occ)
   {
      new DTKeyControlledResizer().activate(occ, this);
   }
   
   // End implementation of DTContainer.

   public boolean isEmpty()
   {
      return fTabs.getDocuments().isEmpty();
   }

   public List<DTClient> getOrderedDocuments()
   {
      return fTabs.getDocuments();
   }

   public DTClient getFrontDocument()
   {
      return getTopMost();
   }
   
   public void addAllDocuments(List<DTClient> clientList, DTClient frontDoc)
   {
      // Sort the documents.
      if (clientList.size() > 0)
      {
         // Sorted front to back and added back to front, so each add can place its frame in front
         // of the ones already added. The tabs are then rebuilt in the caller's list order,
         // replacing those that add() created.
         List<DTClient> sorted = new ArrayList<DTClient>(clientList);
         // ...from front to back
         Collections.sort(sorted, new DTSelectionManager.OrderComparator());
         
         // ...add in reverse order so they're pushed to the end
         //    as opposed to the beginning.
         for (int i = sorted.size() - 1; i >= 0; i--)
         {
            DTClient client = sorted.get(i);
            add(client, client.getLastFloatingInLocation());
         }
      }
      fTabs.removeAllTabs();
      for (DTClient client : clientList)
         fTabs.addTabForDocument(client);
   }

   public List<DTClient> removeAllDocuments()
   {
      if (fIsHeavy)
         fHeavyContainer.removeAll();
      else
         fLightContainer.removeAll();
      for (Iterator<DTFloatingFrame> i = fFloatingFrames.iterator(); i.hasNext();)
      {
         i.next().dispose();
         i.remove();
      }
      fHeavyClientCount = 0;
      if (fIsHeavy)
         setHeavy(false);
      
      // The document list is taken before the tabs are cleared, because the tabs are where it
      // comes from.
      List<DTClient> retval = fTabs.getDocuments();
      fTabs.removeAllTabs();
      return retval;
   }
   
   public Rectangle getTabsBounds()
   {
      return fTabs.getBounds();
   }
   
   public Insets getTabsInsets()
   {
      Insets insets = getInsets();
      switch (fTabs.getEdge())
      {
         case SwingConstants.NORTH:
            insets.top += fTabs.getHeight();
            break;
         case SwingConstants.WEST:
            insets.left += fTabs.getWidth();
            break;
         case SwingConstants.EAST:
            insets.right += fTabs.getWidth();
            break;
         case SwingConstants.SOUTH:
            insets.bottom += fTabs.getHeight();
            break;
      }
      return insets;
   }

   public void addDropTargetListener(DropTargetListener listener) throws TooManyListenersException
   {
      if (fDropTarget == null)
         {
         fDropTarget = new DropTarget();
         fDropTarget.setComponent(fIsHeavy ? fHeavyContainer : fLightContainer);
         }
      fDropTarget.addDropTargetListener(listener);
   }

   public void removeDropTargetListener(DropTargetListener listener)
   {
      if (fDropTarget != null)
         fDropTarget.removeDropTargetListener(listener);
   }

   DTClient getTopMost()
   {
      // The Component at position 0 is always the "top-most".
      final Container pane = (fIsHeavy) ? fHeavyContainer : fLightContainer;
      // Index 0 is the front of both host types. Hidden (minimized) frames are skipped, so null
      // means every frame is minimized or none exists.
      int max = pane.getComponentCount();
      for (int i = 0; i < max; i++)
      {
         Component front = pane.getComponent(i);
         if (front.isVisible())
            return DTFloatingFrame.clientInFloatingComponent(front);
      }
      return null;
   }

   void selectTopMost()
   {
      DTClient topMost = getTopMost();
      if (topMost != null)
         topMost.setSelected(true);
      else
         requestFocusInWindow();
   }
   
   void minimizeAll()
   {
      // This flag keeps setLocation from reselecting after each frame is minimized. It must be
      // cleared afterwards, or later single minimizations would leave nothing selected.
      fIsMinimizingAll = true;
      Iterator<DTFloatingFrame> frames = fFloatingFrames.iterator();
      while (frames.hasNext())
      {
         DTClient client = frames.next().getClient();
         DTFloatingLocation oLoc = client.getLastFloatingInLocation();
         oLoc.setMinimized(true);
         setLocation(client, oLoc);
      }
      fIsMinimizingAll = false;
   }
   
   public boolean isInFront(DTClient client)
   {
      Component floating = findFloatingFrame(client).getFloatingComponent();
      if ((floating != null) && floating.isVisible()) 
      {
         // True only when this frame is the first visible child, since hidden frames in front of
         // it do not count.
         boolean inFront = false;
         final Container pane = (fIsHeavy) ? fHeavyContainer : fLightContainer;
         int max = pane.getComponentCount();
         for (int i = 0; i < max; i++)
         {
            Component front = pane.getComponent(i);
            if (front == floating)
            {
               inFront = true;
               break;
            }
            else if (front.isVisible())
            {
               inFront = false;
               break;
            }
         }
         return inFront;
      }
      return false;
   }
   
   DTClient getClientInFront()
   {
      // The Component at position 0 is always the "top-most".
      final Container pane = (fIsHeavy) ? fHeavyContainer : fLightContainer;
      int max = pane.getComponentCount();
      for (int i = 0; i < max; i++)
      {
         Component front = pane.getComponent(i);
         if (front.isVisible())
            return DTFloatingFrame.clientInFloatingComponent(front);
      }
      return null;
   }
   
   /**
    * Sets the location of the client, adjusting the proposed location as needed, especially
    * when it contains normalized information.
    * @param occ client whose location is to be set.
    * @param hint proposed location.
    */
   void setLocation(DTClient occ, DTLocation hint)
   {
      setLocation(findFloatingFrame(occ), hint);
   }

   protected void setLocation(DTFloatingFrame floating, DTLocation loc)
   {
      final DTClient client = floating.getClient();
      DTFloatingLocation proposed = loc instanceof DTFloatingLocation ? (DTFloatingLocation) loc : null;

      // Restore the proposed location from the maximized state.
      if (proposed != null && proposed.isMaximized())
      {
         proposed.setMaximized(false);
         proposed.setFrameBounds(proposed.getRestoreBounds());
      }

      // Cache our size
      Dimension size = getSize();
      if (size.width <= 0 || size.height <= 0)
      {
         // Use half of desktop dimension as default area.
         size = Toolkit.getDefaultToolkit().getScreenSize();
         // Before the pane has been laid out its size is zero, so half the screen is used instead.
         // A 1920x1080 screen gives 960x540.
         size.width >>= 1;
         size.height >>= 1;
      }

      // Determine whether the client should maintain aspect ratio.
      final boolean retain = client.maintainAspectRatio() && client.getLastUndockedLocation() != null;
      // Retain aspect ratio when dragging out of dock.
      final boolean restoring = client.getLastLocation() != null && client.getLastLocation().isDocked() == false && proposed == client.getLastDockedLocation();

      // Determine whether to apply default size.
      final boolean sizeSet = proposed != null && proposed.isSizeInitialized();
      final boolean keepSize = proposed != null && (proposed.isSizeInitialized() || proposed.hasNormalizedSize());
      if (!sizeSet)
      {
         // 3 * w >> 2 parses as (3 * w) >> 2, three quarters of the area. For a 960x540 area that
         // is 720x405, and each side is raised to at least 100.
         Dimension frameSize = new Dimension(3 * size.width >> 2, 3 * size.height >> 2);
         if (frameSize.width < MIN_INITIAL_WIDTH)
            frameSize.width = MIN_INITIAL_WIDTH;
         if (frameSize.height < MIN_INITIAL_HEIGHT)
            frameSize.height = MIN_INITIAL_HEIGHT;
         if (proposed == null)
            proposed = new DTFloatingLocation(frameSize.width, frameSize.height, false);
         else if (!proposed.isSizeInitialized())
         {
            if (proposed.hasNormalizedSize())
               proposed.initializeSize(size);
            else
               proposed.setFrameSize(frameSize);
         }
      }

      if (!proposed.isLocationInitialized())
      {
         if (proposed.hasNormalizedLocation())
            proposed.initializeLocation(size);
         else
            proposed.setFrameLocation(getCascadeLocation(size, proposed.getFrameSize()));
      }

      if (retain && (restoring || !keepSize))
      {
         int width = proposed.getFrameWidth();
         int height = proposed.getFrameHeight();
         final int oldWidth = client.getLastUndockedLocation().getFrameWidth();
         final int oldHeight = client.getLastUndockedLocation().getFrameHeight();
         
         // Adjust only when the aspect ratios differ by more than rounding.
         final int crossWidth = width * oldHeight;
         final int crossHeight = height * oldWidth;
         // Compares aspect ratios by cross-multiplying and only adjusts when they differ by more
         // than one pixel of rounding on either side. With proposed 400x300 and old 400x200 the
         // products are 80000 and 120000, well past the 700 tolerance.
         if (crossWidth > crossHeight + height + oldWidth || crossHeight > crossWidth + width + oldHeight)
         {
            // Keep the proposed area, but use the old aspect ratio.
            final int side = (int)Math.sqrt(width * height);
            final int oldSide = (int)Math.sqrt(oldWidth * oldHeight);
            // Each side is scaled by the square root of the proposed area over the old one. For
            // that example, side 346 and oldSide 282 give 490x245, close to the proposed area of
            // 120000 but at the old 2:1 ratio.
            width = side * oldWidth / oldSide;
            height = side * oldHeight / oldSide;

            // Determine our new maximum size.
            final int maxWidth = size.width - proposed.getFrameX() - 5;
            final int maxHeight = size.height - proposed.getFrameY() - 5;
            // If our window is too big, scale the window to fit the lower bounds of the desktop.
            if (width > maxWidth)
            {
               height = height * maxWidth / width;
               width = maxWidth;
            }
            if (height > maxHeight)
            {
               width = width * maxHeight / height;
               height = maxHeight;
            }
         }
         proposed.setFrameSize(width, height);
      }

      proposed.ensureVisible(size);
      proposed.setContainer(fDocumentContainer);
      proposed.setFrame(fDocumentContainer.getFrame());
      floating.getClient().setLocation(proposed);

      floating.getFloatingComponent().setBounds(proposed.getFrameBounds());
      floating.getFloatingComponent().setVisible(!proposed.isMinimized());

      // A minimized frame cannot stay selected, so selection moves to the front visible frame.
      // During minimizeAll this is skipped, because each newly selected frame would be minimized
      // next.
      if (proposed.isMinimized() && floating.getClient().isSelected())
      {
         // un-select it
         floating.getClient().setSelected(false);
         // Check whether we are in a minimize-all session
         if (!fIsMinimizingAll)
            selectTopMost();
      }
   }
   
   private DTFloatingFrame findFloatingFrame(DTClient client)
   {
      for (int i = 0, max = fFloatingFrames.size(); i < max; i++)
      {
         DTFloatingFrame frame = fFloatingFrames.get(i);
         if (frame.getClient() == client)
            return frame;
      }
      return null;
   }

   void resetCascade()
   {
      fNextUpperLeft.setLocation(INITIAL_UPPER_LEFT);
   }

   /**
    * @param parent size of the area in which frames are cascaded.
    * @param frameSize size of the frame to be displayed, for which we're trying to cascade location.
    * @return top-left point for the frame; the next location is then offset by the cascade offset.
    **/
   protected Point getCascadeLocation(Dimension parent, Dimension frameSize)
   {
      // Reset cascading location if it will take frame off screen
      if ((fNextUpperLeft.x + frameSize.width > parent.width) ||
          (fNextUpperLeft.y + frameSize.height > parent.height))
      {
         // The cascade restarts at (5,5) when the next slot would push the frame past the right or
         // bottom edge.
         fNextUpperLeft.setLocation(INITIAL_UPPER_LEFT);
      }

      // Each call returns the current slot and advances it by 20 on both axes. In an 800x600 area
      // with 600x450 frames, calls return x = 5, 25, ... 185, and the eleventh call starts over at
      // (5,5).
      Point retval = new Point(fNextUpperLeft);
      fNextUpperLeft.translate(CASCADE_OFFSET, CASCADE_OFFSET);
      return retval;
   }

   public void doLayout()
   {
      final int width = getWidth();
      final int height = getHeight();
      Insets insets = getInsets();
      // An edge of -1 means the tabs take no space.
      Dimension tabsPrefSize = (fTabs.getEdge() == -1) ?
            new Dimension(0, 0) :  // tab-less tabs get no space
            fTabs.getPreferredSize();

      Rectangle panelRect = new Rectangle(insets.left,
                                          insets.top,
                                          width - insets.left - insets.right,
                                          height - insets.top - insets.bottom);
      Rectangle tabsRect = new Rectangle(panelRect.x,
                                         panelRect.y,
                                         tabsPrefSize.width,
                                         tabsPrefSize.height);

      switch (fTabs.getEdge())
      {
         case SwingConstants.NORTH: // north
            tabsRect.width = panelRect.width;
            panelRect.y += tabsRect.height;
            panelRect.height -= tabsRect.height;
            break;
         case SwingConstants.WEST: // west
            tabsRect.height = panelRect.height;
            panelRect.x += tabsRect.width;
            panelRect.width -= tabsRect.width;
            break;
         case SwingConstants.EAST: // east
            tabsRect.height = panelRect.height;
            // East tabs are anchored to the right inset. The panel keeps its x and only loses
            // width.
            tabsRect.x = width - insets.right - tabsPrefSize.width;
            panelRect.width -= tabsRect.width;
            break;
         case SwingConstants.SOUTH: // south
            tabsRect.height = tabsPrefSize.height;
            tabsRect.width = panelRect.width;
            tabsRect.y = height - insets.bottom - tabsPrefSize.height;
            panelRect.height -= tabsRect.height;
            break;
      }

      if (fTabs.isVisible())
         fTabs.setBounds(tabsRect);

      if (fIsHeavy)
         fHeavyContainer.setBounds(panelRect);
      else 
         fLightContainer.setBounds(panelRect);
   }

   // =====================================================================================
   // DTDropTarget implementation

   /**
    * Creates a floating location for the dragged object.
    * @param data client object being dragged to this frame.
    * @param x x-coordinate of the mouse.
    * @param y y-coordinate of the mouse.
    * @param currentLocation current drop location, or <code>null</code> for none.
    * @return a location for dropping.
    */
   public DTLocation getDropLocation(Object data,
                                     int x, int y,
                                     DTLocation currentLocation)
   {
      DTFloatingLocation oLoc = ((DTClient)data).getLastFloatingInLocation();
      
      // If no old floating information is available, we can make
      // additional size assumptions.
      int nWidth, nHeight;
      if (oLoc != null)
      {
         nWidth = oLoc.getFrameWidth();
         nHeight = oLoc.getFrameHeight();
      }
      else
      {
         // Without an earlier floating location, the frame is a third of the pane in each
         // direction.
         nWidth = getWidth() / 3;
         nHeight = getHeight() / 3;
      }

      // Reuse the current floating location, if it is possible.
      DTFloatingLocation spot = currentLocation instanceof DTFloatingLocation && 
                                currentLocation.isExternal() == false ?
                                (DTFloatingLocation)currentLocation :
                                new DTFloatingLocation(false);

      // Assign the frame bounds: horizontally centered around cursor,
      // slightly below it.
      int x1 = x - (nWidth >> 1);
      int y1 = y + 10;
      spot.setFrameBounds(x1, y1, nWidth, nHeight);
      return spot;
   }

   /**
    * Gets the hint to explain the drop action.
    * @param location new location under consideration.
    * @param data object being dragged.
    * @return a <code>String</code> explaining the drop action.
    */
   public String getDropHint(Object data, DTLocation location)
   {
      return DTDragUtilities.getToOutlineHint(data);
   }

   /**
    * Draw the frame outline, to be used as a visual feedback for 
    * a drag-n-drop operation.
    * @param location floating location whose frame bounds are outlined.
    */
   public void drawDropOutline(DTLocation location)
   {
      DTFloatingLocation floatLoc = (DTFloatingLocation)location;
      DTDragUtilities.getDropOutlinePainter().show(this,
                                                   floatLoc.getFrameX(),
                                                   floatLoc.getFrameY(),
                                                   floatLoc.getFrameWidth(),
                                                   floatLoc.getFrameHeight(),
                                                   DTDropOutlinePainter.OutlineType.RECTANGLE);
   }

   /**
    * Moves the dropped client to the given location and selects it.
    * @param data client object being dropped.
    * @param location final drop location for the object.
    */
   public void drop(Object data, DTLocation location)
   {
      DTClient client = (DTClient)data;
      setLocation(client, location);
      client.setSelected(true);
   }

   public DropTarget getDropTarget()
   {
      return fDropTarget;
   }


   // =====================================================================================
   // Helper classes
   
   class LocalMouseListener extends MouseAdapter
   {
      /**
       * Coordinates the selection of this desktop with an optional
       * popup menu for it.
       * @param event mouse event that triggered this call.
       **/
      public void mousePressed(MouseEvent event)
      {
         // Deselect the frame in front.
         DTClient promotee = getClientInFront();
         if (promotee != null)
            promotee.getInternalFrame().setSelected(false);
         
         // make sure this component gets focus:
         requestFocus();
         fDocumentContainer.setSelected(true, false);
         
         // Popup triggers come on press on some platforms and on release on others, so both
         // handlers check.
         if (event.isPopupTrigger())
         {
            showMenu(event);
            event.consume();
         }
      }

      /**
       * Shows the popup menu for this desktop where appropriate.
       * @param event mouse event that triggered this call.
       **/
      public void mouseReleased(MouseEvent event)
      {
         if (event.isPopupTrigger())
         {
            showMenu(event);
            event.consume();
         }
      }

      /**
       * Shows the desktop's popup menu at the event location.
       **/
      void showMenu(MouseEvent event)
      {
         Component comp = (Component)event.getSource();
         MJPopupMenu menu = new MJPopupMenu();
         menu.setCleanupUponClose(true);
         menu.add(fDocumentContainer.getCascadeAction());            // Cascade windows
         menu.add(fDocumentContainer.getMinimizeAllAction());  // Minimize all windows
         menu.show(comp, event.getX(), event.getY());
      }
   }

   class ZOrderComparator implements Comparator<DTFloatingFrame>
   {
      public int compare(DTFloatingFrame t1, DTFloatingFrame t2)
      {
         // Sorts by descending layered-pane position. It returns 0 for all pairs when there is no
         // light pane.
         return (fLightContainer == null) ? 0 : 
            fLightContainer.getPosition(t2.getFloatingComponent()) - 
            fLightContainer.getPosition(t1.getFloatingComponent());
      }
      
      public boolean equals(Object obj)
      {
         // All instances order the same way, so any two are equal.
         return obj instanceof ZOrderComparator;
      }
   }
}
