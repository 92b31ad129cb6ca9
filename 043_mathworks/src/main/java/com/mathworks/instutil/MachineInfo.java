/*
 * Collects this machine's identifiers through the native instutil library and turns them into
 * license attributes and a locking string. The constructor loads the library through NativeUtility
 * before init runs, because init starts with the native getHostId call, which fills five buffers.
 * init then normalizes each value, caches it in a field and adds disk serial, MAC, Solaris host id
 * and IP entries to the attribute list. The getters only return what init cached.
 */
package com.mathworks.instutil;

import com.mathworks.mlwebservices.MachineAttributeId;
import com.mathworks.mlwebservices.mwaws.MWAMachineAttribute;
import com.mathworks.util.PlatformInfo;

import java.util.ArrayList;
import java.util.List;

public class MachineInfo extends NativeUtility implements Machine {
    /**
     * Width that each MAC address token is left-padded to with '0' characters.
     */
    private static final int ETHERNET_ADDRESS_LENGTH = 12;
    /**
     * Width that the part after '=' in the disk serial string is left-padded to.
     */
    private static final int DISK_SERIAL_NUM_LENGTH = 8;
    
    /**
     * Built once by init; getMachineAttributes returns this array itself, so callers share it.
     */
    private MWAMachineAttribute[] machineAttributes;
    private String ethernetAddress;
    private String ipAddress;
    private String hostName;
    private String diskSerialNumber;
    private String userName;
    private String lockingString;
    
    private static final MWAMachineAttribute[] EMPTY_MWAMACHINEATTRBUTES = new MWAMachineAttribute[0];

    public MachineInfo(final String libraryDir) throws JNIException {
        super(libraryDir);
        init();
    }
    
    public MWAMachineAttribute[] getMachineAttributes() {
        return machineAttributes;
    }
    
    public String getEthernetAddress() {
        return ethernetAddress;
    }
    
    public String getIpAddress() {
        return ipAddress;
    }
    
    public String getHostName() {
        return hostName;
    }
    
    public String getDiskSerialNumber() {
        return diskSerialNumber;
    }
    
    public String getUName() {
        return userName;
    }
    
    private void init() throws JNIException {
        final StringBuffer ethernetAddress = new StringBuffer();
        final StringBuffer ipAddress = new StringBuffer();
        final StringBuffer hostName = new StringBuffer();
        final StringBuffer diskSerialNumber = new StringBuffer();
        final StringBuffer hostId = new StringBuffer();
        
        // The native call writes its results into these buffers; its int result is not used.
        getHostId(ethernetAddress, ipAddress, hostName, diskSerialNumber, hostId);

        final List<MWAMachineAttribute> allMachineAttributes = new ArrayList<MWAMachineAttribute>();

        // Disk Serial Number
        MachineAttributeId committedAttr = MachineAttributeId.DISK_SERIAL_NUMBER;
        
        String num = diskSerialNumber.toString();
        
        final String newNum = confirmDiskSerialNumLength(num);
        num = newNum;
        
        // The field keeps only the text after the first '=', while num keeps the padded full form.
        this.diskSerialNumber = trim(num);
        
        // The disk serial becomes the locking string and an attribute only on Windows, and only
        // when the trimmed value is neither empty nor "0". The locking string gets num, still
        // holding any text up to '='.
        if (PlatformInfo.isWindows() && null != this.diskSerialNumber &&
                !"".equalsIgnoreCase(this.diskSerialNumber) &&
                !"0".equalsIgnoreCase(this.diskSerialNumber)) {
            lockingString = num;
            
            final MWAMachineAttribute machineAttr = new MWAMachineAttribute();
            machineAttr.setAttr(committedAttr.getValue());
            machineAttr.setValue(this.diskSerialNumber);
            
            allMachineAttributes.add(machineAttr);
        }

        // Mac Addresses
        final String macAddress = ethernetAddress.toString().replaceAll("\"", "");
        // Quotes are removed first, and the string is split on single spaces; empty tokens from
        // repeated spaces are skipped in the loop below.
        final String[] macAddressList = macAddress.split(" ");
        this.ethernetAddress = trim(macAddress);
        
        // didn't find disk serial number, rely on Mac address instead
        if (lockingString == null) {
            // With no disk serial taken, the whole unquoted MAC string, spaces included, becomes
            // the locking string.
            lockingString = macAddress;
        }
        committedAttr = MachineAttributeId.MAC_ADDRESS;
        
        for (String thisMacAddress : macAddressList) {
            if (thisMacAddress.length() != 0) {
                final StringBuilder thisMacAddressStr = new StringBuilder(thisMacAddress);
                
                // Example: "1A2B3C" becomes "0000001A2B3C"; tokens of 12 or more characters are
                // left alone. Padding runs before trim, so a token containing '=' is padded as a
                // whole.
                while (thisMacAddressStr.toString().length() < ETHERNET_ADDRESS_LENGTH) {
                    thisMacAddressStr.insert(0, (char) 48);
                }
                
                thisMacAddress = thisMacAddressStr.toString();
                final String trimmedMacAddr = trim(thisMacAddress);
                
                final MWAMachineAttribute machineAttr = new MWAMachineAttribute();
                machineAttr.setAttr(committedAttr.getValue());
                machineAttr.setValue(trimmedMacAddr);
                
                allMachineAttributes.add(machineAttr);
            }
        }
        
        // Solaris Host Id, if found
        if (PlatformInfo.isSolaris()) {
            final String solarisHostId = hostId.toString();
            // The host id is added only on Solaris and only when non-empty.
            if (solarisHostId.length() != 0) {
                final MWAMachineAttribute machineAttr = new MWAMachineAttribute();
                machineAttr.setAttr(MachineAttributeId.SUN_32_BIT_HOSTID.getValue());
                machineAttr.setValue(solarisHostId);
                
                allMachineAttributes.add(machineAttr);
            }
        }

        // IP Address
        committedAttr = MachineAttributeId.IP_ADDRESS;
        // The IP attribute is added on every platform, even when the value is empty.
        this.ipAddress = trim(ipAddress.toString());
        
        final MWAMachineAttribute addressAttr = new MWAMachineAttribute();
        addressAttr.setAttr(committedAttr.getValue());
        addressAttr.setValue(this.ipAddress);
        
        allMachineAttributes.add(addressAttr);
        this.hostName = trim(hostName.toString());
        
        // List to Array
        this.machineAttributes = allMachineAttributes.toArray(EMPTY_MWAMACHINEATTRBUTES);
        userName = GetUserName();
    }

