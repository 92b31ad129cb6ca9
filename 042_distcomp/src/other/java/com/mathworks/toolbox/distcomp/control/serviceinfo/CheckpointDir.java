/*
 * Parses a checkpoint directory's name into a hostname, a service name and a service type, and
 * rejects paths that are not directories or do not match that pattern. The constructor does all
 * the parsing and validation, so every instance holds a recognised service type; createServiceInfo
 * then turns those parsed fields into the matching ServiceInfo.
 */
package com.mathworks.toolbox.distcomp.control.serviceinfo;

import com.mathworks.toolbox.distcomp.control.ServiceType;
import com.mathworks.toolbox.distcomp.control.servicerequest.Host;
import com.mathworks.toolbox.distcomp.util.ConfigUtil;

import java.io.File;

/**
 * Check point directory parsing.
 *
 */
class CheckpointDir {
    /**
     * The order of values() decides which type wins when a name could match several postfixes.
     */
    private static ServiceType[] serviceTypesToCheck = ServiceType.values();

    private String iMDCSHostname;
    private String iServiceName;
    private ServiceType iServiceType;


    CheckpointDir(String checkPointDir) throws InvalidCheckpointDirException {
        File checkPointDirFile = new File(checkPointDir);
        if (!checkPointDirFile.isDirectory()) {
            throw new InvalidCheckpointDirException("Path '" + checkPointDir+" is no directory.");
        }
        String dirName = checkPointDirFile.getName();
        // A limit of 2 splits only at the first underscore, so "host_my_svc" gives "host" and
        // "my_svc", keeping later underscores in the service part.
        String[] split = dirName.split("_", 2);
        if (split.length != 2) {
            throw new InvalidCheckpointDirException("Cannot split hostname from dir '"+dirName+"'");
        }
        iMDCSHostname = split[0];
        
        for (ServiceType serviceType : serviceTypesToCheck) {
            String servicePostfix = ConfigUtil.getServicePostfix(serviceType.toString());
            // The last occurrence of the postfix marks the end of the service name; any text after
            // it is ignored.
            int serviceNameEnd = split[1].lastIndexOf(servicePostfix);
            if (serviceNameEnd >= 0) {
                iServiceName = split[1].substring(0, serviceNameEnd);
                iServiceType = serviceType;
                break;
            } else {
                // The shared-VM postfix is tried only when the plain postfix for the same type is
                // absent.
                String serviceSharedVMPostfix = ConfigUtil.getServiceSharedVMPostfix(serviceType.toString());
                serviceNameEnd = split[1].lastIndexOf(serviceSharedVMPostfix);
                if (serviceNameEnd >= 0) {
                    iServiceName = split[1].substring(0, serviceNameEnd);
                    iServiceType = serviceType;
                    break;
                }
            }
        }
        // Null here means no type's postfix matched, so the name is not a checkpoint directory.
        if (iServiceType == null) {
            throw new InvalidCheckpointDirException("Dir '" + dirName + "' does not belong to a service of " +
                "checked types.");
        }
        // successful parsing. This is now a genuine checkpoint directory name.
    }

    public ServiceInfo createServiceInfo(String hostName) {
        Host host = new Host(hostName, iMDCSHostname);
        if (iServiceType == ServiceType.JOBMANAGER) {
            return new JobManagerServiceInfo(iServiceName, host);
        } else if (iServiceType == ServiceType.WORKER) {
            return new WorkerServiceInfo(iServiceName, host);
        } else if (iServiceType == ServiceType.PHOENIX) {
            // PHOENIX directories produce stopped info that does not use the parsed service name.
            return MDCSServiceInfo.createStoppedInfo(host);
        } else {
            // Callers must handle null for any other service type.
            return null;
        }
    }
}
