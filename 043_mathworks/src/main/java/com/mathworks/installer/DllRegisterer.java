package com.mathworks.installer;

/**
 * Registers and unregisters the product's ActiveX controls (a file or a {@code *.ext} pattern) with
 * the system.
 */
public interface DllRegisterer {

    boolean registerOcxs(String fileOrDir);

    boolean register32bitOcxsOn64(String fileOrDir);

    void unRegisterOcxs(String fileOrDir);

    void unRegister32bitOcxsOn64(String fileOrDir);
}
