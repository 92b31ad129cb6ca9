/*
 * Holds one scripted entry: a method name from a fixed table, optional hostname, port and test
 * category arguments, and the raw result string to return. The constructor checks the name against
 * a lazily built static table, and set checks each key against the keys that method accepts.
 * containsArguments decides whether a stored entry matches a live call, treating unset arguments
 * as wildcards. FileParser builds these entries from file lines, and CustomCommandSet matches them
 * against incoming calls.
 */
package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.internal;

import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.ParsingException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

/** Class to store the custom action */
public class CustomCommand implements Serializable {
    private String fMethodName;
    /**
     * Null means the argument was not given, which containsArguments treats as matching any value.
     */
    private String fHostname = null;
    private Integer fPort = null;
    private TestCategory fTestCategory = null;
    /**
     * Raw result text, which may be an exception marker such as "throw IOException" or the word
     * "null"; CustomCommandSet interprets it.
     */
    private String fResult;
    
    /**
     * Maps each method name to the argument keys it accepts; it is shared by all instances and
     * filled on first construction.
     */
    private static HashMap<String, Vector<String>> sMethods = null;
    
    public String getResult() {
        return fResult;
    }
    
    /**
     * CustomCommandSet builds its lookup keys through this constructor, so such keys carry a null
     * result.
     */
    public CustomCommand(String methodName) {
        this(methodName, null);
    }
    
    /**
     * initMethods must run first because sMethods stays null until it does.
     */
    public CustomCommand(String methodName, String value) throws ParsingException {
        initMethods();
        if (! sMethods.containsKey(methodName)) {
            throw new ParsingException("unknown method name " + methodName);
        }
        fMethodName = methodName;
        fResult = value;
    }
    
    public void set(String key, String value) throws ParsingException {
        // Keys are compared case-sensitively against the table, so "port=80" is rejected here even
        // though the branches below upper-case the key.
        if (! sMethods.get(fMethodName).contains(key) ) {
            throw new ParsingException("method does not support key " + key);
        }
        
        if (key.toUpperCase().equals("HOSTNAME")) {
            fHostname = value;
        } else if (key.toUpperCase().equals("PORT")) {
            // A non-numeric value throws NumberFormatException rather than ParsingException.
            fPort = Integer.parseInt(value);
        } else if (key.toUpperCase().equals("TESTCATEGORY")) {
            fTestCategory = stringToTestCategory(value);
        }
    }
    
    public void setHostname(String value) {
        fHostname = value;
    }
    public void setPort(Integer value) {
        fPort = value;
    }
    public void setTestCategory(TestCategory value) {
        fTestCategory = value;
    }

    
    /** returns false if any parameter that is set here is different from the one in parameter */
    public boolean containsArguments(CustomCommand parameter) {
        // Example: a stored createSocket entry with only hostname "a" matches a call for host "a"
        // on port 80, but a call for host "b" fails the hostname check.
        if (! fMethodName.equals(parameter.fMethodName)) return false;
        if (fHostname != null && ! fHostname.equals(parameter.fHostname)) return false;
        if (fPort != null && ! fPort.equals(parameter.fPort)) return false;
        if (fTestCategory != null && ! fTestCategory.equals(parameter.fTestCategory)) return false;
        return true;
    }
    
    public String toString() {
        return fMethodName + "(" + fHostname + ", " + fPort + ", " + fTestCategory + ") -> " + fResult;
    }
    
    /**
     * Matches each constant's toString exactly, so the case must agree.
     */
    private TestCategory stringToTestCategory(String category) throws ParsingException {
        for (TestCategory tc : TestCategory.values()) {
            if (category.equals(tc.toString())) {
                return tc;
            }
        }
        throw new ParsingException("unknown category " + category);
    }
    
    private void initMethods() {
        if (sMethods != null) return;
        
        // Methods with the same keys share one Vector; for example, every hostname-only method
        // points at the same list.
        Vector<String> nothing  = new Vector<String>();
        Vector<String> hostname = new Vector<String>();
        Vector<String> port     = new Vector<String>();
        Vector<String> both     = new Vector<String>();
        Vector<String> category = new Vector<String>();

        hostname.add("HOSTNAME");
        port.add("PORT");
        both.add("HOSTNAME");
        both.add("PORT");
        category.add("TESTCATEGORY");

        sMethods = new HashMap<String, Vector<String>>();
        sMethods.put("getHostName", hostname);
        sMethods.put("getCanonicalHostName", hostname);
        sMethods.put("getHostAddress", hostname);
        sMethods.put("isReachable", hostname);
        sMethods.put("getLocalHostName", nothing);
        // Both getAddressList overloads share this name, so an entry without HOSTNAME also matches
        // the no-argument call.
        sMethods.put("getAddressList", hostname);
        sMethods.put("isLoopbackAddress", hostname);
        sMethods.put("createSocket", both);
        sMethods.put("createServerSocket", port);
        sMethods.put("readLine", nothing);
        sMethods.put("lockDownForTesting", nothing);
        sMethods.put("releaseLockDownForTesting", nothing);
        sMethods.put("addTestToCleanupManager", nothing);
        sMethods.put("cleanupTests", category);
        sMethods.put("getStatusResults", both);
        sMethods.put("getServerHostname", nothing);
    }
}
