/*
 * Turns on the macOS full-screen window control and adds or removes full-screen listeners by
 * looking up com.apple.eawt.FullScreenUtilities through reflection, so the code runs where that
 * class is absent. Each call resolves the class afresh and no state is shared between calls. A
 * missing class is ignored silently, and any other reflective failure is printed to standard
 * output rather than thrown.
 */
package com.mathworks.mwswing;

import java.awt.Window;
import java.lang.reflect.Method;

public class MacFullScreenUtils {
    public static boolean enableMacFullScreen( Window window )
    {
        boolean bEnabled = false;
        try {
            Class<?> cFullScreenUtils = Class.forName("com.apple.eawt.FullScreenUtilities");
            Method mSetFullScreenEnabled = cFullScreenUtils.getDeclaredMethod("setWindowCanFullScreen",
                                                                              Window.class, boolean.class);
            mSetFullScreenEnabled.invoke(null, window, true);
            // Reached only when the reflective call returns normally, so false means the class or
            // method was missing or the call failed.
            bEnabled = true;
         } catch (ClassNotFoundException e1) {
             // Full screen support is not available, so eat it.
         }catch ( Exception e ) {
             System.out.println( e );
         }
        return bEnabled;
    }

    public static void UpdateFullScreenListener( Window window, Object theListener, String theMethod )
    {
        try {
            // A null listener makes the call do nothing, before any class lookup.
            if ( theListener != null ) {
                Class<?> cFullScreenListener = Class.forName("com.apple.eawt.FullScreenListener");
                Class<?> cFullScreenUtils = Class.forName("com.apple.eawt.FullScreenUtilities");

                // theMethod is the static method name passed in by the add or remove wrapper,
                // looked up with a (Window, FullScreenListener) signature, so theListener must
                // implement that interface or invoke fails and the exception is printed.
                Method mAddFullScreenListener = cFullScreenUtils.getDeclaredMethod(theMethod,
                                                                                   Window.class,
                                                                                   cFullScreenListener);

                mAddFullScreenListener.invoke(null,window,theListener);
            }
        } catch (ClassNotFoundException e) {
            // Full screen listeners are not available, so eat it.
        }catch (Exception e) {
            System.out.println( e );
        }
    }

    public static void AddMacFullScreenListener( Window window, Object theListener )
    {
        UpdateFullScreenListener( window, theListener, "addFullScreenListenerTo" );
    }

    public static void RemoveMacFullScreenListener( Window window, Object theListener )
    {
        UpdateFullScreenListener( window, theListener, "removeFullScreenListenerFrom" );
    }
}
