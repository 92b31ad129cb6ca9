package com.mathworks.toolbox.distcomp.admincenter.services.model;

import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceInfo;

import java.util.Collection;

/**
 * Offers a very simple veto for updates.
 */
public interface UpdateVetoer {

    /**
     * @param services The services to check for update okay-ness
     * @return true iff it <b>IS</b> okay to update
     * <code>services</code> at this time
     */
    public boolean isUpdateOkay(final Collection<ServiceInfo> services);

}
