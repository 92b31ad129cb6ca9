package com.mathworks.mlwidgets.explorer.extensions.matlab;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.workspace.util.WhosTokenizer;

import java.util.ArrayList;
import java.util.List;

/**
 * The variables of the engine's base workspace, read from its "whos" listing. Call it off the
 * event dispatch thread: it waits for the engine.
 */
public final class MATFileUtils {

    private MATFileUtils() {
    }

    /** The base workspace's variables in the engine's order; none where the engine cannot answer. */
    public static List<Variable> getWorkspaceVariables() {
        final List<Variable> variables = new ArrayList<Variable>();
        final String whos;
        try {
            whos = new Matlab().eval("whos");
        } catch (Exception e) {
            return variables;
        }
        final WhosTokenizer tokenizer = new WhosTokenizer();
        tokenizer.setWhosString(whos);
        for (int i = 0; i < tokenizer.size(); i++) {
            variables.add(new Variable(tokenizer.getName(i), tokenizer.getSize(i), tokenizer.getClass(i)));
        }
        return variables;
    }

    public static String[] getNames(List<Variable> variables) {
        final String[] names = new String[variables.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = variables.get(i).getName();
        }
        return names;
    }
}