    /**
     * Example: "ID=1234" splits into "ID" and "1234" and comes back as "ID=00001234". Input with
     * no '=', with more than one '=', or ending in '=' (split drops the trailing empty piece) is
     * returned unchanged.
     */
    String confirmDiskSerialNumLength(String num) {
        String newNum = num;
        final String[] chunks = num.split("=");
        if (chunks.length == 2 && chunks[1] != null) {
            while (chunks[1].length() < DISK_SERIAL_NUM_LENGTH) {
                chunks[1] = (new StringBuilder()).append((char) 48).append(chunks[1]).toString();
            }
            newNum = (new StringBuilder()).append(chunks[0]).append('=').append(chunks[1]).toString();
        }
        
        return newNum;
    }
    
    /**
     * Not whitespace trimming: returns the text after the first '=', so "ID=00001234" gives
     * "00001234", and a string without '=' comes back whole. Null input throws
     * NullPointerException.
     */
    private static String trim(final String origStr) {
        final int indexOfEqualSign = origStr.indexOf((char) 61);
        String trimmedStr;
        
        if (indexOfEqualSign > -1) {
            trimmedStr = origStr.substring(indexOfEqualSign + 1, origStr.length());
        } else {
            trimmedStr = origStr;
        }
        return trimmedStr;
    }

    /**
     * Returns the string that will be used to determine which licenses may have
     * been locked (moved or removed) to this machine via the MWActivationClient.
     *
     * @return locking string
     */
    public String getLockingString() {
        return lockingString;
    }

    private native int getHostId(final StringBuffer ethernetAddress, final StringBuffer ipAddress,
                                 final StringBuffer hostName, final StringBuffer diskSerialNumber,
                                 final StringBuffer hostId);

    /**
     * Reads the JVM "user.name" property and makes no native call.
     */
    private static String GetUserName() {
        return System.getProperty("user.name");
    }

    /**
     * Static, so InstallerUtilities.getLibDirPath can use it before any library is loaded; each
     * call makes a new PlatformImpl.
     */
    public static String getArch() {
        return (new PlatformImpl()).getArchString();
    }

    /**
     * Call this method to convert the contents of the specified machine attribute array
     * into a string for logging purpose only
     *
     * @param machineAttributes
     *            MWAMachineAttribute array
     * @return attribute string of format:attr1->value1, attr2->value2, attr3->value3, etc.
     */
    public static String attributesToString(final MWAMachineAttribute[] machineAttributes) {
        // Example: two attributes give "a->1, b->2"; the separator goes before every entry but the
        // first, and an empty array gives "".
        final StringBuilder attrStr = new StringBuilder();
        
        for (final MWAMachineAttribute attr : machineAttributes) {
            if (attrStr.length() > 0) {
                attrStr.append(", ");
            }
            attrStr.append(attr.getAttr()).append("->").append(attr.getValue());
        }
        
        return attrStr.toString();
    }

    /**
     * Asks the native library, unlike PlatformImpl.isHighContrast, which always returns false.
     */
    public native boolean isHighContrast();

    public native String getRegKeyValue(String root, String keyName, String valueName);

    public native void setRegKeyValue(String root, String keyName, String valueName, String value);

    public native void createRegKey(String root, String keyName);

    public native int deleteRegKey(String root, String keyName);
}
