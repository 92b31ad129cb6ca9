package com.mathworks.toolbox.instrument.device.guiutil.midtool;

import com.mathworks.toolbox.instrument.device.guiutil.midtool.event.DriverModelEvent;
import com.mathworks.toolbox.instrument.device.guiutil.midtool.event.DriverModelListener;

import java.util.Vector;

/**
 * A function of a driver group: its name and how its code is given (0 M-code, else commands).
 */
public class DriverFunction {

    private String name;
    private DriverGroup group;
    private int codeType;
    private Vector<DriverModelListener> listeners = new Vector<>();

    public DriverFunction(String name, DriverGroup group) {
        this.name = name;
        this.group = group;
    }

    public String getName() {
        return name;
    }

    public DriverGroup getGroup() {
        return group;
    }

    public int getCodeType() {
        return codeType;
    }

    public void setCodeType(int type) {
        if (codeType != type) {
            codeType = type;
            // A function changed.
            fire(13);
        }
    }

    public void addDriverModelListener(DriverModelListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    private void fire(int type) {
        DriverModelEvent e = new DriverModelEvent(this, type, this, 0);
        for (int i = 0; i < listeners.size(); i++)
            listeners.get(i).driverStateChanged(e);
    }
}
