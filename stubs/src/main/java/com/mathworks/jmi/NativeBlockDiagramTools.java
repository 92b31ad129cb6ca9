package com.mathworks.jmi;

import com.mathworks.toolbox.simulink.buseditor.BusObject;
import com.mathworks.toolbox.simulink.debugger.StackObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Part of the engine stand-in (see NativeMatlab): the engine functions behind the block-diagram
 * add-on's tool windows, answered from the models that NativeSimulink reads, the base workspace
 * (NativeWorkspace) and the world files named. It simulates, discretizes and renders nothing.
 * - buseditor: GetPopulationData gives the workspace's buses (its BusObject values); CreateBus
 *   puts a new bus in the workspace and gives it.
 * - slexplr GetDataLayer(handle, depth, filter, ...): the names and classes of the base
 *   workspace's variables (handle -1) through the filter (0 all, 1 numeric, 2 data objects, 3 signals,
 *   4 parameters); a model's own workspace holds none here.
 * - getdiscdata(model): the model discretizer's rows, the model first, then its blocks in preorder;
 *   a block has continuous states when its type is one of CONTINUOUS, a subsystem when a block in it has.
 * - sldebugui GetTopLevelStackData / GetStackData(ids): the debugger's call stack of the model loaded
 *   last, the model running its blocks, a subsystem its own; each stack object's index is its handle.
 * - vrmfunc FnDialogWorld(block, file): reads the VRML97 world file and gives the 3D world block
 *   dialog's chain of its nodes and fields (valid, chain, remote view), or the reason it can't.
 */
final class NativeBlockDiagramTools {

    /** The block types with continuous states, which the discretizer replaces. */
    static final List<String> CONTINUOUS = Arrays.asList("Integrator", "StateSpace", "TransferFcn", "ZeroPole",
            "Derivative", "TransportDelay", "VariableTransportDelay");

    private NativeBlockDiagramTools() {
    }

    static Object answer(String function, Object[] args) {
        if (args == null || args.length == 0) {
            return null;
        }
        String action = String.valueOf(args[0]);
        if ("buseditor".equals(function)) {
            List<Object> buses = new ArrayList<Object>();
            for (String name : NativeWorkspace.names()) {
                if (NativeWorkspace.value(name) instanceof BusObject) {
                    buses.add(NativeWorkspace.value(name));
                }
            }
            if (action.equals("CreateBus")) {
                String name = "BusObject";
                for (int i = 1; NativeWorkspace.value(name) != null; i++) {
                    name = "BusObject" + i;
                }
                NativeWorkspace.assign(name, new BusObject(name));
                return NativeWorkspace.value(name);
            }
            return action.equals("GetPopulationData") ? buses.toArray() : null;
        }
        if ("slexplr".equals(function) && action.equals("GetDataLayer") && args.length >= 4) {
            return dataLayer(((Number) args[1]).doubleValue(), ((Number) args[3]).intValue());
        }
        if ("getdiscdata".equals(function)) {
            NativeSimulink.Node model = NativeSimulink.model(action);
            if (model == null) {
                throw new IllegalArgumentException("Invalid block diagram object name: " + action);
            }
            List<Object[]> rows = new ArrayList<Object[]>();
            discRows(model, "", rows);
            return rows.toArray();
        }
        if ("sldebugui".equals(function) && action.equals("GetTopLevelStackData")) {
            NativeSimulink.Node model = NativeSimulink.model(null);
            if (model == null) {
                throw new IllegalArgumentException("No model is being debugged");
            }
            return new Object[] {stackObject(model, "active")};
        }
        if ("sldebugui".equals(function) && action.equals("GetStackData") && args.length > 1 && args[1] instanceof Object[]) {
            Object[] ids = (Object[]) args[1];
            Object[] objects = new Object[ids.length];
            for (int i = 0; i < ids.length; i++) {
                objects[i] = stackObject(NativeSimulink.node(((Number) ids[i]).doubleValue()), "inactive");
            }
            return objects;
        }
        if ("vrmfunc".equals(function) && action.equals("FnDialogWorld") && args.length > 2) {
            return world(new File(String.valueOf(args[2])));
        }
        return null;
    }

