package host;

import com.mathworks.widgets.text.mcode.MTree;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * The Java side of the stand-in for the host engine's M parser (MTree.nativeParse in the nativemlint
 * library, see stubs/src/main/c/nativemlint.c). The engine's parser is not rebuilt: the stand-in
 * gives the statement level of the tree only, one node a non-blank line, chained by their next
 * links: a line that starts with "%%" is a CELL_TITLE, one that starts with "%" a COMMENT, a
 * function declaration ("function [a, b] = name(x, y)") a FUNCTION, any other an EXPR (no
 * expressions, blocks or bodies beneath them; a function's statements stay in the chain). Beneath
 * a FUNCTION is its declaration alone, added after the statements: its left an ETC whose left is
 * the first output and whose right an ETC with the name on its left and the first input on its
 * right (each an ID, or NOT for "~"; the other outputs or inputs follow by next links). The tree's
 * file type is set from its first statement that is no comment: a function declaration makes a
 * FunctionFile, a "classdef" line a ClassDefinitionFile, any other (or none) a ScriptFile.
 */
public final class NativeMTree {
    private static final Pattern FUNCTION = Pattern.compile(
        "function\\b\\s*(?:(\\[[^\\]]*\\]|\\w+)\\s*=\\s*)?([\\w.]+)\\s*(?:\\(([^)]*)\\))?");
    private static final Pattern ARGUMENT = Pattern.compile("~|\\w+");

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
        MTree.FileType fileType = null;
        List<Object[]> parts = new ArrayList<Object[]>();
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].endsWith("\r") ? lines[i].substring(0, lines[i].length() - 1) : lines[i];
            String trimmed = line.trim();
            if (!trimmed.isEmpty()) {
                int type = trimmed.startsWith("%%") ? 90 : trimmed.startsWith("%") ? 91 : 73;
                int startColumn = line.indexOf(trimmed.charAt(0)) + 1;
                int endColumn = line.length();
                int start = offset + startColumn;
                int end = offset + endColumn;
                Matcher function = FUNCTION.matcher(line).region(startColumn - 1, line.length());
                int left = type == 73 && function.lookingAt() ? statements + parts.size() : -1;
                if (left != -1) {
                    type = 14;
                    List<Object[]> outputs = arguments(function, 1, i + 1, offset, left + 3, left, index);
                    List<Object[]> inputs = arguments(function, 3, i + 1, offset, left + 3 + outputs.size(), left + 1, index);
                    parts.add(new Object[] {88, outputs.isEmpty() ? -1 : left + 3, left + 1, -1, index, i + 1,
                        startColumn, function.end(), null, 0, offset, index});
                    parts.add(new Object[] {88, left + 2, inputs.isEmpty() ? -1 : left + 3 + outputs.size(), -1, left,
                        i + 1, function.start(2) + 1, function.end(), null, 0, offset, index});
                    parts.add(new Object[] {53, -1, -1, -1, left + 1, i + 1, function.start(2) + 1, function.end(2),
                        function.group(2), MTree.Attribute.FUNCTION.ordinal(), offset, index});
                    parts.addAll(outputs);
                    parts.addAll(inputs);
                }
                if (fileType == null && type != 90 && type != 91) {
                    fileType = type == 14 ? MTree.FileType.FunctionFile : trimmed.matches("classdef\\b.*")
                        ? MTree.FileType.ClassDefinitionFile : MTree.FileType.ScriptFile;
                }
                add.invoke(tree, nodeConstructor.newInstance(type, left, -1,
                    index + 1 < statements ? index + 1 : -1, index - 1,
                    i + 1, startColumn, i + 1, endColumn, trimmed, false, false, false, false,
                    start, end - start + 1, -1, start, end, -1, -1, MTree.Attribute.NONE.ordinal(), includeText));
                index++;
            }
            offset += lines[i].length() + 1;
        }
        for (Object[] part : parts) {
            int start = (Integer) part[10] + (Integer) part[6];
            int end = (Integer) part[10] + (Integer) part[7];
            add.invoke(tree, nodeConstructor.newInstance(part[0], part[1], part[2], part[3], part[4],
                part[5], part[6], part[5], part[7], part[8], false, false, false, false,
                start, end - start + 1, part[11], start, end, -1, -1, part[9], includeText));
        }
        Method setFileType = MTree.class.getDeclaredMethod("setFileType", MTree.FileType.class);
        setFileType.setAccessible(true);
        setFileType.invoke(tree, fileType == null ? MTree.FileType.ScriptFile : fileType);
        return tree;
    }

    /**
     * The outputs (group 1) or inputs (group 3) of a declaration, as nodes from the given index on:
     * the first one's parent is the given one, each other's the one before it.
     */
    private static List<Object[]> arguments(Matcher function, int group, int line, int offset, int first,
                                            int parent, int owner) {
        List<Object[]> nodes = new ArrayList<Object[]>();
        Matcher argument = ARGUMENT.matcher(function.group(group) == null ? "" : function.group(group));
        while (argument.find()) {
            nodes.add(new Object[] {argument.group().equals("~") ? 52 : 53, -1, -1, -1,
                nodes.isEmpty() ? parent : first + nodes.size() - 1, line,
                function.start(group) + argument.start() + 1, function.start(group) + argument.end(),
                argument.group(), MTree.Attribute.VARIABLE.ordinal(), offset, owner});
        }
        for (int n = 0; n + 1 < nodes.size(); n++) {
            nodes.get(n)[3] = first + n + 1;
        }
        return nodes;
    }
}
