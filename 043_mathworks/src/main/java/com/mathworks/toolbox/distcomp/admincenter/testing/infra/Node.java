/*
 * Describes one test-harness machine: its hostname, whether it is local, the command set used to
 * act on it, and ports derived once from its base port. initialize checks its arguments with
 * assertions, which run only when the JVM enables them. It then asks PortConfig for the remote
 * command, minimum service export and pmode ports, so the getters just return stored values.
 */
package com.mathworks.toolbox.distcomp.admincenter.testing.infra;

import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.internal.CommandSet;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.ComputeNode;
import com.mathworks.toolbox.distcomp.control.PortConfig;

/**
 * Testing node reference implementation of ComputeNode.
 */
public class Node implements ComputeNode {
    
    private String fHostname;
    private Integer fBasePort;
    private Integer fRemotePort;
    private Integer fServicePort;
    private Integer fPmodePort;
    private CommandSet fCommandSet;
    private boolean fLocal;
    
    public Node(String hostname, Integer basePort,
                boolean local, CommandSet commandSet) {
        
        this.initialize(hostname, basePort,
                        local, commandSet);
    }
    
    private void initialize(String hostname, Integer basePort,
                            boolean local, CommandSet commandSet) {
        
        assert hostname != null : "attempt to set a null hostname";
        assert basePort != null && basePort.intValue() > 0 
            : "attempt to set a null invalid base port " + basePort;
        assert commandSet != null : "attempt to set a null commandSet";
        
        fHostname = hostname;
        fBasePort = basePort;

        // PortConfig takes the base port as a string, so it is converted once and reused for all
        // three lookups.
        String bp = Integer.toString(fBasePort.intValue());
        fRemotePort = PortConfig.getRemoteCommandPort(bp);

        fServicePort = PortConfig.getMinDistcompServiceExportPort(bp);
        fPmodePort = PortConfig.getPmodePort(bp);
        
        fLocal = local;
        fCommandSet = commandSet;
    }
    
    public String getHostname() { return fHostname; }
    public Integer getBasePort() { return fBasePort; }

    public Integer getRemotePort() { return fRemotePort; }
    public Integer getServicePort() { return fServicePort; }
    public Integer getPmodePort() { return fPmodePort; }

    public boolean isLocal() { return fLocal; }
    public CommandSet getCommandSet() { return fCommandSet; }
}
