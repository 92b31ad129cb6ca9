package com.mathworks.toolbox.instrument.guiutil;

import com.mathworks.toolbox.instrument.Instrument;
import com.mathworks.toolbox.instrument.device.icdevice.ICDevice;
import com.mathworks.toolbox.testmeas.guiutil.ObjectExporter;

import java.util.Vector;

/**
 * This class allows users to save MATLAB M-file commands to create
 * instrument objects as an M-file.
 *  
 */
public class InstrumentObjectExporter extends ObjectExporter {
    private static final long serialVersionUID = 1L;
    /**
     * Rows are produced in this order: serial, GPIB, VISA, TCPIP, UDP, then devices. allObjects is
     * filled in the same order, so table row i matches element i of defineObjects.
     */
    private Vector<Instrument>      serialObjects, gpibObjects, visaObjects;
    private Vector<Object>      tcpipObjects, udpObjects, deviceObjects;
    private int              numOfObjects;
    private Vector<Object>      allObjects = new Vector<Object>();
    
    /**
     * Create the object exporter class containing the objects to export,
     * preset the table of object contents (based on columns) and layout
     * the panels.
     * 
     * @param vec The vector of objects to export into the table (full
     * list of objects).
     */
    public InstrumentObjectExporter(Vector<Object> vec) {
        // The size of the whole input vector sets the number of table rows, including the device
        // objects.
        numOfObjects = vec.size(); 
        serialObjects = new Vector<Instrument>();
        gpibObjects = new Vector<Instrument>();
        visaObjects = new Vector<Instrument>();
        tcpipObjects = new Vector<Object>();
        udpObjects = new Vector<Object>();
        deviceObjects = new Vector<Object>();
        
        // Update the right vector to use.
        for (int i = 0; i < vec.size(); i++) {
            Object tempObj = vec.elementAt(i);
            if (tempObj instanceof Instrument) {
                Instrument obj = (Instrument)tempObj;
                // Find the type then add it to the appropriate vec.
                ((Vector<Object>) getVector(obj.getType())).addElement(obj);
            }
            else {
                // Assume deviceobject.
                deviceObjects.add(tempObj);
            }
        }
        layoutPanel();
        // This field is inherited. It is seeded from the same "SaveDirectory" preference that
        // ICSaveDialog reads and writes.
        directoryName = Instrument.getPreferenceFile().read("SaveDirectory");         
    }
        
    /**
     * Return the ID of the first instrument object found.
     * @return the ID of the first instrument object, or 0 if there is none
     */
    private int findMinimumCount() {
        Vector  vec = Instrument.jinstrfindall();
        if (vec.size() == 0) {
            return 0;
        }
        // This is the ID of the first element returned by jinstrfindall, truncated toward zero by
        // intValue.
        double min = (new Double( ((Instrument)vec.elementAt(0)).getID())).doubleValue();
        return (new Double(min).intValue());
    }
    
    /**
     * Create the instrument object exporter from lists of objects
     * grouped by type.
     * 
     * @param serialObjects The list of serial objects
     * @param gpibObjects The list of GPIB objects
     * @param visaObjects The list of VISA objects
     * @param tcpipObjects The list of TCPIP objects
     * @param udpObjects The list of UDP objects
     * @param numOfObjects The number of instruments that are part of interest
     */
    public InstrumentObjectExporter(Vector<Instrument> serialObjects, Vector<Instrument> gpibObjects, Vector<Instrument> visaObjects,
            Vector<Object> tcpipObjects, Vector<Object> udpObjects, int numOfObjects) {
        // The caller's vectors are kept by reference, not copied. This constructor does not read
        // the directory preference, unlike the other one.
        this.serialObjects = serialObjects;
        this.gpibObjects = gpibObjects;
        this.visaObjects = visaObjects;
        this.tcpipObjects = tcpipObjects;
        this.udpObjects = udpObjects;
        this.deviceObjects = new Vector<Object>();
        // numOfObjects must equal the total size of the five lists, because it sizes the table
        // that defineTableData fills row by row.
        this.numOfObjects = numOfObjects;
        layoutPanel();
    }
    
