package com.mathworks.toolbox.softinstruments.daq.scope;

import com.mathworks.services.ObjectRegistry;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * ChannelPaneEditor frame class.
 *
 * ChannelPaneEditor contains three tab panes:
 * channel configuration, channel properties and channel display.
 *
 * It also provides OK, Apply, and Close callbacks.
 *
 */

public class ChannelPaneEditor extends Editor implements ChangeListener {

  /**
   * tab indices
   */
  private static final int CHANNEL = 0;
  /**
   * These indices must match the order in which layoutFrame adds the tabs; reorder both together.
   */
  private static final int CHANNEL_PROP = 1;
  private static final int CHANNEL_DISP = 2;

  /** The top level pane. */
  private JTabbedPane tabbedPane;

  /** Channel Configuration pane. */
  private ChannelConfiguration channelConfiguration;

  /** Properties pane. */
  private ChannelPropertyPage channelPropertyPage;

  /** Scope Display Selector pane. */
  private ScopeDisplaySelector scopeDisplaySelector;

  /**
   * Channel configure dialog constructor
   *
   * @param s - scope
   * @param allChannelPanes - all channel panes in the scope
   * @param allScopeDisplays - all scope displays in the scope
   * @param channelSet - the channel set of the scope
   * @param registry - object registry used by the property page
   */
  public ChannelPaneEditor(Scope s, Vector allChannelPanes, Vector allScopeDisplays, ChannelSet channelSet, ObjectRegistry registry) {

    // lay out the frame using the specific title for this frame
    super(s, allChannelPanes, allScopeDisplays, channelSet, registry, "Channel Editor");
  }

  /**
   * Constructs the three tab panes in the channel configure dialog.
   */
  protected void layoutFrame(Scope s, Vector allChannelPanes, Vector allScopeDisplays, ChannelSet channelSet, ObjectRegistry registry) {

    // create tabbed pane
    tabbedPane = new JTabbedPane();
    // The tabbed pane fills the centre of the frame's outer panel.
    outerPanel.add(tabbedPane, BorderLayout.CENTER);

    // construct the individual panes
    channelConfiguration = new ChannelConfiguration(s, this, allChannelPanes, allScopeDisplays, channelSet);
    channelPropertyPage = new ChannelPropertyPage(allChannelPanes, registry, channelSet);
    scopeDisplaySelector = new ScopeDisplaySelector(s, allChannelPanes, allScopeDisplays);

    // add the tabs
    tabbedPane.add("Channel", channelConfiguration);
    // The add order fixes the tab indices: "Channel" is 0, "Channel Properties" is 1, "Channel
    // Display" is 2.
    tabbedPane.add("Channel Properties", channelPropertyPage);
    tabbedPane.add("Channel Display", scopeDisplaySelector);

    // listen for tab activation (so we can refresh the tab in front)
    tabbedPane.addChangeListener(this);
  }

  protected JTabbedPane getTabbedPane() {
    return tabbedPane;
  }

  /**
   * Called when 'Ok' TmToolButton is pressed
   */
  public void okCallback() {

    // On OK, the tab in front decides which pane is committed first, because each pane's apply
    // reads state that the other may have changed.
    switch (tabbedPane.getSelectedIndex()) {

      // channel or channel property tab
      case CHANNEL:
      case CHANNEL_PROP:
        // The property tab has no apply of its own, so it commits the channel configuration. The
        // display selector is then refreshed from the new configuration before it applies.
        channelConfiguration.apply();

        // then refresh and apply the display selection
        scopeDisplaySelector.update();
        scopeDisplaySelector.apply();
        scope.updateMeasurementPaneChannels();
        break;

      // channel disp tab
      case CHANNEL_DISP:
        // On the display tab the order is reversed: the display selection is committed first, then
        // the configuration picks it up before it applies.
        scopeDisplaySelector.apply();

        // displayinfo must be updated before apply
        channelConfiguration.updateDisplayInfo();
        channelConfiguration.apply();
        // The measurement pane is refreshed only after both panes have applied.
        scope.updateMeasurementPaneChannels();
        break;
      default:
        break;
    }

    // cleanup
    scopeDisplaySelector.cleanup();
    channelConfiguration.cleanup();
    channelPropertyPage.cleanup();
  }

  /**
   * Called when 'Close' button is pressed.
   */
  public void closeCallback() {

    // cleanup
    channelPropertyPage.cleanup();
  }

  /**
   * Called when the 'Apply' button is pressed.
   */
  public void applyCallback() {

    // The property tab falls to default here. stateChanged hides the Apply button for that tab.
    switch (tabbedPane.getSelectedIndex()) {
      // channel tab
      case CHANNEL:
        channelConfiguration.apply();
        break;

      // channel disp tab
      case CHANNEL_DISP:
        scopeDisplaySelector.apply();
        scope.updateMeasurementPaneChannels();
        break;
      default:
        break;
    }

    // validate and repaint the parent window
    validate();
    // Repaint after validate so the new layout is drawn.
    repaint();
  }

  /**
   * Returns the help topic for the pane that is in front
   */
  public String getHelpTopic() {

    // getSelectedIndex is -1 when no tab is selected, which falls to default.
    switch (tabbedPane.getSelectedIndex()) {
      case CHANNEL:
        return "softscope_channel";
      case CHANNEL_PROP:
        return "softscope_channel_properties";
      case CHANNEL_DISP:
        return "softscope_channel_display";
      default:
        return "";
    }
  }

  /**
   * Called when the tab pane in front is changed.
   */
  public void stateChanged(ChangeEvent e) {

    // The pane now in front is refreshed so it reflects edits made on other tabs. Apply is shown
    // only for the tabs that applyCallback handles.
    switch (tabbedPane.getSelectedIndex()) {
      // channel tab
      case CHANNEL:
        channelConfiguration.stateChanged();
        addApplyButton(true);
        break;

      // channel property tab
      case CHANNEL_PROP:
        channelPropertyPage.update();
        addApplyButton(false);
        break;

      // channel disp tab
      case CHANNEL_DISP:
        scopeDisplaySelector.update();
        addApplyButton(true);
        break;
      default:
        break;
    }

    // Re-layout is needed because addApplyButton may have changed the button row.
    validate();
    repaint();
  }
}
