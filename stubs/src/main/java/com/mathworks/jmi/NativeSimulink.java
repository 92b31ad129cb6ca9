package com.mathworks.jmi;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Part of the engine stand-in (see NativeMatlab): the block-diagram add-on's models, as far as the
 * block finder asks for them. It is no block-diagram engine: it reads a model from NAME.mdl in the
 * models folder (the system property "models", else the working folder) in a plain nested form,
 *     Model { Name "f14" System { Block { BlockType Gain Name "Gain" Gain "2" } ...
 *             Line { SrcBlock "Gain" SrcPort 1 DstBlock "Out1" DstPort 1 Name "y" } } }
 * (a SubSystem block holds its own System), keeps the models it read, and answers the finder's
 * findslobj('Find', 'Objects', flags, system, 'LookUnderMasks', on/off, 'FollowLinks', on/off,
 * 'Regexp', on/off, 'CaseSensitive', on/off, 'Simple' or 'SimpleAndParams', text | name, value, ...)
 * with the matching blocks and signals under the system, five strings each: type (the block
 * type, or "Signal"), name, parent, source, destination. The flags follow LOOK_FOR, the look-for
 * list that the engine's find function gives the finder.
 */
public class NativeSimulink {

    /** The look-for list the engine gives the finder (Finder.addObjectList): the top node, then its kinds. */
    public static final String[] LOOK_FOR = {"Simulink objects", "Blocks", "Signals"};

    /** A model's object: a Model, System, Block or Line node with its parameters and children. */
    static final class Node {
        final String kind;
        final Map<String, String> params = new LinkedHashMap<String, String>();
        final List<Node> children = new ArrayList<Node>();

        Node(String kind) {
            this.kind = kind;
        }

        String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        Node child(String childKind) {
            for (Node c : children) {
                if (c.kind.equals(childKind)) {
                    return c;
                }
            }
            return null;
        }
    }

    private static final Map<String, Node> sModels = new LinkedHashMap<String, Node>();

    private NativeSimulink() {
    }

