package com.mathworks.toolbox.instrument.browser.interfaceobj;

import com.mathworks.toolbox.instrument.Instrument;

import java.util.Vector;

/**
 * The communication infos of the browser's instrument nodes, so that an instrument object's node
 * is found from the object.
 */
public class CommunicationInfoStore {

    private final Vector<CommunicationInfo> infos = new Vector<CommunicationInfo>();

    public void add(CommunicationInfo info) {
        if (!infos.contains(info))
            infos.addElement(info);
    }

    /** Keeps info in place of the one for the same hardware instrument. */
    public void synchronize(CommunicationInfo info) {
        for (int i = 0; i < infos.size(); i++) {
            CommunicationInfo old = infos.elementAt(i);
            if (old.getBrowserObject() != null && old.getBrowserObject() == info.getBrowserObject()) {
                infos.setElementAt(info, i);
                return;
            }
        }
        add(info);
    }

    public void removeBrowserObject(CommunicationInfo info) {
        infos.removeElement(info);
    }

    /** The info of the instrument object's node (not a hardware instrument's), or null. */
    public CommunicationInfo findInstrument(Instrument instrument) {
        for (CommunicationInfo info : infos)
            if (info.getBrowserObject() == null && info.getInstrumentObject() == instrument)
                return info;
        return null;
    }

    public void removeInstrument(CommunicationInfo info) {
        infos.removeElement(info);
    }

    public void dispose() {
        infos.removeAllElements();
    }
}
