/*
 * Chooses the controlling-product codes sent to the activation service with entitlement queries.
 * On each call a Properties object is inspected: the presence of a polyspace key selects a fixed
 * two-code list, otherwise all six enum codes are listed.
 */
package com.mathworks.mlwebservices;

import com.mathworks.internal.activationws.client.ArrayOfString;

import java.util.Properties;

public class ControllingProductProvider {

    /**
     * Maps each controlling product to the short base code that goes on the wire; only getBaseCode
     * reads it.
     */
    private enum ControllingProductBaseCodes {
        MATLAB("ML"),
        POLYSPACE_BUG_FINDER_SERVER("BS"),
        POLYSPACE_BUG_FINDER_DESKTOP("BD"),
        MATLAB_PARALLEL_SERVER("DW"),
        MATLAB_PRODUCTION_SERVER("PR"),
        MATLAB_WEB_APP_SERVER("MW");

        private final String baseCode;

        ControllingProductBaseCodes(final String baseCode) {
            this.baseCode = baseCode;
        }

        public String getBaseCode() {
            return baseCode;
        }
    }

    public ArrayOfString getControllingProducts(final Properties properties) {
        final ArrayOfString controllingProducts = new ArrayOfString();
        // Only the key's presence is tested, so even an empty value selects this branch;
        // properties must not be null.
        if (properties.getProperty("polyspace") != null) {
            controllingProducts.addItem("PF");
            controllingProducts.addItem("PA");
        } else {
            // Codes are added in this order, not in enum declaration order, so BD comes before BS
            // in the result.
            controllingProducts.addItem(ControllingProductBaseCodes.MATLAB.getBaseCode());
            controllingProducts.addItem(ControllingProductBaseCodes.MATLAB_PARALLEL_SERVER.getBaseCode());
            controllingProducts.addItem(ControllingProductBaseCodes.MATLAB_PRODUCTION_SERVER.getBaseCode());
            controllingProducts.addItem(ControllingProductBaseCodes.POLYSPACE_BUG_FINDER_DESKTOP.getBaseCode());
            controllingProducts.addItem(ControllingProductBaseCodes.POLYSPACE_BUG_FINDER_SERVER.getBaseCode());
            controllingProducts.addItem(ControllingProductBaseCodes.MATLAB_WEB_APP_SERVER.getBaseCode());
        }
        return controllingProducts;
    }

    public String getMatlabParallelServerBaseCode(){
        return ControllingProductBaseCodes.MATLAB_PARALLEL_SERVER.getBaseCode();
    }

    public String getMatlabBaseCode(){
        return ControllingProductBaseCodes.MATLAB.getBaseCode();
    }
}
