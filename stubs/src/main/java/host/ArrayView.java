package host;

import com.mathworks.jmi.NativeWorkspace;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.mlwidgets.array.ValueMetaInfo;

import java.lang.reflect.Method;
import java.util.Locale;

/*
 * Part of the engine stand-in (see com.mathworks.jmi.NativeMatlab): the engine's side of the
 * variable editor, for the variables of its base workspace (NativeWorkspace: double scalars, rows
 * and matrices, char rows). openvar opens the desktop's array editor on the variable (as the
 * engine's openvar does, through com.mathworks.mde.array.ArrayEditor.showEditor); the editor's
 * questions are answered: arrayviewfunc('reportValueMetaInfo', x) (class, dimensions, size),
 * exist, system_dependent(45, x) (a reference to the value) and arrayviewfunc('getdata', ref,
 * format) (the elements, column by column, one per line, in the display format).
 */
public final class ArrayView {

    private static final String META_INFO = "arrayviewfunc('reportValueMetaInfo', ";
    private static final String REF = "system_dependent(45,";

    private ArrayView() {
    }

    /** The answer to the evaluation, or null where it is none of the variable editor's. */
    public static Object answer(String command, Object[] args) {
        String trimmed = command.trim();
        if (trimmed.startsWith("openvar('")) {
            final String name = trimmed.substring("openvar('".length(), trimmed.indexOf('\'', "openvar('".length()));
            if (NativeWorkspace.value(name) != null) {
                javax.swing.SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        showEditor(name);
                    }
                });
            }
            return "";
        }
        String argument = args != null && args.length > 0 && args[0] instanceof String ? ((String) args[0]).trim() : null;
        if (command.equals("eval") && argument != null && argument.startsWith(META_INFO)) {
            Object value = NativeWorkspace.value(argument.substring(META_INFO.length(), argument.lastIndexOf(')')).trim());
            if (value == null) {
                return ValueMetaInfo.getNonExistentInstance();
            }
            MLArrayRef ref = new MLArrayRef(value);
            return new ValueMetaInfo(ref.getType(), 0, value instanceof String ? "char" : "double", 2, ref.getN(), ref.getM());
        }
        if (command.equals("exist") && argument != null) {
            return Double.valueOf(NativeWorkspace.value(argument) == null ? 0 : 1);
        }
        if (command.equals("eval") && argument != null && argument.startsWith(REF)) {
            Object value = NativeWorkspace.value(argument.substring(REF.length(), argument.lastIndexOf(')')).trim());
            return value == null ? null : new MLArrayRef(value);
        }
        if (command.equals("arrayviewfunc") && args != null && args.length == 3 && "getdata".equals(args[0])
                && args[1] instanceof MLArrayRef) {
            return data(((MLArrayRef) args[1]).getData(), String.valueOf(args[2]));
        }
        return null;
    }

    private static void showEditor(String name) {
        try {
            Method show = Class.forName("com.mathworks.mde.array.ArrayEditor").getDeclaredMethod("showEditor", String.class);
            show.setAccessible(true);
            show.invoke(null, name);
        } catch (java.lang.reflect.InvocationTargetException e) {
            e.getCause().printStackTrace();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The elements column by column, each on its own line. */
    private static String data(Object value, String format) {
        if (value instanceof String) {
            return value + "\n";
        }
        double[][] matrix = value instanceof double[][] ? (double[][]) value
                : value instanceof double[] ? new double[][] { (double[]) value }
                : new double[][] { { ((Number) value).doubleValue() } };
        StringBuilder text = new StringBuilder();
        for (int column = 0; column < (matrix.length == 0 ? 0 : matrix[0].length); column++) {
            for (double[] row : matrix) {
                text.append(format(row[column], format)).append('\n');
            }
        }
        return text.toString();
    }

    private static String format(double d, String format) {
        if (d == Math.rint(d) && Math.abs(d) < 1e9 && !format.endsWith("E")) {
            return String.valueOf((long) d);
        }
        boolean longFormat = format.startsWith("long");
        if (format.endsWith("E")) {
            return String.format(Locale.ROOT, longFormat ? "%.14e" : "%.4e", d);
        }
        return String.format(Locale.ROOT, longFormat ? "%.15g" : "%.5g", d).replaceAll("(\\.\\d*?)0+$", "$1").replaceAll("\\.$", "");
    }
}
