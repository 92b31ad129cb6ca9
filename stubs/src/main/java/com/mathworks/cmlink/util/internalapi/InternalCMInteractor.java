package com.mathworks.cmlink.util.internalapi;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.customization.CustomizationWidgetFactory;

/* Stand-in for the host's source-control link library (not in any part): the connection to a source-control system, shared by adapters and repositories. */
public interface InternalCMInteractor {
    void connect() throws ConfigurationManagementException;

    void disconnect() throws ConfigurationManagementException;

    boolean isReady();

    String getShortSystemName();

    String getSystemName();

    void buildCustomActions(CustomizationWidgetFactory widgetFactory);
}
