package com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency;

import java.net.InetAddress;
import java.util.Collection;

/**
 *
 *         <p>Interface used to pass a list of InetAddress objects between tests which have a dependency.</p>
 *
 *         <p>AddressListProviders can create list of InetAddress objects which can get consumed by AddressListConsumers.</p>
 *
 */

public interface AddressList extends Attribute {
    public interface Provider extends Attribute.Provider {
        public Collection<InetAddress> getAddressList();
    }

    public interface Consumer extends Attribute.Consumer {
        public void setAddressList(Collection<InetAddress> addressList) throws IllegalArgumentException;
    }
}
