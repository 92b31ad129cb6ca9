package host;

import com.mathworks.widgets.text.mcode.MLint;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/*
 * The Java side of the stand-in for the host engine's code analyzer library (nativemlint, see
 * stubs/src/main/c/nativemlint.c). The engine's analysis is not rebuilt: the analyzer returns the
 * messages the host gives it with setMessages (none at first) for every buffer, no message
 * definitions and no categories.
 */
public final class NativeMLint {
    private static final List<Object[]> sMessages = new ArrayList<Object[]>();

    private NativeMLint() {
    }

    /**
     * The messages the analyzer returns from now on: each {text, tag, line, start column, end
     * column, severity} (line and columns as the analyzer counts them, from 1).
     */
    public static synchronized void setMessages(Object[]... messages) {
        sMessages.clear();
        for (Object[] m : messages) {
            sMessages.add(m);
        }
    }

    /** Called from native code: the messages for a buffer, as MLint.Message objects. */
    public static synchronized List<MLint.Message> getMessages(String buffer, String bufferName) throws Exception {
        Constructor<MLint.Message> c = MLint.Message.class.getDeclaredConstructor(
            String.class, String.class, int.class, int.class, int.class, int.class);
        c.setAccessible(true);
        List<MLint.Message> list = new ArrayList<MLint.Message>();
        for (Object[] m : sMessages) {
            list.add(c.newInstance(m[0], m[1], m[2], m[3], m[4], m[5]));
        }
        return list;
    }

    /** Called from native code. */
    public static List<Object> getMessageDefinitions() {
        return new ArrayList<Object>();
    }

    /** Called from native code. */
    public static List<Object> getCategories() {
        return new ArrayList<Object>();
    }
}
