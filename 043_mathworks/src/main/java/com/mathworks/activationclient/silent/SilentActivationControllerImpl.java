/*
 * Runs an activation with no user interaction, driven by a Properties object. The constructor
 * first registers the named activate commands. It then applies each recognised property to a
 * field, and after that derives the release, client version, OS string, native library path,
 * machine info and file permission utility. activate() runs the chosen command, which fills
 * licenseString either from the web service response or from a license file on disk. It then hands
 * that string to LicenseUtility, passing this object as the LicenseFileWriter that supplies
 * machine details and output channels.
 */
package com.mathworks.activationclient.silent;

import com.mathworks.instutil.FilePermissions;
import com.mathworks.instutil.FilePermissionsUtil;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instutil.InstallerUtilities;
import com.mathworks.instutil.JNIException;
import com.mathworks.instutil.Machine;
import com.mathworks.instutil.MachineInfo;
import com.mathworks.instutil.licensefiles.LicenseFileParser;
import com.mathworks.instutil.licensefiles.LicenseFileParserImpl;
import com.mathworks.instutil.licensefiles.LicenseLocationFactory;
import com.mathworks.instutil.licensefiles.OverrideableLicenseLocationFactory;
import com.mathworks.instwiz.LicenseFileWriter;
import com.mathworks.instwiz.LicenseUtility;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.mlwebservices.ActivationService;
import com.mathworks.mlwebservices.mwaws.ArrayOfMWMessage;
import com.mathworks.mlwebservices.mwaws.MWAActivateResponse;
import com.mathworks.mlwebservices.mwaws.MWAMachineAttribute;
import com.mathworks.mlwebservices.mwaws.MWMessage;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Activates the software using the parameters passed in via the
 * input properties file.
 */
public class SilentActivationControllerImpl implements SilentActivationController, LicenseFileWriter {
    
    /**
     * Wraps one activation strategy; activate() catches the RemoteException that execute may
     * throw.
     */
    private interface ActivateCommand {
        void execute() throws RemoteException;
    }
    
    /**
     * Copies one property value onto the controller; it runs inside the constructor, before
     * release, os and info are assigned.
     */
    interface PropertyAction {
        void execute(SilentActivationControllerImpl controller, String value);
    }
    
    /**
     * Pairs each property key with the action that stores its value; handleProperties visits these
     * in declaration order.
     */
    enum PropertyHandler {
        ACTIVATE_COMMAND("activateCommand", new PropertyAction() {
            @Override
            public void execute(SilentActivationControllerImpl controller, String value) {
                // A name with no entry in activateCommandMap sets the command to null, so
                // activate() later logs that no command is defined.
                controller.setActivateCommand(value);
            }
        }),
        LICENSE_FILE("licenseFile", new PropertyAction() {
            @Override
            public void execute(SilentActivationControllerImpl controller, String value) {
                // Only activateOffline reads this path.
                controller.licenseFilePath = value;
            }
        }),
        ACTIVATION_KEY("activationKey", new PropertyAction() {
            @Override
            public void execute(SilentActivationControllerImpl controller, String value) {
                controller.setActivationKey(value);
            }
        }),
            MATLAB_ROOT("matlabRoot", new PropertyAction() {
            @Override
            public void execute(SilentActivationControllerImpl controller, String value) {
                // Stays null when the property is absent; the constructor derives the native
                // library directory from it right after the properties are applied.
                controller.matlabRoot = value;
            }
        });
        
        /**
         * Key looked up in the Properties object.
         */
        private final String name;
        private final PropertyAction action;
        
        private PropertyHandler(String myName, PropertyAction action) {
            this.name = myName; 
            this.action = action;
        }
        
        public String getName() {
            return name;
        }
    }
    
    /**
     * Remains null unless the activateCommand property names a command registered in
     * activateCommandMap.
     */
    private ActivateCommand activateCommand = null;
    private ActivationService aws = null;
    /**
     * Holds the keys "activateDcAnon" and "activateOffline", filled by setupActivateCommandMap.
     */
    private final Map<String, ActivateCommand> activateCommandMap = new HashMap<String, ActivateCommand>();
    private String activationKey = "";
    /**
     * Fixed entitlement id passed to LicenseUtility when the license is installed.
     */
    private final String entitlementId = "0";
    private final String release;
    private final String os;
    private final String[] arches;
    private final String clientVersion;
    private String matlabRoot;
    /**
     * This flag and the two network flags below are constant false and are returned by the
     * isNetwork* methods.
     */
    private final boolean isNetworkBased = false;
    /**
     * Null when MachineInfo cannot load its native library; getEthernetAddress and getIpAddress
     * return "" in that case.
     */
    private Machine info;
    private final WIResourceBundle resourceBundle;
    private FilePermissionsUtil filePermUtil;
    private final boolean isNetworkClient = false;
    private final boolean isNetworkServer = false;
    /**
     * Set only from the licenseFile property.
     */
    private String licenseFilePath;
    /**
     * Written by whichever command runs; activate() treats null or empty as a failed activation.
     */
    private String licenseString;
    private Logger logger;
    private final LicenseLocationFactory licenseLocationFactory;
    
