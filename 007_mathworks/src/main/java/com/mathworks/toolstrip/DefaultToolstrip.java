/*
 * Presents a collection of tab clients as a row of tab headers above one content panel, and keeps
 * both in sync with the client attributes. Model events reach the clientAdded, clientRemoved and
 * clientMoved handlers through the listener registered in the constructor. Attribute changes reach
 * processAttributeChange. Both paths touch the header and content panels only after
 * createComponent has built them, so tabs and neighbours registered earlier are replayed from the
 * model and from fExtraComponents at creation. The STATE attribute decides whether the content
 * panel is docked, removed, or lifted into an overlay popup.
 */
package com.mathworks.toolstrip;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.mathworks.desktop.attr.Attribute;
import com.mathworks.desktop.attr.AttributeChangeEvent;
import com.mathworks.desktop.client.BasicClient;
import com.mathworks.desktop.client.Client;
import com.mathworks.desktop.client.ClientCollection;
import com.mathworks.desktop.client.ClientCollectionListener;
import com.mathworks.desktop.client.UniqueClientCollection;
import com.mathworks.desktop.overlay.AnchorPosition;
import com.mathworks.desktop.overlay.Overlay;
import com.mathworks.desktop.overlay.OverlayConstraints;
import com.mathworks.desktop.overlay.OverlayManager;
import com.mathworks.desktop.overlay.OverlayManagers;
import com.mathworks.mwswing.UIEventLogger;
import com.mathworks.toolstrip.impl.ToolstripHeaderPanel;
import com.mathworks.toolstrip.plaf.TSLookAndFeel;
import com.mathworks.toolstrip.plaf.ToolstripHeaderUI;
import com.mathworks.toolstrip.plaf.ToolstripSize;
import com.mathworks.util.Disposable;
import com.mathworks.util.Disposer;
import com.mathworks.util.logger.Log;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

/**
 * <p>
 * Shows {@link ToolstripTab} clients as tabs above a shared content panel.
 * The selected tab follows the {@code SELECTED_TAB} attribute, the
 * {@code STATE} attribute collapses or expands the content, and
 * {@code NO_TABS} hides the tab header.
 * </p>
 */
