/*
 * Registers, through reflection, a dynamic proxy as a listener on the Mac application-event API,
 * so that the About and Quit menu items act on the Admin Center frame. installMacAppListener
 * returns early when MATLAB is available or the platform is not a Mac. On the first call it looks
 * up the six listener methods into static fields, creates the proxy backed by IH, and registers
 * it. IH compares each incoming Method with those fields and forwards the event to the matching
 * private handler. Only the About and Quit handlers do anything.
 */
package com.mathworks.toolbox.distcomp.admincenter;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.util.PlatformInfo;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

//Package: com.mathworks.toolbox.distcomp.admincenter
public class MacAppListenerImpl
{
    private static Method sAbout;
    private static Method sPreferences;
    private static Method sQuit;
    private static Method sOpenApplication;
    private static Method sOpenFile;
    private static Method sPrintFile;
    
    /**
     * Non-null once installation has been attempted, so later calls never register a second proxy,
     * even if the first attempt threw.
     */
    private static MacAppListenerImpl sThis = null;
    /**
     * Frame that the About window is parented to and that Quit disposes. It is overwritten on
     * every call that passes the MATLAB and platform checks.
     */
    private static MJFrame sAdminCenterFrame = null;
    
    /**
     * Installs a Mac Application Listener, through reflection, which handles
     * the "About" and "Quit" application events for the Admin Center frame.
     * Nothing is installed when MATLAB is available or when not running on a Mac.
     */
    static void installMacAppListener( final MJFrame aAdminCenterFrame )
    {
        // In a MATLAB session the installer does nothing, not even recording the frame.
        if( Matlab.isMatlabAvailable() ) {
            // Don't install the Mac Application listener if MATLAB is available
            return;
        }
        if( !PlatformInfo.isMacintosh() ) {
            return;
        }
        
        // The frame is stored before the once-only check, so a later call redirects the About and
        // Quit handling to the newest frame.
        sAdminCenterFrame = aAdminCenterFrame;
        
        // Install the Mac Application Listener only once
        if( sThis == null ) {
            // sThis is assigned before the reflective work, so a failure below still blocks any
            // retry.
            sThis = new MacAppListenerImpl();
            try {
                Class<?> appListenerClass = Class.forName( "com.apple.eawt.ApplicationListener" );
                Class<?> appEventClass = Class.forName( "com.apple.eawt.ApplicationEvent" );
                
                Class<?>[] listenerParamTypes = new Class<?>[] { appEventClass };
                // Each lookup takes a single ApplicationEvent parameter. The resulting Method
                // objects are what IH later compares the proxy's calls against.
                sAbout                = appListenerClass.getDeclaredMethod( "handleAbout", listenerParamTypes );
                sOpenApplication      = appListenerClass.getDeclaredMethod( "handleOpenApplication", listenerParamTypes );
                sOpenFile             = appListenerClass.getDeclaredMethod( "handleOpenFile", listenerParamTypes );
                sPreferences          = appListenerClass.getDeclaredMethod( "handlePreferences", listenerParamTypes );
                sPrintFile            = appListenerClass.getDeclaredMethod( "handlePrintFile", listenerParamTypes );
                sQuit                 = appListenerClass.getDeclaredMethod( "handleQuit", listenerParamTypes );

          
                // IH is an inner class, so it needs this enclosing instance to reach the private
                // handler methods.
                final IH handler = sThis.new IH();
                final Class<?>[] press = new Class<?>[]{appListenerClass};
                // The proxy implements only the listener interface. Any method called on it goes
                // to handler.invoke.
                final Object proxy = Proxy.newProxyInstance(appListenerClass.getClassLoader(), press, handler);
            
                Class<?> applicationClass = Class.forName("com.apple.eawt.Application");
                Object application = applicationClass.getConstructor().newInstance();
            
                //The cast ensures we match the correct method signature of addApplicationListener 
                Method m = applicationClass.getMethod("addApplicationListener", ((Class<?>)appListenerClass));
                // Registers the proxy with a newly constructed Application object, so the platform
                // starts calling the listener methods.
                m.invoke(application, proxy);
            }
             catch (Exception e) {
                 // Any reflection or registration failure is printed and swallowed, and the frame
                 // keeps running without Mac menu handling.
                 e.printStackTrace();
            }
            
        } // sThis == null
        
    } // installMacAppListener

    class IH implements InvocationHandler {
        public Object invoke(final Object proxy, final Method method, final Object[] args) {
            // The Method passed in comes from the listener interface, so equals() matches the
            // objects looked up during installation. The sole argument is the ApplicationEvent.
            if (method.equals(sAbout)) {
                handleAbout(args[0]);
                return null;
            } else if (method.equals(sPreferences)) {
                handlePreferences(args[0]);
                return null;
            } else if (method.equals(sQuit)) {
                handleQuit(args[0]);
                return null;
            } else if (method.equals(sOpenApplication)) {
                handleOpenApplication(args[0]);
                return null;
            } else if (method.equals(sOpenFile)) {
                handleOpenFile(args[0]);
                return null;
            } else if (method.equals(sPrintFile)) {
                handlePrintFile(args[0]);
                return null;
            }
            
            // Any method that matches none of the six, including those inherited from Object, gets
            // null back.
            return null;
        }
    }
    
    private void handleAbout(Object event) {
        // Marks About as handled before showing the Admin Center's About window.
        setApplicationEventHandled(event, true);
        (new AboutWindow(sAdminCenterFrame)).setVisible(true);
    }
    
    private void handlePreferences(Object event) {
    }
    
    private void handleOpenApplication(Object event) {
    }

    private void handleOpenFile(Object event) {
    }

    private void handlePrintFile(Object event) {
    }

    private void handleQuit( Object event )
    {
        // Passes false to setHandled, then disposes the frame if one was recorded.
        setApplicationEventHandled(event, false);
        if (sAdminCenterFrame != null) {
            sAdminCenterFrame.dispose();
        }
    }

    private void setApplicationEventHandled( Object event, boolean handled) {
        try {
            // setHandled is looked up by reflection on each call. Any failure is printed and then
            // ignored.
            final Method method = Class.forName("com.apple.eawt.ApplicationEvent").getDeclaredMethod("setHandled", new Class<?>[] { boolean.class });
            final Object[] args = new Boolean[] { handled ? Boolean.TRUE : Boolean.FALSE };
            method.invoke(event, args);
        }
        catch (Exception e) {
            System.out.println(e);
        }
    }
    
    private String getApplicationEventFileName(Object event) {
        // If the reflective getFilename call fails, the empty string created here is returned.
        String fileName = new String();
        try {
            Class<?> appEventClass = Class.forName( "com.apple.eawt.ApplicationEvent" );
            Method method = appEventClass.getDeclaredMethod( "getFilename" );
            Object[] args = new Object[] {};
            fileName = (String)method.invoke( event, args );
        }
        catch( Exception e ) {
            System.out.println( e );
        }
        
        return( fileName );
    }

}
