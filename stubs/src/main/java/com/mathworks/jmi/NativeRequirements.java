package com.mathworks.jmi;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*
 * Part of the engine stand-in (see NativeMatlab): the requirements management functions that the
 * requirements browser (094) calls, answered from a model file in the plain nested form that
 * NativeSimulink reads. A block (or the model) holds its links as children
 *     Requirement { Doc "spec.txt" Description "Gain limit" }
 * rmsystem(file) reads the model and answers its name; rmslchildren(system) answers the blocks
 * of the system (names, whether each has links, how many blocks each holds, block types);
 * rmreqs(reqsys, object, model, id) answers the object's links (documents, descriptions, "true"
 * for each); rmlinked(reqsys, model, top) answers the blocks with links (paths, block types,
 * paths). It is no requirements manager.
 */
final class NativeRequirements {

    private static final Map<String, NativeSimulink.Node> sModels = new LinkedHashMap<String, NativeSimulink.Node>();

    private NativeRequirements() {
    }

    /** The answer to the call, or null where the call is none of these. */
    static synchronized Object answer(String function, Object[] args) {
        if ("rmsystem".equals(function) && args != null && args.length == 1) {
            return load(String.valueOf(args[0]));
        }
        if ("rmslchildren".equals(function) && args != null && args.length == 1) {
            List<NativeSimulink.Node> blocks = blocks(object(String.valueOf(args[0])));
            String[][] out = new String[4][blocks.size()];
            for (int i = 0; i < blocks.size(); i++) {
                NativeSimulink.Node block = blocks.get(i);
                out[0][i] = block.param("Name");
                out[1][i] = String.valueOf(block.child("Requirement") != null);
                out[2][i] = String.valueOf(blocks(block).size());
                out[3][i] = block.param("BlockType");
            }
            return out;
        }
        if ("rmreqs".equals(function) && args != null && args.length >= 2) {
            List<String[]> links = new ArrayList<String[]>();
            for (NativeSimulink.Node link : object(String.valueOf(args[1])).children) {
                if (link.kind.equals("Requirement")) {
                    links.add(new String[] {link.param("Doc"), link.param("Description"), "true"});
                }
            }
            String[][] out = new String[3][links.size()];
            for (int i = 0; i < links.size(); i++) {
                for (int j = 0; j < 3; j++) {
                    out[j][i] = links.get(i)[j];
                }
            }
            return out;
        }
        if ("rmlinked".equals(function) && args != null && args.length >= 2) {
            List<String> paths = new ArrayList<String>();
            List<String> types = new ArrayList<String>();
            linked(object(String.valueOf(args[1])), String.valueOf(args[1]), paths, types);
            String[] all = paths.toArray(new String[0]);
            return new String[][] {all, types.toArray(new String[0]), all};
        }
        return null;
    }

    /** Reads the model file (or NAME.mdl in the models folder) and answers the model's name. */
    private static String load(String file) {
        File f = new File(file);
        if (!f.isFile()) {
            f = new File(System.getProperty("models", System.getProperty("user.dir")), file + ".mdl");
        }
        String name = f.getName().replaceFirst("\\.[^.]*$", "");
        try {
            sModels.put(name, NativeSimulink.parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new IllegalArgumentException("No model " + file);
        }
        return name;
    }

    /** The model or block at the path model/block/... */
    private static NativeSimulink.Node object(String path) {
        String[] names = path.split("/");
        NativeSimulink.Node node = sModels.get(names[0]);
        for (int i = 1; node != null && i < names.length; i++) {
            NativeSimulink.Node found = null;
            for (NativeSimulink.Node block : blocks(node)) {
                if (block.param("Name").equals(names[i])) {
                    found = block;
                }
            }
            node = found;
        }
        if (node == null) {
            throw new IllegalArgumentException("No object " + path);
        }
        return node;
    }

    /** The blocks of the model's or subsystem's system. */
    private static List<NativeSimulink.Node> blocks(NativeSimulink.Node node) {
        List<NativeSimulink.Node> blocks = new ArrayList<NativeSimulink.Node>();
        NativeSimulink.Node system = node.child("System");
        for (NativeSimulink.Node c : system == null ? blocks : system.children) {
            if (c.kind.equals("Block")) {
                blocks.add(c);
            }
        }
        return blocks;
    }

    private static void linked(NativeSimulink.Node node, String path, List<String> paths, List<String> types) {
        for (NativeSimulink.Node block : blocks(node)) {
            String blockPath = path + "/" + block.param("Name");
            if (block.child("Requirement") != null) {
                paths.add(blockPath);
                types.add(block.param("BlockType"));
            }
            linked(block, blockPath, paths, types);
        }
    }
}
