/*
 * Copies a finished, successful source test's address list into a consumer test through the
 * updateTestData hook of SuccessDependency.
 */
package com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency;

import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test.Test;

public class AddressListDependency extends SuccessDependency<AddressList.Consumer> {
    public AddressListDependency(AddressList.Provider provider) {
        // The provider must also be a Test, or this cast fails.
        super((Test) provider);
    }

    void updateTestData(AddressList.Consumer consumer) throws IllegalArgumentException {
        consumer.setAddressList(((AddressList.Provider) getSource()).getAddressList());
    }
}
