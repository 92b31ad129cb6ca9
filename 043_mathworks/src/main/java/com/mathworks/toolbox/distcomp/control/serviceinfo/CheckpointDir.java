/*
 * Parses a checkpoint directory's name, shaped as host, underscore, then the rest, into a host
 * name, a service name and a ServiceType, and builds a matching ServiceInfo from them. The
 * constructor rejects paths that are not directories, names with no underscore, and names whose
 * rest contains no known postfix. Types are tried in ServiceType.values() order. For each type the
 * service postfix is tried before the shared VM postfix, and the first match wins.
 */
package com.mathworks.toolbox.distcomp.control.serviceinfo;

import com.mathworks.toolbox.distcomp.control.ServiceType;
import com.mathworks.toolbox.distcomp.util.ConfigUtil;

import java.io.File;

/**
 * Parses the name of a checkpoint dir to extract information about the
 * corresponding service.
 */
class CheckpointDir {
    
    private static ServiceType[] serviceTypesToCheck = ServiceType.values();
    
    private String iMDCSHostname;
    private String iServiceName;
    private ServiceType iServiceType;
    
    CheckpointDir (String checkpointDirPath)
        throws InvalidCheckpointDirException {

        File serviceCheckpointDir = new File(checkpointDirPath);
        if (!serviceCheckpointDir.isDirectory()) {
            throw new InvalidCheckpointDirException(
                    "Path '" + checkpointDirPath + " is no directory.");
        }
        String serviceName = serviceCheckpointDir.getName();
        // A limit of 2 splits only at the first underscore, so "host1_JobManager1_shared_vm" gives
        // "host1" and "JobManager1_shared_vm".
        String serviceInfo[] = serviceName.split("_", 2);
        if (serviceInfo.length != 2) {
            throw new InvalidCheckpointDirException(
                    "Cannot split hostname from dir '" + serviceName + "'");
        }
        iMDCSHostname = serviceInfo[0];
        for (ServiceType type: serviceTypesToCheck) {
            String postfix = ConfigUtil.getServicePostfix(type.toString());
            // lastIndexOf finds the postfix anywhere, not only at the end; everything before its
            // last occurrence becomes the service name.
            int posFound = serviceInfo[1].lastIndexOf(postfix);
            if (posFound >= 0) {
                iServiceName = serviceInfo[1].substring(0, posFound);
                iServiceType = type;
                break;
            }
            postfix = ConfigUtil.getServiceSharedVMPostfix(type.toString());
            posFound = serviceInfo[1].lastIndexOf(postfix);
            if (posFound >= 0) {
                iServiceName = serviceInfo[1].substring(0, posFound);
                iServiceType = type;
                break;
            }
        }
        // Reached with a null type only when no postfix of any type occurs in the name.
        if (iServiceType == null) {
            throw new InvalidCheckpointDirException("Dir '" + serviceName +
                        "' does not belong to a service of checked types.");
        }
    }
    
    /**
     * Returns null for any type other than JOBMANAGER, WORKER or PHOENIX, such as LOOKUP. The
     * PHOENIX case ignores the parsed service name.
     */
    public ServiceInfo createServiceInfo(String hostname) {
        ServiceInfo retVal = null;
        if (iServiceType == ServiceType.JOBMANAGER) {
            retVal = new JobManagerServiceInfo(iServiceName, iMDCSHostname, hostname);
        } else if (iServiceType == ServiceType.WORKER) {
            retVal = new WorkerServiceInfo(iServiceName, iMDCSHostname, hostname);
        } else if (iServiceType == ServiceType.PHOENIX) {
            retVal = MDCSServiceInfo.createStoppedInfo(iMDCSHostname, hostname);
        }
        return retVal;
    }
}
