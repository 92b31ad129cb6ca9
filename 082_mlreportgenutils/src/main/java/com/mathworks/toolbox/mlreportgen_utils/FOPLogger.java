/*
 * Saves, changes and restores commons-logging levels for a fixed list of FOP classes, so FOP's
 * output can be quieted during a render and put back afterwards. saveLevel records each class's
 * current level, setLevel applies one level to all of them, and restoreLevel writes the saved
 * levels back. Levels only apply when the class's logger is a SimpleLog; other loggers are left
 * untouched.
 */
package com.mathworks.toolbox.mlreportgen_utils;

import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.logging.impl.SimpleLog;
import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.complexscripts.fonts.GlyphCoverageTable;
import org.apache.fop.fo.properties.PropertyMaker;
import org.apache.fop.fonts.truetype.TTFFile;
import org.apache.fop.fonts.type1.AFMParser;
import org.apache.fop.fonts.type1.Type1FontLoader;

public class FOPLogger {

    static public final int LogLevelAll = SimpleLog.LOG_LEVEL_ALL;
    static public final int LogLevelTrace = SimpleLog.LOG_LEVEL_TRACE;
    static public final int LogLevelDebug = SimpleLog.LOG_LEVEL_DEBUG;
    static public final int LogLevelInfo = SimpleLog.LOG_LEVEL_INFO;
    static public final int LogLevelWarn = SimpleLog.LOG_LEVEL_WARN;
    static public final int LogLevelError = SimpleLog.LOG_LEVEL_ERROR;
    static public final int LogLevelFatal = SimpleLog.LOG_LEVEL_FATAL;
    static public final int LogLevelOff = SimpleLog.LOG_LEVEL_OFF;


    /**
     * Classes whose loggers setLevel and saveLevel act on.
     */
    static public final Class<?>[] fopClasses = {
            FopFactory.class, FOUserAgent.class, TTFFile.class, Type1FontLoader.class, AFMParser.class, PropertyMaker.class, GlyphCoverageTable.class};


    /**
     * Filled by saveLevel. If saveLevel was never called, restoreLevel does nothing.
     */
    private HashMap<Class<?>, Integer> fInitialLevelMap = new HashMap<Class<?>, Integer>();


    public void setLevel(int level) {

        for (Class<?> c : fopClasses) {
            setClassLevel(c, level);
        }

        // In SimpleLog the levels rise from ALL to OFF, so ERROR, FATAL and OFF also switch off
        // the TrueType font parser's logger completely.
        if(level > LogLevelWarn) {
            setClassLevel(TTFFile.class, LogLevelOff);
        }
    }

    public void saveLevel() {
        int initialLevel;
        for(Class<?> c : fopClasses) {
            initialLevel = getClassLevel(c);
            fInitialLevelMap.put(c, initialLevel);
        }
    }

    public void restoreLevel() {

        for(Class<?> c : fInitialLevelMap.keySet()){
            setClassLevel(c, fInitialLevelMap.get(c));
        }
    }

    /**
     * Returns -1 for loggers that are not SimpleLog. setClassLevel ignores -1, so restoring such a
     * class has no effect.
     */
    private int getClassLevel(Class<?> class_) {
        int level = -1;
        Log log = LogFactory.getLog(class_);
        if(log instanceof SimpleLog) {
           level = ((SimpleLog)log).getLevel();
        }

        return level;
    }

    private void setClassLevel(Class<?> class_, int level) {
        Log log = LogFactory.getLog(class_);
        if(log instanceof SimpleLog && level != -1) {
            ((SimpleLog)log).setLevel(level);
        }
    }

}
