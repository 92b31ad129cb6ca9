/*
 * Collects the outcome of one status query: a success flag, the time the object was built, a
 * sorted set of service infos and a set of related host names. create builds a successful response
 * from the node infos a host returns. It adds the MDCS service first, then each job manager and
 * each worker, then any other services. Other classes in the package add entries through the
 * package-private add methods. Because the service infos sit in a TreeSet, entries with the same
 * service name and the same host name ignoring case are kept once.
 */
package com.mathworks.toolbox.distcomp.control.serviceinfo;

import com.mathworks.toolbox.distcomp.control.MDCSCommandResults;
import com.mathworks.toolbox.distcomp.control.servicerequest.Host;
import com.mathworks.toolbox.distcomp.control.servicerequest.RequestResponse;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerNodeInfo;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerNodeInfo;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

/**
* Contains the information on the status of a remote host.
*/
public class StatusRequestResponse extends RequestResponse implements MDCSCommandResults {

    private static final long serialVersionUID = 6252512918005879976L;

    /**
     * Host names linked to the listed services: the worker hosts of each job manager and the job
     * manager host of each worker. The HashSet drops repeated names.
     */
    private Collection<String> fNodes = new HashSet<String>();
    private Date fStartTime = new Date( System.currentTimeMillis() );
    /**
     * Ordered by ServiceInfo.compareTo. When an added entry ties with one already present, TreeSet
     * keeps the one already present, so earlier additions win.
     */
    private TreeSet<ServiceInfo> fServiceInfos = new TreeSet<ServiceInfo>();

    /**
     * A response built with no argument counts as failed.
     */
    public StatusRequestResponse() {
        this( false );
    }

    public StatusRequestResponse( boolean statusRequestSucceeded ) {
        super( statusRequestSucceeded, (String)null );
    }

    public static MDCSCommandResults create( JobManagerNodeInfo[] jobManagerNodeInfosArray,
                                             WorkerNodeInfo[] workerNodeInfosArray,
                                             MDCSServiceInfo mdcsServiceInfo,
                                             List<ServiceInfo> otherServiceInfos, int nameInConfigurationLength ) {
        StatusRequestResponse result = new StatusRequestResponse( /* statusRequestSuceeded = */ true );
        // mdcsServiceInfo must not be null: it is added first, and its user-specified host name is
        // read to build each node's Host.
        result.addServiceInfo( mdcsServiceInfo );

        Host mdcsHost = new Host( mdcsServiceInfo.getUserSpecifiedHostName() );
        if( jobManagerNodeInfosArray != null ) {
            for( JobManagerNodeInfo jobManagerNodeInfo : jobManagerNodeInfosArray ) {
                if( jobManagerNodeInfo != null ) {
                    // Each node's Host pairs the MDCS service's user-specified host name with the
                    // host name the node reports. The node's name is also recorded on the MDCS
                    // info.
                    Host thisMachineJMHost = new Host( mdcsHost.getHostname(), jobManagerNodeInfo.getHostName() );
                    JobManagerServiceInfo jobManagerServiceInfo = new JobManagerServiceInfo( jobManagerNodeInfo, thisMachineJMHost );

                    mdcsServiceInfo.addJobManagerName( jobManagerServiceInfo.getServiceName() );
                    result.addServiceInfo( jobManagerServiceInfo );
                    result.addNodes( jobManagerServiceInfo.getWorkerHostNames() );
                }
            }
        }

        if( workerNodeInfosArray != null ) {
            for( WorkerNodeInfo workerNodeInfo : workerNodeInfosArray ) {
                if( workerNodeInfo != null ) {
                    Host thisMachineWorkerHost = new Host( mdcsHost.getHostname(), workerNodeInfo.getHostName() );
                    WorkerServiceInfo workerServiceInfo = new WorkerServiceInfo( workerNodeInfo, thisMachineWorkerHost );

                    mdcsServiceInfo.addWorkerName( workerServiceInfo.getServiceName() );

                    result.addServiceInfo( workerServiceInfo );
                    // Adds the worker's job manager host, which is the configured one when the
                    // worker reported none.
                    result.addNode( workerServiceInfo.getJobManagerHostName() );
                }
            }
        }

        result.addServiceInfos( otherServiceInfos );
        return result;

    }

    public Date getStartTime() {
       // Returns a copy so callers cannot move the stored time.
       return (Date) fStartTime.clone();
    }

    public Collection<ServiceInfo> getServiceInfos() {
        // Returns the live set, which iterates in name-then-host order.
        return fServiceInfos;
    }

    void addNode( String node ) {
        fNodes.add( node );
    }

    void addNodes( Collection<String> nodes ) {
        fNodes.addAll( nodes );
    }

    public Collection<String> getNodes() {
        return fNodes;
    }

    void addServiceInfo( ServiceInfo serviceInfo ) {
        fServiceInfos.add( serviceInfo );
    }

    void addServiceInfos( Collection<ServiceInfo> serviceInfos ) {
        fServiceInfos.addAll( serviceInfos );
    }
}
