package com.mathworks.toolbox.softinstruments.daq.scope;

import com.mathworks.toolbox.testmeas.util.TMStringUtil;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;

/** defines a set of channels that are present within a Scope.
 */
public class ChannelSet {

  /**
   * error codes for trying to create a new Math or Reference Channel
   */
  protected static final int NAME_IN_USE = -1;
  /**
   * Creation error codes are negative, and NO_ERROR is 0.
   */
  protected static final int INVALID_MATLAB_VARIABLE_NAME = -2;
  protected static final int ERROR_EVALUATING_EXPRESSION = -3;
  protected static final int NO_ERROR = 0;

  /** current vector of visible channels */
  private Vector addedChannelsVector;

  /** current hashtable of visible channels */
  private Hashtable addedChannels;

  /** hashtable of all channels (visible or not) */
  private Hashtable allChannelHashtable;

  /** vector of all channels (visible or not) */
  private Vector allChannelVector;

  /** vector of visible measurements */
  private Vector addedMeasurementsVector;

  /** vector of all measurements (visible or not) */
  private Vector allMeasurementsVector;

  /** Global sample Rate used by all the channels */
  private double sampleRate;

  /** status flag used during reference channel creation */
  private volatile int validReferenceData = -1;

  /** listeners to be notified of any changes in channel */
  private Vector listeners;

  /** flag used to detmine if this object has been disposed of */
  private boolean disposed = false;

  /** ChannelSet constructor.
   */
  public ChannelSet() {
    // vectors containing channels
    addedChannelsVector = new Vector();
    // The visible vector and the visible hashtable must always hold the same channels. The vector
    // keeps order, and the table gives lookup by name.
    addedChannels = new Hashtable();

    allChannelVector = new Vector(); // keeps order in which channels added
    allChannelHashtable = new Hashtable(); // used to determine channel existence

    allMeasurementsVector = new Vector();
    addedMeasurementsVector = new Vector();
  }

  /** method to destroy this object */
  public void dispose() {
    // Every collection is nulled, so most further calls throw NullPointerException. Check isValid
    // first.
    disposed = true;
    addedChannelsVector = null;
    addedChannels = null;
    allChannelVector = null;
    allChannelHashtable = null;
    allMeasurementsVector = null;
    addedMeasurementsVector = null;
  }

  /** method used to test the state of the object */
  protected boolean isValid() {
    return !disposed;
  }

  /**
   * create a channel for a given instrument
   */
  public void createHardwareChannel(String name, String id, int iOffset, int cOffset, double sampleRate) {

    // A name that already exists, visible or hidden, is silently ignored, and the sample rate is
    // not changed either.
    if (isValidName(name)) {
      // One sample rate is shared by all channels, so the last hardware channel created sets it.
      this.sampleRate = sampleRate;

      // The new channel goes only into the all-channel tables. It stays hidden until addChannel is
      // called.
      DataChannel channel = new DataChannel(null, name, id, iOffset, cOffset, this);

      // add the new data channel to the channel set
      allChannelHashtable.put(name, channel);
      allChannelVector.addElement(channel);
    }
  }

  /** adds a hardware channel to the ChannelSet. */
  public void addChannel(String channelName, ScopeDisplay scopeDisplay) {

    // Already visible means a no-op, so repeated adds never duplicate vector entries.
    if (isVisibleChannel(channelName)) {
      // channel with this name is already being displayed
      return;
    }

    // The name must exist and belong to a DataChannel, otherwise this throws NullPointerException
    // or ClassCastException.
    DataChannel channel = (DataChannel) allChannelHashtable.get(channelName);
    channel.setScopeDisplay(scopeDisplay);
    channel.configureStartTime(this);
    update(channelName, channel);
  }

  /** tests whether a channel needs to be added to the set of visible channels. */
  public boolean needToAddChannel(String channelName) {

    if (isVisibleChannel(channelName)) {
      return false;
    } else {
      return true;
    }
  }

  /** removes a hardware channel from the ChannelSet. */
  public void removeChannel(String channelName) {

    // get the channel object for this channel
    DataChannel channel = (DataChannel) allChannelHashtable.get(channelName);
    // The channel leaves the display and the visible set but stays in the all-channel tables, so
    // it can be added again.
    channel.removeFromDisplay();
    remove(channelName, channel);
  }

  /** return the Sample Rate; this is where the rate is stored */
  protected double getSampleRate() {
    return sampleRate;
  }

