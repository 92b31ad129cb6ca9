/*
 * Supplies service infos and a base port, both of which may throw, plus a handleException hook for
 * reporting failures.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.model;

import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceInfo;

import java.util.Collection;

public interface ModelImporter {
    public Collection<ServiceInfo> getServiceInfo() throws Exception;

    public int getBaseport() throws Exception;

    public void handleException(Exception e);
}
