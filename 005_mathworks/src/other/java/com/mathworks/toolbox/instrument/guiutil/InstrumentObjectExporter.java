/*
 * Prepares instrument objects for an export panel built by the ObjectExporter base class. The list
 * constructor sorts Instrument objects into serial, GPIB, VISA, TCPIP and UDP groups by their type
 * string and puts every other object in the device group. The second constructor takes the
 * interface groups ready-made. defineTableData turns the groups into rows in that fixed group
 * order, each with an export flag, a type label, a name and a variable name, and adds the objects
 * to allObjects in row order for defineObjects. The first constructor reads the save-directory
 * preference, and saveOptions writes it back.
 */
package com.mathworks.toolbox.instrument.guiutil;

import com.mathworks.toolbox.instrument.Instrument;
import com.mathworks.toolbox.instrument.device.icdevice.ICDevice;
import com.mathworks.toolbox.testmeas.guiutil.ObjectExporter;

import java.util.Vector;

/**
 * The instrument ObjectExporter constructs a panel containing a table of instrument names.
 */


public class InstrumentObjectExporter extends ObjectExporter
//==============================
{
    /**
     * Number of table rows; defineTableData sizes its array by this.
     */
    private int numOfObjects = 0;
    private Vector serialObjects;
    private Vector gpibObjects;
    private Vector visaObjects;
    private Vector tcpipObjects;
    private Vector udpObjects;
    private Vector deviceObjects;
    /**
     * defineTableData appends one object per row here, in row order.
     */
    private Vector allObjects = new Vector();

    public InstrumentObjectExporter(java.util.Vector inputArray)
    // -------------------------------------
	{
	    numOfObjects = inputArray.size();
	    serialObjects = new Vector();
	    gpibObjects = new Vector();
	    visaObjects = new Vector();
	    tcpipObjects = new Vector();
	    udpObjects = new Vector();
	    deviceObjects = new Vector();
	    for (int i =0;  i < inputArray.size(); i++) {
	        Object inputObj = inputArray.elementAt(i);
	        if (inputObj instanceof Instrument) {
	            Instrument obj = (Instrument) inputObj;
	            // getVector picks the group from the instrument's type string.
	            getVector(obj.getType()).addElement(obj);
	        
	        }
	        else {
	            // Any object that is not an Instrument goes to the device group and is later cast
	            // to ICDevice.
	            deviceObjects.add(inputObj);
	        }
	    }
        // layoutPanel is called only after all six group vectors exist.
        layoutPanel();
        directoryName =	Instrument.getPreferenceFile().read("SaveDirectory");
        
    }

    // Returns the ID of the first instrument object, or 0 if there are none.
    private int findMinimumCount() {
       // Uses the ID of the first object in the jinstrfindall list, truncated to an int, as the
       // base for numbering; an empty list gives 0.
       Vector inMgr = Instrument.jinstrfindall();
       if (inMgr.size() == 0)
           return 0;
       Instrument obj = (Instrument)inMgr.elementAt(0);
       return new Double(obj.getID()).intValue();
    }
    /**
     * The caller's vectors are used directly and the device group starts empty; total sizes the
     * table, so it should equal the sum of the five vector sizes.
     */
    public InstrumentObjectExporter(Vector serial, Vector GPIB, Vector VISA, Vector TCPIP, Vector udp, int total)
    //-------------------------------------
    {
	    serialObjects = serial;
	    gpibObjects = GPIB;
	    visaObjects = VISA;
	    tcpipObjects = TCPIP;
        udpObjects = udp;
	    deviceObjects = new Vector();
	    numOfObjects = total;
        layoutPanel();
    }

    public Object[][] defineTableData()
    //---------------------------------
    {
    	// With no objects, returns null instead of an empty array.
    	if (numOfObjects == 0)
    		return null;
        // Columns 0 to 3 are written below, so getNumberOfColumns must be at least four.
        Object tableData[][] = new Object[numOfObjects][getNumberOfColumns()];
    
        int objCount = 0;
        Instrument obj=null;
        ICDevice deviceObj=null;

        // Fill out the dynamic array with data from the instrument store
        for (int i = 0; i < serialObjects.size(); i++) {
            obj = (Instrument)serialObjects.elementAt(i);
            tableData[objCount][0] = new Boolean(true);
            tableData[objCount][1] = "Serial";
	        tableData[objCount][2] = obj.getName();
            // The row index is evaluated before the pre-increment, so row 0 is named "obj1", row 1
            // "obj2", and so on across all groups.
            tableData[objCount][3] = "obj" + (++objCount);
            allObjects.addElement(obj);
        }
        for (int i = 0; i < gpibObjects.size(); i++) {
            obj = (Instrument)gpibObjects.elementAt(i);
            tableData[objCount][0] = new Boolean(true);
            tableData[objCount][1] = "GPIB";
	        tableData[objCount][2] = obj.getName();
            tableData[objCount][3] = "obj" + (++objCount);
            allObjects.addElement(obj);
	    }
        for (int i = 0; i < visaObjects.size(); i++) {
            obj = (Instrument)visaObjects.elementAt(i);
            tableData[objCount][0] = new Boolean(true);
            tableData[objCount][1] = "VISA";
	        tableData[objCount][2] = obj.getName();
            tableData[objCount][3] = "obj" + (++objCount);
            allObjects.addElement(obj);
	    }
        for (int i = 0; i < tcpipObjects.size(); i++) {
            obj = (Instrument)tcpipObjects.elementAt(i);
            tableData[objCount][0] = new Boolean(true);
            tableData[objCount][1] = "TCPIP";
	        tableData[objCount][2] = obj.getName();
            tableData[objCount][3] = "obj" + (++objCount);
            allObjects.addElement(obj);
	    }
        for (int i = 0; i < udpObjects.size(); i++) {
            obj = (Instrument)udpObjects.elementAt(i);
            tableData[objCount][0] = new Boolean(true);
            tableData[objCount][1] = "UDP";
	        tableData[objCount][2] = obj.getName();
            tableData[objCount][3] = "obj" + (++objCount);
            allObjects.addElement(obj);
	    }
        for (int i = 0; i < deviceObjects.size(); i++) {
            // Device rows need ICDevice elements; any other object that is not an Instrument fails
            // this cast.
            deviceObj = (ICDevice)deviceObjects.elementAt(i);
            tableData[objCount][0] = new Boolean(true);
            tableData[objCount][1] = "device";
	        tableData[objCount][2] = deviceObj.getName();
            tableData[objCount][3] = "obj" + (++objCount);
            allObjects.addElement(deviceObj);
	    }

        // obj is non-null only when an Instrument row was written, so a single device object keeps
        // the name "obj1".
        if (numOfObjects == 1 && obj != null) {
            Vector managerObjs = Instrument.jinstrfind();
            for (int i = 0; i < managerObjs.size(); i++) {
                if (obj.equals(managerObjs.elementAt(i))) {
                    // A single instrument found in the jinstrfind list is named by its one-based
                    // position there; for example, the third entry gives "obj3".
                    tableData[0][3] = "obj"+(i+1);
                    return tableData;
                }
            }
            // Otherwise the name is offset from the first ID in jinstrfindall; for example, ID 7
            // with a first ID of 5 gives "obj3".
            tableData[0][3] = "obj" + (new Double(obj.getID()).intValue() - findMinimumCount() +1 );
        }
        return tableData;
    }
    
    public Vector defineObjects() {
    	return allObjects;
    }
    public java.lang.String getGatewayFunction()
    //------------------------------------------
    {
	return "instrgate";
    }

    public java.lang.String getCallbackFunction()
    //-------------------------------------------
    {
	return "privateObjectExporterHelper";
    }

    public java.lang.String getHelpDirectory()
    //----------------------------------------
    {
	return "instrument";
    }

    public java.lang.String getHelpFile()
    //-----------------------------------
    {
	// The escaped "\\" in the literal yields a single backslash in the returned path.
	return "instrcreate_csh\\object_exporter.html";
    }

    public java.lang.String getHelpTitle()
    //------------------------------------
    {
	return "Object Exporter Help";
    }

    private java.util.Vector getVector(String type) {
        // Matching is exact and case-sensitive, except that any type beginning with "visa" counts
        // as VISA; other types give null.
        String lowercaseName = type;
        if(lowercaseName.equals("serial"))
        {
            return serialObjects;
        }
        else if(lowercaseName.equals("gpib"))
        {
            return gpibObjects;
        } 
        else if (lowercaseName.startsWith("visa"))
        {
            return visaObjects;
        }
        else if (lowercaseName.equals("tcpip"))
        {
            return tcpipObjects;
        }
        else if (lowercaseName.equals("udp"))
        {
            return udpObjects;
        }

        return null;
    }

    public void saveOptions() {
        // An empty directory name is not stored, so the previously saved directory stays in the
        // preference file.
        if (!directoryName.equals("")) {
            Instrument.getPreferenceFile().update("SaveDirectory",directoryName);
        }
   }

}