  /** update the sampling rate for each Channel in the ChannelSet.
   */
  public void updateSampleRate(double sampleRate) {
    this.sampleRate = sampleRate;

    // For example, a sample rate of 1000 gives a time per sample of 0.001. A rate of 0 gives
    // Infinity, because this is double division.
    for (int k = 0; k < allChannelVector.size(); k++) {
      Channel channel = (Channel) allChannelVector.elementAt(k);

      // clear the data for all but ReferenceChannels
      if (!(channel instanceof ReferenceChannel)) {
        // Reference channels keep their data across a rate change; every other channel is cleared.
        channel.getDataStore().reset();
      }

      // update the timePerSample
      channel.getDataStore().setTimePerSample(1/sampleRate);
    }
  }

  /**
   * Delete all measurements and channels in the ChannelSet
   */
  public void cleanupForNewHardware() {

    // delete all the measurement channels in the ChannelSet
    for (int i = allMeasurementsVector.size() - 1; i >= 0; i--) {
      // The loop runs backwards because deleteMeasurement removes from this vector, and a forward
      // loop would skip elements.
      MeasurementChannel measurementChannel =
              (MeasurementChannel) allMeasurementsVector.elementAt(i);
      deleteMeasurement(measurementChannel);
    }

    // delete all the channels in the ChannelSet
    for (int i = allChannelVector.size() - 1; i >= 0; i--) {
      // The loop runs backwards because elements are removed as it goes. delete() handles visible
      // channels by type, and the explicit removals cover hidden ones.
      Channel channel = (Channel) allChannelVector.elementAt(i);
      // remove channel from ChannelSet
      delete(channel.getName());
      allChannelHashtable.remove(channel.getName());
      allChannelVector.removeElement(channel);
      channel.delete();
    }
  }

  /**
   * creates a new MathChannel and adds it to the ChannelSet.
   *
   * @param name -- name for the new channel
   * @param expression -- expression to be used for evaluating the channel
   *
   * @return NO_ERROR on success, otherwise NAME_IN_USE or INVALID_MATLAB_VARIABLE_NAME
   */
  public int createMathChannel(String name, String expression) {

    // Uniqueness is checked against all channels, visible or hidden, before the MATLAB name syntax
    // is checked.
    if (!isValidName(name)) {
      // name is in use
      return NAME_IN_USE;
    } else {
      // test for valid MATLAB variable name
      if (!isvarname(name)) {
        return INVALID_MATLAB_VARIABLE_NAME;
      }
    }

    // create a new MathChannel
    MathChannel mathChannel = new MathChannel(this, name, expression);

    // add the new MathChannel to the ChannelSet
    allChannelHashtable.put(name, mathChannel);
    // Like hardware channels, the new channel is hidden until addMathChannel is called.
    allChannelVector.addElement(mathChannel);
    return NO_ERROR;
  }

  /**
   * adds a MathChannel to the ChannelSet.
   *
   * Used to add prexisting mathChannel to the ChannelSet.
   */
  public void addMathChannel(String mathChannelName, ScopeDisplay scopeDisplay) {

    if (isVisibleChannel(mathChannelName)) {
      // channel with this name is already being displayed
      return;
    }

    // get the channel object for this channel name
    MathChannel mathChannel = (MathChannel) allChannelHashtable.get(mathChannelName);
    // The name must refer to an existing MathChannel.
    mathChannel.addToDisplay(scopeDisplay);
    update(mathChannelName, mathChannel);
  }

  /**
   * removes a MathChannel from the ChannelSet.
   *
   */
  public void removeMathChannel(String mathChannelName) {

    // get the channel object for this channel name
    MathChannel mathChannel = (MathChannel) allChannelHashtable.get(mathChannelName);

    // An unknown name is a no-op.
    if (mathChannel == null) {
      return;
    }

    mathChannel.removeFromDisplay();
    remove(mathChannelName, mathChannel);
  }

  /**
   * deletes a MathChannel from the ChannelSet.
   */
  public void deleteMathChannel(String mathChannelName) {
    // delete the channel in ChannelSet
    MathChannel mathChannel = (MathChannel) allChannelHashtable.get(mathChannelName);

    if (mathChannel == null) {
      return;
    }

    // first remove the element from the vector, then remove it from
    // the display and the hashtables
    allChannelVector.removeElement(mathChannel);

    removeMathChannel(mathChannelName);
    allChannelHashtable.remove(mathChannelName);
    delete(mathChannelName, mathChannel);

    // tell the channel to delete itself after everything has
    // been removed from the ChannelSet
    mathChannel.delete();
  }

