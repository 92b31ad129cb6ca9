/*
 * Fades a window out by lowering its opacity a little on each Swing timer tick and disposes of it
 * once it is nearly invisible. Translucency support is checked once and cached in static fields.
 * On Java 9 and above the standard Window and GraphicsDevice calls are used. On older runtimes the
 * opacity setter is looked up reflectively from the AWT utilities class and then invoked. When
 * translucency is unsupported, no window or timer is stored, so later calls have nothing to act
 * on.
 */
package com.mathworks.mlwidgets.importtool;

import com.mathworks.util.PlatformInfo;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.Timer;

public class Fader implements ActionListener {
    private static volatile Method setWindowOpacity;
    private static volatile boolean sIsTransparencySupportTested = false;
    private static volatile boolean sIsTransparencySupported = false;
    private Window fWindow;
    private Timer fTimer;
    /**
     * Starts just below full opacity, which puts the window into translucent mode from the
     * beginning.
     */
    private float fOpacity = 0.999F;
    private static float FRAMEINTERVAL = 25F;
    /**
     * Each tick lowers opacity by 25/7500, which is 1/300. Going from 1 down to below 0.05
     * therefore takes about 285 ticks, roughly 7.1 seconds.
     */
    private static float FADETIME = 7500F;
    
    public Fader(Window window) {
        // Without translucency the timer stays null, so fade and reset return at once.
        if (!isTranslucencySupported())
            return;
        fWindow = window;
        fTimer = new Timer((int) FRAMEINTERVAL, this);
        setWindowOpacity(fWindow, fOpacity);
    }
    
    public static void setWindowOpacityMethod(Method method) {
        setWindowOpacity = method;
    }
    
    public static void setTransparencySupported(boolean transparencySupported) {
        sIsTransparencySupported = transparencySupported;
        // Passing false does not mark support as tested, so a later check still probes the
        // platform.
        if (transparencySupported) {
            sIsTransparencySupportTested = true;
        }
    }
    
    public void fade() {
        if (fTimer == null)
            return;
        fOpacity = 1F;
        // Restarting resets any fade already in progress and begins again from full opacity.
        fTimer.restart();
    }
    
    public void reset() {
        if (fWindow == null)
            return;
        // Brings the window back to full opacity and stops the countdown. This does nothing once a
        // finished fade has cleared the window.
        fWindow.setVisible(true);
        fTimer.stop();
        fOpacity = 1F;
        setWindowOpacity(fWindow, fOpacity);
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        fOpacity -= FRAMEINTERVAL / FADETIME;
        if (fOpacity < 0.05) {
            fWindow.dispose();
            fTimer.stop();
            // Clearing the window makes reset do nothing, and cleanup skips a second dispose.
            fWindow = null;
        } else
            setWindowOpacity(fWindow, fOpacity);
    }
    
    /** Use the appropriate method to set the window's opacity. */
    private static void setWindowOpacity(final Window window, final float opacity) {
        if (PlatformInfo.isVersion9AndAbove()) {
            window.setOpacity(opacity);
            return;
        }
        // On older runtimes this relies on the reflective setter having been stored first, by
        // isTranslucencySupported or setWindowOpacityMethod.
        assert setWindowOpacity != null;
        try {
            // If the reflective call fails, the opacity stays as it was.
            setWindowOpacity.invoke(null, new Object[] { window, opacity });
        } catch (IllegalArgumentException e) {
            // Do nothing
        } catch (IllegalAccessException e) {
            // Do nothing
        } catch (InvocationTargetException e) {
            // Do nothing
        }
    }
    
    public static boolean isTranslucencySupported() {
        
        if (sIsTransparencySupportTested) {
            return sIsTransparencySupported;
        }
        // The result is marked as tested before probing, so this method probes at most once, even
        // when the probe fails.
        sIsTransparencySupportTested = true;
        
        Class clazz;
        Class translucencyClass;
        Field field;
        Method isTransparencySupported;
        
        if (PlatformInfo.isVersion9AndAbove()) {
            sIsTransparencySupported = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                    .isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.TRANSLUCENT);
            return sIsTransparencySupported;
        }
        
        sIsTransparencySupported = false;
        
        try {
            clazz = Class.forName("com.sun.awt.AWTUtilities");
            // Storing the setter here is what later opacity changes use on pre-9 runtimes.
            setWindowOpacity = clazz.getMethod("setWindowOpacity", Window.class, Float.TYPE);
            
            translucencyClass = Class.forName("com.sun.awt.AWTUtilities$Translucency");
            field = translucencyClass.getField("TRANSLUCENT");
            
            isTransparencySupported = clazz.getMethod("isTranslucencySupported", translucencyClass);
            // The constant is read from a static field, so both get and invoke take a null target.
            final Object obj = isTransparencySupported.invoke(null, field.get(null));
            assert obj != null;
            sIsTransparencySupported = (Boolean) obj;
            return sIsTransparencySupported;
            
        } catch (NoSuchMethodException e) {
            return false;
        } catch (SecurityException e) {
            return false;
        } catch (ClassNotFoundException e) {
            return false;
        } catch (IllegalArgumentException e) {
            return false;
        } catch (NoSuchFieldException e) {
            return false;
        } catch (InvocationTargetException e) {
            return false;
        } catch (IllegalAccessException e) {
            return false;
        }
    }
    
    public void cleanup() {
        if (fWindow != null)
            fWindow.dispose();
        if (fTimer != null)
            fTimer.stop();
        // With the timer cleared, later fade calls do nothing, and a cleaned-up fader cannot run
        // again.
        fTimer = null;
    }
}