    /**
     * Define the default values in the table in the object exporter dialog.
     */
    public Object[][] defineTableData() {
        // Zero objects gives a null table, not an empty array.
        if (numOfObjects == 0)
            return (Object[][])null;
        
        Object [][] tableData = new Object[numOfObjects][getNumberOfColumns()];
        int i, counter = 0;
        Instrument obj = null;
        Object device = null;
        // Populate the table data including serial, GPIB and VISA objects
        for (i = 0; i < serialObjects.size(); i++) {
            obj = serialObjects.elementAt(i);
            tableData[counter][0]     = new Boolean(true);
            tableData[counter][1]     = "Serial";
            tableData[counter][2]   = obj.getName();
            // The index expression runs before the right-hand side, so the name uses the
            // incremented counter: row 0 gets "obj1" and row 1 gets "obj2".
            tableData[counter++][3] = "obj" + counter;
            allObjects.addElement(obj);
        }
        for (i = 0; i < gpibObjects.size(); i++) {
            obj = gpibObjects.elementAt(i);
            tableData[counter][0]     = new Boolean(true);
            tableData[counter][1]     = "GPIB";
            tableData[counter][2]   = obj.getName();
            tableData[counter++][3] = "obj" + counter;
            allObjects.addElement(obj);
        }
        for (i = 0; i < visaObjects.size(); i++) {
            obj = visaObjects.elementAt(i);
            tableData[counter][0]     = new Boolean(true);
            tableData[counter][1]     = "VISA";
            tableData[counter][2]   = obj.getName();
            tableData[counter++][3] = "obj" + counter;
            allObjects.addElement(obj);
        }
        for (i = 0; i < tcpipObjects.size(); i++) {
            obj = (Instrument) tcpipObjects.elementAt(i);
            tableData[counter][0]     = new Boolean(true);
            tableData[counter][1]     = "TCPIP";
            tableData[counter][2]   = obj.getName();
            tableData[counter++][3] = "obj" + counter;
            allObjects.addElement(obj);
        }
        for (i = 0; i < udpObjects.size(); i++) {
            obj = (Instrument) udpObjects.elementAt(i);
            tableData[counter][0]     = new Boolean(true);
            tableData[counter][1]     = "UDP";
            tableData[counter][2]   = obj.getName();
            tableData[counter++][3] = "obj" + counter;
            allObjects.addElement(obj);
        }
        // Add the device objects.
        for (i = 0; i < deviceObjects.size(); i++) {
            // Device entries must be ICDevice; anything else throws ClassCastException here.
            ICDevice devObj = (ICDevice)deviceObjects.elementAt(i);
            tableData[counter][0]     = new Boolean(true); 
            tableData[counter][1]     = "device";
            tableData[counter][2]   = devObj.getName();
            tableData[counter++][3] = "obj" + counter;
            allObjects.addElement(devObj);
        }
        // obj holds the last Instrument placed in the table. It stays null when only device
        // objects are present, so a lone device keeps "obj1".
        if ((numOfObjects == 1) && (obj != null)) {
            // Just saving the one instrument object, lets find a more
            // appropriate default name.
            Vector vec = Instrument.jinstrfind();
            boolean unique = true;
            for (int j = 0; j<vec.size(); j++) {
                if (obj.equals(vec.elementAt(j))) {
                    tableData[0][3] = "obj" + (j+1);
                    unique = false;
                    break;
                }
            }
            // With no match, the name comes from the ID offset: ID 7 with a first ID of 5 gives
            // "obj3".
            if (unique) {
                // Get the value of the instrument.
                double inst = new Double( obj.getID()).doubleValue();
                int min = findMinimumCount();
                tableData[0][3] = "obj" + ((new Double(inst)).intValue() - min + 1);
            }
        }
        return tableData;
    }
    
    /**
     * Define the objects contained in the table 
     */
    public Vector<Object> defineObjects() {
        return allObjects;
    }
    
    /**
     * Get the gateway function to use to support this Java code.
     */
    public String getGatewayFunction() {
        return "instrgate";
    }
    
    /**
     * Get the callback routine to call when a button is pressed in the dialog.
     */
    public String getCallbackFunction() {
        return "privateObjectExporterHelper";
    }
    
    /**
     * Get the help directory
     */
    public String getHelpDirectory() {
        return "instrument";
    }
    
    /**
     * Get the help file.
     */
    public String getHelpFile() {
        return "tmtool_csh\\object_exporter.html";
    }
    
    /**
     * Get the help title.
     */
    public String getHelpTitle() {
        return "Object Exporter Help";
    }

    
    /**
     * This method returns the vector that holds objects of the given
     * instrument type, or null if the type is unknown.
     */
    @SuppressWarnings("unchecked")
    private Vector getVector(String type) {
        if (type.equals("serial"))
            return serialObjects;
        if (type.equals("gpib")) 
            return gpibObjects;
        // VISA types match by prefix, so every type starting with "visa" goes to one list. All
        // other types must match exactly.
        if (type.startsWith("visa"))
            return visaObjects;
        if (type.equals("tcpip"))
            return tcpipObjects;
        if (type.equals("udp"))
            return udpObjects;
        return null;
    }
    /**
     * Save the options, currently only the save last directory location
     */
    public void saveOptions() {
        // Update the state with the directory information that has been saved.
        if (!directoryName.equals(""))
            Instrument.getPreferenceFile().update("SaveDirectory",directoryName);    
    }
}
