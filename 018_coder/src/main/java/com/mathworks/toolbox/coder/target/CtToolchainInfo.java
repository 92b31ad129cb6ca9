/*
 * Describes a toolchain by its name and by the loader and command used to load it.
 */
package com.mathworks.toolbox.coder.target;

public interface CtToolchainInfo {
    String getName();

    String getLoaderName();

    String getLoadCommand();

    boolean isLoadCommandMATLABFcn();
}
