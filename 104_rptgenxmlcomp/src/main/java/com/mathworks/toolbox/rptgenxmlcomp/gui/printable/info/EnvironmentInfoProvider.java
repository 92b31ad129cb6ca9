/*
 * Contract for environment details in a report, returned as label-to-value pairs.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.printable.info;

import java.util.Map;

public interface EnvironmentInfoProvider {
    Map<String, String> getInfo();
}
