/*
 * Configures the server-socket test. A port is given through setPort, and createRunnableTest hands
 * it to an OpenServerSocket runnable as the first port to try. onTestComplete then replaces it
 * with the port that was actually bound, which getPort returns to dependent tests.
 */
package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test;

import com.mathworks.toolbox.distcomp.admincenter.testing.infra.Node;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.Port;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.UnsetAttributeException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory;

public class OpenServerSocketTest extends Test<OpenServerSocketResult> 
    implements Port.Consumer, Port.Provider {
    
    /**
     * Constructor.
     */
    public OpenServerSocketTest(Node sourceNode, Node destNode, TestCategory category) {
        super(sourceNode, destNode, category);
    }

    /**
     *  @throws UnsetAttributeException if fPort is still null.
     */
    @Override
    public RunnableTest createRunnableTest() throws UnsetAttributeException {
    	if (fPort == null) {
    		throw new UnsetAttributeException("fPort was still null");
    	}
        return new OpenServerSocket(fPort);
    }

    @Override
    public String getDescription() {
    	if (fPort != null) {
    		// The trailing '+' marks the port as a starting point: the runnable tries it and up to
    		// 49 higher ports, keeping the first one it can bind.
    		return new String ("OpenServerSocket Test (on port " + fPort + "+)");
    	} else {
    		return new String ("OpenServerSocket Test");
    	}
    }
    
    private Integer fPort;
    
    /**
     * @throws IllegalArgumentException If port was null or < 0.
     */
    public void setPort(Integer port) throws IllegalArgumentException {
    	// Null and negative ports are rejected; zero is accepted.
    	if (port == null || port < 0) {
    		throw getIllegalArgumentException(this, "Port was negative, but must be >= 0.");
    	} else {
    		fPort = port;
    	}
    }
    
    
    public Integer getPort() {
    	return fPort;
    }
    
    public void onTestComplete(OpenServerSocketResult result) {
    	// Replaces the requested port with the bound one, so consumers see the real port; a run
    	// that failed before binding leaves the result's port null.
    	fPort = result.getPort();
    }
    
}