  /**
   * Returns NO_ERROR, NAME_IN_USE, INVALID_MATLAB_VARIABLE_NAME or ERROR_EVALUATING_EXPRESSION.
   * The outcome depends on setReferenceFlag being called while this waits.
   */
  public int createReferenceChannel(String name, String expression) {

    if (!isValidName(name)) {
      // name is in use
      return NAME_IN_USE;
    } else {
      // test for valid MATLAB variable name
      if (!isvarname(name)) {
        return INVALID_MATLAB_VARIABLE_NAME;
      }
    }

    // create a new ReferenceChannel
    ReferenceChannel referenceChannel = new ReferenceChannel(this, name, expression);

    // wait for a maximum of 2 seconds for the validity flag
    // to be set through setReferenceFlag
    long yieldTime = System.currentTimeMillis() + 2000;
    // The flag is polled every 100 ms, about 20 times at most. If it is still -1 at the deadline,
    // the channel is accepted and added.
    while ((validReferenceData == -1) && (System.currentTimeMillis() < yieldTime)) {
      try {
        // An interrupt is swallowed, and polling continues until the deadline.
        Thread.sleep(100);
      } catch (InterruptedException ie) {
        // going to ignore this exception
      }
    }

    // test whether the expression for creating the ReferenceChannel
    // gave an error when it was evaluated; if so do not add the
    // ReferenceChannel to the ChannelSet
    if (validReferenceData == 0) {
      // don't add the ReferenceChannel to the ChannelSet since it referenced
      // bad/undefined data
      validReferenceData = -1;
      return ERROR_EVALUATING_EXPRESSION;
    } else {
      // reset the flag
      validReferenceData = -1;
    }

    // add the new ReferenceChannel to the ChannelSet
    allChannelHashtable.put(name, referenceChannel);
    allChannelVector.addElement(referenceChannel);
    return NO_ERROR;
  }

  /** method used during creaion of a reference channel */
  public void setReferenceFlag(int error) {
    // The flag means -1 pending, 0 evaluation error, and any other value success.
    validReferenceData = error;
  }

  /**
   * adds a ReferenceChannel to the ChannelSet.
   *
   * Used to add prexisting ReferenceChannel to the ChannelSet.
   */
  public void addReferenceChannel(String referenceChannelName, ScopeDisplay scopeDisplay) {

    if (isVisibleChannel(referenceChannelName)) {
      // channel with this name is already being displayed
      return;
    }

    // get the channel object for this channel name
    ReferenceChannel referenceChannel = (ReferenceChannel) allChannelHashtable.get(referenceChannelName);

    // An unknown name is a no-op.
    if (referenceChannel != null) {
      referenceChannel.addToDisplay(scopeDisplay);
      update(referenceChannelName, referenceChannel);
    }
  }

  /**
   * removes a ReferenceChannel from the ChannelSet.
   *
   */
  public void removeReferenceChannel(String referenceChannelName) {

    // get the channel object for this channel name
    ReferenceChannel referenceChannel = (ReferenceChannel) allChannelHashtable.get(referenceChannelName);

    if (referenceChannel == null) {
      return;
    }

    referenceChannel.removeFromDisplay();
    remove(referenceChannelName, referenceChannel);
  }

  /**
   * deletes a ReferenceChannel from the ChannelSet.
   */
  public void deleteReferenceChannel(String referenceChannelName) {

    // delete the channel in ChannelSet
    ReferenceChannel referenceChannel = (ReferenceChannel) allChannelHashtable.get(referenceChannelName);

    if (referenceChannel == null) {
      return;
    }

    // first remove the element from the vector, then remove it from
    // the display and the hashtables
    allChannelVector.removeElement(referenceChannel);

    removeReferenceChannel(referenceChannelName);
    allChannelHashtable.remove(referenceChannelName);

    delete(referenceChannelName, referenceChannel);

    // tell the channel to delete itself after everything has
    // been removed from the ChannelSet
    referenceChannel.delete();
  }

  /** adds a measurement channel to the ChannelSet */
  public MeasurementChannel createMeasurement(String channelName, String measurementType) {

    // is this channel name already used?
    if (isValidName(channelName)) {
      // measurement is not associated with a currently available channel
      return null;
    }

    // Here isValidName true means no channel has this name, so null is returned. The measurement
    // is recorded only in the all-measurements vector until addMeasurement.
    MeasurementChannel channel = new MeasurementChannel(getFromAllChannel(channelName), measurementType);
    allMeasurementsVector.addElement(channel);
    return channel;
  }

  /**
   * creates a default measurement channel on the first channel of the set.
   */
  public MeasurementChannel createMeasurement(String measurementType) {

    // if there are no channels in the ChannelSet
    // then do not create a measurement
    if (allChannelVector == null || allChannelVector.size() <= 0) {
      // The default measurement attaches to the first channel created, whether visible or not.
      return null;
    }

    // get the channel name
    String channelName = ((Channel) allChannelVector.elementAt(0)).getName();
    return createMeasurement(channelName, measurementType);
  }

