package com.mathworks.toolbox.coder.target;

import java.util.List;

/**
 * Implemented by client applications that want to observe updates from the Integrated Coder Targets.
 */
public interface CoderTargetClient
{
    /**
     * Gets one target per call. A client can watch it through addParameterChangeListener or
     * addCoderHardwareObserver.
     */
    public void hardwareInstanceCreated(CoderTarget coderTarget);
    /**
     * The list holds templates. Target instances arrive separately through
     * hardwareInstanceCreated.
     */
    public void hardwareListUpdated(List<CoderTargetTemplate> updatedHardwareTemplate);

    /**
     * Called as the Coder Target Hardware Support Package installation GUI is opened or closed. {@code loading} is true
     * if the support package installation window has been opened and false when the window has finished being closed.
     *
     * This allows the client to display a progress indicator when the hardware support package installation GUI is being
     * open, and hide it again when the list can be updated.
     *
     * @param loading If true, the hardware support package installation GUI is being opened
     *                If false, it's finished being closed.
     */
    void loadingSupportPackageInstaller(boolean loading);
}
