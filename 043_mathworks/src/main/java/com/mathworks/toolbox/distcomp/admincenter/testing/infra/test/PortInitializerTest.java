package com.mathworks.toolbox.distcomp.admincenter.testing.infra.test;

import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.Port;

/**
 * Definition of an InitializerTest that provides a port by a hard-coded parameter.
 */
public class PortInitializerTest extends InitializerTest implements Port.Provider {

   private Integer fPort = null;

   public PortInitializerTest(Integer port) {
      super();
      // Null is not checked here. OpenServerSocketTest.setPort rejects it when consumed.
      fPort = port;
   }

   /**
    * Return the hard-coded port.
    */
   public Integer getPort() {
      return fPort;
   }
}
