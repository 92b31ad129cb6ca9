package com.mathworks.toolbox.instrument.device.guiutil.midtool;

import com.mathworks.toolbox.instrument.device.guiutil.midtool.event.DriverModelEvent;
import com.mathworks.toolbox.instrument.device.guiutil.midtool.event.DriverModelListener;
import com.mathworks.toolbox.instrument.device.icdevice.ICDevice;
import com.mathworks.toolbox.instrument.device.icdevice.ICDeviceChild;
import com.mathworks.toolbox.testmeas.util.TMException;
import com.mathworks.toolbox.testmeas.util.TMStringUtil;

import java.io.File;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import org.w3c.dom.Document;

/**
 * The default implementation of the <code>DriverModel</code> interface.
 * <p>
 * This is also registered as a listener to all sub-items of the driver. When one of the sub-elements return a DriverModelEvent,
 * the item is marked as dirty.  Also, if the subelements are changed in a way that affects moving the group in the group list
 * or inserting the properties in the property table, this class will fire the appropriate event.
 * <p>
 * This class also handles all of the initialize, cleanup and function code handling.
 */
public class DefaultDriverModel implements DriverModel, DriverModelListener {

    /**
     * The default code used when the create init code is not defined.
     */
    public static final String sInitCreateMCode = "function init(obj)\n" +
            "% This function is called after the object is created.\n" +
            "% OBJ is the device object.\n" +
            "% End of function definition - DO NOT EDIT\n";

    /**
     * The default code used when the connect init code is not defined.
     */
    public static final String sInitConnectMCode = "function init(obj)\n" +
            "% This function is called after the object is connected.\n" +
            "% OBJ is the device object.\n" +
            "% End of function definition - DO NOT EDIT\n";

    /**
     * The default code used when the cleanup code is not defined.
     */
    public static final String sCleanupMCode = "function cleanup(obj)\n" +
            "% This function is called before the object is disconnected.\n" +
            "% OBJ is the device object.\n" +
            "% End of function definition - DO NOT EDIT\n";

    // File information

    private File fFile;

    private boolean fIsDirty;
    private boolean fFileReadOrSaved;

    // The version of the driver file format.
    private String fileVersion;

    // The driver name and type.
    private String driverName;
    private int driverType;

    // The instrument information.
    private String instrumentType;
    private String instrumentManufacturer;
    private String instrumentModel;
    private String instrumentVersion;

    // The create init code.
    private String initCreateMCode;

    private Vector<String> initConnectCode;
    private String initConnectMCode;
    private int initConnectType;

    private Vector<String> cleanupCode;
    private String cleanupMCode;
    private int cleanupType;

    // The groups of this driver, keyed by group name.
    private Hashtable<String, DriverGroup> groups;

    private Vector<String> groupNames;

    // The listeners registered with this model.
    private Vector<DriverModelListener> listeners;

    // Keep track of the group names of the getAttribute or setAttribute
    private String getAttributeAccessorGroupName;

    private String setAttributeAccessorGroupName;

    /**
     * Creates a DefaultDriverModel object that is initialized to default settings.
     */
    public DefaultDriverModel() {
        // Standalone driver.
        this(0);
    }

    /**
     * Creates a DefaultDriverModel object of a given type that is initialized to default settings.
     * <p>
     * The default settings include the default create init, connect init and cleanup code,
     * and the group named parent (containing all of the properties and functions associated with the basic device).
     * <p>
     * It will also initialize the identify, reset, selftest, and error commands to their default values
     * based on the driver type.
     *
     * @param type The type of driver.
     */
    public DefaultDriverModel(int type) {
        // Initialize fFile
        setFile((String) null);

        // Set pre-defined properties and objects to default values.
        initialize(type);
    }

    /**
     * Creates a new DefaultDriverModel object for the given file and type, and initialized to default settings.
     * <p>
     * If the file exists, it is read and the properties and objects in this are updated as necessary.
     *
     * @param driverName The name of the driver file.
     * @param type       The type of driver.
     * @throws TMException - If the file cannot be read.
     */
    public DefaultDriverModel(String driverName, int type) throws TMException {
        setFile(driverName);

        // Set pre-defined properties and objects to default values.
        initialize(type);

        // If the file doesn't exist, leave default settings in hierarchy and properties panel.
        if (fFile.exists()) {
            read();
            fFileReadOrSaved = true;
        }
    }

    /**
     * Sets the pre-defined properties and objects to default values.
     * <p>
     * The default settings include the default create init, connect init and cleanup code,
     * and the group named parent (containing all of the properties and functions associated with the basic device).
     * <p>
     * It will also initialize the identify, reset, selftest, and error commands to their default values
     * based on the driver type.
     *
     * @param type The type of driver.
     */
    private void initialize(int type) {
        fileVersion = "2.42";

        driverName = "";
        driverType = type;

        // Initialize the document to default settings.
        instrumentType = "Oscilloscope";
        instrumentManufacturer = "Manufacturer";
        instrumentModel = "Model";
        instrumentVersion = "1.0";

        groups = new Hashtable<>();
        groupNames = new Vector<>();

        listeners = new Vector<>();

        // Create and add the basic group to the tree.
        DriverGroup domGroup = createGroup("parent");
        this.add(domGroup);

        initCreateMCode = sInitCreateMCode;

        initConnectType = 0;
        initConnectCode = new Vector<>();

        initConnectMCode = sInitConnectMCode;

        cleanupType = 0;
        cleanupCode = new Vector<>();

        cleanupMCode = sCleanupMCode;

        if (driverType == 0) {
            identify = "*IDN?";
            reset = "*RST";
            selftest = "*TST?";
            error = "System:Error?";
        } else {
            identify = "";
            reset = "";
            selftest = "";
            error = "";
        }

        fFileReadOrSaved = false;

        // Add the listener
        addDriverModelListener(this);

        // Mark that the document is not dirty.
        setDirty(false);
    }

    /**
     * Returns the file associated with this DriverModel.
     *
     * @return The file object.
     */
    public File getFile() {
        return fFile;
    }

