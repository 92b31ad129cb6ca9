package com.mathworks.toolbox.distcomp.admincenter.testing.infra.test;

import com.mathworks.toolbox.distcomp.admincenter.testing.infra.Node;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.AddressList;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.CanonicalHostname;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.Hostname;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.UseIPv6;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.UnsetAttributeException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory;

import java.net.InetAddress;
import java.util.Collection;

/**
 * Definition of a ResolveHostnameTest, which looks up the IP addresses and the
 * canonical hostname of our hostname.
 */
public class ResolveHostnameTest
extends    Test<ResolveHostnameResult>
implements Hostname.Consumer,
           UseIPv6.Consumer,
           Hostname.Provider,
           AddressList.Provider,
           CanonicalHostname.Provider {

   /**
    * Create a new ResolveHostnameTest.
    * 
    * @param started The Node on which this Test is to be run.
    * @param failedDependency The Node which this Test depends on.
    * @param category The TestCategory to which this Test belongs.
    */
   public ResolveHostnameTest(Node started, Node failedDependency, TestCategory category) {
      super(started, failedDependency, category);
   }

   @Override
   public RunnableTest<ResolveHostnameResult> createRunnableTest() throws UnsetAttributeException {
       
      // Both the hostname and the IPv6 preference must be set before running. Their setters reject
      // null, so this means a setter was never called.
      if (fHostname == null) {
         throw new UnsetAttributeException("fHostname was still null");
      } else if (fUseIPv6 == null) {
         throw new UnsetAttributeException("fUseIPv6 was still null");
      }

      return new ResolveHostname(fHostname, fUseIPv6, isLoopbackTest());
   }

   @Override
   public String getDescription() {
      // An unset preference is described as the IPv4 variant.
      if ((fUseIPv6 != null) && fUseIPv6.booleanValue()) {
         return "ResolveHostname Test (IPv6)";
      } else {
         return "ResolveHostname Test";
      }
   }

   private String fHostname = null;
   private Boolean fUseIPv6 = null;

   /**
    * A hostname will be required before it is possible to run a Test.
    */
   public void setHostname(String hostname) throws IllegalArgumentException {
      if (hostname == null) {
          throw getIllegalArgumentException(this, "Hostname was null.");
      }
      fHostname = hostname;
   }

   /**
    * Configuration option: whether we should use IPv6 addresses.
    */
   public void setUseIPv6(Boolean useIPv6) throws IllegalArgumentException {
      if (useIPv6 == null) {
          throw getIllegalArgumentException(this, "UseIPv6 was null.");
      }
      fUseIPv6 = useIPv6;
   }

   /**
    * Both stay null until onTestComplete copies them from a result. ResolveHostname fills them
    * only on success.
    */
   private Collection<InetAddress> fAddressList = null;
   private String fCanonicalHostname = null;

   /**
    * {@inheritDoc}
    */
   public Collection<InetAddress> getAddressList() {
      return fAddressList;
   }

   /**
    * {@inheritDoc}
    */
   public String getHostname() {
      return fHostname;
   }

   /**
    * {@inheritDoc}
    */
   public String getCanonicalHostname() {
      return fCanonicalHostname;
   }

   /**
    * This overwrites the consumed hostname with the result's hostname. After a run, getHostname
    * returns that value instead of the one set earlier.
    */
   @Override
   public void onTestComplete(ResolveHostnameResult result) {
      fAddressList = result.getAddressList();
      fHostname = result.getHostname();
      fCanonicalHostname = result.getCanonicalHostname();
   }
}
