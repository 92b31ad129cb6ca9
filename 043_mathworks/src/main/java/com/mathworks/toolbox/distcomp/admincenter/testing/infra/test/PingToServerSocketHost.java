package com.mathworks.toolbox.distcomp.admincenter.testing.infra.test;

import com.mathworks.toolbox.distcomp.admincenter.TimeOutConstants;

/**
 * A runnable test that tries to determine whether the given host responds
 * to a reachability check.
 */
class PingToServerSocketHost extends RunnableTest<PingToServerSocketHostResult> {

   private String fHostname = null;


   /**
    * Ping the hostname for the address the ServerSocketTest is listening on.
    * 
    * @param hostname The hostname of the ServerSocketTest.
    */
   public PingToServerSocketHost(String hostname) {
      // This timeout covers the whole run. The separate ping timeout below limits only the
      // reachability check.
      super(TimeOutConstants.PING_TO_SERVERSOCKET_HOST_TIMEOUT_MILLIS);

      fHostname = hostname;
   }

   protected PingToServerSocketHostResult createResult() {
      return new PingToServerSocketHostResult();
   }

   protected void run() {
      final PingToServerSocketHostResult result = createResult();

      try {
         if (getCommandSet().isReachable(fHostname, 
                                         TimeOutConstants.PING_TO_SERVERSOCKET_HOST_TIMEOUT_FOR_PING_MILLIS)) {
            result.setSuccess();
         } else {
            // An unreachable host yields only a warning, and success is not set. Exceptions from
            // the check, such as an unresolvable name, record a failure.
            result.addWarning("Host " + fHostname + " does not respond to " +
                              "java.net.InetAddress.isReachable().");
         }
      } catch (Exception ex) {
         result.setFailure(ex);
      } finally {
         setResult(result);
      }
   }
}
