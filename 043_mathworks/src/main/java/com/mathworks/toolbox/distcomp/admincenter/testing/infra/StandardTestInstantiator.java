package com.mathworks.toolbox.distcomp.admincenter.testing.infra;

import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.AddressList;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.AddressListDependency;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.CanonicalHostnameDependency;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.Hostname;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.HostnameDependency;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.JustFinishDependency;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.PortDependency;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.PureSuccessDependency;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.UseIPv6Dependency;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test.CheckServicesTest;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test.CleanupTest;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test.ConnectToServerSocketTest;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test.GetClientInfoTest;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test.GetServerInfoTest;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test.HostnameInitializerTest;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test.LockDownTest;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test.OpenServerSocketTest;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test.PingToServerSocketHostTest;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test.PortInitializerTest;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test.ResolveHostnameTest;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test.ResolveIPToHostnameTest;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test.Test;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test.UseIPv6InitializerTest;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory;

import java.util.Collection;
import java.util.Vector;

/**
 * Builds the whole test graph for a node list: it creates every test, adds each one to the
 * returned list, then wires the dependencies. Index localNodeIndex is the client, and every other
 * index is a remote node.
 */
public class StandardTestInstantiator extends TestInstantiator
{
    public StandardTestInstantiator()
    {
    }
    