    /**
     * Create a SilentActivationController.
     * @param resourceBundle the resources used for messages
     * @param logger the logger to report progress to
     * @param props the activation properties
     * @param aws the activation web service
     */
    public SilentActivationControllerImpl(WIResourceBundle resourceBundle, Logger logger, Properties props, ActivationService aws) {
        this.logger = logger;
        this.aws = aws;
        this.resourceBundle = resourceBundle;
        
        // Set up implemented activate commands
        setupActivateCommandMap();
        
        // Set props for installation
        handleProperties(props);
        
        this.release = this.resourceBundle.getString("releasenum.text");
        this.clientVersion = InstallerUtilities.getClientVersion(this.resourceBundle);
        this.os = InstallerUtilities.getOsVersionString();
        // The same library directory is passed to both MachineInfo and FilePermissionsUtil.
        String mhlm = InstallerUtilities.getLibDirPath(this.matlabRoot);
        this.info = getMachineInfo(mhlm);
        // Null if the native library fails to load; a warning is logged and construction
        // continues.
        this.filePermUtil = getFilePerminssionUtil(mhlm);
        // Single-element array holding the current architecture, sent to activateAnonymous.
        this.arches = new String[] {MachineInfo.getArch()};
        // Built from the same Properties, so license locations can be overridden there.
        this.licenseLocationFactory = new OverrideableLicenseLocationFactory(props);
    }
    
    /**
     * Activate based on the assigned activate command
     */
    public boolean activate() {
        // Becomes true only when LicenseUtility reports a successful install.
        boolean success = false;
        if (null != this.activateCommand) {
            try {
                this.activateCommand.execute();
                // A command can finish without an exception yet leave no license, for example
                // after a nonzero service result or a missing licenseFile property.
                if (this.licenseString != null && !"".equals(this.licenseString)) {
                    this.logger.info(resourceBundle.getString("log.silent.installingLicenseFile"));
                    // Passing this lets the installer write files through createWriteChannel and
                    // read machine details from this controller.
                    LicenseUtility licenseUtil = new LicenseUtility(this, this.licenseString, this.entitlementId);
                    success = licenseUtil.installLicense(new LicenseFileParserImpl());
                } else {
                    this.logger.severe("Activation failed: no license file");
                }
            } catch (RemoteException e) {
                // Remote failures are logged through exception(), and success stays false.
                exception(e);
            }
        } else {
            this.logger.severe(resourceBundle.getString("log.silent.noCommandDefined"));
        }
        // The outcome message is logged and also printed to standard output on every path.
        String s = this.resourceBundle.getString(success? "log.silent.success" :  "log.silent.fail");
        this.logger.info(s);
        System.out.println(s);
        return success;
    }
    
    void activateDcAnon() throws RemoteException {
        this.logger.info(this.resourceBundle.getString("log.silent.activatingDcAnon"));
        // An empty key skips the service call, so licenseString stays unset and activate() reports
        // no license file.
        if ("".equalsIgnoreCase(this.activationKey)) {
            this.logger.severe(this.resourceBundle.getString("log.silent.missingAK"));
        } else {
            MWAActivateResponse response = this.aws.activateAnonymous(this.info.getMachineAttributes(),
            this.activationKey, null,
            this.arches, this.clientVersion);
            handleActivateResponse(response);
        }
    }
    
    void activateOffline() {
        this.logger.info(this.resourceBundle.getString("log.silent.activatingOffline"));
        if (this.licenseFilePath != null) {
            // This object serves as the error handler for the read, and the file contents become
            // the license to install.
            this.licenseString = InstallerUtilities.readFileIntoString(this.licenseFilePath, this);
        } else {
            this.logger.severe("Offline activation failed: Missing license file");
        }
    }
    
    /**
     * Handles the response from activateAnonymous. On failure the service
     * messages are logged; otherwise the license string is stored.
     */
    void handleActivateResponse(MWAActivateResponse response) {
        // Zero means success. Any other result logs each service message with its code, so code 5
        // with description "bad key" logs "Error 5: bad key". A null message list is skipped.
        if (0 != response.getResult()) {
            this.logger.severe(this.resourceBundle.getString("log.silent.serviceFailure"));
            ArrayOfMWMessage msgs = response.getMessages();
            if(null != msgs) {
                for (MWMessage s : msgs.getMessage()) {
                    String msg = String.format("Error %d: %s", s.getCode(), s.getDescription());
                    this.logger.severe(msg);
                }
            }
        }else{
        // Set the license string
        this.licenseString = response.getLicenseFileString();
    }
    }
    
    /**
     * Sets the activationKey field.
     */
    public void setActivationKey(String value) {
        this.activationKey = value;
    }
    
    /**
     * Gets the activationKey field.
     */
    public String getActivationKey() {
        return this.activationKey;
    }
    
