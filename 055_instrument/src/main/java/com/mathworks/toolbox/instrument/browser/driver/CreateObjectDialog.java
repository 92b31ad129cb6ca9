package com.mathworks.toolbox.instrument.browser.driver;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.toolbox.instrument.Instrument;
import com.mathworks.toolbox.instrument.browser.InstrumentControlBrowser;

import java.util.Vector;

import javax.swing.JComboBox;

/**
 * Makes a device object with a driver: the engine's icdevice makes it, given the driver file and,
 * for a driver that needs one, the interface object the user picks here.
 */
public class CreateObjectDialog {

    private DriverPageInfo info;

    /** The dialog makes its next object with info's driver. */
    public void update(DriverPageInfo info) {
        this.info = info;
    }

    /** Asks for the interface object, then makes the device object. */
    public void showAsDialog(MJFrame frame, InstrumentControlBrowser browser) {
        Vector objects = Instrument.getNonLockedObjects();
        if (objects.isEmpty()) {
            MJOptionPane.showMessageDialog(frame, "Create an interface object first.",
                    "Create Device Object", MJOptionPane.WARNING_MESSAGE);
            return;
        }
        Vector<String> names = new Vector<String>();
        for (Object object : objects)
            names.addElement(((Instrument) object).getName());
        JComboBox interfaces = new JComboBox(names);
        interfaces.setName("Interface Object");
        if (MJOptionPane.showConfirmDialog(frame, interfaces, "Create Device Object Using " + info.getName(),
                MJOptionPane.OK_CANCEL_OPTION) != MJOptionPane.OK_OPTION)
            return;
        feval(new Object[] {info.getDriverNameWithPath(), objects.elementAt(interfaces.getSelectedIndex())});
    }

    /** Makes a device object with info's driver and no interface object. */
    public void createObject(DriverPageInfo info) {
        feval(new Object[] {info.getDriverNameWithPath()});
    }

    private static void feval(final Object[] args) {
        Matlab.whenMatlabReady(new Runnable() {
            public void run() {
                try {
                    Matlab.mtFeval("icdevice", args, 0);
                } catch (Exception e) {
                    System.out.println("CreateObjectDialog: " + e.getMessage());
                }
            }
        });
    }
}
