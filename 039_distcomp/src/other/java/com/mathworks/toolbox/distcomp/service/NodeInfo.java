/*
 * Holds the identity and lookup details of a service node: host name and addresses, port, service
 * name, two sets of lookup URLs and start time. Subclasses inherit one bulk setter, setNodeInfo,
 * that fills every field at once, and plain getters that hand the stored values back. Equality and
 * hashing cover all seven fields, comparing arrays by content, and toString renders one labelled
 * line per field.
 */
package com.mathworks.toolbox.distcomp.service;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.Objects;

/**
 * A base class for returning the service node information
 */
public abstract class NodeInfo implements Serializable {

    /**
     * The actual data
     */
    private String fHostName;
    /**
     * Arrays are kept by reference: setNodeInfo assigns the caller's arrays and the getters return
     * the same arrays.
     */
    private String fAllHostAddresses[];
    private int fPort;
    private String fServiceName;
    private String fLookupURLsInConfiguration[];
    private String fLookupURLs[];
    private Date fStartTime;

    /**
     * Sets the ServiceNode information to this object.
     */
    public void setNodeInfo(String argHostName,
                            String argAllHostAddresses[],
                            int    argPort,
                            String argServiceName,
                            String argLookupURLs[],
                            String argLookupURLsInConfiguration[],
                            Date   argStartTime)
    {
        // Every field is overwritten together, so a later call replaces all values, including with
        // any nulls passed in.
        fHostName              = argHostName;
        fAllHostAddresses      = argAllHostAddresses;
        fPort                  = argPort;
        fServiceName           = argServiceName;
        fLookupURLs            = argLookupURLs;
        fLookupURLsInConfiguration = argLookupURLsInConfiguration;
        fStartTime             = argStartTime;
    }

    /**
     * Get the list of all host address known to the service
     */
    public String[] getAllHostAddresses() {
        return fAllHostAddresses;
    }

    /**
     * Get the host name from the service
     */
    public String getHostName() {
        return fHostName;
    }

    /**
     * Get the service's lookup URLs
     */
    public String[] getLookupURLs() {
        return fLookupURLs;
    }

    public String[] getLookupURLsInConfiguration() {
        return fLookupURLsInConfiguration;
    }

    /**
     * Get the service port
     */
    public int getPort() {
        return fPort;
    }

    /**
     * Get the service name
     */
    public String getName() {
        return fServiceName;
    }

    /**
     * Get the start time from the service
     */
    public Date getStartTime() {
        return fStartTime;
    }

    /**
     * Compare the object with this one
     */
    @Override
    public boolean equals(Object obj) {
        boolean equal = false;
        // Any NodeInfo subclass can equal another, since the test is instanceof rather than
        // matching classes; arrays compare element by element through Arrays.equals.
        if (obj != null && obj instanceof NodeInfo) {
            NodeInfo anotherNodeInformation = (NodeInfo)obj;
            equal = fHostName.equals(anotherNodeInformation.fHostName) &&
                    Arrays.equals(fAllHostAddresses, anotherNodeInformation.fAllHostAddresses) &&
                    fPort == anotherNodeInformation.fPort &&
                    fServiceName.equals(anotherNodeInformation.fServiceName) &&
                    Arrays.equals(fLookupURLsInConfiguration, anotherNodeInformation.fLookupURLsInConfiguration) &&
                    Arrays.equals(fLookupURLs, anotherNodeInformation.fLookupURLs) &&
            fStartTime.equals(anotherNodeInformation.fStartTime);
        }
        return equal;
    }

    @Override
    public int hashCode() {
        // Array fields go through Arrays.hashCode so the hash agrees with the content-based
        // equals.
        return Objects.hash(fHostName, Arrays.hashCode(fAllHostAddresses), fPort, fServiceName,
                            Arrays.hashCode(fLookupURLsInConfiguration), Arrays.hashCode(fLookupURLs),
                            fStartTime);
    }

    /**
     * Get this object as a string
     */
    @Override
    public String toString() {
        String newLine = "\n";
        // The result starts with a newline and ends each labelled line with one; labels are padded
        // so the values line up.
        String rendition = newLine;
        rendition += "HostName:                  "+fHostName+newLine;
        rendition += "AllHostAddresses:          "+toString(fAllHostAddresses)+newLine;
        rendition += "Port:                      "+fPort+newLine;
        rendition += "ServiceName:               "+fServiceName+newLine;
        rendition += "LookupURLsInConfiguration: "+toString (fLookupURLsInConfiguration)+newLine;
        rendition += "LookupURLs:                "+toString(fLookupURLs)+newLine;
        rendition += "StartTime:                 "+fStartTime+newLine;
        return rendition;
    }


    /**
     * Appends each element's toString followed by a space, so {"a", "b"} gives "a b " and an empty
     * array gives "".
     */
    protected String toString(Object[] array) {
        String rendition = "";
        for (int i = 0; i < array.length; i++) {
            rendition += array[i].toString()+" ";
        }
        return rendition;
    }
}
