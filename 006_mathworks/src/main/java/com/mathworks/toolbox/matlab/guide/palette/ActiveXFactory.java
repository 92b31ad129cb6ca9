/*
 * Palette factory for ActiveX entries. buildObject wraps the type from getType() in a new
 * ActiveXProxy, and isPaletteEntry offers the entry only when PlatformInfo reports Windows.
 */
package com.mathworks.toolbox.matlab.guide.palette;

import com.mathworks.util.PlatformInfo;

public class ActiveXFactory extends ObjectFactory {

    public ActiveXFactory(int style, String key, String description) {
        initialize(style, key, description);
    }

    Object buildObject() {
        ActiveXProxy proxy = new ActiveXProxy(getType());
        return proxy;
    }
  
    boolean isPaletteEntry() {
        // Only show activeX control in Windows palette
        if (PlatformInfo.isWindows()) {
            return true;
        }
        else {
            return false;
        }
    }

}