    /**
     * Get the machine attributes.
     */
    public MWAMachineAttribute[] getMachineAttributes() {
        return this.info.getMachineAttributes();
    }
    
    /**
     * Sets the activate command to use that is defined in the map
     * of commands.
     * Helper method to make it easier to test activate.
     * @param commandName the name of the activate command
     */
    void setActivateCommand(String commandName) {
        // Replaces any earlier command; the lookup is case-sensitive because the map is a HashMap.
        this.activateCommand = this.activateCommandMap.get(commandName);
    }
    
    ActivateCommand getActivateCommand() {
        return this.activateCommand;
    }
    
    public void exception(Throwable th) {
        // Delegates with critical set to true.
        exception(th, true);
    }
    
    public void exception(Throwable th, boolean critical) {
        this.logger.severe(this.resourceBundle.getString("log.silent.exception"));
        // Logs a fixed header line, then the throwable's own message.
        this.logger.severe(th.getMessage());
    }
    
    public FilePermissions getFilePermissionsUtility() {
        return this.filePermUtil;
    }
    
    public Machine getMachineInfo() {
        return this.info;
    }
    
    public WIResourceBundle getResources() {
        return this.resourceBundle;
    }
    
    public InstUtilResourceBundle getInstUtilResources() {
        return this.resourceBundle;
    }
    
    public String getRootDir() {
        return this.matlabRoot;
    }
    
    public boolean isNetworkBased() {
        return this.isNetworkBased;
    }
    
    public boolean isNetworkClient(LicenseFileParser lfp) {
        return this.isNetworkClient;
    }
    
    public boolean isNetworkServer(LicenseFileParser lfp) {
        return this.isNetworkServer;
    }
    
    /**
     * Messages are discarded; progress is reported only through the logger.
     */
    public void sendMessage(String title, String message) {
        // do nothing
    }
    
    public void setFilePermissionsUtility(FilePermissionsUtil fpu) {
        this.filePermUtil = fpu;
    }
    
    public void setMachineInfo(Machine i) {
        this.info = i;
    }
    
    /**
     * Returns null after a warning when the native library cannot load, so activation can still
     * proceed.
     */
    private FilePermissionsUtil getFilePerminssionUtil(String mhlm) {
        FilePermissionsUtil filePermUtil = null;
        try {
            filePermUtil = new FilePermissionsUtil(mhlm);
        } catch (JNIException e) {
            this.logger.warning(this.resourceBundle.getString("log.silent.missinglib"));
        }
        return filePermUtil;
    }
    
    /**
     * Same fallback as the permissions helper: null plus a warning on JNIException.
     */
    private MachineInfo getMachineInfo(String mhlm) {
        MachineInfo info = null;
        try {
            info = new MachineInfo(mhlm);
        } catch (JNIException e) {
            this.logger.warning(this.resourceBundle.getString("log.silent.missinglib"));
        }
        return info;
    }
    
    private void handleProperties(Properties props) {
        // Iterates over the known handlers rather than the properties, so unrecognised keys are
        // ignored and any present key triggers its action.
        for (SilentActivationControllerImpl.PropertyHandler handler : PropertyHandler.values()) {
            if (props.containsKey(handler.getName())) {
                handler.action.execute(this, props.getProperty(handler.getName()));
            }
        }
    }
    
    /**
     * Sets up the activate commands that can be selected by name
     * through the activateCommand property.
     */
    private void setupActivateCommandMap() {
        // The activateCommand property value must match these keys exactly.
        this.activateCommandMap.put("activateDcAnon", new ActivateCommand() {
            public void execute() throws RemoteException {
                activateDcAnon();
            }
        });
        this.activateCommandMap.put("activateOffline", new ActivateCommand() {
            public void execute() {
                activateOffline();
            }
        });
    }

    public LicenseLocationFactory getLicenseLocationFactory() {
        return this.licenseLocationFactory;
    }

    @Override
    public String getUName() {
        return this.getMachineInfo().getUName();
    }

    @Override
    public String getHostName() {
        return this.getMachineInfo().getHostName();
    }

    @Override
    public WritableByteChannel createWriteChannel(String fname) {
        // Returns null on any failure, closing the stream first so no file handle is left open; on
        // success, closing the returned channel also closes the stream.
        WritableByteChannel channel = null;
        OutputStream out = null;
        try{
        out = new FileOutputStream(fname);
        channel = Channels.newChannel(out);
        } catch(Throwable t) {
            // Reported as non-critical so the caller can handle the null channel.
            this.exception(t, false);
            if(null != out) {
                try { out.close(); }
                catch(Throwable tt) { this.exception(tt, false); }
            }
        }
        return channel;
    }

    @Override
    public String getEthernetAddress() {
        // Returns an empty string when machine info could not be created.
        return this.getMachineInfo() == null ? "" : this.getMachineInfo().getEthernetAddress();
    }

    @Override
    public String getIpAddress() {
        return this.getMachineInfo() == null ? "" : this.getMachineInfo().getIpAddress();
    }

}
