package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client;

import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.SimpleShellFuture;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The Windows platform's sender of the start and stop actions runs a command for this machine
 * locally: the peer parameters that the stop action gives every host (engine root folder, port) are left
 * out of the local run.
 */
class PeerOrLocalShellSenderTest {

    @Test
    void localhostRunsLocallyWithoutThePeerParameters() throws Exception {
        ParameterMap parameters = new ParameterMap();
        parameters.put(PathUtils.MatlabRootParameter.MATLAB_ROOT, "/nonexistent/matlab");
        parameters.put(PeerSCShellSender.PeerSCParameter.PORT, 27351);
        SimpleShellFuture future = new SimpleShellFuture(
            new PeerOrLocalShellSender().sendAndRun(() -> List.of("echo", "hi"), "localhost", parameters));
        assertEquals(0, future.getExitStatus());
        assertEquals("hi", future.getOutputString().trim());
    }

    @Test
    void aFailedServiceStartReportsTheServiceControlOutputAsPrinted() {
        String output = "[SC] StartService FAILED 1053: The service didn't respond in time.";
        WindowsRemoteErrorMessageCreator creator = new WindowsRemoteErrorMessageCreator(WindowsServiceControlOperation.START,
            new WindowsServiceControlProblemDiagnosedException(WindowsServiceControlError.DID_NOT_RESPOND_IN_TIMELY_FASHION, output),
            "host1", "C:\\engine");
        assertTrue(creator.createMessage().contains(output), creator.createMessage());
        assertTrue(creator.createLocalizedMessage().contains(output), creator.createLocalizedMessage());
    }
}
