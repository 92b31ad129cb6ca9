package com.mathworks.toolbox.distcomp.admincenter.testing.infra.test;

import com.mathworks.toolbox.distcomp.admincenter.testing.infra.Node;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.Port;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.UnsetAttributeException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory;

/**
 * Definition of a Test that, when run on a CommandSet, announces itself on
 * a port so that other Tests can create sockets and try to discover this
 * host.
 */
public class OpenServerSocketTest
extends    Test<OpenServerSocketResult>
implements Port.Consumer,
           Port.Provider {

   /**
    * Create a new OpenServerSocketTest.
    * 
    * @param started The Node on which this Test is to be run.
    * @param failedDependency The Node which this Test depends on.
    * @param category The TestCategory to which this Test belongs.
    */
   public OpenServerSocketTest(Node started, Node failedDependency, TestCategory category) {
      super(started, failedDependency, category);
   }

   @Override
   public RunnableTest<OpenServerSocketResult> createRunnableTest() throws UnsetAttributeException {
      // A port must have come from a Port provider before this test can run.
      if (fPort == null) {
        throw new UnsetAttributeException("fPort was still null");
      }

      return new OpenServerSocket(fPort);
   }

   @Override
   public String getDescription() {
       if (fPort != null) {
          // The "+" marks the port as a starting point. Up to PORT_RANGE - 1 higher ports may be
          // tried.
          return "OpenServerSocket Test (on port " + fPort + "+)";
       } else {
          return "OpenServerSocket Test";
       }
   }
   
   private Integer fPort = null;

   /**
    * {@inheritDoc}
    */
   public void setPort(Integer port) throws IllegalArgumentException {
      // port is allowed to be 0
      if ((port == null) || (port.intValue() < 0)) {
          // Null is rejected as well as negatives. Zero is accepted.
          throw getIllegalArgumentException(this, "Port was negative, but must be >= 0.");
      }
      
      fPort = port;
   }

   /**
    * {@inheritDoc}
    */
   public Integer getPort() {
      return fPort;
   }

   /**
    * Copies the port actually bound, so downstream Port consumers get the real port rather than
    * the requested one.
    */
   @Override
   public void onTestComplete(OpenServerSocketResult result) {
       // update the port number in case the server socket was unable to open the particular port
       // that we originally requested.
       fPort = result.getPort();
   }

}
