package com.mathworks.toolbox.distcomp.control;

import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.toolbox.distcomp.mjs.service.ServiceType;
import com.mathworks.toolbox.distcomp.util.ErrorPrinterImpl;
import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;
import com.sun.jini.start.ServiceDescriptor;

/**
 * Starts the Phoenix activator.
 */
public final class PhoenixStarter implements ConfigRunner {

    private static final long serialVersionUID = 7045172428485848036L;

    /**
     * Starts a Phoenix activator.
     */
    @Override
    public boolean run(WarningAndNoteInfo info, String[] initData) throws Exception {
        // initData is also passed unchanged to every createJiniService call below.
        ServiceConfigWrapper wrapper = new ServiceConfigWrapper(initData);

        // Before creating the services we do some housekeeping
        XMLMessageSystem.initializeXMLMessageSystem(wrapper.getMatlabRoot());

        // Both directories are ensured before any service is created.
        String checkpointDir = wrapper.getCheckpointDirectory();
        String logDir = wrapper.getLogDirectory();

        // Make sure the checkpoint dir exists
        ServiceDirectoryHelper.ensureDir(checkpointDir);

        // And that the log directory exists
        ServiceDirectoryHelper.ensureDir(logDir);

        // Loop though each service descriptor, creating the service
        ServiceDescriptor[] descriptors = wrapper.getServiceDescriptors();

        for (ServiceDescriptor descriptor : descriptors) {
            if (descriptor == null) {
                // We ignore null service descriptors at this point.
                continue;
            }

            // Each non-null descriptor becomes a service of type PHOENIX. An empty array creates
            // nothing and still returns true.
            wrapper.createJiniService(descriptor, null, initData, ServiceType.PHOENIX);
        }

        // Finally, print out any warnings and notes to standard out. The user running the program
        // will see them in the terminal
        info.printAllWarningsAndNotesToSystemOut();

        // Returning here means success
        return true;
    }

    /**
     * Starts a Phoenix activator running in this JVM.
     *
     * @param initData arguments specifying a Jini configuration
     */
    public static void main(String[] initData) {
        // Any exception from run is printed, not rethrown. This includes one thrown partway
        // through the descriptor loop.
        ErrorPrinterImpl errorPrinter = new ErrorPrinterImpl();
        try {
            PhoenixStarter starter = new PhoenixStarter();
            WarningAndNoteInfo info = new WarningAndNoteInfo();
            starter.run(info, initData);
            info.printAllWarningsToSystemOut();
        } catch (Exception e) {
            errorPrinter.printError(e);
        }
    }
}
