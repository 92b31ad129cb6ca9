package com.mathworks.jmi;

import com.mathworks.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/*
 * Part of the engine stand-in (see NativeMatlab): the engine's preference store and the few
 * expressions that the add-ons' preference panels evaluate on it. It is no engine. It evaluates a
 * text made of getpref(group, name[, default]), setpref(group, name, value) and num2str(value)
 * calls, string literals ('it''s'), numbers, logicals (true, false) and cell literals ({a, b}),
 * statements apart by ";"; and getpref/setpref called with their arguments (feval).
 * A value is a String, a number (double[] of one), a logical (boolean[] of one), or a cell: String[] when every element is a
 * String, else Object[]. The store is the file "engine.prf" in the preference folder (the one the
 * Prefs stand-in uses), a key "group.name" a line, the value as its literal; it is read at each
 * getpref and written at each setpref. Any other text is none of this class's.
 */
public class NativePreferences {

    private static final String FILE_NAME = "engine.prf";

    private final String fText;
    private int fPos;

    private NativePreferences(String text) {
        fText = text;
    }

    /**
     * The value of an evaluated preference expression (feval "eval" of it, or eval of it), or null
     * where the text calls no getpref/setpref, cannot be read, or gives no value (statements).
     */
    static Object answer(String function, Object[] args) {
        String text = function;
        if ("eval".equals(function) && args != null && args.length == 1 && args[0] instanceof String) {
            text = (String) args[0];
        } else if (("getpref".equals(function) || "setpref".equals(function)) && args != null && args.length > 1) {
            // A called getpref/setpref: its arguments as the engine takes them (a logical as boolean[]).
            List<Object> values = new ArrayList<Object>();
            for (Object arg : args) {
                values.add(arg instanceof Boolean ? new boolean[] {(Boolean) arg}
                        : arg instanceof Number ? new double[] {((Number) arg).doubleValue()} : arg);
            }
            try {
                return call(function, values);
            } catch (IllegalArgumentException e) {
                return null;
            }
        } else if (args != null && args.length > 0) {
            return null;
        }
        if (text == null || !(text.contains("getpref(") || text.contains("setpref("))) {
            return null;
        }
        try {
            return new NativePreferences(text).statements();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private Object statements() {
        Object value = null;
        int count = 0;
        while (true) {
            skipSpace();
            while (fPos < fText.length() && (fText.charAt(fPos) == ';' || fText.charAt(fPos) == '\n')) {
                fPos++;
                skipSpace();
            }
            if (fPos >= fText.length()) {
                // A single expression with no ";" after it gives its value.
                return count == 1 ? value : null;
            }
            value = expression();
            count++;
            skipSpace();
            if (fPos < fText.length() && fText.charAt(fPos) != ';' && fText.charAt(fPos) != '\n') {
                throw new IllegalArgumentException("';' expected");
            }
        }
    }

    private Object expression() {
        skipSpace();
        if (fPos >= fText.length()) {
            throw new IllegalArgumentException("expression expected");
        }
        char c = fText.charAt(fPos);
        if (c == '\'') {
            return string();
        }
        if (c == '{') {
            fPos++;
            List<Object> elements = new ArrayList<Object>();
            skipSpace();
            if (!accept('}')) {
                do {
                    elements.add(expression());
                    skipSpace();
                } while (accept(','));
                expect('}');
            }
            boolean strings = !elements.isEmpty();
            for (Object e : elements) {
                strings &= e instanceof String;
            }
            return strings ? elements.toArray(new String[0]) : elements.toArray();
        }
        if (Character.isDigit(c) || c == '-' || c == '.') {
            int start = fPos++;
            while (fPos < fText.length() && "0123456789.eE".indexOf(fText.charAt(fPos)) >= 0) {
                fPos++;
            }
            try {
                return new double[] {Double.parseDouble(fText.substring(start, fPos))};
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException(e);
            }
        }
        if (Character.isLetter(c)) {
            int start = fPos;
            while (fPos < fText.length() && Character.isLetterOrDigit(fText.charAt(fPos))) {
                fPos++;
            }
            String name = fText.substring(start, fPos);
            skipSpace();
            if ((name.equals("true") || name.equals("false")) && !accept('(')) {
                return new boolean[] {name.equals("true")};
            }
            expect('(');
            List<Object> args = new ArrayList<Object>();
            skipSpace();
            if (!accept(')')) {
                do {
                    args.add(expression());
                    skipSpace();
                } while (accept(','));
                expect(')');
            }
            return call(name, args);
        }
        throw new IllegalArgumentException("unexpected '" + c + "'");
    }

    private String string() {
        StringBuilder s = new StringBuilder();
        fPos++;
        while (true) {
            if (fPos >= fText.length()) {
                throw new IllegalArgumentException("unterminated string");
            }
            char c = fText.charAt(fPos++);
            if (c == '\'') {
                if (fPos < fText.length() && fText.charAt(fPos) == '\'') {
                    fPos++;
                } else {
                    return s.toString();
                }
            }
            s.append(c);
        }
    }

    private static Object call(String name, List<Object> args) {
        if (name.equals("getpref") && (args.size() == 2 || args.size() == 3)) {
            String stored = load().getProperty(key(args));
            if (stored != null) {
                return new NativePreferences(stored).expression();
            }
            if (args.size() == 3) {
                return args.get(2);
            }
            throw new IllegalArgumentException("no preference " + key(args));
        }
        if (name.equals("setpref") && args.size() == 3) {
            Properties store = load();
            store.setProperty(key(args), literal(args.get(2)));
            save(store);
            return null;
        }
        if (name.equals("num2str") && args.size() == 1) {
            Object value = args.get(0);
            return value instanceof double[] ? number(((double[]) value)[0]) : value;
        }
        throw new IllegalArgumentException("unknown call " + name);
    }

    private static String key(List<Object> args) {
        if (!(args.get(0) instanceof String) || !(args.get(1) instanceof String)) {
            throw new IllegalArgumentException("group and name are strings");
        }
        return args.get(0) + "." + args.get(1);
    }

    /** The value written as the literal that reads it back. */
    private static String literal(Object value) {
        if (value instanceof String) {
            return "'" + ((String) value).replace("'", "''") + "'";
        }
        if (value instanceof double[] && ((double[]) value).length == 1) {
            return number(((double[]) value)[0]);
        }
        if (value instanceof boolean[] && ((boolean[]) value).length == 1) {
            return Boolean.toString(((boolean[]) value)[0]);
        }
        if (value instanceof Object[]) {
            StringBuilder s = new StringBuilder("{");
            for (Object e : (Object[]) value) {
                s.append(s.length() > 1 ? ", " : "").append(literal(e));
            }
            return s.append("}").toString();
        }
        throw new IllegalArgumentException("cannot store " + value);
    }

    private static String number(double d) {
        return d == Math.rint(d) && !Double.isInfinite(d) ? Long.toString((long) d) : Double.toString(d);
    }

    private static File file() {
        return new File(FileUtils.getPreferencesDirectory(), FILE_NAME);
    }

    private static synchronized Properties load() {
        Properties store = new Properties();
        File file = file();
        if (file.exists()) {
            try {
                InputStream in = new FileInputStream(file);
                try {
                    store.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return store;
    }

    private static synchronized void save(Properties store) {
        try {
            OutputStream out = new FileOutputStream(file());
            try {
                store.store(out, null);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void skipSpace() {
        while (fPos < fText.length() && (fText.charAt(fPos) == ' ' || fText.charAt(fPos) == '\t')) {
            fPos++;
        }
    }

    private boolean accept(char c) {
        if (fPos < fText.length() && fText.charAt(fPos) == c) {
            fPos++;
            return true;
        }
        return false;
    }

    private void expect(char c) {
        if (!accept(c)) {
            throw new IllegalArgumentException("'" + c + "' expected");
        }
    }
}
