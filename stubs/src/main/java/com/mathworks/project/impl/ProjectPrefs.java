package com.mathworks.project.impl;

import com.mathworks.project.api.*;
import com.mathworks.project.impl.desktop.*;
import com.mathworks.project.impl.engine.*;
import com.mathworks.project.impl.filesetui.*;
import com.mathworks.project.impl.logui.*;
import com.mathworks.project.impl.model.*;
import com.mathworks.project.impl.plaf.*;
import com.mathworks.project.impl.plugin.*;
import com.mathworks.project.impl.settingsui.*;
import com.mathworks.project.impl.settingsui.table.*;
import com.mathworks.project.impl.settingsui.validation.*;
import com.mathworks.project.impl.table.*;
import com.mathworks.project.impl.util.*;
import com.mathworks.project.impl.workflowui.*;

/** Stand-in for the host's deployment project framework (ProjectPrefs): called members only. */
public class ProjectPrefs {
    public static final IntegerPref PROGRESS_HEIGHT = new IntegerPref("PROGRESS_HEIGHT");
    public static final IntegerPref PROGRESS_WIDTH = new IntegerPref("PROGRESS_WIDTH");
    public static final BooleanPref SHOW_PROGRESS_DETAILS = new BooleanPref("SHOW_PROGRESS_DETAILS");

    public static final StringPref LAST_OPEN_FILE = new StringPref("LAST_OPEN_FILE");

    public static final class StringPref extends Pref {
        StringPref(String key) {
            super(key);
        }

        public String get() {
            return com.mathworks.services.Prefs.getStringPref(getKey(), null);
        }

        public void set(String value) {
            com.mathworks.services.Prefs.setStringPref(getKey(), value);
        }
    }

    /** A preference of the framework, kept in the host's preferences under its name. */
    public abstract static class Pref {
        private final String fKey;

        Pref(String key) {
            fKey = "ProjectPrefs." + key;
        }

        public String getKey() {
            return fKey;
        }

        public boolean isSet() {
            return com.mathworks.services.Prefs.exists(fKey);
        }
    }

    public static final class IntegerPref extends Pref {
        IntegerPref(String key) {
            super(key);
        }

        public int get() {
            return com.mathworks.services.Prefs.getIntegerPref(getKey(), 0);
        }

        public void set(int value) {
            com.mathworks.services.Prefs.setIntegerPref(getKey(), value);
        }
    }

    public static final class BooleanPref extends Pref {
        BooleanPref(String key) {
            super(key);
        }

        public boolean get() {
            return com.mathworks.services.Prefs.getBooleanPref(getKey(), false);
        }

        public void set(boolean value) {
            com.mathworks.services.Prefs.setBooleanPref(getKey(), value);
        }
    }
}
