package com.mathworks.mlservices;

/*
 * Stand-in for the host's service registry com.mathworks.mlservices.MLPathBrowserServices (not in
 * any part). Called members only. Like the host, it opens the path browser of the registrar
 * com.mathworks.pathtool.PathBrowserRegistrar; without that class it does nothing.
 */
public class MLPathBrowserServices {
    private static final String REGISTRAR = "com.mathworks.pathtool.PathBrowserRegistrar";
    private static MLPathBrowserRegistrar sRegistrar;

    public static synchronized void invoke() {
        if (sRegistrar == null) {
            try {
                sRegistrar = (MLPathBrowserRegistrar) Class.forName(REGISTRAR).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | LinkageError e) {
                return;
            }
        }
        sRegistrar.getPathBrowser().invoke();
    }
}
