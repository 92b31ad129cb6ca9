/*
 * Hosts a group's document container inside an internal frame and keeps the frame's toolbar area
 * in step with whichever document is current. Non-singleton clients go into the group's document
 * container. Singleton clients go into a nesting container that is created around it when first
 * needed and dropped once its only child is the document container again. The merged-document
 * field records whose toolbars are shown: mergeToolBars rebuilds every toolbar after the first
 * from that client, or from the group when there is none, while TopToolBar in slot 0 holds the
 * first toolbar plus the arrangement controls. Property, item and arrangement events from the
 * group, its container and each added client drive these updates, and cleanup detaches the group
 * and container listeners.
 */
package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJToggleButton;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.Assert;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.JToolBar;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

class DTGroupFrame extends DTInternalFrame
    implements ItemListener, DTDocumentContainer.ArrangementListener,
               DTToolBarContainer.Listener
{
  private DTGroup      fGroup;
  /**
   * Client whose toolbars currently fill slots 1 onward, or null while the group's own toolbars
   * are shown; mergeToolBars compares against it to skip rebuilds.
   */
  private DTClient     fMergedDocument;
  private TopToolBar   fTopToolBar;
  /**
   * Sits in a corner of the toolbar container (left on Mac, right elsewhere) and is shown only
   * when the arrangement is 1 and it has a client.
   */
  private DTMaximizedButtonPanel fMaximizedButtons;
  /**
   * Null until a singleton client is added or state is restored; while non-null it takes the
   * document container's place in the content pane centre.
   */
  private DTNestingContainer fNestingContainer;

  public DTGroupFrame(DTGroup iGroup)
  {
    setName(iGroup.getTitle() + "GroupFrame");
    fGroup = iGroup;
    fGroup.addPropertyListener(this);

    DTDocumentContainer dc = iGroup.getDocumentContainer();
    dc.addItemListener(this);
    dc.addArrangementListener(this);


    // The document container stays in the centre until a nesting container replaces it.
    fContentPane.add(dc, BorderLayout.CENTER);

    {
      fToolBarContainer.addListener(this);

      // Create a toolbar just for the tiling buttons.

      fTopToolBar = new TopToolBar();

      Object args[] = new Object[] { fGroup.getTitle() };
      String title = MessageFormat.format(Desktop.sRes.getString
                                          ("menuitem.ThisToolBar"), args);
      
      // Added first, so the top toolbar always holds index 0, which mergeToolBars never removes.
      fToolBarContainer.addToolBar(fTopToolBar, title);
      
      fMaximizedButtons = new DTMaximizedButtonPanel();

      // Kept hidden here; updateMaximizedVisibility decides later from the arrangement and client.
      fMaximizedButtons.setVisible(false);
      
      if (PlatformInfo.isMacintosh())
        fToolBarContainer.setLeftCorner(fMaximizedButtons);
      else
        fToolBarContainer.setRightCorner(fMaximizedButtons);

      // Restore tool bar state of group tool bar.

      {
        // Index 0 is the state of the top toolbar; toolBarStateChanged stores states in the group
        // under the same indices.
        Object state = fGroup.getToolBarState(0);

        if (state != null)
          fToolBarContainer.restoreState(0, state);
      }
      
      // A null argument always passes mergeToolBars' check, so the group's toolbars fill slots 1
      // onward even though fMergedDocument is already null.
      mergeToolBars(null);
    }
  }

  void cleanup()
  {
    fGroup.removePropertyListener(this);

    // The container is fetched from the group, so its listeners are removed only while the group
    // still has one.
    if (fGroup.hasDocumentContainer()) {
      DTDocumentContainer container = getDocumentContainer();
      container.removeItemListener(this);
      container.removeArrangementListener(this);
    }
  }

  void restoreState(Object iState)
  {
    // Whichever component sits in the centre is removed; an existing nesting container is
    // discarded rather than reused.
    if (fNestingContainer == null)
      fContentPane.remove(getDocumentContainer());
    else
      fContentPane.remove(fNestingContainer);

    fNestingContainer = new DTNestingContainer(this);
    fContentPane.add(fNestingContainer, BorderLayout.CENTER);
    fNestingContainer.restoreState(iState);
  }

  public DTOccupant getOccupant()
  {
    return fGroup;
  }

  DTClient getTopClient()
  {
    return getDocumentContainer().getTopDocument();
  }

  DTGroup getGroup()
  {
    return fGroup;
  }
  
  DTDocumentContainer getDocumentContainer()
  {
    return fGroup.getDocumentContainer();
  }

  DTNestingContainer getNestingContainer()
  {
    return fNestingContainer;
  }

  void setFrame(DTFrame iFrame)
  {
    if (fNestingContainer != null)
      fNestingContainer.setFrame(iFrame);
  }

  public void add(DTOccupant iOccupant, DTLocation iLocation)
  {
    // Every occupant must be a client; the cast below relies on this.
    Assert._assert(iOccupant instanceof DTClient);
    DTClient client = (DTClient)iOccupant;

    if (client.isSingleton()) {
      // The nesting container is built only when the first singleton arrives and then wraps the
      // document container.
      if (fNestingContainer == null) {
        fContentPane.remove(getDocumentContainer());
        fNestingContainer = new DTNestingContainer(this);
        fContentPane.add(fNestingContainer, BorderLayout.CENTER);
      }

      fNestingContainer.add(iOccupant, iLocation);
    }
    else {
      getDocumentContainer().add(iOccupant, iLocation);

      // Arrangement 1 shows a single maximized document.
      if (getDocumentContainer().getArrangement() == 1 &&
          !getDocumentContainer().isRestoringDocuments())
        updateTitle();

      // The title bar may not exist yet, so the group icon is applied only when it does.
      if (fTitleBar != null)
        fTitleBar.setIcon(fGroup.getSmallIcon());
      
      // Take over the client frame's toolbars.

      client.getClientFrame().borrowToolBars();

      // Link to new toolbars.

      if (!getDocumentContainer().isRestoringDocuments())
        mergeToolBars(client);
    }

    // Detect change to settings of tool bar and tool bar offer mode.
    
    client.addPropertyListener(this);
  }

  public void remove(DTOccupant iOccupant)
  {
    Assert._assert(iOccupant instanceof DTClient);
    DTClient client = (DTClient)iOccupant;

    if (client.isSingleton()) {
      if (fNestingContainer != null) {
        fNestingContainer.remove(iOccupant);

        // Once removal leaves the document container as the nesting container's only child, the
        // wrapper is taken out and the document container goes back directly.
        if (fNestingContainer.getChild() == getDocumentContainer()) {
          fContentPane.remove(fNestingContainer);
          fContentPane.add(getDocumentContainer());
          fNestingContainer = null;
        } 
      }
    }
    else {
      getDocumentContainer().remove(iOccupant);

      if (getDocumentContainer().getArrangement() == 1)
        updateTitle();

      // Only the removal of the client whose toolbars are shown forces a rebuild; a null top
      // document makes mergeToolBars fall back to the group's toolbars.
      if (client == fMergedDocument) {
        // If there is a remaining document, merge its toolbars; otherwise,
        // display group toolbars.

        mergeToolBars(getDocumentContainer().getTopDocument());
      }
      
      // Give the toolbars back to the client frame.

      client.getClientFrame().returnToolBars();
    }

    // Ends the property listening that add started for this client.
    client.removePropertyListener(this);
  }

  public DTSelectable getNext(DTSelectable iSelectable, boolean iCircle)
  {
    return getDocumentContainer().getNext(iSelectable, iCircle);
  }

  public DTSelectable getPrevious(DTSelectable iSelectable, boolean iCircle)
  {
    return getDocumentContainer().getPrevious(iSelectable, iCircle);
  }

  public void replaceChild(Component iOld, Component iNew)
  {
    getDocumentContainer().replaceChild(iOld, iNew);
  }

  public void toFront(DTOccupant iOccupant, boolean iMostRecent)
  {
    Assert._assert(iOccupant instanceof DTClient);
    DTClient dtClient = (DTClient)iOccupant;

    // A singleton is forwarded only when a nesting container exists; otherwise the call does
    // nothing.
    if (dtClient.isSingleton()) {
      if (fNestingContainer != null)
        fNestingContainer.toFront(iOccupant, iMostRecent);
    }
    else {
      getDocumentContainer().toFront(iOccupant, iMostRecent);
      // Does nothing if this client's toolbars are already merged.
      mergeToolBars(dtClient);

      if (getDocumentContainer().getArrangement() == 1)
        updateTitle();
    }
  }

  //=================================================================
  // ItemListener methods
  //=================================================================

  public void itemStateChanged(ItemEvent ie)
  {
    // Frame selection follows the document container's selection state.
    setSelected(ie.getStateChange() == ItemEvent.SELECTED);
  }
  
  //=================================================================
  // ArrangementListener methods
  //=================================================================

  public void arrangementChanged(DTDocumentContainer iContainer,
                                 int iOldArrangement, int iNewArrangement)
  {
    // A new arrangement can change the shown toolbars, the title suffix and the maximized buttons,
    // so all three are refreshed.
    mergeToolBars(getDocumentContainer().getMostRecentlySelected());
    updateTitle();
    updateMaximizedVisibility();
  }

  /**
   * Until endRestore, add neither merges toolbars nor updates the title.
   */
  void beginRestore()
  {
    getDocumentContainer().beginRestore();
  }

  void endRestore()
  {
    getDocumentContainer().endRestore();
    // Catches up on the merge that add skipped while restoring.
    mergeToolBars(getDocumentContainer().getMostRecentlySelected());

    if (getDocumentContainer().getArrangement() == 1)
      updateTitle();
  }

  //=================================================================
  // Miscellaneous methods
  //=================================================================

  Dimension getMinimumVisibleSize()
  {
    // Example: super gives 100x50, no document is selected and the bar sits at position 1 with
    // height 20, so the result is 100x94 (50 + 24 + 20).
    Dimension size = super.getMinimumVisibleSize();
    DTDocumentContainer dc = getDocumentContainer();
    DTClient topDocument = dc.getMostRecentlySelected();

    size.height += topDocument == null ? 24 :
      topDocument.getInternalFrame().getMinimumVisibleSize().getHeight();

    // Bar position -1 means no bar; 1 and 5 are horizontal bars.
    if (dc.getBarPosition() != -1) {
      Rectangle b = dc.getBarBounds();

      if (dc.getBarPosition() == 1
          || dc.getBarPosition() == 5)
        size.height += b.height;
      else
        size.width += b.width;
    }
    
    return size;
  }
  
  //=================================================================
  // Superclass methods
  //=================================================================

  protected void configureTitleBar(DTTitleBar iTitleBar)
  {
    super.configureTitleBar(iTitleBar);

    iTitleBar.setTitle(fGroup.getTitle());
    iTitleBar.setShortTitle(fGroup.getTitle());
    iTitleBar.setIcon(fGroup.getSmallIcon());
    // A null action leaves no close or dock control; propertyChange swaps these when the
    // permissions change.
    iTitleBar.setCloseListener
      (fGroup.permitUserClose() ? fGroup.getCloseDockedAction() : null);
    iTitleBar.setDockListener
      (fGroup.permitUserUndock() ? fGroup.getUndockAction() : null, true);
  }

  //=================================================================
  // Miscellaneous private methods
  //=================================================================

  private void updateTitle()
  {
    if (fTitleBar == null)
      return;
    
    String s = fGroup.getTitle();
    DTDocumentContainer dc = getDocumentContainer();

    // Example: group title "Editor" with maximized document "a.m" gives "Editor - a.m"; in any
    // other arrangement the plain group title is used.
    if (dc.getArrangement() == 1 &&
        dc.getMaximizedDocument() != null)
      s = s + " - " + dc.getMaximizedDocument().getTitle();

    if (fTitleBar.getTitle() != s)
      fTitleBar.setTitle(s);
  }
  
  private void mergeToolBars(DTClient iDocument)
  {
    // A rebuild happens when the client changes, and always for null, so the group toolbars can be
    // refreshed on demand.
    if (iDocument != fMergedDocument ||
        iDocument == null) {
      // Remove all toolbars except for top toolbar.

      for (int i = fToolBarContainer.getToolBarCount(); i > 1; i--)
        fToolBarContainer.removeToolBar(i - 1);
      
      if (iDocument == null) {
        // Group-level tool bars.  (And no client tool bars.)
        
        JToolBar[] bars = fGroup.getToolBars();
        String[] names = fGroup.getToolBarNames();
        
        // Index 0 is skipped here because TopToolBar.setClient hosts that toolbar itself.
        for (int i = 1; i < bars.length; i++) {
          fToolBarContainer.addToolBar(bars[i], names[i]);

          // Restore toolbar state.
          Object state = fGroup.getToolBarState(i);

          if (state != null)
            fToolBarContainer.restoreState(i, state);
        }

        fTopToolBar.setClient(null);
        fMaximizedButtons.setClient(null);
      }
      else {
        // Client tool bars, falling back to the group's.
        
        JToolBar[] bars = iDocument.getToolBars();
        String[] names = iDocument.getToolBarNames();
        
        // A client without its own toolbars shows the group's toolbars, still tagged with the
        // client.
        if (bars == null) {
          bars = fGroup.getToolBars();
          names = fGroup.getToolBarNames();
        }
        
        for (int i = 1; i < bars.length; i++) {
          fToolBarContainer.addToolBar(bars[i], names[i]);

          // Restore toolbar state.
          Object state = fGroup.getToolBarState(i);
          
          if (state != null)
            fToolBarContainer.restoreState(i, state);
        }

        fTopToolBar.setClient(iDocument);
        fMaximizedButtons.setClient(iDocument);
      }

      // Recorded before the visibility check, which reads the client from the maximized panel.
      fMergedDocument = iDocument;

      updateMaximizedVisibility();
      
      fToolBarContainer.refreshAll();
    }
  }

  private void updateMaximizedVisibility()
  {
    // Guards calls made before the maximized panel has been created.
    if (fMaximizedButtons == null)
      return;
    
    boolean v = (getDocumentContainer().getArrangement() == 1
                 && fMaximizedButtons.getClient() != null);
    
    fMaximizedButtons.setVisible(v);
  }
  
  public void toolBarStateChanged(Component iTB, int iSide, Object iState)
  {
    // Persists the state in the group so that later merges and new frames can restore it by index.
    fGroup.updateToolBarState(iSide, iState);    
  }
  
  public void propertyChange(PropertyChangeEvent ev)
  {
    Object component = ev.getSource();

    if (component instanceof DTClient) {
      DTClient client = (DTClient)component;
      
      if (ev.getPropertyName() == "Client Selected") {
        // Selecting a non-singleton client merges its toolbars at once; singletons never take over
        // the toolbars.
        if ((Boolean)ev.getNewValue()) {
          if (!client.isSingleton())
            mergeToolBars(client);
        }
        else if (client == fMergedDocument)
          SwingUtilities.invokeLater(new DeselectionToolBarUpdater(client));

        updateTitle();
      }
      else if (ev.getPropertyName() == DTClientProperty.TITLE.toString()) {
        updateTitle();
      }
      else if (ev.getPropertyName() == DTClientProperty.TOOL_BAR.toString()) {
        if (client == fMergedDocument) {
          // Clearing the field makes the client differ from it, so the merge below rebuilds even
          // though the client is unchanged.
          fMergedDocument = null;
          mergeToolBars(client);
          fToolBarContainer.refreshAll();
        }
      }
      else if (ev.getPropertyName() ==
               DTClientProperty.OFFER_TOOLBAR_TOGGLES.toString()) {
        if (client == fMergedDocument) {
          // Only the client whose toolbars are shown controls the toggle offer.
          fToolBarContainer.setOfferToggles((Boolean)ev.getNewValue());
        }
      }
    }
    else if (component == fGroup) {
      if (ev.getPropertyName() == DTGroupProperty.TOOL_BAR.toString()) {
        // Group toolbar changes are applied only while the group's toolbars are the ones shown.
        if (fMergedDocument == null) {
          mergeToolBars(null);
          fToolBarContainer.refreshAll();
        }
      }
      else if (ev.getPropertyName()==DTGroupProperty.PERMIT_USER_CLOSE.toString()) {
        MJAbstractAction close = (Boolean)ev.getNewValue() ?
          fGroup.getCloseDockedAction() : null;
        fTitleBar.setCloseListener(close);
      }
      else if (ev.getPropertyName()==DTGroupProperty.PERMIT_USER_UNDOCK.toString()) {
        MJAbstractAction undock = (Boolean)ev.getNewValue() ?
          fGroup.getUndockAction() : null;
        fTitleBar.setDockListener(undock, true);
      }
    }
  }

  // Runnable used to handle case of deselection of topmost document in
  // group frame.  It is invoked asynchronously via invokeLater.

  private class DeselectionToolBarUpdater implements Runnable
  {
    /**
     * The client that was deselected when this updater was queued.
     */
    DTClient iDeselectedDocument;

    DeselectionToolBarUpdater(DTClient iDeselectedDocument)
    {
      this.iDeselectedDocument = iDeselectedDocument;
    }
    
    public void run()
    {
      // Acts only if no other client's toolbars were merged in the meantime.
      if (iDeselectedDocument == fMergedDocument) {
        DTClient top = getDocumentContainer().getMostRecentlySelected();
        
        // A minimized most-recent document gives its toolbar area back to the group.
        if (top != null && top.getLocation().isMinimized())
          mergeToolBars(null);

        // Falls back to the group's toolbars when this frame is selected but the desktop has no
        // selected client.
        if (isSelected() &&
            fGroup.getDesktop().getSelectionManager().getSelectedClient() == null)
          mergeToolBars(null);
      }
    }
  }

  /**
   * Detaches the panel from its platform corner and hands it to the caller, who is expected to
   * call returnMaximizedButtons to put it back.
   */
  DTMaximizedButtonPanel borrowMaximizedButtons()
  {
    if (fMaximizedButtons != null) {
      if (PlatformInfo.isMacintosh())
        fToolBarContainer.setLeftCorner(null);
      else
        fToolBarContainer.setRightCorner(null);
    }
    
    return fMaximizedButtons;
  }

  void returnMaximizedButtons()
  {
    if (fMaximizedButtons != null) {
      if (PlatformInfo.isMacintosh())
        fToolBarContainer.setLeftCorner(fMaximizedButtons);
      else
        fToolBarContainer.setRightCorner(fMaximizedButtons);
    }      
  }
  
  /**
   * Uses a null layout: doLayout puts the client's first toolbar at the left and either the
   * arrangement buttons or the combo box at the right, parking the unused one just past the right
   * edge.
   */
  class TopToolBar extends MJPanel
  {
    JToolBar  fClientToolBar;
    Dimension fSaveClientSize;
    Border    fSaveClientBorder;
    MJToolBar fArrangementToolBar;
    MJComboBox fArrangementComboBox;
    /**
     * Set while the combo is synced from an action's checked change, so the combo's listener does
     * not run that action again.
     */
    boolean fIsRespondingToPropertyChange;
    
    TopToolBar()
    {
      setLayout(null);

      DTDocumentContainer dc = getDocumentContainer();

      // Add the arrangement toggle buttons.

      fArrangementToolBar = new MJToolBar();
      fArrangementToolBar.setFloatable(false);
      fArrangementToolBar.setBorder(null);

      MJToggleButton tb = (MJToggleButton)
        fArrangementToolBar.addToggle(dc.getTileAction());
      tb.setFocusTraversable(true);
      tb.setFocusPainted(false);
     
      // The tile button also tells its action about plain presses, with the pressed button as
      // source; popup-trigger presses are excluded.
      tb.addMouseListener
        (new MouseAdapter () {
           public void mousePressed(MouseEvent iEvent)
           {
             // Notify the tile action of a plain (non-popup) press.
             
             if (!iEvent.isPopupTrigger() &&
                 !MJUtilities.isPopupPrecursor(iEvent)) {
               getDocumentContainer().getTileAction().
                 buttonPressed((Component)iEvent.getSource());
             }
           }
         });
     
      fArrangementToolBar.addToggle(dc.getSplitEastWestAction());
      fArrangementToolBar.addToggle(dc.getSplitNorthSouthAction());
      fArrangementToolBar.addToggle(dc.getFloatAction());
      fArrangementToolBar.addToggle(dc.getMaximizeAction());

      // Combo box alternative to the buttons; float only if enabled.

    boolean offerFloat = dc.getFloatAction().isEnabled();
      Object[] items = new Object[offerFloat? 5 : 4];
      
      int index = 0;
      
      items[index++] = dc.getTileAction();
      items[index++] = dc.getSplitEastWestAction();
      items[index++] = dc.getSplitNorthSouthAction();
      if (offerFloat){
    	  items[index++] = dc.getFloatAction();
      }
      items[index++] = dc.getMaximizeAction();
            
      fArrangementComboBox = new MJComboBox(items);
      fArrangementComboBox.setToolTipText(Desktop.sRes.getString
                                    ("tooltip.ArrangeDocuments"));
      fArrangementComboBox.setRenderer(new ArrangementIconRenderer());

      fArrangementComboBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent iEvent) {
        // Runs the chosen arrangement action only for user picks, not for syncs from an action's
        // checked change.
        if (!fIsRespondingToPropertyChange) {
               ((Action) fArrangementComboBox.getSelectedItem()).actionPerformed( iEvent );
        }
            }
          });

      PropertyChangeListener listener = new PropertyChangeListener()
      {
        public void propertyChange(PropertyChangeEvent iEvent)
        {
          // Only an action that becomes checked moves the combo selection; unchecking is ignored.
          if (iEvent.getPropertyName().equals("checked") 
              && ((Boolean)iEvent.getNewValue()).booleanValue()) {
            fIsRespondingToPropertyChange = true;
            fArrangementComboBox.setSelectedItem(iEvent.getSource());
            fIsRespondingToPropertyChange = false;
          }
        }
      };

      // The shared listener is attached to each action in the combo's initial item list.
      for (int i = 0; i < items.length; ++i)
        ((Action)items[i]).addPropertyChangeListener(listener);
    
      add(fArrangementToolBar);
      add(fArrangementComboBox);
    }

    /**
     * Relies on the float action's slot at index 3; the identity checks keep it from being
     * inserted twice or removing maximize, which takes index 3 when float is absent.
     */
    void setFloatingEnabled(boolean enabled)
    {
      DTDocumentContainer dc = getDocumentContainer();
      if (enabled) {
      if (fArrangementComboBox.getItemAt(3) != dc.getFloatAction()) {
        fArrangementComboBox.insertItemAt(dc.getFloatAction(), 3);
      }
      } else {
      if (fArrangementComboBox.getItemAt(3) == dc.getFloatAction()) {
        fArrangementComboBox.removeItemAt(3);
      }
      }
    }

    void setClient(DTClient iClient)
    {
      // Uses the client's first toolbar, falling back to the group's first toolbar when there is
      // no client or the client has none.
      JToolBar client = null;
      
      if (iClient != null) {
        fToolBarContainer.setOfferToggles(iClient.offerToolBarToggles());
        
        JToolBar[] bars = iClient.getToolBars();
        
        if (bars.length > 0)
          client = bars[0];
      }

      if (client == null) {
        JToolBar[] bars = fGroup.getToolBars();
        
        if (bars.length > 0)
          client = bars[0];
      }
      
      if (client != fClientToolBar) {
        // Remove existing client toolbar.
        
        if (fClientToolBar != null) {
          // The previous toolbar gets back the preferred size and border it had before it was
          // taken.
          remove(fClientToolBar);

          if (fSaveClientSize != null) {
            fClientToolBar.setPreferredSize(fSaveClientSize);
            fSaveClientSize = null;
          }

          if (fSaveClientBorder != null) {
            fClientToolBar.setBorder(fSaveClientBorder);
            fSaveClientBorder = null;
          }
        }

        if (client != null) {
          client.setVisible(true);

          fSaveClientSize = client.getPreferredSize();
          // Example: a preferred width of 12 keeps the saved size and clears the override; a width
          // of 200 keeps the size and saves nothing.
          if (fSaveClientSize.width < 20) // Hideaway toolbar
            client.setPreferredSize(null);
          else
            fSaveClientSize = null;

          fSaveClientBorder = client.getBorder();

          // The original border is saved first so it can be restored when another toolbar takes
          // this place.
          client.setBorder(null);

          add(client);
        }

        fClientToolBar = client;
      }
    }
    
    public Dimension getPreferredSize()
    {
      // Example: toolbar 300x26, buttons 120x24 and combo 50x20 give 420x26; the combo's width is
      // not counted because it replaces the buttons only when space runs short.
      Dimension tSize = fClientToolBar == null ? new Dimension(0, 0) :
                                                 fClientToolBar.getPreferredSize();
      Dimension mSize = fArrangementToolBar.getPreferredSize();
      Dimension cSize = fArrangementComboBox.getPreferredSize();

      return new Dimension(tSize.width + mSize.width,
                           Math.max(tSize.height,
                                    Math.max(mSize.height, cSize.height + 2)));
    }

    public Insets getInsets()
    {
      // Reserves 2 pixels at the right edge.
      return new Insets(0, 0, 0, 2);
    }

    public void doLayout()
    {
      Insets i = getInsets();
      Dimension tSize = fClientToolBar == null ? new Dimension(0, 0) :
                                                 fClientToolBar.getPreferredSize();
      Dimension mSize = fArrangementToolBar.getPreferredSize();

      int xb = i.left;
      int xe = getWidth() - i.right;
      int y = i.top;
      int height = getHeight() - i.top - i.bottom;
      int width = fArrangementComboBox.getPreferredSize().width;

      int xm;

      // Example: width 300 leaves 298 usable; buttons 120 plus toolbar 250 exceed it, so a 50-wide
      // combo goes at x 248 and the toolbar gets 0 to 248.
      if (xe - xb < mSize.width + tSize.width) {
        fArrangementComboBox.setBounds(xe - width, y + 1, width, height - 4);
        fArrangementToolBar.setBounds(getWidth() + 1, y, mSize.width, height);

        xm = xe - width;
      }
      else {
        fArrangementToolBar.setBounds(xe - mSize.width, y, mSize.width, height);
        fArrangementComboBox.setBounds(getWidth() + 1, y, width, height);

        xm = xe - mSize.width;
      }

      if (fClientToolBar != null) {
        // With no room left, the toolbar is moved entirely to the left of the panel.
        if (xb < xm)
          fClientToolBar.setBounds(xb, y, xm - xb, height);
        else
          fClientToolBar.setBounds(-tSize.width, y, tSize.width, height);
      }
    }
  }

  /**
   * Draws each arrangement action in the combo as its small icon over a plain background.
   */
  class ArrangementIconRenderer extends MJPanel implements ListCellRenderer
  {
    Icon  fIcon;
    Color fBackground;
    
    ArrangementIconRenderer()
    {
      setOpaque(true);
    }
    
    public Component getListCellRendererComponent(JList iList, Object iValue,
                                                  int iIndex, boolean iSelected,
                                                  boolean iHasFocus)
    {
      Action a = (Action)iValue;
    
      fIcon = (Icon)a.getValue(Action.SMALL_ICON);
      // The combo's own display area uses index -1, so only rows in the popup list show the
      // selection colour.
      fBackground = iSelected && iIndex >= 0 ? iList.getSelectionBackground() :
                                               iList.getBackground();
      
      // The tooltip is set on the popup list only, from the hovered action's short description.
      if (iIndex >= 0)
        iList.setToolTipText((String)a.getValue(Action.SHORT_DESCRIPTION));

      return this;
    }

    public Dimension getPreferredSize()
    {
      // Adds 4 pixels of width and 1 of height around the icon; with no icon the cell collapses to
      // zero.
      return fIcon != null ? new Dimension(fIcon.getIconWidth() + 4,
                                           fIcon.getIconHeight() + 1) :
                             new Dimension(0, 0);
    }
    
    public void paintComponent(Graphics iG)
    {
      // With no icon, nothing is painted, not even the background.
      if (fIcon != null) {
        iG.setColor(fBackground);
        iG.fillRect(0, 0, getWidth(), getHeight());
        fIcon.paintIcon(this, iG, 0, 0);
      }
    }
  }
  
}
