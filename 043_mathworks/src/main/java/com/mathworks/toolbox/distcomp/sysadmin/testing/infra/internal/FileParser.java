/*
 * Reads a text file of scripted command results, one "host: method(key=value, ...) -> result" per
 * line, and groups the resulting CustomCommand entries by host name. createCommandSet gives a host
 * that has entries a CustomCommandSet over its list and prints it. Any other host gets a plain
 * SystemCommandSet. A null file name leaves the map empty, so every host then gets
 * SystemCommandSet.
 */
package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.internal;

import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.ParsingException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

/** class to parse the file with custom commands to run */
public class FileParser {
    
    /**
     * The key is the text before the colon, trimmed; entries are kept in file order, and
     * createCommandSet looks hosts up by exact, case-sensitive match.
     */
    private HashMap<String, Vector<CustomCommand>> fCommandMap = new HashMap<String, Vector<CustomCommand>>();
    
    /** creates a parser reading from fileName */
    public FileParser(String fileName) {
        if (fileName != null) {
            parseFile(fileName);
        }
    }
    
    /** creates a command set matching hostName */
    public CommandSet createCommandSet(String hostName) {
        CommandSet cs;
        if (fCommandMap.containsKey(hostName)) {
            cs = new CustomCommandSet(fCommandMap.get(hostName));
            System.out.println(hostName + " " + cs);
        } else {
            cs = new SystemCommandSet();
        }
        return cs;
    }
    
    /** Parses an input file */
    private void parseFile(String fileName) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(fileName));
            try {
            String line = null;
            int lineNumber = 0;
            // A ParsingException skips only its own line; a read error ends the whole parse, and
            // entries added so far are kept.
            while ((line = reader.readLine()) != null) {
                // error for each line
                try {
                    // lineNumber increase
                    lineNumber++;
                    // parse the file
                    parseLine(line);
                } catch(ParsingException e) {
                    System.out.println("Parse error in file " + fileName + " line " + lineNumber + ": " + e.toString());
                }
            }
            } finally {
                // Closing in finally releases the file even when something other than
                // ParsingException escapes a line.
                reader.close();
            }
        } catch(IOException e) {
            System.out.println("Cannot read from file " + fileName);
        }
    }
    
    /** Parses a line of the form "host: method(key=value, ...) -> result" */
    private void parseLine(String line) throws ParsingException {
        // skip empty lines and lines starting with //
        if (line.trim().length() == 0 || line.trim().indexOf("//") == 0) {
            return;
        }
        
        // hostname part begins at 0
        int foundHostnameIndex  = line.indexOf(':');
        // Each marker is searched for after the previous one, so a missing marker yields -1, which
        // is less than the earlier index and fails the check below. Example: "a:
        // getHostName(HOSTNAME=x) -> y" gives host "a", method "getHostName", parameters
        // "HOSTNAME=x" and result "y".
        int foundMethodName     = line.indexOf('(', foundHostnameIndex);
        int foundParametersIndex= line.indexOf(')', foundMethodName);
        int foundReturnIndex    = line.indexOf("->", foundParametersIndex);
        
        if (foundHostnameIndex < 0 || foundMethodName < foundHostnameIndex || foundParametersIndex < foundMethodName || foundReturnIndex < foundParametersIndex) {
            throw new ParsingException("Malformed line: " + line);
        }
        
        String hostname = line.substring(0, foundHostnameIndex).trim();
        String methodName = line.substring(foundHostnameIndex + 1, foundMethodName).trim();
        String parameters = line.substring(foundMethodName + 1, foundParametersIndex);
        // Everything after the arrow becomes the result, including markers such as "throw
        // IOException" or "null".
        String returnValue = line.substring(foundReturnIndex + 2).trim();
        
        // split arguments
        String[] arguments = parameters.split(",");
        
        // Validates the method name; empty parentheses split into a single empty argument, which
        // the loop skips.
        CustomCommand customCommand = new CustomCommand(methodName, returnValue);
        for (String arg : arguments) {
            if (arg.trim().length() == 0) {
                continue;
            }
            
            // The limit of 2 keeps any further '=' as part of the value.
            String[] kv = arg.split("=", 2);
            if (kv.length < 2) {
                throw new ParsingException("malformed argument " + arg);
            }
            
            customCommand.set(kv[0].trim(), kv[1].trim());
        }
        
        if (! fCommandMap.containsKey(hostname)) {
            fCommandMap.put(hostname, new Vector<CustomCommand>());
        }
        
        // An existing entry counts as a duplicate when all its set arguments match, so an entry
        // with no arguments blocks every later entry for that method on this host.
        for (CustomCommand oc : fCommandMap.get(hostname)) {
            if (oc.containsArguments(customCommand)) {
                throw new ParsingException("duplicate custom command");
            }
        }
        
        fCommandMap.get(hostname).add(customCommand);
    }
}
