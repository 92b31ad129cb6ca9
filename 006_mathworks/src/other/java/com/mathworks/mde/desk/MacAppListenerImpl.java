/*
 * Connects Mac application-menu and Finder events to the MATLAB desktop, reaching every
 * com.apple.eawt type only through reflection so nothing here is compiled against those classes.
 * installMacAppListener looks up the six ApplicationListener methods once and builds a dynamic
 * proxy for that interface whose handler, IH, matches each call against the stored Method objects.
 * It registers the proxy with a new Application instance and turns on the Preferences menu item.
 * Each handler sets the event's handled flag by reflection, then forwards to a desktop action or
 * to a MATLAB command. The static fields must be filled by installMacAppListener before any event
 * can arrive.
 */
package com.mathworks.mde.desk;

import com.mathworks.jmi.MLFileUtils;
import com.mathworks.jmi.Matlab;
import com.mathworks.util.StringUtils;

import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * This class deals with registering the IH event handler, which is an instance of the
 * appropriately named com.apple.eawt.ApplicationListener with the AppleJavaExtensions.
 *
 * It uses this class to respond to the standard Mac Events.
 */
class MacAppListenerImpl {
    /**
     * Shared evaluator used by handleOpenFile to run the uiimport or uiopen command.
     */
    private static Matlab sMatlab = new Matlab();

    class IH implements InvocationHandler {
        /**
         * The proxy passes the interface's own Method object, so equals against the stored lookups
         * selects the handler; a method not among the six does nothing and returns null.
         */
        public Object invoke(Object proxy, Method method, Object[] args) {
            Object result = null;
            if (method.equals(sAbout)) {
                // Every listener method takes a single ApplicationEvent, so args[0] is always that
                // event.
                handleAbout(args[0]);
            } else if (method.equals(sPreferences)) {
                handlePreferences(args[0]);
            } else if (method.equals(sQuit)) {
                handleQuit(args[0]);
            } else if (method.equals(sOpenApplication)) {
                handleOpenApplication(args[0]);
            } else if (method.equals(sOpenFile)) {
                handleOpenFile(args[0]);
            } else if (method.equals(sPrintFile)) {
                handlePrintFile(args[0]);
            }
            return result;
        }
    }

    /**
     * Filled once by installMacAppListener and compared against in IH; until then they are null
     * and no call matches.
     */
    private static Method sAbout;
    private static Method sPreferences;
    private static Method sQuit;
    private static Method sOpenApplication;
    private static Method sOpenFile;
    private static Method sPrintFile;

    /**
     * Non-null after the first install attempt, which makes installMacAppListener run its body at
     * most once.
     */
    private static MacAppListenerImpl sThis = null;
    private static MLDesktop sMLDesktop;

    private void handleAbout(Object event) {
        setApplicationEventHandled(event, true);
        sMLDesktop.getAboutAction().actionPerformed(new ActionEvent(sMLDesktop, 0, ""));
    }

    private void handlePreferences(Object event) {
        setApplicationEventHandled(event, true);
        sMLDesktop.getPreferencesAction().actionPerformed(new ActionEvent(sMLDesktop, 0, ""));
    }

    private void handleQuit(Object event) {
        // Unlike the other handlers, quit is marked not handled before the desktop's quit action
        // runs.
        setApplicationEventHandled(event, false);
        sMLDesktop.getQuitAction().actionPerformed(new ActionEvent(sMLDesktop, 0, ""));
    }

    private void handleOpenFile(Object event) {
        setApplicationEventHandled(event, true);
        final String fileName = getApplicationEventFileName(event);
        // MAT files go to uiimport; any other file goes to uiopen with a second argument of true.
        // quoteSingleQuotes is applied so the name can sit inside the single-quoted MATLAB
        // literal.
        if (MLFileUtils.isMatFile(fileName)) {
            sMatlab.evalConsoleOutput("uiimport('" + StringUtils.quoteSingleQuotes(fileName) + "');");
        } else {
            sMatlab.evalConsoleOutput("uiopen('" + StringUtils.quoteSingleQuotes(fileName) + "', true);");
        }
    }

    private void handleOpenApplication(Object event) {
        // Currently does nothing; the event is deliberately not marked as handled.
    }

    private void handlePrintFile(Object event) {
        // Currently does nothing.
    }

    private void setApplicationEventHandled(Object event, boolean isHandled) {
        try {
            // The setHandled method is looked up again on every call; if any reflective step
            // fails, the exception is printed and the event's flag is left unchanged.
            Method setHandled = Class.forName("com.apple.eawt.ApplicationEvent").getDeclaredMethod("setHandled", new Class[]{boolean.class});
            Boolean handledBooleanObject = isHandled ? Boolean.TRUE : Boolean.FALSE;
            setHandled.invoke(event, handledBooleanObject);
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    private String getApplicationEventFileName(Object event) {
        // If the reflective call fails, this empty string is what handleOpenFile receives.
        String filename = new String();
        try {
            Class applicationEvent = Class.forName("com.apple.eawt.ApplicationEvent");
            Object[] invocationParameters = new Object[0];
            filename = (String)(applicationEvent.getDeclaredMethod("getFilename").invoke(event, invocationParameters));
        } catch (Exception e) {
            System.out.println(e);
        }
        return filename;
    }

    /**
     * A second call is ignored even with a different desktop. If a lookup fails, for example
     * because the Apple classes are absent, the stack trace is printed, fields assigned before the
     * failure keep their values, and sThis stays set, so the install is never retried.
     */
    static void installMacAppListener(MLDesktop mlDesktop) {
        if (sThis == null) {
            sThis = new MacAppListenerImpl();
            sMLDesktop = mlDesktop;
            try {
                Class applicationListenerClass = Class.forName("com.apple.eawt.ApplicationListener");
                Class applicationEventClass = Class.forName("com.apple.eawt.ApplicationEvent");
                Class[] acceptedParameterTypes = new Class[]{applicationEventClass};
                sAbout = applicationListenerClass.getDeclaredMethod("handleAbout", acceptedParameterTypes);
                sOpenApplication = applicationListenerClass.getDeclaredMethod("handleOpenApplication", acceptedParameterTypes);
                sOpenFile = applicationListenerClass.getDeclaredMethod("handleOpenFile", acceptedParameterTypes);
                sPreferences = applicationListenerClass.getDeclaredMethod("handlePreferences", acceptedParameterTypes);
                sPrintFile = applicationListenerClass.getDeclaredMethod("handlePrintFile", acceptedParameterTypes);
                sQuit = applicationListenerClass.getDeclaredMethod("handleQuit", acceptedParameterTypes);
                // IH is an inner class, so it needs the enclosing instance sThis to be created.
                InvocationHandler handler = sThis.new IH();
                Class[] acceptedInterface = new Class[]{applicationListenerClass};
                // The proxy is defined in the listener interface's class loader so that the
                // interface type it implements is the one Application expects.
                Object invocationProxy = Proxy.newProxyInstance(applicationListenerClass.getClassLoader(), acceptedInterface, handler);
                Class application = Class.forName("com.apple.eawt.Application");
                Object instance = application.getConstructor().newInstance();
                Method addAppListenerMethod = application.getMethod("addApplicationListener", new Class[]{applicationListenerClass});
                addAppListenerMethod.invoke(instance, new Object[]{invocationProxy});
                Method setEnabledPreferencesMenuMethod = application.getMethod("setEnabledPreferencesMenu", new Class[]{boolean.class});
                // Enables the application menu's Preferences item, which otherwise could not
                // deliver handlePreferences.
                setEnabledPreferencesMenuMethod.invoke(instance, new Object[]{Boolean.TRUE});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
