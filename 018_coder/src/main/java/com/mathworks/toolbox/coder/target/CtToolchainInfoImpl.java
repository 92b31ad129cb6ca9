/*
 * Immutable value holding a toolchain's name, loader name and load command, plus whether that
 * command is a MATLAB function. All four are set once in the constructor and only read afterwards.
 */
package com.mathworks.toolbox.coder.target;

final class CtToolchainInfoImpl implements CtToolchainInfo {
    private final String fName;
    private final String fLoaderName;
    private final String fLoadCommand;
    private final boolean fLoadCommandMatlab;

    CtToolchainInfoImpl(String name, String loaderName, String loadCommand, boolean loadCommandMatlab) {
        this.fName = name;
        this.fLoaderName = loaderName;
        this.fLoadCommand = loadCommand;
        this.fLoadCommandMatlab = loadCommandMatlab;
    }

    public String getName() {
        return fName;
    }

    public String getLoaderName() {
        return fLoaderName;
    }

    public String getLoadCommand() {
        return fLoadCommand;
    }

    public boolean isLoadCommandMATLABFcn() {
        return fLoadCommandMatlab;
    }
}
