package com.mathworks.toolbox.softinstruments.daq.scope;

import com.mathworks.services.ObjectRegistry;

import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.event.ListSelectionEvent;

/**
 * Property tab listing the selected channels by name. The constructor registers it with the
 * ChannelSet, so cleanup must be called to detach it.
 */
public class ChannelPropertyPage extends PropertyPage implements ChannelSetListener {

  private Vector allChannelPanes;

  private ChannelPane channelPane;

  private ObjectRegistry registry;

  private ChannelSet channelSet;

  public ChannelPropertyPage(Vector allChannelPanes, ObjectRegistry registry, ChannelSet channelSet) {
    super();
    this.channelSet = channelSet;
    this.allChannelPanes = allChannelPanes;
    this.registry = registry;

    // extract ChannelPane from the ChannelPanes
    this.channelPane = (ChannelPane) getPane("Channels", allChannelPanes);

    // create the property pane
    createPropertyPage("channels", getListedNames(), this.registry);
    // This registration is undone only by cleanup.
    this.channelSet.addChannelSetListener(this);
  }

  public void cleanup() {
    channelSet.removeChannelSetListener(this);
  }

  /**
   * Create listed names for channels
   */
  protected String[] getListedNames() {

    // Only channels with isSelected true are listed, in creation order, including hidden ones. For
    // example, 5 channels with 2 selected give a 2-element result.
    Vector v = channelPane.getChannelSet().getAllAddedChannels();
    String[] nameArray = new String[v.size()];
    int size = 0;
    for (int i = 0; i < v.size(); i++) {
      Channel channel = (Channel) v.elementAt(i);
      if (channel.isSelected()) {
        nameArray[size++] = channel.getName();
      }
    }

    // Trim the oversized array to the count actually filled.
    String[] listedNames = new String[size];
    for (int i = 0; i < size; i++) {
      listedNames[i] = nameArray[i];
    }
    return listedNames;
  }

  /**
   * Channel Property tab's specific value changed policy.
   * Updates the property box when channel name is selected.
   */
  public void valueChanged(ListSelectionEvent e) {

    // Nothing is selected, so the registry selection is left unchanged.
    if (listBox.getSelectedIndex() == -1) {
      return;
    }

    // An ArrayIndexOutOfBoundsException here is swallowed, and the registry keeps its previous
    // selection.
    try {
      // In the case of editing channel names, old selected value cannot be found.
      Object[] channelObjectArray = getChannelObjectArray(listBox.getSelectedValues());

      // Elements may be null when a listed name no longer matches a channel, as while a name is
      // being edited.
      if (channelObjectArray != null)
        registry.setSelected(channelObjectArray, true);
    } catch (ArrayIndexOutOfBoundsException aiobe) {
      // ignored
    }
  }

  /**
   * Channel Property tab's specific array converter.
   */
  protected Object[] getChannelObjectArray(Object[] channelNameArray) {

    // One entry per name, in the same order. Names with no matching channel leave null in their
    // slot.
    Object[] channelObjectArray = new Object[channelNameArray.length];
    for (int i = 0; i < channelObjectArray.length; i++)
      channelObjectArray[i] = findChannel((String) channelNameArray[i]);

    return channelObjectArray;
  }

  /**
   * Find the Channel object for a given channel name.
   */
  protected Channel findChannel(String channelName) {

    // Linear search over all channels, visible or not. The first name match wins.
    Vector v = channelPane.getChannelSet().getAllAddedChannels();

    for (int i = 0; i < v.size(); i++) {
      Channel channel = (Channel) v.elementAt(i);
      if (channel.getName().equals(channelName)) {
        return channel;
      }
    }

    // Null when no channel has this name.
    return null;
  }

  /**
   * Update the channel list present in the property tab
   */
  public void update() {
    // After the list is rebuilt, the first entry is selected only if nothing is selected and the
    // list is not empty.
    super.update();

    // at the start select the first channel in the listbox
    if (listBox.getSelectedIndex() == -1 && listBox.getModel().getSize() != 0) {
      listBox.setSelectedIndex(0);
    }
  }

  public void channelRenamed() {
    // Indices are captured before update rebuilds the list and restored by position. A renamed
    // channel stays selected only if the list order is unchanged.
    int []indices = listBox.getSelectedIndices();
    update();
    if (indices != null) {
      listBox.setSelectedIndices(indices);
    }
  }

  /**
   * Only renames change the listed names, so add, remove and display events are ignored.
   */
  public void channelAdded(Channel channel) {
  }

  public void channelRemoved(Channel channel) {
  }

  public void displayRemoved(JComponent display) {
  }
}
