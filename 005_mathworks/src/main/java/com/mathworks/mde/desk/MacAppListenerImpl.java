/*
 * Registers a dynamic proxy as the Mac OS X application-event listener, loading the com.apple.eawt
 * types by name so this class still links where they are absent. installMacAppListener looks up
 * the six listener Method objects into static fields, wraps an IH handler in a proxy and registers
 * it with a new Application instance. IH compares each incoming Method with those fields to pick
 * the matching private handler. The handlers reach the event only by reflection: they mark it
 * handled or not, then forward About, Preferences and Quit to the stored desktop's actions and
 * Open File to a uiopen command.
 */
package com.mathworks.mde.desk;

import com.mathworks.jmi.Matlab;
import com.mathworks.util.StringUtils;

import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Implements the methods required to listen for Mac OS X application events.  This class gets around the ClassNotFound
 * problem running on non-Mac platforms by proxying the specific event listeners.
 */
class MacAppListenerImpl {

    /**
     * Assigned before any reflection is tried, so after the first call later calls do nothing,
     * even when registration failed.
     */
    private static MacAppListenerImpl sThis;
    private static MLDesktop sMLDesktop;

    private static Matlab sMatlab = new Matlab();
    /**
     * Filled only by installMacAppListener; until then every field is null and IH matches nothing.
     */
    private static Method sAbout, sOpenApplication, sOpenFile, sPreferences, sPrintFile, sQuit = null;

    class IH implements InvocationHandler {

        /**
         * Each listener method takes one ApplicationEvent, so args[0] is that event; a method
         * matching none of the fields does nothing, and the null return suits the void listener
         * methods.
         */
        public Object invoke(Object proxy, Method method, Object[] args) {
            if ( method.equals(sAbout) )  {
                handleAbout(args[0]);
            } else if ( method.equals(sPreferences) ) {
                handlePreferences(args[0]);
            } else if ( method.equals(sQuit) ) {
                handleQuit(args[0]);
            } else if ( method.equals(sOpenApplication) ) {
                handleOpenApplication(args[0]);
            } else if ( method.equals(sOpenFile) ) {
                handleOpenFile(args[0]);
            } else if ( method.equals(sPrintFile) ) {
                handlePrintFile(args[0]);
            }

            return null;
        }
    }

    static void installMacAppListener(MLDesktop mlDesktop) {

        if ( sThis == null ) {
            sThis = new MacAppListenerImpl();
            sMLDesktop = mlDesktop;

            try {
                // Looking the type up by name means a non-Mac runtime throws
                // ClassNotFoundException here, which the catch below only prints.
                Class applicationListenerClass = Class.forName("com.apple.eawt.ApplicationListener");
                Class applicationEventClass = Class.forName("com.apple.eawt.ApplicationEvent");
                Class[] declaredClasses = new Class[] {applicationEventClass};

                sAbout = applicationListenerClass.getDeclaredMethod("handleAbout", declaredClasses);
                sOpenApplication = applicationListenerClass.getDeclaredMethod("handleOpenApplication", declaredClasses);
                sOpenFile = applicationListenerClass.getDeclaredMethod("handleOpenFile", declaredClasses);
                sPreferences = applicationListenerClass.getDeclaredMethod("handlePreferences", declaredClasses);
                sPrintFile = applicationListenerClass.getDeclaredMethod("handlePrintFile", declaredClasses);
                sQuit = applicationListenerClass.getDeclaredMethod("handleQuit", declaredClasses);


                // IH is an inner class, so it is created on sThis to reach the instance handlers.
                IH ih = sThis.new IH();
                Class[] proxyDeclaredClasses = new Class[] { applicationListenerClass };
                // The proxy uses the listener interface's own class loader, so the Apple runtime
                // sees an object of the interface type it expects.
                Object listenerProxy = java.lang.reflect.Proxy.newProxyInstance(applicationListenerClass.getClassLoader(),
                        proxyDeclaredClasses, ih);

                Class applicationClass = Class.forName("com.apple.eawt.Application");
                // The variable named constructor holds the new Application instance that receives
                // both the listener and the Preferences flag.
                Object constructor = applicationClass.getConstructor().newInstance();
                Method addApplicationListener = applicationClass.getMethod("addApplicationListener", new Class[] { applicationListenerClass });
                addApplicationListener.invoke(constructor, new Object[] { listenerProxy });
                // This enables the Preferences menu
                Method enablePrefs = applicationClass.getMethod("setEnabledPreferencesMenu", new Class[] {boolean.class});
                enablePrefs.invoke(constructor, new Boolean[] { Boolean.TRUE });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void handleAbout(Object evt) {
        setApplicationEventHandled(evt, true);
        // The desktop is the event source, with id 0 and an empty command string.
        sMLDesktop.getAboutAction().actionPerformed(new ActionEvent(sMLDesktop, 0, ""));
    }
    private void handleOpenApplication(Object evt) {
    }
    private void handleOpenFile(Object evt) {
      setApplicationEventHandled(evt, true);
      String filename = getApplicationEventFileName(evt);
      // The file name goes through StringUtils.quoteSingleQuotes before it is placed between the
      // single quotes of the uiopen call.
      sMatlab.evalConsoleOutput("uiopen('" + StringUtils.quoteSingleQuotes(filename) + "', true);");
    }
    private void handlePreferences(Object evt) {
        setApplicationEventHandled(evt, true);
        sMLDesktop.getPreferencesAction().actionPerformed(new ActionEvent(sMLDesktop, 0, ""));
    }
    private void handlePrintFile(Object evt) {
    }
    private void handleQuit(Object evt) {
        // Marking the quit event unhandled leaves the shutdown decision to the desktop's own quit
        // action.
        setApplicationEventHandled(evt, false);
        sMLDesktop.getQuitAction().actionPerformed(new ActionEvent(sMLDesktop, 0, ""));
    }

    // Calls ApplicationEvent.setHandled() on the given event.
    private void setApplicationEventHandled(Object event, boolean isHandled)  {
        // Any reflection failure is printed and the event is left as it was.
        try {
            Class applicationEvent = Class.forName("com.apple.eawt.ApplicationEvent");
            Method setHandled = applicationEvent.getDeclaredMethod("setHandled", new Class[] {boolean.class});
            Boolean[] booleanArray = new Boolean[1];
            if ( isHandled ) {
                booleanArray[0] = Boolean.TRUE;
            } else {
                booleanArray[0] = Boolean.FALSE;
            }
            setHandled.invoke(event, booleanArray);
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    // Calls ApplicationEvent.getFilename()
    private String getApplicationEventFileName(Object event) {
        // Falls back to an empty string when the lookup or call fails.
        String filename = new String();
        try {
             Class applicationEvent = Class.forName("com.apple.eawt.ApplicationEvent");
             Method getFileName = applicationEvent.getDeclaredMethod("getFilename", new Class[0]);
             Object[] objectArray = new Object[0];
             filename = (String)getFileName.invoke(event, objectArray);
        } catch (Exception e) {
            System.out.println(e);
        }

        return filename;
    }

}