public class DefaultToolstrip extends BasicClient implements Toolstrip,
    ClientCollectionListener<ToolstripTab> {
  private static final Log LOG = Log.getInstance("com.mathworks.toolstrip.DefaultToolstrip");
  public static final String TOOLSTRIP_EDGE_PROPERTY_KEY = "toolstrip-edge";
  /**
   * Component name used when creating the toolstrip.
   */
  public static final String TOOLSTRIP_COMPONENT_NAME = "toolstrip";
  /**
   * Property key used to identify the toolstrip specified through the root pane of its RootPaneContainer
   */
  public static final String TOOLSTRIP_PROPERTY_KEY = "toolstrip";

  static {
    // Runs once when the class loads, so it completes before any constructor or createComponent of
    // this class can run.
    TSLookAndFeel.install();
  }

  private static final boolean LOG_TAB_SELECTION = false;

  /**
   * Holds the tab clients in display order. Its indices are passed straight to the header panel as
   * tab positions.
   */
  private final ClientCollection<ToolstripTab> fModel =
      new UniqueClientCollection<ToolstripTab>();
  private ContentPanel fContentPanel;
  private ToolstripHeaderPanel fHeaderPanel;
  /**
   * Stays populated for the toolstrip's lifetime, so neighbours added before the component exists
   * can be placed when createComponent runs.
   */
  private final List<JComponent> fExtraComponents = new ArrayList<JComponent>();
  private Overlay fPopup;
  private PendingSelectedTabLog fPendingSelectedTabLog;
  private boolean fAutoSuccession = true;

  @Inject
  public DefaultToolstrip() {
    this(TOOLSTRIP_COMPONENT_NAME);
  }

  public DefaultToolstrip(String name) {
    super(name);
    // From here on, every add, remove or move in the model calls back into this object. Before
    // createComponent, those callbacks only update each tab's toolstrip reference.
    fModel.addClientCollectionListener(this);
  }

  @NotNull
  @Override
  protected JComponent createComponent() {
    JPanel panel = new TopLevelPanel();

    fContentPanel = new ContentPanel();
    // The header panel is built even when NO_TABS hides it, so clearing NO_TABS later only has to
    // re-parent it.
    fContentPanel.putClientProperty("is-part-of-toolstrip", Boolean.TRUE);
    fHeaderPanel = new ToolstripHeaderPanel(this);
    fHeaderPanel.putClientProperty("is-part-of-toolstrip", Boolean.TRUE);

    // Add any extra peers
    for (JComponent extra : fExtraComponents) {
      addExtraComponent(extra);
    }
    if (!getAttribute(NO_TABS)) {
      panel.add(fHeaderPanel, BorderLayout.NORTH);
    }
    for (int i = 0; i < fModel.size(); i++) {
      fHeaderPanel.addTab(i, fModel.get(i));
    }
    // Puts the content panel in place according to whatever STATE already holds, including
    // collapsed or popup.
    updateContent(panel);

    // On each hierarchy change that lands the panel in a RootPaneContainer window, publishes this
    // toolstrip on that window's root pane under TOOLSTRIP_PROPERTY_KEY so it can be found from
    // the window.
    panel.addHierarchyListener(new HierarchyListener() {
      @Override
      public void hierarchyChanged(HierarchyEvent e) {
        Window window = SwingUtilities.windowForComponent(e.getComponent());
        if (window instanceof RootPaneContainer) {
          RootPaneContainer rpc = (RootPaneContainer) window;
          JRootPane rp = rpc.getRootPane();
          rp.putClientProperty(TOOLSTRIP_PROPERTY_KEY, DefaultToolstrip.this);
        }
      }
    });
    return panel;
  }

  /**
   * Just a JPanel that enables the header mnemonics while it is displayed.
   */
  private class TopLevelPanel extends JPanel {

    private TopLevelPanel() {
      super(new BorderLayout());
      setFocusable(false);
    }

    @Override
    public void addNotify() {
      // Mnemonics are switched on only after the panel becomes displayable, and switched off
      // before it stops being displayable.
      super.addNotify();
      ((ToolstripHeaderUI) fHeaderPanel.getUI()).enableMnemonics();
    }

    @Override
    public void removeNotify() {
      ((ToolstripHeaderUI) fHeaderPanel.getUI()).disableMnemonics();
      super.removeNotify();
    }
  }

  private void updateContent(JComponent panel) {
    // Any earlier popup is closed first. Its dispose callback collapses the strip only if STATE is
    // still EXPANDED_AS_POPUP, so leaving popup mode for EXPANDED or COLLAPSED does not bounce
    // back to collapsed.
    Disposer.dispose(fPopup);
    Toolstrip.State state = getAttribute(STATE);
    switch (state) {
      case COLLAPSED:
        // Collapsing removes only the content panel; the header stays.
        panel.remove(fContentPanel);
        break;
      case EXPANDED_AS_POPUP:
        // Without an overlay manager no popup is shown.
        OverlayManager mgr = OverlayManagers.get(panel);

        if (mgr != null) {
          panel.remove(fContentPanel);

          // A tab's component is loaded only when nothing is shown yet, so any content already in
          // the panel is reused in the popup.
          if (!fContentPanel.isContentSet()) {
            setCurrentTabContent();
          }

          // The popup is as wide as the toolstrip panel and 5 pixels taller than the toolstrip
          // height, leaving room for the shadow drawn in ContentPanel.paint. It is anchored below
          // the header's south-west corner.
          fContentPanel.setSizeFromParent(panel);
          fPopup = mgr.addOverlay(fContentPanel, OverlayConstraints.popup(fHeaderPanel, AnchorPosition.SOUTHWEST, 0, 0, -1, fContentPanel.getHeight()));

          // Runs when the overlay is dismissed by any means, so closing the popup from outside
          // returns STATE to COLLAPSED.
          Disposer.register(new Disposable() {
            @Override
            public void dispose() {
              fPopup = null;
              if (getAttribute(Toolstrip.STATE) == Toolstrip.State.EXPANDED_AS_POPUP) {
                setAttribute(Toolstrip.STATE, Toolstrip.State.COLLAPSED);
              }
            }
          }, fPopup);
        }
        break;
      case EXPANDED:
        // The check avoids re-adding the panel when it is already docked.
        if (!panel.isAncestorOf(fContentPanel)) {
          panel.add(fContentPanel, BorderLayout.CENTER);
        }
        setCurrentTabContent();
        break;
    }
  }

  private void setCurrentTabContent() {
    // With no selection, getCurrentTab yields the empty string. If the lookup finds no tab, the
    // panel keeps what it shows.
    ToolstripTab tab = getModel().get(getCurrentTab());
    if (tab != null) {
      setContent(tab);
    }
  }

  @Override
  public void clientAdded(Added<ToolstripTab> event) {
    final ToolstripTab client = event.getClient();
    final Toolstrip toolstrip = client.getToolstrip();
    if (toolstrip != null) {
      // Removing the tab from its previous toolstrip fires that toolstrip's clientRemoved, which
      // clears the tab's toolstrip reference before this one claims it.
      toolstrip.getModel().remove(client); // Clients can get added to only one toolstrip
    }

    // Throws NullPointerException for a tab without TITLE. This check runs after the tab is
    // already in this model.
    Preconditions.checkNotNull(client.getAttribute(Client.TITLE), "TITLE attribute is required, but missing");
    client.setToolstrip(this);
    if (isComponentCreated()) {
      fHeaderPanel.addTab(event.getIndex(), client);
      // A tab whose name was selected before it arrived is shown at once.
      if (getCurrentTab().equals(client.getName())) {
        setContent(client);
      }
      refresh();
    }
  }

  @Override
  public void clientRemoved(Removed<ToolstripTab> event) {
    final ToolstripTab client = event.getClient();
    Preconditions.checkArgument(client.getToolstrip() == this,
        "Attempt to remove tab '%s' from wrong toolstrip", client.getName());
    client.setToolstrip(null);
    if (isComponentCreated()) {
      fHeaderPanel.removeTab(event.getIndex(), client);
      if (getCurrentTab().equals(client.getName())) {
        // When the last tab goes, a blank panel replaces the removed tab's component.
        if (getModel().size() == 0) {
          fContentPanel.setContent(new JPanel());
        } else {
          // Selects the tab just before the removed one. For example, removing index 2 selects the
          // tab now at index 1, and removing index 0 selects the new index 0. With succession off,
          // selection and content are left for the caller to change.
          if (fAutoSuccession) {
            setAttribute(SELECTED_TAB,
                getModel().get(Math.max(event.getIndex() - 1, 0)).getName());
          }
        }
      }
      refresh();
    }
  }

  @Override
  public void clientMoved(Moved<ToolstripTab> event) {
    final ToolstripTab client = event.getClient();
    Preconditions.checkArgument(client.getToolstrip() == this,
        "Attempt to move tab '%s' within wrong toolstrip", client.getName());
    if (isComponentCreated()) {
      // Uses the model's source and destination indices directly as header child indices.
      Component component = fHeaderPanel.getComponent(event.getIndex());
      fHeaderPanel.remove(event.getIndex());
      fHeaderPanel.add(component, event.getDstIndex());
      refresh();
    }
  }

  private void setContent(ToolstripTab content) {
    fContentPanel.setContent(content.getComponent());
  }

  public JComponent getContentPanel() {
    return fContentPanel;
  }

  /**
   * @return the height of the toolstrip header.
   */
  public int getHeaderHeight() {
    return fHeaderPanel.getHeight();
  }

  /**
   * @return the height of the content panel
   */
  public int getContentHeight() {
    return fContentPanel.getHeight();
  }

  @Override
  public void addActionsPanel(JComponent panel) {
    // Action panels are ordinary tab neighbours placed on a fixed edge value.
    addTabNeighbor(panel, 4);
  }

  @Override
  public void addTabNeighbor(JComponent peer, int edge) {
    // The edge value is stored on the component itself; getTabNeighbors filters on it.
    peer.putClientProperty(TOOLSTRIP_EDGE_PROPERTY_KEY, edge);
    fExtraComponents.add(peer);
    if (isComponentCreated()) {
      addExtraComponent(peer);
      fHeaderPanel.revalidate();
      fHeaderPanel.repaint();
    }
  }

  @Override
  public JComponent[] getTabNeighbors(int edge) {
    // Returns neighbours in the order they were added. Components with no edge property, or a
    // different edge, are skipped, and the result is an empty array when none match.
    List<JComponent> extras = new ArrayList<JComponent>(fExtraComponents.size());
    for (JComponent component : fExtraComponents) {
      Integer extraEdge = (Integer) component.getClientProperty(TOOLSTRIP_EDGE_PROPERTY_KEY);
      if (extraEdge != null && extraEdge == edge) {
        extras.add(component);
      }
    }
    return extras.toArray(new JComponent[extras.size()]);
  }

  private void addExtraComponent(JComponent extra) {
    fHeaderPanel.add(extra);
  }

  @Override
  public void removeTabNeighbor(JComponent peer) {
    // Removing a component that was never added changes nothing in the list.
    fExtraComponents.remove(peer);
    if (isComponentCreated()) {
      fHeaderPanel.remove(peer);
      fHeaderPanel.revalidate();
      fHeaderPanel.repaint();
    }
  }

  @Override
  public void removeActionsPanel(JComponent panel) {
    removeTabNeighbor(panel);
  }

  @Override
  protected void processAttributeChange(AttributeChangeEvent event) {
    Attribute attr = event.getAttribute();
    if (attr == SELECTED_TAB) {
      // Before the component exists, a selection change only updates the attribute. Content is
      // loaded by updateContent during createComponent.
      if (isComponentCreated()) {
        ToolstripTab tab = getModel().get((String) event.getNewValue());
        if (fPendingSelectedTabLog != null) {
          fPendingSelectedTabLog.fNewTabName = tab.getName();
        }
        if (tab != null) {
          setContent(tab);
        } else {
          LOG.warn("Selected missing tab %s",
              event.getNewValue()
          );
        }
        refresh();
      }
    } else if (attr == STATE) {
      if (isComponentCreated()) {
        Toolstrip.State newValue = (Toolstrip.State) event.getNewValue();
        // A minimize usage event is logged on every change to EXPANDED, but a collapse is logged
        // only when it comes directly from EXPANDED. Popup transitions log nothing.
        if (newValue == State.EXPANDED) {
          UIEventLogger.logStateChange(TOOLSTRIP_COMPONENT_NAME, fHeaderPanel, "MINIMIZE", "TOOLSTRIP", "false");
        } else if (newValue == State.COLLAPSED) {
          if (event.getOldValue() == State.EXPANDED) {
            UIEventLogger.logStateChange(TOOLSTRIP_COMPONENT_NAME, fHeaderPanel, "MINIMIZE", "TOOLSTRIP", "true");
          }
        }
        updateContent(getComponent());
        refresh();
      }
    } else if (attr == COLLAPSABLE) {
      if (isComponentCreated()) {
        // COLLAPSABLE and NO_TABS exclude each other. Setting one to true while the other is true
        // reverts it to false and throws IllegalArgumentException. These rules are enforced only
        // after the component is created.
        if (event.<Boolean>getNewValue()) {
          if (getAttribute(NO_TABS)) {
            setAttribute(COLLAPSABLE, false);
            throw new IllegalArgumentException("Attribute COLLAPSIBLE cannot be set to true while " +
                "toolstrip is in NO_TABS state");
          }
        } else {
          // A strip that can no longer collapse is forced open.
          setAttribute(STATE, State.EXPANDED);
        }
        refresh();
      }
    } else if (attr == NO_TABS) {
      if (isComponentCreated()) {
        Boolean newValue = event.getNewValue();
        if (newValue) {  // Turn Toolstrip tabs off
          if (getAttribute(COLLAPSABLE)) {
            setAttribute(NO_TABS, false);
            throw new IllegalArgumentException("Attribute NO_TABS cannot be set to true while " +
                "toolstrip is in COLLAPSIBLE state");
          }
          getComponent().remove(fHeaderPanel);
        } else {
          // The header is re-added only if it has no parent, so repeated false values do not
          // duplicate it.
          if (fHeaderPanel.getParent() == null) {
            getComponent().add(fHeaderPanel, BorderLayout.NORTH);
          }
        }
        refresh();
      }
    }
  }

  @Override
  @NotNull
  public String getCurrentTab() {
    // Never returns null; an unset selection becomes the empty string, which callers compare
    // against tab names.
    String tab = getAttribute(SELECTED_TAB);
    if (tab == null) {
      tab = "";
    }
    return tab;
  }

  /**
   * Selects the tab with the given name if the model contains it.
   *
   * @return whether the tab exists
   */
  @Override
  public boolean setCurrentTab(@NotNull String name) {
    // Names not in the model leave SELECTED_TAB unchanged and return false.
    boolean contains = getModel().get(name) != null;
    if (contains) {
      setAttribute(SELECTED_TAB, name);
    }
    return contains;
  }


  /**
   * Controls whether clientRemoved moves the selection to a neighbouring tab when the selected tab
   * is removed.
   */
  public void setAutoSuccession(boolean autoSuccession) {
    fAutoSuccession = autoSuccession;
  }

  @NotNull
  @Override
  public ClientCollection<ToolstripTab> getModel() {
    return fModel;
  }

  @Override
  public void addTabGroup(ToolstripTabGroup tabGroup) {
    // Only DefaultToolstripTabGroup instances are linked; other group types are ignored.
    if (tabGroup instanceof DefaultToolstripTabGroup) {
      ((DefaultToolstripTabGroup) tabGroup).setParent(this);
    }
  }

  @Override
  public void removeTabGroup(ToolstripTabGroup tabGroup) {
    // The parent is cleared only if it is this toolstrip, so a group since attached elsewhere
    // stays attached there.
    if (tabGroup instanceof DefaultToolstripTabGroup &&
        (((DefaultToolstripTabGroup) tabGroup).getParent() == this)) {
      ((DefaultToolstripTabGroup) tabGroup).setParent(null);
    }
  }

  public void relinquishFocus() {
    fHeaderPanel.relinquishFocus();
  }

  /**
   * Uses no layout manager. It sizes itself to the parent's width and to the toolstrip height read
   * once from ToolstripSize at construction.
   */
  public class ContentPanel extends JPanel {
    private int fToolstripHeight;
    private Dimension fSizeFromParent;

    private ContentPanel() {
      super(null);
      setOpaque(false);
      fToolstripHeight = ToolstripSize.HEIGHT.get();
      setName(TOOLSTRIP_COMPONENT_NAME + ".content");
      enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    }

    void setContent(JComponent content) {
      // Each child is hidden while it is removed and then given back its earlier visibility flag,
      // so a tab component keeps its own visibility when it is shown again later.
      for (Component component : getComponents()) {
        boolean visible = component.isVisible();
        component.setVisible(false);
        remove(component);
        component.setVisible(visible);
      }
      add(content);
      revalidate();
      repaint();
    }

    @Override
    public void paint(Graphics g) {
      super.paint(g);
      if (getAttribute(STATE).equals(State.EXPANDED_AS_POPUP)) {
        Graphics2D g2 = (Graphics2D) g;
        Point p = getLocation();
        Color color1 = new Color(0, 0, 0, 50);
        Color color2 = new Color(0, 0, 0, 0);
        // Draws a 5-pixel shadow fading from 50-alpha black to transparent along the bottom of the
        // popup. For a toolstrip height of 90, the popup is 95 high and the gradient runs from
        // y=90 to y=95.
        GradientPaint gp = new GradientPaint(p.x, fSizeFromParent.height - 5, color1, p.x, fSizeFromParent.height, color2);
        g2.setPaint(gp);
        g2.fillRect(p.x, fSizeFromParent.height - 5, fSizeFromParent.width, fSizeFromParent.height);
      }
    }

    public boolean isContentSet() {
      return getComponentCount() > 0;
    }

    public void setSizeFromParent(JComponent parent) {
      fSizeFromParent = new Dimension(parent.getWidth(), fToolstripHeight + 5);
      setSize(fSizeFromParent);
    }

    /**
     * Throws if called before the panel has a parent.
     */
    @Override
    public Dimension getPreferredSize() {
      return new Dimension(getParent().getWidth(), fToolstripHeight);
    }

    @Override
    public void layout() {
      // A single child fills the full width at toolstrip height. With two or more, child 0 is
      // pinned to the bottom-right at its preferred size and child 1 fills. For example, width
      // 800, height 90 and a preferred size of 120x30 give child 0 the bounds (680, 60, 120, 30).
      if (getComponentCount() > 0) {
        int width = getWidth();
        int height = fToolstripHeight;
        int start = 0;
        if (getComponentCount() > 1) {
          Component west = getComponent(0);
          Dimension pref = west.getPreferredSize();
          west.setBounds(
              width - pref.width,
              height - pref.height,
              pref.width,
              pref.height);
          start = 1;
        }
        getComponent(start).setBounds(
            0,
            0,
            width,
            height);
      }
    }
  }

  // For logging tab selection changes: logs the new tab name if it differs
  // from the tab that was selected before.
  private class PendingSelectedTabLog implements Runnable {
    String fOriginalTabName;
    String fNewTabName;

    PendingSelectedTabLog(String originalTabName, String newTabName) {
      fOriginalTabName = originalTabName;
      fNewTabName = newTabName;
    }

    @Override
    public void run() {
      // Logs only a real change of tab, then clears the outer field so the next selection starts a
      // fresh record.
      if (!fNewTabName.equals(fOriginalTabName)) {
        UIEventLogger.logStateChange(fNewTabName, fHeaderPanel, "SELECTED", "TOOLSTRIP_TAB", "true");
      }
      fPendingSelectedTabLog = null;
    }
  }
}
