package host;

import com.mathworks.widgets.text.mcode.MTree;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/*
 * The Java side of the stand-in for the host engine's M parser (MTree.nativeParse in the nativemlint
 * library, see stubs/src/main/c/nativemlint.c). The engine's parser is not rebuilt: the stand-in
 * gives the statement level of the tree only, one node a non-blank line, chained by their next
 * links: a line that starts with "%%" is a CELL_TITLE, one that starts with "%" a COMMENT, any
 * other an EXPR (no expressions, blocks or functions beneath them).
 */
public final class NativeMTree {
    private NativeMTree() {
    }

    /** Called from native code: the tree of the code. */
    public static MTree parse(String code, boolean includeText) throws Exception {
        String[] lines = code.split("\n", -1);
        Constructor<MTree> treeConstructor = MTree.class.getDeclaredConstructor(int.class, boolean.class);
        treeConstructor.setAccessible(true);
        MTree tree = treeConstructor.newInstance(lines.length, true);
        Method add = MTree.class.getDeclaredMethod("add", MTree.Node.class);
        add.setAccessible(true);
        Constructor<MTree.Node> nodeConstructor = MTree.Node.class.getDeclaredConstructor(
            int.class, int.class, int.class, int.class, int.class, int.class, int.class, int.class, int.class,
            String.class, boolean.class, boolean.class, boolean.class, boolean.class,
            int.class, int.class, int.class, int.class, int.class, int.class, int.class, int.class, boolean.class);
        nodeConstructor.setAccessible(true);

        int statements = 0;
        for (String line : lines) {
            statements += line.trim().isEmpty() ? 0 : 1;
        }
        int offset = 0;
        int index = 0;
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].endsWith("\r") ? lines[i].substring(0, lines[i].length() - 1) : lines[i];
            String trimmed = line.trim();
            if (!trimmed.isEmpty()) {
                int type = trimmed.startsWith("%%") ? 90 : trimmed.startsWith("%") ? 91 : 73;
                int startColumn = line.indexOf(trimmed.charAt(0)) + 1;
                int endColumn = line.length();
                int start = offset + startColumn;
                int end = offset + endColumn;
                add.invoke(tree, nodeConstructor.newInstance(type, -1, -1,
                    index + 1 < statements ? index + 1 : -1, index - 1,
                    i + 1, startColumn, i + 1, endColumn, trimmed, false, false, false, false,
                    start, end - start + 1, -1, start, end, -1, -1, MTree.Attribute.NONE.ordinal(), includeText));
                index++;
            }
            offset += lines[i].length() + 1;
        }
        return tree;
    }
}
