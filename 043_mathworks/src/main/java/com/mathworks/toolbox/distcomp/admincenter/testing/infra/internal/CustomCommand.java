/*
 * Describes one scripted reply for a mocked command: a method name, an optional hostname, port and
 * test category that a call must match, and the result string to hand back. The constructor checks
 * the name against a static table that maps each supported method to the keywords it may
 * constrain. That table is built on first construction and shared by all instances. Arguments are
 * filled either by the typed setters or by set, which parses keyword and value text, and
 * containsArguments decides whether this reply applies to a given call.
 */
package com.mathworks.toolbox.distcomp.admincenter.testing.infra.internal;

import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.ParsingException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

public class CustomCommand implements Serializable
{

    /**
     * Maps each method name to its allowed upper-case keywords; it is static, so it is not part of
     * the serialized state, and it stays null until initMethods fills it.
     */
    private static HashMap<String, Vector<String>> sMethods = null;

    private String fMethodName;
    private String fHostname = null;
    private Integer fPort = null;
    private TestCategory fTestCategory = null;
    /**
     * Reply text, which is null when built with the one-argument constructor.
     */
    private String fResult;

    public CustomCommand(String methodName)
    {
        // Passes a null result; ParsingException can escape this constructor without being
        // declared, so it is an unchecked exception.
        this(methodName, null);
    }

    public CustomCommand(String methodName, String result)
        throws ParsingException
    {
        // Must run before the lookup below, because sMethods is still null before the first
        // construction.
        initMethods();

        if (!sMethods.containsKey(methodName))
        {
            throw new ParsingException("unknown method name " + methodName);
        }
        fMethodName = methodName;
        fResult     = result;
    }

    // Public methods
    
    public String
    getResult()
    {
        return fResult;
    }
    
    public void
    set(String keyword, String value)
        throws ParsingException
    {
        // The keyword must appear exactly as stored, so only upper-case forms such as PORT pass;
        // fMethodName is always in the table because the constructor rejected unknown names.
        if (!sMethods.get(fMethodName).contains(keyword))
        {
            throw new ParsingException("method does not support key " + keyword);

        }

        if (keyword.toUpperCase().equals("HOSTNAME"))
        {
            fHostname = value;
        }
        else if (keyword.toUpperCase().equals("PORT"))
        {
            // Non-numeric text makes Integer.parseInt throw NumberFormatException, and fPort keeps
            // its old value.
            fPort = Integer.parseInt(value);
        }
        else if (keyword.toUpperCase().equals("TESTCATEGORY"))
        {
            fTestCategory = stringToTestCategory(value);
        }
    }

    public void
    setHostname(String hostname)
    {
        fHostname = hostname;
    }
    
    public void
    setPort(Integer port)
    {
        fPort = port;
    }
    
    public void
    setTestCategory(TestCategory testCategory)
    {
        fTestCategory = testCategory;
    }
    
    public boolean
    containsArguments(CustomCommand other)
    {
        // Example: a createSocket rule with only PORT 80 set matches a createSocket query for any
        // host on port 80, but not one on port 81, because the unset hostname check is skipped.
        if (!fMethodName.equals(other.fMethodName))
        {
            return false;
        }
        if (fHostname != null && !fHostname.equals(other.fHostname))
        {
            return false;
        }
        if (fPort != null && !fPort.equals(other.fPort))
        {
            return false;
        }
        if (fTestCategory != null && !fTestCategory.equals(other.fTestCategory))
        {
            return false;
        }
        // If we get here then we have a match:
        // -- arguments left unset in this command act as wildcards
        // -- every argument set in this command equals the other's
        return true;
    }
    
    public String
    toString()
    {
        // Unset arguments and a missing result print as null, e.g. getHostName(null, null, null)
        // -> null.
        return fMethodName + "(" + fHostname + ", " +
        fPort + ", " + fTestCategory + ")" +
        " -> " + fResult;
    }
    
    // Private methods
    
    private TestCategory
    stringToTestCategory(String string)
    {
        for (TestCategory category : TestCategory.values())
        {
            // Matches the category's toString text exactly, case included; if no category matches,
            // the loop ends and ParsingException is thrown.
            if (string.equals(category.toString()))
            {
                return category;
            }
        }
        throw new ParsingException("unknown category " + string);
    }

    private void
    initMethods()
    {
        // The table is built once; later constructions reuse it.
        if (sMethods != null)
        {
            return;
        }
        
        Vector<String> noArguments = new Vector<String>();
        Vector<String> oneArgRS = new Vector<String>();
        Vector<String> oneArgI = new Vector<String>();
        Vector<String> twoArgsRSI = new Vector<String>();
        Vector<String> oneArgCS = new Vector<String>();
        
        oneArgRS.add("HOSTNAME");
        oneArgI.add("PORT");
        twoArgsRSI.add("HOSTNAME");
        twoArgsRSI.add("PORT");
        oneArgCS.add("TESTCATEGORY");
        
        sMethods = new HashMap<String, Vector<String>>();
        
        // getAddressList is registered with HOSTNAME although it is also queried without a
        // hostname; a rule that leaves the hostname unset matches both forms.
        sMethods.put("getHostName", oneArgRS);
        sMethods.put("getCanonicalHostName", oneArgRS);
        sMethods.put("getHostAddress", oneArgRS);
        sMethods.put("isReachable", oneArgRS);
        sMethods.put("getLocalHostName", noArguments);
        sMethods.put("getAddressList", oneArgRS);
        sMethods.put("isLoopbackAddress", oneArgRS);
        sMethods.put("createSocket", twoArgsRSI);
        sMethods.put("createServerSocket", oneArgI);
        sMethods.put("readLine", noArguments);
        
        sMethods.put("lockDownForTesting", noArguments);
        sMethods.put("releaseLockDownForTesting", noArguments);
        sMethods.put("addTestToCleanupManager", noArguments);
        sMethods.put("cleanupTests", oneArgCS);
        
        sMethods.put("getStatusResults", twoArgsRSI);
        sMethods.put("getServerHostname", noArguments);
    }
    
}
