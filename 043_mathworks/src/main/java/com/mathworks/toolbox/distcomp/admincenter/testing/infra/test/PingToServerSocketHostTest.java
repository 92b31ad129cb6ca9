package com.mathworks.toolbox.distcomp.admincenter.testing.infra.test;

import com.mathworks.toolbox.distcomp.admincenter.testing.infra.Node;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.Hostname;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.UnsetAttributeException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory;

/**
 * Since at some point we may not be able to reach a ServerSocketTest using a 
 * socket connection, we introduce the concept of reaching the ServerSocketTest
 * by pinging its host.
 */
public class PingToServerSocketHostTest
extends    Test<PingToServerSocketHostResult>
implements Hostname.Consumer {

   /**
    * Create a new PingToServerSocketHostTest.
    * 
    * @param started The Node on which this Test is to be run.
    * @param failedDependency The Node which this Test depends on.
    * @param category The TestCategory to which this Test belongs.
    */
   public PingToServerSocketHostTest(Node started, Node failedDependency, TestCategory category) {
      super(started, failedDependency, category);
   }

   @Override
   public RunnableTest<PingToServerSocketHostResult> createRunnableTest() throws UnsetAttributeException {
       
      // The hostname must have been supplied through setHostname by a Hostname provider. Because
      // that setter rejects null, this fires only when it was never called.
      if (fHostname == null) {
         throw new UnsetAttributeException("fHostname was still null");
      }

      return new PingToServerSocketHost(fHostname);
   }

   @Override
   public String getDescription() {
      return "PingServerSocketHost Test"; 
   }

   private String fHostname = null;

   /**
    * {@inheritDoc}
    */
   public void setHostname(String hostname) throws IllegalArgumentException {
      // Null is refused here so that a null hostname only ever means "not yet supplied".
      if (hostname == null) {
          throw getIllegalArgumentException(this, "Hostname was null.");
      }
      fHostname = hostname;
   }

   /**
    * This test provides nothing to downstream tests, so there is nothing to copy from the result.
    */
   @Override
   public void onTestComplete(PingToServerSocketHostResult result) {}

}
