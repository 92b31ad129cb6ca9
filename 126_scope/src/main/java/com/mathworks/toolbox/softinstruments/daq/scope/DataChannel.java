/*
 * Represents a channel of type "Hardware" that keeps the hardware channel number and the array
 * index it is given at construction. configureStartTime aligns this channel's data store with the
 * first other DataChannel in the owner's channel list. It copies that channel's start time, data
 * start and end positions, and buffer-full flag. If no other DataChannel exists, nothing changes.
 */
package com.mathworks.toolbox.softinstruments.daq.scope;

import java.util.Vector;

/**
 * This class represents a data channel for a measurement.
 *
 */
public class DataChannel extends Channel {

    private int hwChannel;
    private int indexOfChannelInArray;


    public DataChannel(ScopeDisplay display, String name, String description,
                       int hwChannel, int indexOfChannelInArray, ChannelSet owner) {

        super(display, name, owner);
        this.description = description;
        this.hwChannel = hwChannel;
        this.indexOfChannelInArray = indexOfChannelInArray;
    } // DataChannel


    /**
     * Detaches from the display only when one is set, by passing null to setScopeDisplay.
     */
    public void removeFromDisplay() {
        if (display != null) setScopeDisplay(null);
    }


    public int getChannelIndex() { return indexOfChannelInArray; }
    public void setChannelIndex(int index) { }
    public void setHwChannel() { }
    public int getHwChannel() { return hwChannel; }

    public String getType() { return "Hardware"; }

    /**
     * Copies from only the first matching channel and then stops the loop; the channel skips
     * itself, so it never copies its own state.
     */
    public void configureStartTime(ChannelSet owner) {
        Vector channels = owner.getChannels();
        for (int i = 0; i < channels.size(); i++) {
            Channel ch = (Channel) channels.elementAt(i);
            if (ch instanceof DataChannel && ch != this) {
                DataStore destStore = getDataStore();
                DataStore srcStore = ch.getDataStore();

                destStore.setStartTime(srcStore.getStartTime());
                destStore.setDataEnd(srcStore.getDataEnd());
                destStore.setDataStart(srcStore.getDataStart());
                destStore.setBufferFilled(srcStore.isBufferFull());
                break;
            } // if
        } // for
    } // configureStartTime

} // DataChannel