    /** Whether the model NAME is loaded (read from NAME.mdl in the models folder when not yet). */
    public static synchronized boolean loadSystem(String name) {
        if (sModels.containsKey(name)) {
            return true;
        }
        File file = new File(System.getProperty("models", System.getProperty("user.dir")), name + ".mdl");
        try {
            Node model = parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            sModels.put(name, model);
            return true;
        } catch (IOException e) {
            return false;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** The names of the loaded models. */
    public static synchronized String[] loadedModels() {
        return sModels.keySet().toArray(new String[0]);
    }

    /** The answer to the evaluation, or null where the block-diagram add-on has none. */
    static synchronized Object answer(String command, Object[] args) {
        if (!"findslobj".equals(command) || args == null || args.length < 4 || !"Find".equals(args[0])) {
            return null;
        }
        String[] flags = args[2] instanceof String[] ? (String[]) args[2] : new String[0];
        boolean blocks = flag(flags, 0) && flag(flags, 1);
        boolean signals = flag(flags, 0) && flag(flags, 2);
        String system = String.valueOf(args[3]);
        Map<String, String> options = new LinkedHashMap<String, String>();
        List<String[]> criteria = new ArrayList<String[]>();
        for (int i = 4; i + 1 < args.length; i += 2) {
            String name = String.valueOf(args[i]);
            if (i < 12) {
                options.put(name, String.valueOf(args[i + 1]));
            } else {
                criteria.add(new String[] {name, String.valueOf(args[i + 1])});
            }
        }
        boolean regexp = "on".equals(options.get("Regexp"));
        boolean caseSensitive = "on".equals(options.get("CaseSensitive"));
        boolean underMasks = "on".equals(options.get("LookUnderMasks"));
        String modelName = system.split("/")[0];
        List<String> found = new ArrayList<String>();
        if (loadSystem(modelName)) {
            Node root = sModels.get(modelName).child("System");
            search(root, modelName, system, underMasks, blocks, signals, criteria, regexp, caseSensitive, found);
        }
        return found.toArray(new String[0]);
    }

    private static boolean flag(String[] flags, int i) {
        return i >= flags.length || "true".equals(flags[i]);
    }

    /** Adds the matching objects of the system at path (and of the systems below it) to found. */
    private static void search(Node system, String path, String start, boolean underMasks, boolean blocks,
            boolean signals, List<String[]> criteria, boolean regexp, boolean caseSensitive, List<String> found) {
        if (system == null) {
            return;
        }
        boolean inScope = path.equals(start) || path.startsWith(start + "/");
        for (Node c : system.children) {
            if (c.kind.equals("Block")) {
                if (inScope && blocks && matches(c, criteria, regexp, caseSensitive)) {
                    found.add(c.param("BlockType"));
                    found.add(c.param("Name"));
                    found.add(path);
                    found.add("");
                    found.add("");
                }
                if (underMasks || !"on".equals(c.param("Mask"))) {
                    search(c.child("System"), path + "/" + c.param("Name"), start, underMasks, blocks, signals,
                        criteria, regexp, caseSensitive, found);
                }
            } else if (c.kind.equals("Line") && inScope && signals && matches(c, criteria, regexp, caseSensitive)) {
                found.add("Signal");
                found.add(c.param("Name"));
                found.add(path);
                found.add(path + "/" + c.param("SrcBlock"));
                found.add(path + "/" + c.param("DstBlock"));
            }
        }
    }

    /** Whether the object meets every criterion: Simple (its name), SimpleAndParams (its name or a parameter), or a parameter's value. */
    private static boolean matches(Node object, List<String[]> criteria, boolean regexp, boolean caseSensitive) {
        for (String[] criterion : criteria) {
            List<String> values = new ArrayList<String>();
            if (criterion[0].equals("Simple")) {
                values.add(object.param("Name"));
            } else if (criterion[0].equals("SimpleAndParams")) {
                values.addAll(object.params.values());
            } else if (object.params.containsKey(criterion[0])) {
                values.add(object.params.get(criterion[0]));
            }
            boolean any = false;
            for (String value : values) {
                any |= matches(value, criterion[1], regexp, caseSensitive);
            }
            if (!any) {
                return false;
            }
        }
        return true;
    }

    /** An empty text matches all; else the whole value, or with Regexp on a part of it. */
    private static boolean matches(String value, String text, boolean regexp, boolean caseSensitive) {
        if (text.length() == 0) {
            return true;
        }
        if (!regexp) {
            return caseSensitive ? value.equals(text) : value.equalsIgnoreCase(text);
        }
        return Pattern.compile(text, caseSensitive ? 0 : Pattern.CASE_INSENSITIVE).matcher(value).find();
    }

    private static final Pattern TOKEN = Pattern.compile("\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|\\{|\\}|[^\\s{}\"]+)");

    /** Reads the nested form: a word followed by { opens a node, a word followed by a value is a parameter. */
    static Node parse(String text) {
        Matcher m = TOKEN.matcher(text);
        List<String> tokens = new ArrayList<String>();
        List<Boolean> quoted = new ArrayList<Boolean>();
        while (m.find()) {
            tokens.add(m.group(2) != null ? m.group(2).replace("\\\"", "\"") : m.group(1));
            quoted.add(Boolean.valueOf(m.group(2) != null));
        }
        Node top = new Node("");
        List<Node> stack = new ArrayList<Node>();
        stack.add(top);
        for (int i = 0; i < tokens.size(); i++) {
            Node current = stack.get(stack.size() - 1);
            String token = tokens.get(i);
            if (token.equals("}") && !quoted.get(i).booleanValue()) {
                stack.remove(stack.size() - 1);
            } else if (i + 1 < tokens.size() && tokens.get(i + 1).equals("{") && !quoted.get(i + 1).booleanValue()) {
                Node child = new Node(token);
                current.children.add(child);
                stack.add(child);
                i++;
            } else if (i + 1 < tokens.size()) {
                current.params.put(token, tokens.get(i + 1));
                i++;
            }
        }
        Node model = top.child("Model");
        if (model == null) {
            throw new IllegalArgumentException("no Model");
        }
        return model;
    }
}
