package com.mathworks.toolbox.softinstruments.daq.scope;

import javax.swing.JComponent;

/** interface: listener to be notified when a ChannelSet changes
 */

public interface ChannelSetListener {
  /**
   * Change in ChannelSet has occurred
   */
  public void channelAdded(Channel channel);

  /**
   * Fired for channels and measurements leaving the visible set.
   */
  public void channelRemoved(Channel channel);

  public void channelRenamed();

  public void displayRemoved(JComponent display);

}