    /**
     * Entries for the local index stay null in the remote-only arrays: lockdown, server info,
     * services check, connect cleanup, and the local rows of the ping and connect matrices. Every
     * later loop that reads these arrays therefore skips localNodeIndex. An empty list fails at
     * the node lookup before any test is made.
     */
    public Collection<Test> createTestList(Vector<Node> nodeList)
    {
        // We populate this at the bottom of this method.
        Vector<Test> testList;
        
        // In the list of nodes, one of them is the local node.
        int localNodeIndex = getLocalFromList(nodeList);
        Node localNode  = nodeList.get(localNodeIndex);
        
        // Total number of nodes, including the local one.
        int remoteNodeCount = nodeList.size();
        
        // Initial capacity of the test list.
        int expectedTestCount = 4 * remoteNodeCount * remoteNodeCount +
            6 * remoteNodeCount - 5;
        // The capacity is exact. With n nodes there are 5 client tests, 4 per remote in the first
        // loop, and 6 + 4n per remote in the second. That gives 5 + 4(n-1) + (n-1)(4n+6) = 4n² +
        // 6n - 5, so n = 3 gives 49 and a single node gives 5. The port, IPv6 and hostname
        // initializer tests below are never added to the list; they only appear as dependency
        // sources.
        testList = new Vector<Test>(expectedTestCount);
        
        // In this method we will allocate the following kinds of tests, and
        // the associated arrays.
        
        // Provides the base port of the local node.
        PortInitializerTest basePortTest =
            new PortInitializerTest(localNode.getBasePort());
        
        // Provides the service port of the local node.
        PortInitializerTest servicePortTest =
            new PortInitializerTest(localNode.getServicePort());
        
        // Provides the pmode port of the local node.
        PortInitializerTest pmodePortTest =
            new PortInitializerTest(localNode.getPmodePort());
        
        // This defines whether or not we will be using IPv6.
        UseIPv6InitializerTest useIPv6Test = 
            new UseIPv6InitializerTest(false);
        
        // There is one test for each node in the list.
        // The tests define which hosts will be used in future tests.
        HostnameInitializerTest hostnameTestList[] = 
            new HostnameInitializerTest[remoteNodeCount];
        
        // These tests lock down the remotes.
        LockDownTest remoteLockdownTestList[] = 
            new LockDownTest[remoteNodeCount];
        
        // Client tests that we resolve the hostnames of all hosts in the job,
        // we also resolve all hosts'  IP addresses to hostnames, we try to get
        // detailed server info from the host, and we test that we can open
        // some server sockets.
        ResolveHostnameTest clientResolvePeersTestList[] = 
            new ResolveHostnameTest[remoteNodeCount];
        ResolveIPToHostnameTest clientResolveIPToHostnameTestList[] = 
            new ResolveIPToHostnameTest[remoteNodeCount];
        GetServerInfoTest clientGetServerInfoTestList[] = 
            new GetServerInfoTest[remoteNodeCount];
        // Indexed by the node that opens the socket. The local entry is made with the client tests
        // and the others in the second loop. Every entry is later the port source for the connect
        // tests aimed at that node.
        OpenServerSocketTest clientOpenServerSocketTestList[] = 
            new OpenServerSocketTest[remoteNodeCount];
        
        // From the remote node, we make the very same tests as from the client.
        ResolveHostnameTest resolveHostnamesLocalTests[][] = 
            new ResolveHostnameTest[remoteNodeCount][remoteNodeCount];
        // Matrices are indexed [from][to]. Row localNodeIndex holds the client's MDCE_HOSTNAME
        // lookups of the remotes, and its diagonal stays null. The second loop fills the other
        // rows completely.
        ResolveIPToHostnameTest resolveIPToHostnameTests[][] = 
            new ResolveIPToHostnameTest[remoteNodeCount][remoteNodeCount];
        
        // Row localNodeIndex of this matrix and of the connect matrix stays null. Only remote
        // nodes ping and connect, though the client can be a target.
        PingToServerSocketHostTest pingServerSocketHostTests[][] 
            = new PingToServerSocketHostTest[remoteNodeCount][remoteNodeCount];
        
        CheckServicesTest checkServicesTestList[] = new CheckServicesTest[remoteNodeCount];
        
        // We open server sockets and try to connect to them.
        ConnectToServerSocketTest connectToServerSocketTests[][] = 
            new ConnectToServerSocketTest[remoteNodeCount][remoteNodeCount];
        
        // Cleanup tests, which clean up open server sockets and lockdowns.
        CleanupTest remoteCleanupTestList[] = new CleanupTest[remoteNodeCount];
        // remoteCleanupTestList closes server sockets: the client's at localNodeIndex, each
        // remote's otherwise. remoteConnectCleanupTestList undoes each remote lockdown and has no
        // local entry.
        CleanupTest remoteConnectCleanupTestList[] = new CleanupTest[remoteNodeCount];
        
        // These objects provide information about what hostnames and addresses
        // have already been resolved.
        Hostname.Provider resolvedHosts[] = new Hostname.Provider[remoteNodeCount];
        AddressList.Provider resolvedAddresses[] = new AddressList.Provider[remoteNodeCount];
        
        // Allocate the first tests, which are the origin of all
        // dependencies.
        
        // The client test for getting client info.
        TestCategory currentTestCategory = TestCategory.CLIENT_TEST;
        // CLIENT_TEST covers every test made before the first loop. This includes the client
        // cleanup, which therefore has the same category as the client's server socket test.
        GetClientInfoTest clientGetClientInfoTest = new GetClientInfoTest(localNode, localNode, currentTestCategory);
        
        // We put this test in the test vector, so that it will be run.
        testList.add(clientGetClientInfoTest);
        
        // These are client tests for resolving the hostname of the  local
        // node, resolving the IP address of the local node, and opening a 
        // server socket.
        clientResolvePeersTestList[localNodeIndex] = new ResolveHostnameTest(localNode, localNode, currentTestCategory);
        testList.add(clientResolvePeersTestList[localNodeIndex]);
        
        clientResolveIPToHostnameTestList[localNodeIndex] = new ResolveIPToHostnameTest(localNode, localNode, currentTestCategory);
        testList.add(clientResolveIPToHostnameTestList[localNodeIndex]);
        
        clientOpenServerSocketTestList[localNodeIndex] = new OpenServerSocketTest(localNode, localNode, currentTestCategory);
        testList.add(clientOpenServerSocketTestList[localNodeIndex]);
        
        // Cleanup test on client
        remoteCleanupTestList[localNodeIndex] = new CleanupTest(localNode, localNode, currentTestCategory);
        // This is the same 3000 runnable timeout that each remote socket cleanup gets.
        remoteCleanupTestList[localNodeIndex].setRunnableTimeout(3000);
        testList.add(remoteCleanupTestList[localNodeIndex]);
        
        // Makes a hostname initializer for every node, including the local one, which feeds the
        // client info test. For each remote it also makes the client's lookups of that remote, in
        // CLIENT_HOSTNAMES and in MDCE_HOSTNAME.
        for (int remote = 0; remote < remoteNodeCount; remote++)
        {
            Node remoteNode = nodeList.get(remote);
            hostnameTestList[remote] = 
                new HostnameInitializerTest(remoteNode.getHostname());
            
            if (remote != localNodeIndex)
            {
                currentTestCategory = TestCategory.CLIENT_HOSTNAMES;
                clientResolvePeersTestList[remote] = new ResolveHostnameTest(localNode, remoteNode, currentTestCategory);
                testList.add(clientResolvePeersTestList[remote]);
                clientResolveIPToHostnameTestList[remote] = new ResolveIPToHostnameTest(localNode, remoteNode, currentTestCategory);
                testList.add(clientResolveIPToHostnameTestList[remote]);
                
                currentTestCategory = TestCategory.MDCE_HOSTNAME;
                resolveHostnamesLocalTests[localNodeIndex][remote] = 
                    new ResolveHostnameTest(localNode, remoteNode, currentTestCategory);
                testList.add(resolveHostnamesLocalTests[localNodeIndex][remote]);
                
                resolveIPToHostnameTests[localNodeIndex][remote] =
                    new ResolveIPToHostnameTest(localNode, remoteNode, currentTestCategory);
                testList.add(resolveIPToHostnameTests[localNodeIndex][remote]);
            }
        }
        
        // For each remote this makes lockdown, lockdown cleanup, server info, socket open,
        // services check and socket cleanup. It then makes four tests towards each of the n nodes.
        for (int remote = 0; remote < remoteNodeCount; remote++)
        {
            // This is the node we're connecting to.
            Node remoteNode = nodeList.get(remote);
            
            if (remote != localNodeIndex)
            {
                // Job-related tests on the remote are protected by lockdown.
                remoteLockdownTestList[remote] = new LockDownTest(remoteNode, remoteNode, TestCategory.MDCE_CONNECT);
                testList.add(remoteLockdownTestList[remote]);
                
                // The connect cleanup shares MDCE_CONNECT with the lockdown it undoes.
                remoteConnectCleanupTestList[remote] = new CleanupTest(remoteNode, remoteNode, TestCategory.MDCE_CONNECT);
                testList.add(remoteConnectCleanupTestList[remote]);
                
                // This is the test that gets the remote server info
                // and is a dependency of several remote tests.
                TestCategory currentCategory = TestCategory.MDCE_HOSTNAME;
                clientGetServerInfoTestList[remote] = new GetServerInfoTest(remoteNode, remoteNode, currentCategory);
                testList.add(clientGetServerInfoTestList[remote]);
                
                // This is the test that opens a server socket on the remote node.
                currentCategory = TestCategory.PORTS_AVAILABLE;
                // From here currentCategory stays PORTS_AVAILABLE for the services check and the
                // socket cleanup. The cleanup's category therefore matches the socket test it
                // follows.
                clientOpenServerSocketTestList[remote] = new OpenServerSocketTest(remoteNode, remoteNode, currentCategory);
                testList.add(clientOpenServerSocketTestList[remote]);
                
                // This test checks the services on the remote node.
                checkServicesTestList[remote] = new CheckServicesTest(localNode, remoteNode, currentCategory);
                testList.add(checkServicesTestList[remote]);
                
                // This test cleans up from currentCategory, which are open
                // server sockets.
                remoteCleanupTestList[remote] = new CleanupTest(remoteNode, remoteNode, currentCategory);
                remoteCleanupTestList[remote].setRunnableTimeout(3000);
                testList.add(remoteCleanupTestList[remote]);
                
                // remote2 runs over all nodes, remote itself and the client included, so these
                // rows have no null entries.
                for (int remote2 = 0; remote2 < remoteNodeCount; remote2++)
                {
                    Node remoteNode2 = nodeList.get(remote2);
                    // A lookup of the node itself is MPI_HOSTNAME and a lookup of another remote
                    // is INTERNODE_HOSTNAMES. A lookup of the client overrides both with
                    // POOL2CLIENT.
                    TestCategory currentCategory2 = remote == remote2 
                        ? TestCategory.MPI_HOSTNAME
                        : TestCategory.INTERNODE_HOSTNAMES;
                    TestCategory pool2ClientCategory 
                        = (remote2 == localNodeIndex) 
                            ? TestCategory.POOL2CLIENT 
                            : currentCategory2;
                    resolveHostnamesLocalTests[remote][remote2] =
                        new ResolveHostnameTest(remoteNode, remoteNode2, pool2ClientCategory);
                    testList.add(resolveHostnamesLocalTests[remote][remote2]);
                    
                    resolveIPToHostnameTests[remote][remote2] = 
                        new ResolveIPToHostnameTest(remoteNode, remoteNode2, pool2ClientCategory);
                    testList.add(resolveIPToHostnameTests[remote][remote2]);
                    
                    // Ping and connect tests towards the client are POOL2CLIENT. Those towards any
                    // remote, itself included, are PORT_CONNECT.
                    TestCategory pingServerSocketHostCategory = 
                        (remote2 == localNodeIndex) ? TestCategory.POOL2CLIENT 
                            : TestCategory.PORT_CONNECT;
                    
                    pingServerSocketHostTests[remote][remote2] 
                        = new PingToServerSocketHostTest(remoteNode, remoteNode2, pingServerSocketHostCategory);
                    testList.add(pingServerSocketHostTests[remote][remote2]);
                    
                    connectToServerSocketTests[remote][remote2] = 
                        new ConnectToServerSocketTest(remoteNode, remoteNode2, pingServerSocketHostCategory);
                    testList.add(connectToServerSocketTests[remote][remote2]);
                }
            }
        }
        
        // Now set up dependencies.
        
        // The local node's hostname and addresses come from the client info
        // test, the other nodes' from their server info tests.
        for (int remote = 0; remote < remoteNodeCount; remote++)
        {
            // Both arrays hold the same test for each node: the client info test for the local
            // node, otherwise the remote's server info test. Later hostname and address
            // dependencies read these arrays, so one rule serves any target, client or remote.
            resolvedHosts[remote] = remote == localNodeIndex 
                ? clientGetClientInfoTest 
                : clientGetServerInfoTestList[remote];
            
            resolvedAddresses[remote] = remote == localNodeIndex 
                ? clientGetClientInfoTest 
                : clientGetServerInfoTestList[remote];
        }
        
        // Only the client info test reads the local hostname initializer. Every local lookup then
        // depends on what that test reports.
        clientGetClientInfoTest.addDependency(
            new HostnameDependency(hostnameTestList[localNodeIndex])
            );
        
        clientResolvePeersTestList[localNodeIndex].addDependency(
            new UseIPv6Dependency(useIPv6Test)
            );
        
        clientResolvePeersTestList[localNodeIndex].addDependency(
            new HostnameDependency(clientGetClientInfoTest)
            );
        
        clientResolveIPToHostnameTestList[localNodeIndex].addDependency(
            new HostnameDependency(clientGetClientInfoTest)
            );
        
        clientResolveIPToHostnameTestList[localNodeIndex].addDependency(
            new AddressListDependency(clientGetClientInfoTest)
            );
        
        clientResolveIPToHostnameTestList[localNodeIndex].addDependency(
            new CanonicalHostnameDependency(clientResolvePeersTestList[localNodeIndex])
            );
        
        // The client's socket test gets the pmode port, remote socket tests get the service port,
        // and the services check gets the base port.
        clientOpenServerSocketTestList[localNodeIndex].addDependency(
            new PortDependency(pmodePortTest)
            );
        
        // The client cleanup requires the test that opens the server socket
        // on the client to have succeeded.
        remoteCleanupTestList[localNodeIndex].addDependency(
            new PureSuccessDependency<Test>(clientOpenServerSocketTestList[localNodeIndex])
            );
        
        // We cannot run cleanup until all of the tests that could connect
        // to our server sockets have finished.
        for (int remote = 0; remote < remoteNodeCount; remote++)
        {
            if (remote != localNodeIndex)
            {
                // Only finishing is required, so a failed connect does not hold back the client
                // cleanup.
                remoteCleanupTestList[localNodeIndex].addDependency(
                    new JustFinishDependency(connectToServerSocketTests[remote][localNodeIndex])
                    );
            }
        }
        
        // Now make dependencies for the tests when we are not testing the
        // client.
        for (int remote = 0; remote < remoteNodeCount; remote++)
        {
            if (remote != localNodeIndex)
            {
                // Client lookups of a remote take its hostname from the initializer, not from
                // server info, so they can run before lockdown. The lockdown itself waits on the
                // success of the forward lookup.
                clientResolvePeersTestList[remote].addDependency(
                    new UseIPv6Dependency(useIPv6Test)
                    );
                
                clientResolvePeersTestList[remote].addDependency(
                    new HostnameDependency(hostnameTestList[remote])
                    );
                
                clientResolveIPToHostnameTestList[remote].addDependency(
                    new HostnameDependency(hostnameTestList[remote])
                    );
                
                // The addresses come from the client's own lookup of the remote, not from its
                // server info.
                clientResolveIPToHostnameTestList[remote].addDependency(
                    new AddressListDependency(clientResolvePeersTestList[remote])
                    );
                
                clientResolveIPToHostnameTestList[remote].addDependency(
                    new CanonicalHostnameDependency(clientResolvePeersTestList[remote])
                    );
                
                // These tests on the client do not depend on the MDCS being
                // locked down.
                resolveHostnamesLocalTests[localNodeIndex][remote].addDependency(
                    new UseIPv6Dependency(useIPv6Test)
                    );
                
                // resolvedHosts[remote] is the remote's server info test, which itself requires a
                // successful lockdown.
                resolveHostnamesLocalTests[localNodeIndex][remote].addDependency(
                    new HostnameDependency(resolvedHosts[remote])
                    );
                
                resolveIPToHostnameTests[localNodeIndex][remote].addDependency(
                    new HostnameDependency(resolvedHosts[remote])
                    );
                
                resolveIPToHostnameTests[localNodeIndex][remote].addDependency(
                    new AddressListDependency(resolvedAddresses[remote])
                    );
                
                resolveIPToHostnameTests[localNodeIndex][remote].addDependency(
                    new CanonicalHostnameDependency(
                        resolveHostnamesLocalTests[localNodeIndex][remote]
                        )
                    );
            }
        }
        
        // The remaining remote tests require a successful lockdown of the
        // remote node.
        for (int remote = 0; remote < remoteNodeCount; remote++)
        {
            if (remote != localNodeIndex)
            {
                // The lockdown requires the client to have resolved the remote.
                remoteLockdownTestList[remote].addDependency(
                    new PureSuccessDependency<Test>(clientResolvePeersTestList[remote])
                    );
                
                // Don't cleanup from a lockdown operation until that lockdown
                // succeeded and the server socket cleanup has finished.
                remoteConnectCleanupTestList[remote].addDependency(
                    new PureSuccessDependency<Test>(remoteLockdownTestList[remote])
                    );
                
                // The lockdown is undone once socket cleanup has ended, even if that cleanup
                // failed.
                remoteConnectCleanupTestList[remote].addDependency(
                    new JustFinishDependency(remoteCleanupTestList[remote])
                    );
                
                // This is the test that gets the remote server info
                clientGetServerInfoTestList[remote].addDependency(
                    new PureSuccessDependency<Test>(remoteLockdownTestList[remote])
                    );
                
                // These server socket open tests need to have been able to resolve
                // the hostname.
                clientOpenServerSocketTestList[remote].addDependency(
                    new PortDependency(servicePortTest)
                    );
                
                clientOpenServerSocketTestList[remote].addDependency(
                    new PureSuccessDependency<Test>(remoteLockdownTestList[remote])
                    );
                
                clientOpenServerSocketTestList[remote].addDependency(
                    new PureSuccessDependency<Test>(resolveHostnamesLocalTests[localNodeIndex][remote])
                    );
                
                clientOpenServerSocketTestList[remote].addDependency(
                    new PureSuccessDependency<Test>(resolveIPToHostnameTests[localNodeIndex][remote])
                    );
                
                // Opening the server sockets waits until the services check
                // has finished.
                clientOpenServerSocketTestList[remote].addDependency(
                    new JustFinishDependency(checkServicesTestList[remote])
                    );
                
                // Must be able to check services
                checkServicesTestList[remote].addDependency(
                    new PureSuccessDependency<Test>(resolveHostnamesLocalTests[localNodeIndex][remote])
                    );
                
                checkServicesTestList[remote].addDependency(
                    new PureSuccessDependency<Test>(resolveIPToHostnameTests[localNodeIndex][remote])
                    );
                
                checkServicesTestList[remote].addDependency(
                    new PureSuccessDependency<Test>(remoteLockdownTestList[remote])
                    );
                
                checkServicesTestList[remote].addDependency(
                    new HostnameDependency(resolvedHosts[remote])
                    );
                
                checkServicesTestList[remote].addDependency(
                    new PortDependency(basePortTest)
                    );
                
                // The close for the open server sockets must happen
                // after its test has succeeded.
                remoteCleanupTestList[remote].addDependency(
                    new PureSuccessDependency<Test>(clientOpenServerSocketTestList[remote])
                    );
                
                // Also the server socket close must not happen until all of
                // the connect tests to this node are finished.
                for (int remote2 = 0; remote2 < remoteNodeCount; remote2++)
                {
                    if (remote2 != localNodeIndex)
                    {
                        // remote2 includes remote itself, whose self-connect also targets this
                        // socket. The client row is skipped because it has no connect tests.
                        remoteCleanupTestList[remote].addDependency(
                            new JustFinishDependency(connectToServerSocketTests[remote2][remote])
                            );
                    }
                }
                
                // Row remote covers every target remote2, the client included. A target's hostname
                // and addresses come through resolvedHosts and resolvedAddresses.
                for (int remote2 = 0; remote2 < remoteNodeCount; remote2++)
                {
                    // These tests resolve the peers' hostnames on the remote.
                    resolveHostnamesLocalTests[remote][remote2].addDependency(
                        new UseIPv6Dependency(useIPv6Test)
                        );
                    
                    resolveHostnamesLocalTests[remote][remote2].addDependency(
                        new PureSuccessDependency<Test>(remoteLockdownTestList[remote])
                        );
                    
                    // Resolve the hostname of the peer remote2.
                    resolveHostnamesLocalTests[remote][remote2].addDependency(
                        new HostnameDependency(resolvedHosts[remote2])
                        );
                    
                    resolveIPToHostnameTests[remote][remote2].addDependency(
                        new PureSuccessDependency<Test>(remoteLockdownTestList[remote])
                        );
                    
                    resolveIPToHostnameTests[remote][remote2].addDependency(
                        new AddressListDependency(resolvedAddresses[remote2])
                        );
                    
                    // The reverse lookup also needs the canonical hostname from the forward lookup
                    // on the same pair, so it runs after that lookup.
                    resolveIPToHostnameTests[remote][remote2].addDependency(
                        new CanonicalHostnameDependency(
                            resolveHostnamesLocalTests[remote][remote2]
                            )
                        );
                    
                    resolveIPToHostnameTests[remote][remote2].addDependency(
                        new HostnameDependency(resolvedHosts[remote2])
                        );
                    
                    pingServerSocketHostTests[remote][remote2].addDependency(
                        new PureSuccessDependency<Test>(remoteLockdownTestList[remote])
                        );
                    
                    pingServerSocketHostTests[remote][remote2].addDependency(
                        new PureSuccessDependency<Test>(resolveHostnamesLocalTests[remote][remote2])
                        );
                    
                    pingServerSocketHostTests[remote][remote2].addDependency(
                        new PureSuccessDependency<Test>(resolveIPToHostnameTests[remote][remote2])
                        );
                    
                    // This test depends on a certain host being able to be resolved
                    pingServerSocketHostTests[remote][remote2].addDependency(
                        new HostnameDependency(resolvedHosts[remote2])
                        );
                    
                    // From "remote", connect to the server socket on "remoteNode2".
                    connectToServerSocketTests[remote][remote2].addDependency(
                        new PureSuccessDependency<Test>(remoteLockdownTestList[remote])
                        );
                    
                    // Make sure that we were able to do a hostname lookup successfully.
                    connectToServerSocketTests[remote][remote2].addDependency(
                        new PureSuccessDependency<Test>(resolveHostnamesLocalTests[remote][remote2])
                        );
                    
                    connectToServerSocketTests[remote][remote2].addDependency(
                        new PureSuccessDependency<Test>(resolveIPToHostnameTests[remote][remote2])
                        );
                    
                    // The port comes from the socket test on the target node, the same socket that
                    // the target's cleanup closes.
                    connectToServerSocketTests[remote][remote2].addDependency(
                        new PortDependency(clientOpenServerSocketTestList[remote2])
                        );
                    
                    connectToServerSocketTests[remote][remote2].addDependency(
                        new HostnameDependency(resolvedHosts[remote2])
                        );
                }
            }
        }
        
        // Tests are listed in creation order, not dependency order.
        return testList;
    }
}