  /**
   * adds a measurement channel to the ChannelSet.
   *
   * Used to add pre-existing MeasurementChannel to the ChannelSet.
   */
  public void addMeasurement(MeasurementChannel measurementChannel) {

    // Duplicates are detected with equals, so adding the same measurement twice is a no-op.
    if (addedMeasurementsVector.contains(measurementChannel)) {
      return;
    }

    addedMeasurementsVector.addElement(measurementChannel);
    // Listeners are notified before setChannelSet runs on the measurement.
    postChannelAddedEvent(measurementChannel);

    // set this channel set as the reference channel set
    // for this measurement channel
    measurementChannel.setChannelSet(this);
  }

  /** removes a MeasurementChannel from the ChannelSet without deleting it*/
  public void removeMeasurement(MeasurementChannel channel) {

    // The measurement stays in allMeasurementsVector, so it can be added again later.
    addedMeasurementsVector.removeElement(channel);
    channel.removeFromDisplay();
    postChannelRemovedEvent(channel);
  }

  /** removes a MeasurementChannel from the ChannelSet and deletes it */
  public void deleteMeasurement(MeasurementChannel channel) {

    // first remove the measurement channel from ChannelSet and then remove
    // the measurement from the all measurements vector
    removeMeasurement(channel);
    // Removal from the visible set, with its event, happens before the measurement leaves the
    // master vector and is deleted.
    allMeasurementsVector.removeElement(channel);
    channel.delete();
  }

  /**
   * helper routine
   */
  private void update(String channelName, Channel channel) {

    // add channel to the vectors
    addedChannelsVector.addElement(channel);
    // Both visible structures are updated before the added event is posted, so listeners see a
    // consistent set.
    addedChannels.put(channelName, channel);
    postChannelAddedEvent(channel);

    // set this ChannelSet as the reference channel set
    channel.setChannelSet(this);
  }

  /** helper routine */
  protected void remove(String channelName, Channel channel) {

    // Unlike delete, remove posts a removed event.
    addedChannelsVector.removeElement(channel);
    addedChannels.remove(channelName);
    postChannelRemovedEvent(channel);
  }

  /** helper routine */
  protected void delete(String channelName, Channel channel) {

    // Removes from the visible set without posting an event.
    addedChannelsVector.removeElement(channel);
    addedChannels.remove(channelName);
  }

  /**
   * helper routine: renames a channel within the ChannelSet.
   */
  protected boolean rename(String oldName, String newName) {

    // The new name must be unused by any channel. The old name must be visible, because getChannel
    // searches only visible channels, and Hashtable.put rejects a null value.
    if (!isValidName(newName)) {
      return false;
    }

    // get channel
    Channel channel = getChannel(oldName);

    // remove from hashtables
    addedChannels.remove(oldName);
    allChannelHashtable.remove(oldName);

    // add to hashtables with new name
    addedChannels.put(newName, channel);
    allChannelHashtable.put(newName, channel);

    // post a channel name changed event
    postChannelRenamedEvent();
    return true;
  }

  /** this deletes the channel name specified only when there is a
   * visible channel with the same name. Depending on its type it
   * removes a channel, or deletes a MathChannel or ReferenceChannel
   */
  public void delete(String channelNameToDelete) {

    // Hidden channels are not affected.
    if (!addedChannels.containsKey(channelNameToDelete)) {
      // if a visible channel by the name `channelNameToDelete` does not
      // exist then don't do anything
      return;
    }

    Channel channelToDelete = (Channel) addedChannels.get(channelNameToDelete);

    // if the channel to delete is a DataChannel then remove the channel
    // from the scope display
    if (channelToDelete instanceof DataChannel) {
      // DataChannels are only hidden; math and reference channels are deleted entirely.
      removeChannel(channelNameToDelete);
    } else if (channelToDelete instanceof MathChannel) {
      // remove and delete math channel
      deleteMathChannel(channelNameToDelete);
    } else if (channelToDelete instanceof ReferenceChannel) {
      deleteReferenceChannel(channelNameToDelete);
    }
  }

  /** get a handle to the Channel by name provided the name lies in the added list*/
  public Channel getChannel(String channelName) {

    // see if the key is present in the ChannelSet
    return (Channel) addedChannels.get(channelName);
  }

  /** get a handle to the Channel by name provided the name lies in the master list */
  public Channel getFromAllChannel(String channelName) {

    // see if the key is present in the ChannelSet
    return (Channel) allChannelHashtable.get(channelName);
  }

