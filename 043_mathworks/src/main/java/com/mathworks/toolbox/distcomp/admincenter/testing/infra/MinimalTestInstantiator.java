/*
 * Builds the minimal connectivity test set for a list of nodes and wires dependencies between the
 * tests. Each node gets a hostname resolution test, a reverse IP-to-hostname test, a lock-down
 * test and a cleanup test. The local node, found through getLocalFromList, is the client side of
 * every resolution test, and its lock-down test gates the resolution tests of all other nodes.
 * Hostname and IPv6 initializer tests are created but not put in the returned list; they are
 * reached only through dependencies.
 */
package com.mathworks.toolbox.distcomp.admincenter.testing.infra;

import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.AddressListDependency;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.CanonicalHostnameDependency;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.HostnameDependency;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.PureSuccessDependency;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.UseIPv6Dependency;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test.CleanupTest;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test.HostnameInitializerTest;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test.LockDownTest;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test.ResolveHostnameTest;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test.ResolveIPToHostnameTest;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test.Test;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test.UseIPv6InitializerTest;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory;

import java.util.Collection;
import java.util.Vector;

public class MinimalTestInstantiator extends TestInstantiator {
    
    public MinimalTestInstantiator() {
        super();
    }
    
    @Override
    public Collection<Test> createTestList(Vector<Node> nodeVector) {

        int localIndex      = getLocalFromList(nodeVector);
        Node local          = nodeVector.get(localIndex);
        // Counts every node, the local one included, so each loop below also builds tests for the
        // local node.
        int numberOfRemotes = nodeVector.size();
        // This is only the initial capacity: four tests are added per node, so three nodes give a
        // twelve-entry list.
        int size = 4 * numberOfRemotes - 2;
        
        Vector<Test> testList = new Vector<Test>(size);

        //gen the test lists
        HostnameInitializerTest[] hostnameInitializerTestList = 
            new HostnameInitializerTest[numberOfRemotes];
        // One shared initializer, constructed with false, feeds the IPv6 dependency of every
        // remote resolution test.
        UseIPv6InitializerTest useIPv6InitializerTest = 
            new UseIPv6InitializerTest(false);

        LockDownTest[] lockDownTestList =
            new LockDownTest[numberOfRemotes];
        ResolveHostnameTest[] resolveHostnameTestList =
            new ResolveHostnameTest[numberOfRemotes];
        ResolveIPToHostnameTest[] resolveIPToHostnameTestList =
            new ResolveIPToHostnameTest[numberOfRemotes];
        CleanupTest[] cleanupTestList =
            new CleanupTest[numberOfRemotes];

        //gen  tests, add to list
        Node current, dummy=null;
        for (int i = 0; i < numberOfRemotes; i++) {

            current = nodeVector.get(i);

            //CLIENT_HOSTNAMES
            final TestCategory CLIENT_HOSTNAMES = TestCategory.CLIENT_HOSTNAMES;
        
            hostnameInitializerTestList[i] =
                new HostnameInitializerTest(current.getHostname());
            
            // Resolution tests run from the local node toward the current node, so at the local
            // index they check the local node against itself.
            resolveHostnameTestList[i] =
                new ResolveHostnameTest(local, current, CLIENT_HOSTNAMES);
            testList.add(resolveHostnameTestList[i]);
            
            resolveIPToHostnameTestList[i] =
                new ResolveIPToHostnameTest(local, current, CLIENT_HOSTNAMES);
            testList.add(resolveIPToHostnameTestList[i]);

            //MDCE_CONNECT
            final TestCategory MDCE_CONNECT = TestCategory.MDCE_CONNECT;
            
            // Lock-down and cleanup tests name the current node on both sides.
            lockDownTestList[i] =
                new LockDownTest(current, current, MDCE_CONNECT);
            testList.add(lockDownTestList[i]);
            
            cleanupTestList[i] =
                new CleanupTest(current, current, MDCE_CONNECT);
            testList.add(cleanupTestList[i]);
        }

        //dep the tests
        for (int i = 0; i < numberOfRemotes; i++) {
            
            // The local lock-down gets no prerequisite here, while each remote lock-down needs its
            // node's hostname resolution to succeed.
            if (i != localIndex) {
                lockDownTestList[i].addDependency(
                    new PureSuccessDependency<>(
                        resolveHostnameTestList[i]));
            }
            
            // Every node's cleanup, the local one included, needs that node's lock-down to
            // succeed.
            cleanupTestList[i].addDependency(
                new PureSuccessDependency<>(
                    lockDownTestList[i]));

            // Resolution tests for the local node get no dependencies. For node 2 with local index
            // 0, the chain runs: local lock-down 0, then resolve hostname 2 (also fed by hostname
            // initializer 2 and the IPv6 initializer), then reverse lookup 2 and lock-down 2, then
            // cleanup 2.
            if( i != localIndex ) {
            
                resolveHostnameTestList[i].addDependency(
                    new HostnameDependency(hostnameInitializerTestList[i]));
                
                resolveHostnameTestList[i].addDependency(
                    new UseIPv6Dependency(useIPv6InitializerTest));
                
                resolveHostnameTestList[i].addDependency(
                    new PureSuccessDependency<>(
                        lockDownTestList[localIndex]));

                // The reverse lookup takes its address list and canonical hostname from the
                // forward resolution of the same node.
                resolveIPToHostnameTestList[i].addDependency(
                    new AddressListDependency(resolveHostnameTestList[i]));
                
                resolveIPToHostnameTestList[i].addDependency(
                    new CanonicalHostnameDependency(resolveHostnameTestList[i]));
                
                resolveIPToHostnameTestList[i].addDependency(
                    new PureSuccessDependency<>(
                        lockDownTestList[localIndex]));            
            }
        }

        return testList;
    }
}