    /**
     * Set the file to the one specified.  If the specified file is null, use the default file.
     *
     * @param file The file to read and save to.
     */
    public void setFile(File file) {
        try {
            fFile = new File(file.getAbsolutePath());
        }
        // If the file passed in is null, then default to the default file.
        catch (Exception err) {
            fFile = new File(getDefaultDocumentName());
        }
    }

    /**
     * Set the file to the one specified.  If the specified file is null, use the default file.
     *
     * @param fileName The name of the file to read and save to.
     */
    public void setFile(String fileName) {
        try {
            fFile = new File(fileName);
        }
        // If the file passed in is null, then default to the default file.
        catch (NullPointerException err) {
            fFile = new File(getDefaultDocumentName());
        }
    }

    /**
     * Returns the absolute path name of the current file.
     *
     * @return The absolute path to the file.
     */
    public String getFileName() {
        return fFile.getAbsolutePath();
    }

    /**
     * Sets the flag that indicates whether the document is "dirty", it has changed since previously saved.
     *
     * @param value The value to set the dirty flag.
     */
    private void setDirty(boolean value) {
        fIsDirty = value;
    }

    /**
     * Tells you whether some field in the driver model has changed.
     * <p>
     * Listeners should inform the driver model when a field changes to change the state of the dirty flag.
     *
     * @return True if the driver model has changed since last saved or read, otherwise false.
     */
    public boolean isDirty() {
        return fIsDirty;
    }

    /**
     * Saves the current data_ into the file that was used to load this object or opened with the given name.
     * <p>
     * Ensures that the file extension is at the end of the name and then calls DriverFileWriter.writeXML() to
     * write the document to the file.
     */
    public void save() {
        save(fFile.getAbsolutePath());
    }

    /**
     * Saves the current data_ with the given name.
     * <p>
     * Ensures that the file extension is at the end of the name and then calls DriverFileWriter.writeXML() to
     * write the document to the file.  If writing fails, the document stays marked as changed.
     *
     * @param name The name of the file to save to.
     */
    public void save(String name) {
        String verifiedName = verifyExtension(name);
        setFile(verifiedName);

        DriverFileWriter writer = new DriverFileWriter(this);
        try {
            writer.writeXML(verifiedName);
        } catch (TMException err) {
            // Leave the document marked as changed.
            return;
        }

        // Mark that the document is not dirty.
        setDirty(false);
        fFileReadOrSaved = true;
    }

    /**
     * Reads the data_ from the current definite file's name.
     * <p>
     * Calls DriverFileReader.readXML() to do the real work.
     *
     * @throws TMException - If the file cannot be read.
     */
    private void read() throws TMException {
        read(getFileName());
        // Mark that the document is not dirty.
        setDirty(false);
    }

    /**
     * Reads the data_ from the specified file's name.
     * <p>
     * Calls DriverFileReader.readXML() to do the real work.
     *
     * @param fileName The name of the file to read in and load into DriverModel.
     * @throws TMException - If the file cannot be read.
     */
    private void read(String fileName) throws TMException {
        DriverFileReader reader = new DriverFileReader(this);
        // Remove the listener before reading in file to eliminate excessive notifications.
        removeDriverModelListener(this);
        reader.readXML(fileName);
        // Add the listener back.
        addDriverModelListener(this);
    }

    /**
     * Checks if this document is valid, i.e. it has been read or saved and its file exists.
     *
     * @return True if the document is valid, otherwise false.
     */
    public boolean isValid() {
        return fFileReadOrSaved && fFile.exists();
    }

    /**
     * Returns the default document name as a String, e.g. "untitled.mdd".
     *
     * @return The default name.
     */
    private String getDefaultDocumentName() {
        return "untitled.mdd";
    }

    /**
     * Returns the document name as a String, e.g. "untitled" or "dev.mdd".
     *
     * @param showExtension Flag for whether to show the extension in the name.
     * @return The document name as a String.
     */
    public String getDocumentName(boolean showExtension) {
        if (showExtension)
            return fFile.getName();
        else
            return removeExtension(fFile.getName());
    }

    /**
     * Returns the window dialog name as a String, e.g. "Manufacturer Model Oscilloscope".
     *
     * @return The name for the window popup.
     */
    public String getWindowName() {
        return instrumentManufacturer + " " + instrumentModel + " " + instrumentType;
    }

    /**
     * Returns the correct extension for the current file.
     *
     * @param fileName The name of the file with an extension.
     * @return A String for the document name with the extension if it has one or with an updated extension if not.
     */
    public String verifyExtension(String fileName) {
        // It the passed filename is empty, return the default file name.
        if (fileName == null || fileName.length() == 0)
            return getDefaultDocumentName();

        // Add the .mdd extension if the name has no extension.
        if (fileName.lastIndexOf('.') < 0)
            return fileName + ".mdd";
        else
            return fileName;
    }

    /**
     * Removes file extension, e.g. ".mdd" or ".xml".
     * 
     * @param documentName The name of the file with an extension.
     * @return The name without ".mdd" or ".xml" appended to the end, otherwise returns the name that was passed in.
     */
    private String removeExtension(String documentName) {
        String tempName;
        int i = documentName.lastIndexOf('.');
        tempName = documentName.substring(i + 1);
        if (tempName.equals("mdd") || tempName.equals("xml"))
            return documentName.substring(0, i);
        else
            return documentName;
    }

