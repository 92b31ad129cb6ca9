package com.mathworks.mlservices;

/*
 * Stand-in for the host's service registry com.mathworks.mlservices.MLCommandWindowServices (not in
 * any part). Called members only.
 */
public class MLCommandWindowServices {
    /** True once the Java Command Window has registered its execution services. */
    public static boolean isJavaCWInitialized() {
        try {
            MLExecuteRegistrar registrar = (MLExecuteRegistrar) Class.forName("com.mathworks.mde.cmdwin.CmdWinExecuteServices")
                .getDeclaredConstructor().newInstance();
            return registrar.getMLExecute() != null;
        } catch (Exception e) {
            return false;
        }
    }
}
