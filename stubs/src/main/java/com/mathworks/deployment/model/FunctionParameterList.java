package com.mathworks.deployment.model;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for the host's deployment framework (not in any part): the parameters a function signature names
 * ("a, b, varargin"): the named ones, and whether a variable list ends them. */
public class FunctionParameterList {
    private final List<String> fNames = new ArrayList<String>();
    private final boolean fVararg;

    public FunctionParameterList(String parameters) {
        boolean vararg = false;
        for (String name : parameters.split(",")) {
            String trimmed = name.trim();
            if (trimmed.equals("varargin") || trimmed.equals("varargout")) {
                vararg = true;
            } else if (!trimmed.isEmpty()) {
                fNames.add(trimmed);
            }
        }
        fVararg = vararg;
    }

    public int getNumberOfNamedParameters() {
        return fNames.size();
    }

    public String getParameterName(int index) {
        return fNames.get(index);
    }

    public boolean hasVararg() {
        return fVararg;
    }
}