  /** returns true if no channel with this name exists */
  public boolean isValidName(String channelName) {
    // "Valid" here means unused: true only when no channel, visible or hidden, has this name.
    return !allChannelHashtable.containsKey(channelName);
  }

  /**
   * returns true if the key channelName is present in the `added` list for
   * the ChannelSet
   */
  public boolean isVisibleChannel(String channelName) {
    // see if the key is present in the ChannelSet
    return addedChannels.containsKey(channelName);
  }

  /** removes a channel that is present; this is used
   * to change the visibility status of a channel
   */
  public void setChannelNotVisible(String channelName) {

    // make sure the channel is in the list of added channels
    if (addedChannels.containsKey(channelName)) {
      // Unlike remove, this posts no event and leaves the channel attached to its display.
      Channel referenceChannel = (Channel) addedChannels.remove(channelName);
      addedChannelsVector.removeElement(referenceChannel);
    }
  }

  /**
   * adds a channel to the vector and hashtable of visible channels.
   *
   * This is used to change the visibility status of a channel
   */
  public void setChannelVisible(String channelName, Channel channel) {
    // There is no duplicate check and no event. Callers must ensure the channel is not already
    // visible.
    addedChannelsVector.addElement(channel);
    addedChannels.put(channelName, channel);
  }

  /**
   * helper method: sets the channel's selected state
   */
  public void setSelected(String channelName, boolean selectedState) {

    Channel channel = getFromAllChannel(channelName);

    if (channel != null) {
      channel.setSelected(selectedState);
    }
  }

  /** get a handle to the allChannelVector */
  public Vector getAllAddedChannels() {
    // Despite the method name, this returns the live vector of all channels, visible or not.
    // Callers share it with this set.
    return allChannelVector;
  }

  /** get a handle to the addedChannelsVector */
  public Vector getChannels() {
    return addedChannelsVector;
  }

  /** get a handle to the allMeasurementsVector */
  public Vector getAllAddedMeasurements() {
    return allMeasurementsVector;
  }

  /** get a handle to the addedMeasurementsVector */
  public Vector getMeasurements() {
    return addedMeasurementsVector;
  }

  /**
   * checks to see whether the name is a valid MATLAB variable name.
   *
   * @return boolean true/false
   */
  public static boolean isvarname(String name) {
    return TMStringUtil.isvarname(name);
  }

  /*----------------------- Listener Code ----------------------------------
      1. addChannelSetListener(ChannelSetListener l) to register the channelset listener
      2. removeChannelSetListener(ChannelSetListener l) to remove the channel set listener
      3. post channel added event to the listeners
      4. post channel removed event to the listeners
      5. post channel renamed event to the listeners
      6. post display removed event to the listeners
  --------------------------------------------------------------------------*/
  /**
   * register for ChannelSet events
   */
  public void addChannelSetListener(ChannelSetListener l) {

    // The listener vector is created lazily. Registering the same listener twice makes it receive
    // every event twice.
    if (listeners == null) {
      listeners = new Vector();
    }

    listeners.addElement(l);
  }

  /**
   * remove a ChannelSet listener
   */
  public void removeChannelSetListener(ChannelSetListener l) {

    if (listeners == null) {
      return;
    }

    listeners.removeElement(l);
  }

  /**
   * fire a channel added event
   */
  public void postChannelAddedEvent(Channel channel) {

    if (listeners == null) {
      return;
    }

    // Listeners are called in registration order, on the caller's thread.
    for (int i = 0; i < listeners.size(); i++) {
      ChannelSetListener listener = (ChannelSetListener) listeners.elementAt(i);
      listener.channelAdded(channel);
    }
  }

  /**
   * fire a channel removed event
   */
  public void postChannelRemovedEvent(Channel channel) {

    if (listeners == null) {
      return;
    }

    for (int i = 0; i < listeners.size(); i++) {
      ChannelSetListener listener = (ChannelSetListener) listeners.elementAt(i);
      listener.channelRemoved(channel);
    }
  }

  /**
   * fire a channel renamed event
   */
  public void postChannelRenamedEvent() {

    if (listeners == null) {
      return;
    }

    for (int i = 0; i < listeners.size(); i++) {
      ChannelSetListener listener = (ChannelSetListener) listeners.elementAt(i);
      listener.channelRenamed();
    }
  }

  /**
   * fire a display removed event
   */
  public void postDisplayRemovedEvent(JComponent display) {

    if (listeners == null) {
      return;
    }

    for (int i = 0; i < listeners.size(); i++) {
      ChannelSetListener listener = (ChannelSetListener) listeners.elementAt(i);
      listener.displayRemoved(display);
    }
  }

}