    private static Object[] dataLayer(double handle, int filter) {
        List<String> names = new ArrayList<String>();
        List<String> classes = new ArrayList<String>();
        for (String name : handle == -1 ? NativeWorkspace.names() : new String[0]) {
            Object value = NativeWorkspace.value(name);
            String type = value instanceof String ? "char" : value instanceof Map ? "struct"
                    : value instanceof Number || value instanceof double[] || value instanceof double[][] ? "double"
                    : value.getClass().getName();
            boolean signal = type.endsWith("Signal");
            boolean parameter = type.endsWith("Parameter");
            if (filter == 0 || filter == 1 && type.equals("double") || filter == 2 && (signal || parameter)
                    || filter == 3 && signal || filter == 4 && parameter) {
                names.add(name);
                classes.add(type);
            }
        }
        // The list picks each row's icon by the second (its class's last name: Signal, Parameter, else an
        // array) and shows the third as the class; each its own array, as the list sorts them together.
        return new Object[] {names.toArray(new String[0]), classes.toArray(new String[0]), classes.toArray(new String[0])};
    }

    /** Whether the block, or a block in its system, has continuous states. */
    private static boolean continuous(NativeSimulink.Node node) {
        if (CONTINUOUS.contains(node.param("BlockType"))) {
            return true;
        }
        NativeSimulink.Node system = node.child("System");
        for (NativeSimulink.Node c : system == null ? new ArrayList<NativeSimulink.Node>() : system.children) {
            if (c.kind.equals("Block") && continuous(c)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A discretizer row: 0 continuous, 1 discretizable, 2 handle, 3 full name, 4 parent's full name,
     * 5 type, 6 and 8 unused, 7 members, 9 name, 10 source block (the model's row: the configurable
     * library, "none"), 11 configurable (the model's row: the system discretized, the model itself),
     * 12 in a configurable.
     */
    private static void discRows(NativeSimulink.Node node, String parent, List<Object[]> rows) {
        boolean model = node.kind.equals("Model");
        rows.add(new Object[] {continuous(node) ? 1 : 0, CONTINUOUS.contains(node.param("BlockType")) ? 1 : 0,
            node.handle, node.path, parent, model ? "block_diagram" : node.param("BlockType"), "", "", "",
            model ? node.path : node.param("Name"), model ? "none" : "", model ? (Object) node.path : (Object) 0, 0});
        NativeSimulink.Node system = node.child("System");
        for (NativeSimulink.Node c : system == null ? new ArrayList<NativeSimulink.Node>() : system.children) {
            if (c.kind.equals("Block")) {
                discRows(c, node.path, rows);
            }
        }
    }

    private static StackObject stackObject(NativeSimulink.Node node, String status) {
        List<Integer> kids = new ArrayList<Integer>();
        NativeSimulink.Node system = node.child("System");
        for (NativeSimulink.Node c : system == null ? new ArrayList<NativeSimulink.Node>() : system.children) {
            if (c.kind.equals("Block")) {
                kids.add((int) c.handle);
            }
        }
        int[] children = new int[kids.size()];
        for (int i = 0; i < children.length; i++) {
            children[i] = kids.get(i);
        }
        boolean block = node.kind.equals("Block");
        return new StackObject(block ? node.param("Name") : node.path, node.handle, status, 0, (int) node.handle,
                children, block ? 1 : 0);
    }

    // ------------------------------------------------------------ the 3D world dialog's world

    private static final Pattern VRML_TOKEN = Pattern.compile("#[^\\n]*|\"(?:[^\"\\\\]|\\\\.)*\"|[\\[\\]{}]|[^\\s\\[\\]{},#]+");

    /**
     * The dialog's answer for the world file: {true, chain, false} or {false, reason, false}. The chain
     * is the world's title (its WorldInfo title, else the file's name), then the root with the world's
     * nodes, routes and prototypes as VRWorldStringIterator reads them; a type follows a name in
     * brackets ("Ball (Transform)"), an unnamed node shows its type alone.
     */
    private static Object[] world(File file) {
        List<String> tokens = new ArrayList<String>();
        try {
            Matcher m = VRML_TOKEN.matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            while (m.find()) {
                if (!m.group().startsWith("#")) {
                    tokens.add(m.group());
                }
            }
        } catch (IOException e) {
            return new Object[] {Boolean.FALSE, "Cannot read the world " + file, Boolean.FALSE};
        }
        StringBuilder chain = new StringBuilder("R");
        String[] title = {file.getName()};
        int[] at = {0};
        while (at[0] < tokens.size()) {
            statement(tokens, at, chain, title);
        }
        return new Object[] {Boolean.TRUE, title[0] + "#" + chain + "#", Boolean.FALSE};
    }

    private static void statement(List<String> t, int[] at, StringBuilder chain, String[] title) {
        String word = t.get(at[0]);
        if (word.equals("ROUTE")) {
            chain.append('T').append(t.get(at[0] + 1)).append(" TO ").append(t.get(at[0] + 3)).append("##");
            at[0] += 4;
        } else if (word.equals("PROTO") || word.equals("EXTERNPROTO")) {
            chain.append(word.equals("PROTO") ? 'P' : 'X').append(t.get(at[0] + 1)).append("##");
            at[0] += 2;
            skipBlock(t, at);
            if (word.equals("PROTO")) {
                skipBlock(t, at);
            } else if (t.get(at[0]).equals("[")) {
                skipBlock(t, at);
            } else {
                at[0]++;
            }
        } else {
            node(t, at, chain, title);
        }
    }

    /** Skips the bracketed block ([...] or {...}) at the position. */
    private static void skipBlock(List<String> t, int[] at) {
        int depth = 0;
        do {
            String s = t.get(at[0]++);
            depth += s.equals("[") || s.equals("{") ? 1 : s.equals("]") || s.equals("}") ? -1 : 0;
        } while (depth > 0 && at[0] < t.size());
    }

    private static void node(List<String> t, int[] at, StringBuilder chain, String[] title) {
        if (t.get(at[0]).equals("USE")) {
            chain.append('E').append(t.get(at[0] + 1)).append("##");
            at[0] += 2;
            return;
        }
        String name = "";
        if (t.get(at[0]).equals("DEF")) {
            name = t.get(at[0] + 1);
            at[0] += 2;
        }
        String type = t.get(at[0]);
        at[0] += 2;
        chain.append('N').append(name).append('#').append(name.isEmpty() ? type : " (" + type + ")").append('#');
        while (at[0] < t.size() && !t.get(at[0]).equals("}")) {
            String field = t.get(at[0]++);
            if (field.equals("ROUTE") || field.equals("PROTO") || field.equals("EXTERNPROTO")) {
                at[0]--;
                statement(t, at, chain, title);
                continue;
            }
            String next = t.get(at[0]);
            boolean list = next.equals("[");
            String first = list ? t.get(at[0] + 1) : next;
            if (next.equals("IS")) {
                chain.append('F').append(field).append("#IS ").append(t.get(at[0] + 1)).append("#X#");
                at[0] += 2;
            } else if (first.matches("[A-Z]\\w*|DEF|USE") && !first.matches("TRUE|FALSE|NULL")) {
                chain.append('F').append(field).append(list ? "# (MFNode)#C" : "# (SFNode)#C");
                if (list) {
                    at[0]++;
                    while (!t.get(at[0]).equals("]")) {
                        node(t, at, chain, title);
                    }
                }
                else {
                    node(t, at, chain, title);
                }
                at[0] += list ? 1 : 0;
                chain.append('#');
            } else {
                List<String> values = new ArrayList<String>();
                if (list) {
                    for (at[0]++; !t.get(at[0]).equals("]"); at[0]++) {
                        values.add(t.get(at[0]));
                    }
                    at[0]++;
                } else {
                    while (at[0] < t.size() && !t.get(at[0]).equals("}")
                            && (!t.get(at[0]).matches("[A-Za-z_]\\w*") || t.get(at[0]).matches("TRUE|FALSE|NULL"))) {
                        values.add(t.get(at[0]++));
                    }
                }
                if (type.equals("WorldInfo") && field.equals("title") && !values.isEmpty()) {
                    title[0] = values.get(0).replace("\"", "");
                }
                chain.append('F').append(field).append("# (").append(fieldType(field, values, list)).append(')')
                        .append(name.length() > 0 ? "#1#" : "#X#");
            }
        }
        at[0]++;
        chain.append('#');
    }

    /** The VRML97 type that the value reads as: strings, logicals, or numbers by their count. */
    private static String fieldType(String field, List<String> values, boolean list) {
        String kind;
        if (!values.isEmpty() && values.get(0).startsWith("\"")) {
            kind = "String";
        } else if (!values.isEmpty() && values.get(0).matches("TRUE|FALSE")) {
            kind = "Bool";
        } else if (field.toLowerCase().endsWith("color")) {
            kind = "Color";
        } else {
            int n = list ? 1 : values.size();
            kind = n == 2 ? "Vec2f" : n == 3 ? "Vec3f" : n == 4 ? "Rotation" : "Float";
        }
        return (list ? "MF" : "SF") + kind;
    }
}
