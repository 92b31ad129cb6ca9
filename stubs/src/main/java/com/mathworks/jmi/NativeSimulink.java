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
 * list that the engine's find function gives the finder. Each model, block and line gets a handle
 * when read; the signal selector's model tree (sviewer) and signal list (signalselector Populate)
 * are answered from them.
 * So are the signal selection dialog's calls (selectiondialog: GetSignalLayer, LookUpHandlesByNames, Dispose).
 */
public class NativeSimulink {

    /** The look-for list the engine gives the finder (Finder.addObjectList): the top node, then its kinds. */
    public static final String[] LOOK_FOR = {"Model objects", "Blocks", "Signals"};

    /** A model's object: a Model, System, Block or Line node with its parameters and children. */
    static final class Node {
        final String kind;
        final Map<String, String> params = new LinkedHashMap<String, String>();
        final List<Node> children = new ArrayList<Node>();
        /** The full path (a system: its model or subsystem block's path; a line: its system's path) and handle. */
        String path;
        double handle;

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
    /** The loaded models' systems, blocks and lines, by handle - 1. */
    private static final List<Node> sHandles = new ArrayList<Node>();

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
            number(model, name);
            sModels.put(name, model);
            return true;
        } catch (IOException e) {
            return false;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Gives the node (and its systems, blocks and lines) its path and the next handles. */
    private static void number(Node node, String path) {
        node.path = path;
        node.handle = sHandles.size() + 1;
        sHandles.add(node);
        Node system = node.child("System");
        for (Node c : system == null ? new ArrayList<Node>() : system.children) {
            number(c, c.kind.equals("Block") ? path + "/" + c.param("Name") : path);
        }
    }

    /** The handle of the loaded model or block at path, or -1. */
    public static synchronized double handle(String path) {
        for (Node node : sHandles) {
            if (!node.kind.equals("Line") && node.path.equals(path)) {
                return node.handle;
            }
        }
        return -1;
    }

    /** The names of the loaded models. */
    public static synchronized String[] loadedModels() {
        return sModels.keySet().toArray(new String[0]);
    }

    /** The files the loaded models were read from (NAME.mdl in the models folder). */
    public static synchronized String[] loadedModelFiles() {
        List<String> files = new ArrayList<String>();
        for (String name : sModels.keySet()) {
            files.add(new File(System.getProperty("models", System.getProperty("user.dir")), name + ".mdl").getPath());
        }
        return files.toArray(new String[0]);
    }

    /**
     * The answer to the evaluation, or null where the block-diagram add-on has none; an
     * IllegalArgumentException where the call names no object (the engine's error).
     */
    static synchronized Object answer(String command, Object[] args) {
        if ("sviewer".equals(command) && args != null && args.length >= 2) {
            return hierarchy(String.valueOf(args[0]), args[1]);
        }
        if ("signalselector".equals(command) && args != null && args.length >= 12 && "Populate".equals(args[0])) {
            return signals(args);
        }
        if ("selectiondialog".equals(command) && args != null && args.length >= 2) {
            return selectionDialog(args);
        }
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

    /**
     * The model tree's questions: GetModel(name, ...) answers the model (handle, name, linked,
     * has blocks, parent model reference block), GetAllBlockDiagrams the loaded models; GetSubsystemLayer(handle, ...) the system and the
     * subsystems in it (handles, names, whether each holds subsystems, model reference, parent
     * model reference block, path).
     */
    private static Object hierarchy(String function, Object arg) {
        if (function.equals("GetModel") || function.equals("GetAllBlockDiagrams")) {
            if (function.equals("GetModel") && !loadSystem(String.valueOf(arg))) {
                return null;
            }
            List<Node> models = new ArrayList<Node>(function.equals("GetModel")
                ? java.util.Collections.singletonList(sModels.get(String.valueOf(arg))) : sModels.values());
            if (models.isEmpty()) {
                return null;
            }
            double[] handles = new double[models.size()];
            String[] names = new String[models.size()];
            String[] linked = new String[models.size()];
            String[] blocks = new String[models.size()];
            double[] parents = new double[models.size()];
            for (int i = 0; i < models.size(); i++) {
                Node model = models.get(i);
                handles[i] = model.handle;
                names[i] = model.path;
                linked[i] = "off";
                blocks[i] = model.child("System") != null && model.child("System").child("Block") != null ? "on" : "off";
                parents[i] = -1;
            }
            return new Object[] {handles, names, linked, blocks, parents};
        }
        Node node = arg instanceof Double ? node(((Double) arg).doubleValue()) : null;
        if (!function.equals("GetSubsystemLayer") || node == null) {
            return null;
        }
        List<Node> layer = new ArrayList<Node>();
        layer.add(node);
        layer.addAll(subsystems(node));
        double[] handles = new double[layer.size()];
        String[] names = new String[layer.size()];
        String[] below = new String[layer.size()];
        String[] references = new String[layer.size()];
        double[] parents = new double[layer.size()];
        String[] paths = new String[layer.size()];
        for (int i = 0; i < layer.size(); i++) {
            Node n = layer.get(i);
            handles[i] = n.handle;
            names[i] = n.kind.equals("Model") ? n.path : n.param("Name");
            below[i] = subsystems(n).isEmpty() ? "off" : "on";
            references[i] = "off";
            parents[i] = -1;
            paths[i] = n.path;
        }
        return new Object[] {handles, names, below, references, parents, paths};
    }

    /** The model NAME (read when not yet loaded), or with null the model loaded last; null where there is none. */
    static synchronized Node model(String name) {
        if (name == null) {
            return sModels.isEmpty() ? null : new ArrayList<Node>(sModels.values()).get(sModels.size() - 1);
        }
        return loadSystem(name) ? sModels.get(name) : null;
    }

    static synchronized Node node(double handle) {
        int i = (int) handle - 1;
        return i >= 0 && i < sHandles.size() && sHandles.get(i).handle == handle ? sHandles.get(i) : null;
    }

    /** The blocks of the model's or subsystem's system that hold a system of their own. */
    private static List<Node> subsystems(Node node) {
        List<Node> out = new ArrayList<Node>();
        Node system = node.child("System");
        for (Node c : system == null ? new ArrayList<Node>() : system.children) {
            if (c.kind.equals("Block") && c.child("System") != null) {
                out.add(c);
            }
        }
        return out;
    }

    /**
     * The signal selector's Populate(block, input, system, 'LookUnderMasks', .., 'FollowLinks', ..,
     * 'SearchDepth', '1' or 'inf', 'SignalType', 'All' or 'Named' ...): the signals (lines) of the
     * system, with those of the systems below it for depth inf; 'Named' only the named ones. The 11
     * answers: handles, names, selected, generator strings, paths, test points, types, the number of
     * inputs, relative names, cascade and lock flags.
     */
    private static Object signals(Object[] args) {
        Node system = args[3] instanceof Double ? node(((Double) args[3]).doubleValue()) : null;
        if (system == null) {
            throw new IllegalArgumentException("Invalid block diagram object handle");
        }
        List<Node> lines = new ArrayList<Node>();
        lines(system, "inf".equals(args[9]), "Named".equals(args[11]), lines);
        int n = lines.size();
        double[] handles = new double[n];
        String[] names = new String[n];
        String[] gen = new String[n];
        String[] paths = new String[n];
        String[] testpoints = new String[n];
        String[] types = new String[n];
        String[] relative = new String[n];
        for (int i = 0; i < n; i++) {
            Node line = lines.get(i);
            handles[i] = line.handle;
            names[i] = line.param("Name").length() > 0 ? line.param("Name") : line.param("SrcBlock") + ":" + line.param("SrcPort");
            gen[i] = "";
            paths[i] = line.path;
            testpoints[i] = line.params.containsKey("TestPoint") ? line.param("TestPoint") : "off";
            types[i] = "";
            relative[i] = line.path.substring(system.path.length()).replaceFirst("^/", "");
            relative[i] = relative[i].length() == 0 ? names[i] : relative[i] + "/" + names[i];
        }
        return new Object[] {handles, names, new double[n], gen, paths, testpoints, types, new double[] {1},
            relative, new double[] {0}, new double[] {0}};
    }

    private static void lines(Node node, boolean below, boolean named, List<Node> out) {
        Node system = node.child("System");
        for (Node c : system == null ? new ArrayList<Node>() : system.children) {
            if (c.kind.equals("Line") && (!named || c.param("Name").length() > 0)) {
                out.add(c);
            }
        }
        if (below) {
            for (Node sub : subsystems(node)) {
                lines(sub, true, named, out);
            }
        }
    }

    /**
     * The signal selection dialog's selectiondialog calls. GetSignalLayer(system, LookUnderMasks 'all'
     * or 'off', FollowLinks (the models hold no links), 'CurrentLevel' or 'CurrentAndBelow', the Show
     * choice's text): the system (handle -1: the model loaded last) with its subsystems (masked ones
     * with 'all') and its signals (with those of the systems below for CurrentAndBelow, under masks
     * with 'all'; only the named or the test point ones as Show says), as 8 answers: the system's
     * handle and name, the items' handles, names (empty for an unnamed signal), paths (a signal's: its
     * source block and port), test points, dimensions (a line's Dimensions) and types.
     * LookUpHandlesByNames(system, depth, names): the handle of the signal shown under each name
     * there, or -1. Dispose(dialog): closes the dialog, whose selection (getSelectionData) its caller
     * then reads.
     */
    private static Object selectionDialog(Object[] args) {
        if ("Dispose".equals(args[0])) {
            ((com.mathworks.toolbox.simulink.selectiondialog.SelectionDialog) args[1]).disposeSelectionDialog();
            return null;
        }
        boolean layer = "GetSignalLayer".equals(args[0]);
        if (!layer && !"LookUpHandlesByNames".equals(args[0])) {
            return null;
        }
        Node system = !(args[1] instanceof Double) ? null
            : ((Double) args[1]).doubleValue() == -1 ? model(null) : node(((Double) args[1]).doubleValue());
        if (system == null || args.length < (layer ? 6 : 4)) {
            throw new IllegalArgumentException("Invalid block diagram object handle");
        }
        boolean underMasks = !layer || "all".equals(args[2]);
        List<Node> lines = new ArrayList<Node>();
        signalLines(system, "CurrentAndBelow".equals(args[layer ? 4 : 2]), underMasks, lines);
        if (!layer) {
            String[] names = (String[]) args[3];
            double[] handles = new double[names.length];
            for (int i = 0; i < names.length; i++) {
                handles[i] = -1;
                for (Node line : lines) {
                    String shown = line.param("Name").length() > 0 ? line.param("Name") : line.param("SrcBlock") + ":" + line.param("SrcPort");
                    handles[i] = handles[i] == -1 && shown.equals(names[i]) ? line.handle : handles[i];
                }
            }
            return handles;
        }
        java.util.ResourceBundle texts = java.util.ResourceBundle.getBundle("com.mathworks.toolbox.simulink.selectiondialog.resources.RES_selectiondialog");
        List<Node> items = new ArrayList<Node>();
        for (Node sub : subsystems(system)) {
            if (underMasks || !"on".equals(sub.param("Mask"))) {
                items.add(sub);
            }
        }
        for (Node line : lines) {
            if ((!texts.getString("string.NamedSignalsOnly").equals(args[5]) || line.param("Name").length() > 0)
                    && (!texts.getString("string.TestPointOnly").equals(args[5]) || "on".equals(line.param("TestPoint")))) {
                items.add(line);
            }
        }
        double[] handles = new double[items.size()];
        String[][] columns = new String[5][items.size()];
        for (int i = 0; i < items.size(); i++) {
            Node item = items.get(i);
            boolean line = item.kind.equals("Line");
            handles[i] = item.handle;
            columns[0][i] = item.param("Name");
            columns[1][i] = line ? item.path + "/" + item.param("SrcBlock") + ":" + item.param("SrcPort") : item.path;
            columns[2][i] = !line ? "" : item.params.containsKey("TestPoint") ? item.param("TestPoint") : "off";
            columns[3][i] = line ? item.param("Dimensions") : "";
            columns[4][i] = line ? "Signal" : "SubSystem";
        }
        return new Object[] {new double[] {system.handle}, new String[] {system.kind.equals("Model") ? system.path : system.param("Name")},
            handles, columns[0], columns[1], columns[2], columns[3], columns[4]};
    }

    /** The lines of the system, with those of the systems below it for below (inside masked ones only with underMasks). */
    private static void signalLines(Node node, boolean below, boolean underMasks, List<Node> out) {
        lines(node, false, false, out);
        for (Node sub : below ? subsystems(node) : new ArrayList<Node>()) {
            if (underMasks || !"on".equals(sub.param("Mask"))) {
                signalLines(sub, true, underMasks, out);
            }
        }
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