    /**
     * Called whenever the state of a DriverFunction, DriverProperty, DriverGroup, or DriverModel changes.
     *
     * @param event An event that holds the old and new values and the class that changed.
     */
    public void driverStateChanged(DriverModelEvent event) {
        switch (event.getType()) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
            case 8:
            case 9:
            case 11:
            case 12:
            case 13:
                setDirty(true);
                return;
            case 6:
                // A group moved in the hierarchy.
                int location;
                DriverGroup hierarchyGroup = (DriverGroup) event.getSource();

                // Remove the old name from the array and the index.
                String name = (String) event.getTarget();
                groups.remove(name);
                groups.put(hierarchyGroup.getName(), hierarchyGroup);
                groupNames.remove(name);

                location = -1;
                // Skip Parent because it is at 0.
                for (int i = 1; i < groupNames.size(); i++) {
                    String path = groupNames.get(i);
                    // If the hierarchyGroup is before the current name, set the index.
                    if (hierarchyGroup.getName().compareToIgnoreCase(path) < 0) {
                        location = i;
                        break;
                    }
                }

                // Reinsert the group name back in place.
                if (location < 0)
                    location = groupNames.size();
                // Add the name to the group name list.
                groupNames.insertElementAt(hierarchyGroup.getName(), location);

                // fall through
            case 10:
            case 14:
                // Refire the message.
                refireDriverModelChangedEvent(event);
                setDirty(true);
                break;
            default:
                break;
        }

    }

    /**
     * Write this driver document into a XMLDocument.
     *
     * @return The DOM document for this specific driver document.
     */
    public Document createDocument() {
        DriverFileWriter writer = new DriverFileWriter(this);
        return writer.createDocument();
    }


    /**
     * Returns whether this is a standalone or wrapper driver.
     *
     * @return True if this is a standalone driver, otherwise false.
     */
    public boolean isStandaloneDriver() {
        return driverType == 0 || driverType == 4;
    }

    /**
     * Returns whether this is a standalone or wrapper driver
     *
     * @return True if this is a wrapper driver.
     */
    public boolean isDriverWrapper() {
        return !isStandaloneDriver();
    }

    /**
     * Returns the document version.
     *
     * @return The document version number.
     */
    public String getFileVersion() {
        return fileVersion;
    }

    /**
     * Sets the file version.
     *
     * @param newVer The new file version.
     */
    public void setFileVersion(String newVer) {
        if (fileVersion.compareTo(newVer) != 0) {
            fileVersion = newVer;
        }

    }

    /**
     * Sets the driver name.
     *
     * @param name The value to set the driver name to.
     */
    public void setDriverName(String name) {
        if (driverName.compareTo(name) != 0) {
            driverName = name;
        }
    }

    /**
     * Returns the driver name.
     *
     * @return The name of the driver.
     */
    public String getDriverName() {
        return driverName;
    }

    /**
     * Sets the driver type.
     *
     * @param type - The new driver type.
     */
    public void setDriverType(int type) {
        if (driverType != type) {
            driverType = type;
        }
    }

    /**
     * Returns the driver type.
     *
     * @return The driver type.
     */
    public int getDriverType() {
        return driverType;
    }


    /**
     * Returns the name of the instrument type, e.g. Oscilloscope, DigitalIO, etc.
     *
     * @return The instrument type string.
     */
    public String getInstrumentType() {
        return instrumentType;
    }

    /**
     * Set the instrument type name and notify listeners.
     *
     * @param type - The new instrument type to set this to.
     */
    public void setInstrumentType(String type) {
        if (type != null && type.length() != 0) {
            if (instrumentType.compareTo(type) != 0) {
                instrumentType = type;
                fireDriverModelChangedEvent(0);
            }
        }
    }

    /**
     * Returns the name of the instrument manufacturer.
     *
     * @return The manufacturer string.
     */
    public String getInstrumentManufacturer() {
        return instrumentManufacturer;
    }

    /**
     * Set the instrument manufacturer name and notify listeners.
     *
     * @param mfg - The new instrument mfg to set this to.
     */
    public void setInstrumentManufacturer(String mfg) {
        if (mfg != null && mfg.length() != 0) {
            if (instrumentManufacturer.compareTo(mfg) != 0) {
                instrumentManufacturer = mfg;
                fireDriverModelChangedEvent(0);
            }
        }
    }

    /**
     * Returns the name of the instrument model.
     *
     * @return The model string.
     */
    public String getInstrumentModel() {
        return instrumentModel;
    }

    /**
     * Set the instrument model name and notify listeners.
     *
     * @param model - The new instrument model to set this to.
     */
    public void setInstrumentModel(String model) {
        if (model != null && model.length() != 0) {
            if (instrumentModel.compareTo(model) != 0) {
                instrumentModel = model;
                fireDriverModelChangedEvent(0);
            }
        }
    }

    /**
     * Returns the instrument version, e.g. 1.0
     *
     * @return The instrument version string.
     */
    public String getInstrumentVersion() {
        return instrumentVersion;
    }

    /**
     * Set the instrument version and notify listeners.
     *
     * @param ver - The new instrument version to set this to.
     */
    public void setInstrumentVersion(String ver) {
        if (ver != null && ver.length() != 0) {
            if (instrumentVersion.compareTo(ver) != 0) {
                instrumentVersion = ver;
                fireDriverModelChangedEvent(0);
            }
        }
    }

    // IDENTIFY, RESET, SELFTEST and ERROR standard calls
    private String identify;
    private String reset;
    private String selftest;
    private String error;

    /**
     * Returns the identify command string.
     *
     * @return The identify command.
     */
    public String getIdentifyCommand() {
        return identify;
    }

    /**
     * Set the identify command and notify listeners.
     *
     * @param ident - The new identify command string to set this to.
     */
    public void setIdentifyCommand(String ident) {
        // If the strings do not match, set the new value and fire an event.
        if (identify.compareTo(ident) != 0) {
            identify = ident;
            fireDriverModelChangedEvent(1);
        }
    }

    /**
     * Returns the reset command string.
     *
     * @return The reset command.
     */
    public String getResetCommand() {
        return reset;
    }

    /**
     * Set the reset command and notify listeners.
     *
     * @param ident - The new reset command string to set this to.
     */
    public void setResetCommand(String ident) {
        // If the strings do not match, set the new value and fire an event.
        if (reset.compareTo(ident) != 0) {
            reset = ident;
            fireDriverModelChangedEvent(1);
        }
    }

    /**
     * Returns the self test command string.
     *
     * @return The self test command.
     */
    public String getSelfTestCommand() {
        return selftest;
    }

    /**
     * Set the selftest command and notify listeners.
     *
     * @param ident - The new selftest command string to set this to.
     */
    public void setSelfTestCommand(String ident) {
        // If the strings do not match, set the new value and fire an event.
        if (selftest.compareTo(ident) != 0) {
            selftest = ident;
            fireDriverModelChangedEvent(1);
        }
    }

    /**
     * Returns the error command string.
     *
     * @return The error command.
     */
    public String getErrorCommand() {
        return error;
    }

    /**
     * Set the error command and notify listeners.
     *
     * @param ident - The new error command string to set this to.
     */
    public void setErrorCommand(String ident) {
        // If the strings do not match, set the new value and fire an event.
        if (error.compareTo(ident) != 0) {
            error = ident;
            fireDriverModelChangedEvent(1);
        }
    }

    /**
     * Sets the code that is executed when the create init is called.
     *
     * @param initCode is the initialization code for the create method.
     */
    public void setCreateInitMCode(String initCode) {
        if (initCode == null || initCode.length() == 0) {
            initCreateMCode = sInitCreateMCode;
        } else if (!initCreateMCode.equals(initCode)) {
            initCreateMCode = initCode;
            // Fire the generic event.
            fireDriverModelChangedEvent(2);
        }
    }

    /**
     * Returns the code that is executed when the create init is called.
     *
     * @return The create init M-code.
     */
    public String getCreateInitMCode() {
        return initCreateMCode;
    }

    /**
     * Appends the passed in code to the MCode for create.
     *
     * @param newCode The code to append.
     */
    public void appendCreateInitMCode(String newCode) {
        if (newCode == null || newCode.length() == 0) {
            return;
        }
        initCreateMCode += newCode;
        // Fire the generic event.
        fireDriverModelChangedEvent(2);
    }

    /**
     * Sets the code that is executed when the connect init is called, as a vector of Strings.
     *
     * @param initCode The connect init code lines.
     */
    public void setConnectInitCode(Vector<String> initCode) {
        if (initCode == null || initCode.size() == 0) {
            if (initConnectCode.size() != 0) {
                initConnectCode.clear();
                // Fire the generic event.
                fireDriverModelChangedEvent(2);
            }
        } else {
            if (initCode.size() != initConnectCode.size()) {
                initConnectCode = initCode;
                // Fire the generic event.
                fireDriverModelChangedEvent(2);
            } else {
                // Check to see if they are equal, loop through the vector and check for equality.
                for (int i = 0; i < initCode.size(); i++) {
                    if (!initCode.get(i).equals(initConnectCode.get(i))) {
                        // Set the new vector into the object.
                        initConnectCode = initCode;

                        // Fire the generic event.
                        fireDriverModelChangedEvent(2);

                        return;
                    }
                }
            }
        }
    }

    /**
     * Sets a specific element of the initConnectCode to the specified code.
     *
     * @param code The value to set for the specified connect init code element.
     * @param row  The row identifies the index into the connect init code vector of the code you want to set.
     */
    public void setConnectInitCode(String code, int row) {
        if (!code.equals(initConnectCode.get(row))) {
            initConnectCode.setElementAt(code, row);
            // Fire the generic event.
            fireDriverModelChangedEvent(2);
        }
    }

    /**
     * Returns the code that is executed when the connect init is called, as a Vector of String values.
     *
     * @return The connect init code lines.
     */
    public Vector<String> getConnectInitCode() {
        return initConnectCode;
    }

    /**
     * Appends the code that is executed when the connect init is called, as a String value, to the end of the Vector of Strings.
     *
     * @param initCode The connect init code line to append.
     */
    public void appendConnectInitCode(String initCode) {
        // Append the code if it is not null or empty.
        if (initCode != null && initCode.length() > 0) {
            initConnectCode.add(initCode);
            // Fire the generic event.
            fireDriverModelChangedEvent(2);
        }
    }

    /**
     * Removes a specific element of the initConnectCode.
     *
     * @param row The row identifies the index into the connect init code vector of the code you want to remove.
     */
    public void removeConnectInitCode(int row) {
        initConnectCode.removeElementAt(row);
        // Fire the generic event.
        fireDriverModelChangedEvent(2);
    }


    /**
     * Sets the code that is executed when the connect init is called.
     *
     * @param initCode The initialization code for the connect method.
     */
    public void setConnectInitMCode(String initCode) {
        if (initCode == null || initCode.length() == 0) {
            initConnectMCode = sInitConnectMCode;
        } else if (!initConnectMCode.equals(initCode)) {
            initConnectMCode = initCode;
            // Fire the generic event.
            fireDriverModelChangedEvent(2);
        }
    }

    /**
     * Returns the code that is executed when the connect init is called.
     *
     * @return The connect init M-code.
     */
    public String getConnectInitMCode() {
        return initConnectMCode;
    }

    /**
     * Appends the passed in code to the MCode for connect.
     *
     * @param newCode The code to append.
     */
    public void appendConnectInitMCode(String newCode) {
        if (newCode != null && newCode.length() != 0) {
            initConnectMCode += newCode;

            // Fire the generic event.
            fireDriverModelChangedEvent(2);
        }
    }


    /**
     * Sets the portion of the connect function that creates the IVI interfaces.
     */
    public void setConnectInitMCodeForIvi() {
        String str = "\n% NOTE: This code is required to support driver interfaces that are collections.\n"
                + "%       Deleting or altering this code may prevent device objects using this\n"
                + "%       driver from operating correctly.\n\n";
        str += "comobj = get(obj, 'Interface');\n\n";
        appendConnectInitMCode(str);
        setConnectInitType(1);
    }

    /**
     * Appends the property information to the MCode for ivi device group that are not nested interfaces.
     *
     * @param parentGroup  The group to get the ivi group name from.
     * @param instrHiearch The path through the hierarchy of collections to get to the interface, e.g. obj.Interface
     */
    public void appendConnectInitMCodeForIvi(String parentGroup, String[] instrHiearch) {
        String str = "";

        // Without a hierarchy, the group code is appended as is.
        if (instrHiearch == null) {
            appendConnectInitMCode(parentGroup + "\n");
            return;
        }

        str += "try\n";
        str += "\tcollection = comobj;\n";
        for (int i = 0; i < instrHiearch.length; i++) {
            str += "\tcollection = get(collection, '" + instrHiearch[i] + "');\n";
        }
        str += "\tinstrgate('privateIviComDriverHelper', 'group', obj, collection, '" + parentGroup + "');\n";
        str += "catch e\n";
        str += "\terrorMsg = instrgate('privateCOMGetErrorInfo');\n";
        str += "\twarning('%s',errorMsg.Description);\n";
        str += "end\n\n";
        appendConnectInitMCode(str);
    }

    /**
     * Appends the property information to the MCode for ivi device group that are nested interfaces.
     *
     * @param parentGroup  The group to get the ivi group name from.
     * @param instrHiearch The path through the hierarchy of collections to get to the interface, e.g. obj.Interface.group.
     */
    public void appendConnectInitMCodeForIviNested(String parentGroup, String[] instrHiearch) {
        String str;

        // Walk down the collection hierarchy; the last entry names the nested group.
        str = "collection = comobj;\n";
        int i;
        for (i = 0; i < instrHiearch.length; i++) {
            str += "collection = get(collection, '" + instrHiearch[i] + "');\n";
        }

        str += "instrgate('privateIviComDriverHelper', 'nestedgroup', obj,";
        str += " collection, '" + instrHiearch[i - 1] + "' , '" + parentGroup + "');\n\n";
        appendConnectInitMCode(str);
    }

    /**
     * Sets the initConnectType, e.g. inline, file, m-code.
     *
     * @param type is the new initConnectType.
     */
    public void setConnectInitType(int type) {
        if (initConnectType != type) {
            initConnectType = type;
            fireDriverModelChangedEvent(2);
        }
    }

    /**
     * Returns the connect init code as an integer that defines the code type: inline, file, etc.
     *
     * @return the connect init code.
     */
    public int getConnectInitType() {
        return initConnectType;
    }

    /**
     * Sets the code that is executed when the cleanup is called as a vector of Strings.
     *
     * @param cleanupCode The cleanup code lines.
     */
    public void setDisconnectCode(Vector<String> cleanupCode) {
        if (cleanupCode == null || cleanupCode.size() == 0) {
            if (this.cleanupCode.size() != 0) {
                this.cleanupCode.clear();
                // Fire the generic event.
                fireDriverModelChangedEvent(2);
            }
        } else {
            if (cleanupCode.size() != this.cleanupCode.size()) {
                this.cleanupCode = cleanupCode;
                // Fire the generic event.
                fireDriverModelChangedEvent(2);
            } else {
                // Check to see if they are equal, loop through the vector and check for equality.
                for (int i = 0; i < cleanupCode.size(); i++) {
                    if (!cleanupCode.get(i).equals(this.cleanupCode.get(i))) {
                        // Set the new vector into the object.
                        this.cleanupCode = cleanupCode;
                        // Fire the generic event.
                        fireDriverModelChangedEvent(2);

                        return;
                    }
                }
            }
        }
    }

    /**
     * Sets a specific element of the cleanupCode.
     *
     * @param code The String value to set for the specified cleanup code element.
     * @param row  The row identifies the index into the cleanup code vector of the code you want to set.
     */
    public void setDisconnectCode(String code, int row) {
        if (!code.equals(cleanupCode.get(row))) {
            cleanupCode.setElementAt(code, row);
            // Fire the generic event.
            fireDriverModelChangedEvent(2);
        }
    }

    /**
     * Returns the code that is executed when the cleanup method is called, as a Vector of Strings.
     *
     * @return The cleanup code lines.
     */
    public Vector<String> getDisconnectCode() {
        return cleanupCode;
    }

    /**
     * Appends the code that is executed when the cleanup method is called, as a String, to the end of the Vector of Strings.
     *
     * @param cleanupCode The cleanup code line to append.
     */
    public void appendDisconnectCode(String cleanupCode) {
        // Append the code if it is not null or empty.
        if (cleanupCode != null && cleanupCode.length() > 0) {
            this.cleanupCode.add(cleanupCode);
            // Fire the generic event.
            fireDriverModelChangedEvent(2);
        }
    }

    /**
     * Removes a specific element of the cleanupCode.
     *
     * @param row The row identifies the index into the cleanup code vector of the code you want to remove.
     */
    public void removeDisconnectCode(int row) {
        cleanupCode.removeElementAt(row);
        // Fire the generic event.
        fireDriverModelChangedEvent(2);
    }


    /**
     * Sets the code that is executed when the cleanup is called, as M-Code.
     *
     * @param cleanupCode The cleanup M-code.
     */
    public void setDisconnectMCode(String cleanupCode) {
        if (cleanupCode == null || cleanupCode.length() == 0) {
            this.cleanupMCode = sCleanupMCode;
        } else if (!this.cleanupMCode.equals(cleanupCode)) {
            this.cleanupMCode = cleanupCode;
            // Fire the generic event.
            fireDriverModelChangedEvent(2);
        }
    }

    /**
     * Returns the code that is executed when the cleanup is called.
     *
     * @return The cleanup M-code.
     */
    public String getDisconnectMCode() {
        return cleanupMCode;
    }

    /**
     * Sets the cleanupType, e.g. inline, file, m-code.
     *
     * @param type is the new cleanupType.
     */
    public void setDisconnectType(int type) {
        if (cleanupType != type) {
            cleanupType = type;
            fireDriverModelChangedEvent(2);
        }
    }

    /**
     * Returns the cleanup code type as an integer: inline, file, etc.
     *
     * @return the cleanup code type.
     */
    public int getDisconnectType() {
        return cleanupType;
    }

    /**
     * Returns a <code>DriverGroup</code> array containing the <code>DriverGroup</code>s for this device.
     *
     * @return An array containing the groups associated with this document in group name order.
     */
    public DriverGroup[] getGroups() {
        DriverGroup grps[] = new DriverGroup[groups.size()];
        for (int i = 0; i < groupNames.size(); i++) {
            grps[i] = groups.get(groupNames.get(i));
        }

        return grps;
    }

    /**
     * Returns the <code>DriverGroup</code> associated with the group name you pass in.
     *
     * @param groupName The name of the group to retrieve as a String.
     * @return The DriverGroup for the given group name, or null, if the group does not exist.
     */
    public DriverGroup getGroup(String groupName) {
        return groups.get(groupName);
    }

    /**
     * Returns an array of the <code>DriverGroup</code> names associated with the model.
     *
     * @return Vector containing the group names.
     */
    public Vector<String> getGroupNames() {
        return groupNames;
    }

    /**
     * Creates a new <code>DriverGroup</code> object, with the default settings.
     *
     * @param groupName - the <code>DriverGroup</code> name to use for this <code>DriverGroup</code>.
     * @return A reference to a newly created <code>DriverGroup</code> object. This method does not add the group to the model.
     */
    public DriverGroup createGroup(String groupName) {
        DriverGroup group = new DriverGroup(groupName);
        return group;
    }

    /**
     * Checks to see if the name for the DriverGroup is valid within the model.
     *
     * @param name The name to check.
     * @return 0 if valid, 1 for an existing group, 5 for an existing parent property, 2 for an existing base property,
     *         3 for an invalid MATLAB name.
     */
    public int isValidGroupName(String name) {
        // Check if name exists in current hierarchy.
        for (int i = 0; i < groupNames.size(); i++) {
            if (groupNames.get(i).equalsIgnoreCase(name)) {
                return 1;
            }
        }

        // Check if name exists as a part of the current parent group properties.
        Vector<String> props = (groups.get("parent")).getPropertyNames();
        for (int i = 0; i < props.size(); i++) {
            if (props.get(i).equalsIgnoreCase(name)) {
                return 5;
            }
        }

        // Check if name exists as a part of the base properties in ICDevice.
        if (getDriverType() == 0) {
            String baseProps[] = ICDevice.BASE_PROPS;
            for (int i = 0; i < baseProps.length; i++) {
                if (baseProps[i].equalsIgnoreCase(name)) {
                    return 2;
                }
            }
        }

        // Check if name is invalid MATLAB name.
        if (!TMStringUtil.isvarname(name)) {
            return 3;
        }

        // Group name is valid.
        return 0;
    }


    /**
     * Adds a <code>DriverGroup</code> object to this model.
     *
     * @param group The DriverGroup to add to the document.
     */
    public void add(DriverGroup group) {
        String name = group.getName();
        int index = -1;

        // Add the name and group to the hash table, only if it does not exist yet.
        if (!groups.containsKey(name)) {
            groups.put(name, group);

            if (!name.equalsIgnoreCase("parent")) {
                // Add the group name to the array in alphabetical order.
                for (int i = 1; i < groupNames.size(); i++) {
                    if (name.compareToIgnoreCase(groupNames.get(i)) < 0) {
                        index = i;
                        break;
                    }
                }

                if (index < 0) {
                    index = groupNames.size();
                }
            } else {
                // Always insert Parent first.
                index = 0;
            }

            // Add the group name to the group array in alphabetical order.
            groupNames.insertElementAt(name, index);
        }
        // If it exists merge the properties and functions.
        else {
            (groups.get(name)).merge(group, true);
        }

        // Add this model as a listener for all new functions.
        Vector<DriverFunction> functions = group.getFunctions();
        for (int i = 0; i < functions.size(); i++) {
            (functions.get(i)).addDriverModelListener(this);
        }
        // Add this model as a listener.
        group.addDriverModelListener(this);

        group.setDriverModel(this);

        // The fired index excludes the parent group at position 0.
        if (index >= 0)
            fireDriverModelChangedEvent(3, group, index - 1);
    }

    /**
     * Removes a <code>DriverGroup</code> object from this driver device.
     *
     * @param group The DriverGroup to remove from the device.
     */
    public void remove(DriverGroup group) {
        if (groups.contains(group)) {
            // Remove the group from the array of names and from the hash table of objects.
            groupNames.remove(group.getName());
            groups.remove(group.getName());

            fireDriverModelChangedEvent(4, group);
        }
    }

    /**
     * Get an array of the <code>DriverProperty</code> objects for the named group.
     *
     * @param groupName The name of the group to retrieve, as a String.
     * @return the list of properties associated with this DriverModel and DriverGroup pair.
     */
    public Vector<Object> getProperties(String groupName) {
        // Get the specified group.
        DriverGroup group = getGroup(groupName);

        // If the group was found, then get the properties.
        if (group != null) {
            return group.getProperties();
        }

        return null;
    }

    /**
     * Returns a DriverProperty object with the given groupName and propertyName values.
     *
     * @param propertyName The name of a property within the specified group for which an object with attributes information is returned.
     * @param groupName    The group within which the propertyName exists.
     * @return The DriverProperty or null in error conditions.
     */
    public DriverProperty getProperty(String propertyName, String groupName) {
        // Get the specified group.
        DriverGroup group = getGroup(groupName);

        // If the group was found, then get the properties.
        if (group != null) {
            Vector<Object> props = group.getProperties();

            for (int i = 0; i < props.size(); i++) {
                // Compare props regardless of case.
                if (((DriverProperty) props.get(i)).getName().equalsIgnoreCase(propertyName)) {
                    return (DriverProperty) props.get(i);
                }
            }
        }

        return null;
    }

    /**
     * Returns the currently defined properties (names) for the device group passed in.
     *
     * @param groupName The group name whose property names are being requested.
     * @return A Vector of property names as String.
     */
    public Vector<String> getPropertyNames(String groupName) {
        // Get the specified group.
        DriverGroup group = getGroup(groupName);

        // If the group was found, then get the property names.
        if (group != null) {
            return group.getPropertyNames();
        }

        return null;
    }

    /**
     * Returns only the enumerated DriverProperty objects for the named group, since these are the ones that will have Filters applied to them.
     *
     * @param groupName The group name whose properties are being requested.
     * @return A Vector of the enumerated properties.
     */
    public Vector<DriverProperty> getEnumeratedProperties(String groupName) {
        // Get the specified group.
        DriverGroup group = getGroup(groupName);

        // If the group name is not found.
        if (group == null) {
            return new Vector<>();
        }

        // Get all of the properties for this group.
        Vector<Object> props = group.getProperties();
        Vector<DriverProperty> temp = new Vector<>();

        // Create a new vector with only the enumerated properties.
        for (int i = 0; i < props.size(); i++) {
            DriverProperty entry = (DriverProperty) props.get(i);
            if (entry.isEnumeratedProperty()) {
                temp.add(entry);
            }
        }

        return temp;
    }

    /**
     * Returns only the enumerated DriverProperty names for the named group
     *
     * @param groupName the group name whose property names are being requested.
     * @return A Vector of property names as String.
     */
    public Vector<String> getEnumeratedPropertyNames(String groupName) {
        Vector<DriverProperty> props = getEnumeratedProperties(groupName);

        // If the groupname is not found.
        if (props == null) {
            return new Vector<>();
        }

        Vector<String> temp = new Vector<>();

        for (int i = 0; i < props.size(); i++) {
            DriverProperty entry = props.get(i);
            // Add the property name String to the vector.
            temp.add(new String(entry.getName()));
        }

        return temp;
    }


    /**
     * Creates a new <code>DriverProperty</code> object.
     *
     * @param name  The name of the property.
     * @param group The DriverGroup to set the property's group to.
     * @return A handle to the <code>DriverProperty</code> you requested. This method does not add the property to the document.
     */
    public DriverProperty createProperty(String name, DriverGroup group) {
        DriverProperty property = new DriverProperty(name, group);

        property.setConfigureCommand("");
        property.setQueryCommand("");
        property.setDescription("");
        property.setReadOnly("Never");

        // Add a default data type
        property.addPropertyType(new DriverDataType());

        return property;
    }

    /**
     * Checks if the given property name for a group being added to the document is valid.
     *
     * @param name  The property name string to check.
     * @param group The DriverGroup to add with the property.
     * @return 2 for an existing base property, 6 for an existing group, 3 for an invalid MATLAB name,
     *         4 if the group is not in the model, otherwise the result of the group's check.
     */
    public int isValidPropertyName(String name, DriverGroup group) {
        // Check if name exists as a part of the base properties in the devices base.
        if (getDriverType() == 0) {
            String[] baseProps;

            // Retrieve the appropriate base.
            if (group.isParentGroup()) {
                baseProps = ICDevice.BASE_PROPS;
            } else {
                baseProps = ICDeviceChild.BASE_PROPS;
            }

            for (int i = 0; i < baseProps.length; i++) {
                if (baseProps[i].equalsIgnoreCase(name)) {
                    return 2;
                }
            }

            // If it is the parent group, then check to see if the name exists as a group. This breaks
            // the (device.<prop> = value, device.<group> = value) assignment.
            if (group.isParentGroup()) {
                for (int i = 0; i < groupNames.size(); i++) {
                    if (groupNames.get(i).equalsIgnoreCase(name)) {
                        return 6;
                    }
                }
            }
        }

        // Check if name is invalid MATLAB name.
        if (!TMStringUtil.isvarname(name)) {
            return 3;
        }

        //If the group the name belongs to is inside of the group array, then check any conflicts within the group.
        if (containsGroup(group)) {
            return group.isValidPropertyName(name);
        } else {
            return 4;
        }
    }

    /**
     * Adds a <code>DriverProperty</code> object to the <code>DriverDeviceDocument</code>.
     * <p>
     * This method will add the property to the group defined in the property.
     * If the group does not exist, the group is added to the document.
     *
     * @param property The DriverProperty to add and associate with the specified DriverGroup.
     * @return The index where the property was added, or -1 if the property is null.
     */
    public int add(DriverProperty property) {
        if (property == null) {
            return -1;
        }

        // Get the group and check if it exists.
        DriverGroup group = property.getGroup();

        // If it does not exist, add it to the directory.  If it exists, add the property to the value in the directory.
        if (!containsGroup(group)) {
            add(group);
        } else {
            group = groups.get(group.getName());
        }

        // Now add the property to this group.
        int index = group.add(property);

        fireDriverModelChangedEvent(7, property, index);
        return index;
    }

    /**
     * Removes a <code>DriverProperty</code> from the <code>DriverDeviceDocument</code>.
     *
     * @param property The DriverProperty to remove from the device.
     */
    public void remove(DriverProperty property) {
        // Always remove a property from its current parent group.
        property.getGroup().remove(property);
        fireDriverModelChangedEvent(8, property);
    }

    /**
     * Get an array of the <code>DriverFunction</code> objects of the given group.
     *
     * @param group The group for which you want the functions.
     * @return the list of functions associated with this DriverModel and DriverGroup pair, or null if the group is not in the model.
     */
    public Vector<DriverFunction> getFunctions(DriverGroup group) {

        // If the group is in the model, then retrieve its functions.
        if (containsGroup(group)) {
            return group.getFunctions();
        }

        return null;
    }

    /**
     * Returns a DriverFunction object with the given name and group.
     *
     * @param name  The name of a function within the specified group for which an object with attributes information is returned.
     * @param group The group within which the function exists.
     * @return The DriverFunction or null in error conditions.
     */
    public DriverFunction getFunction(String name, DriverGroup group) {

        // If the group is in the model, then search its functions.
        if (containsGroup(group)) {
            Vector<DriverFunction> funcs = group.getFunctions();

            for (int i = 0; i < funcs.size(); i++) {
                // Compare the functions regardless of case.
                if (funcs.get(i).getName().equalsIgnoreCase(name)) {
                    return funcs.get(i);
                }
            }
        }

        return null;
    }

    /**
     * Returns the currently defined functions (names) for the device group passed in.
     *
     * @param group The group whose method names are being requested.
     * @return A vector of method names as String.
     */
    public Vector<String> getFunctionNames(DriverGroup group) {
        // If the group is in the model, then retrieve its function names.
        if (containsGroup(group)) {
            return group.getFunctionNames();
        }

        return null;
    }

    /**
     * Creates a new <code>DriverFunction</code> object containing the specified name.
     *
     * @param name  - The name of the function in MATLAB.
     * @param group - The DriverGroup to set the function's group to.
     * @return A pointer to the newly created <code>DriverFunction</code>. This method does not add the function to the document.
     */
    public DriverFunction createFunction(String name, DriverGroup group) {
        DriverFunction function = new DriverFunction(name, group);
        function.setCodeType(0);

        if (name.equalsIgnoreCase("getattributevistring")) {
            getAttributeAccessorGroupName = group.getName();
        }

        if (name.equalsIgnoreCase("setattributevistring")) {
            setAttributeAccessorGroupName = group.getName();
        }

        return function;
    }

    /**
     * Returns the group name associated with the setAttributeVistring
     *
     * @return The group name associated with setAttributeVistring
     */
    public String getSetAttributeAccessorGroupName() {
        return setAttributeAccessorGroupName;
    }

    /**
     * Returns the group name associated with the getAttributeVistring
     *
     * @return The group name associated with getAttributeVistring
     */
    public String getGetAttributeAccessorGroupName() {
        return getAttributeAccessorGroupName;
    }

    /**
     * Returns true if the specified group already exists in the DriverModel.
     *
     * @param group The group to test for.
     * @return Boolean indicating if the group name already exists in the directory.
     */
    public boolean containsGroup(DriverGroup group) {
        // Groups are looked up by name.
        DriverGroup testGroup = groups.get(group.getName());
        return (testGroup != null);
    }

    /**
     * Checks if the given method name being added to the document is valid.
     *
     * @param name  The function name string to check.
     * @param group The DriverGroup the function belongs to.
     * @return 3 for an invalid MATLAB name, 4 if the group is not in the model, otherwise the result of the group's check.
     */
    public int isValidFunctionName(String name, DriverGroup group) {
        // Check if name is invalid MATLAB name.
        if (!TMStringUtil.ismethodname(name)) {
            return 3;
        }

        // If the group the name belongs to is inside of the group array, then check any conflicts within the group.
        if (containsGroup(group)) {
            return group.isValidFunctionName(name);
        } else {
            return 4;
        }
    }


    /**
     * Adds a <code>DriverFunction</code> object to the <code>DriverDeviceDocument</code>.
     * <p>
     * If the function's group does not exist, the group is added to the document.
     *
     * @param function The DriverFunction to add to the document.
     * @return The index where the method was added, or -1 if the function is null.
     */
    public int add(DriverFunction function) {
        if (function == null) {
            return -1;
        }

        // Get the group and check if it exists.
        DriverGroup group = function.getGroup();

        // If it does not exist, add it to the directory.  If it exists, add the function to the value in the directory.
        if (!containsGroup(group)) {
            add(group);
        } else {
            group = groups.get(group.getName());
        }

        // Now add the function to this group.
        int index = group.add(function);

        fireDriverModelChangedEvent(11, function, index);
        return index;
    }

    /**
     * Removes a <code>DriverFunction</code> from the <code>DriverDeviceDocument</code>.
     *
     * @param function The DriverFunction to remove from the document.
     */
    public void remove(DriverFunction function) {
        // Always remove a function from its current parent group.
        function.getGroup().remove(function);
        fireDriverModelChangedEvent(12, function);
    }

    /**
     * Add an object to the listener list.
     *
     * @param listener a listener to be added.
     */
    public void addDriverModelListener(DriverModelListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Remove an object from the listener list.
     *
     * @param listener a listener to be removed.
     */
    public void removeDriverModelListener(DriverModelListener listener) {
        listeners.remove(listener);
    }

    /**
     * Method to fire the event to all the listeners of the event.
     *
     * @param type - The type of event from DriverModelEvent.
     */
    protected void fireDriverModelChangedEvent(int type) {
        fireDriverModelChangedEvent(type, null, 0);
    }

    /**
     * Method to fire the event to all the listeners of the event.
     *
     * @param type         The type of event from DriverModelEvent.
     * @param targetObject The original object attached to the Target field in the DriverModelEvent.
     */
    protected void fireDriverModelChangedEvent(int type, Object targetObject) {
        fireDriverModelChangedEvent(type, targetObject, 0);
    }

    /**
     * Method to fire the event to all the listeners of the driver model changed event.
     *
     * @param type         The type of event from DriverModelEvent.
     * @param targetObject The original object attached to the Target field in the DriverModelEvent.
     * @param index        The index of the group.
     */
    protected void fireDriverModelChangedEvent(int type, Object targetObject, int index) {

        DriverModelEvent e = new DriverModelEvent(this, type, targetObject, index);

        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).driverStateChanged(e);
        }
    }

    /**
     * Since the DriverModel is a listener to all components, we want it to refire the event so other components who
     * are listening will not have to add more than one listener per component.  But we don't want to re-fire the event
     * to itself.
     *
     * @param event The DriverModelEvent that was fired by sub-element to this DriverModel.
     */
    protected void refireDriverModelChangedEvent(DriverModelEvent event) {

        for (int i = 0; i < listeners.size(); i++) {
            if (!listeners.get(i).equals(this))
                (listeners.get(i)).driverStateChanged(event);
        }
    }

    /**
     * Performs a check to see if two <code>Hashtable</code> objects hold the same keys and values.
     *
     * @param left  A reference to a <code>Hashtable</code>.
     * @param right A reference to a <code>Hashtable</code>.
     * @return A boolean value.
     */
    public static boolean isEqual(Hashtable<Object, Object> left, Hashtable<Object, Object> right) {
        if (left == null) {
            return right == null;
        }
        if (right == null) {
            return false;
        }

        if (left.isEmpty()) {
            return right.isEmpty();
        }
        if (right.isEmpty()) {
            return false;
        }

        Set<Object> leftKeys = left.keySet();
        Set<Object> rightKeys = right.keySet();

        if (!leftKeys.containsAll(rightKeys) || !rightKeys.containsAll(leftKeys)) {
            return false;
        }

        for (Object element : leftKeys) {
            if (!right.get(element).equals(left.get(element))) {
                return false;
            }
        }

        return true;
    }
}
