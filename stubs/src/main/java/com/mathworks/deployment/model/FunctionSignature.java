package com.mathworks.deployment.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/* Stand-in for the host's deployment framework (not in any part): the signature of a function
 * ("[out1, out2] = name(in1, in2)"), as written in its file. */
public class FunctionSignature {
    private static final Pattern SIGNATURE =
            Pattern.compile("^\\s*(?:function\\s+)?(?:(\\[[^\\]]*\\]|\\w+)\\s*=\\s*)?([\\w.]+)\\s*(?:\\(([^)]*)\\))?");
    private final String fText;
    private final String fName;
    private final FunctionParameterList fInputs;

    public FunctionSignature(String signature) {
        Matcher matcher = SIGNATURE.matcher(signature);
        boolean found = matcher.find();
        fName = found ? matcher.group(2) : "";
        fInputs = new FunctionParameterList(found && matcher.group(3) != null ? matcher.group(3) : "");
        fText = signature.trim().replaceFirst("^function\\s+", "");
    }

    public String getFunctionName() {
        return fName;
    }

    /** The function's inputs, as its signature names them. */
    public FunctionParameterList getInputParameterList() {
        return fInputs;
    }

    @Override
    public String toString() {
        return fText;
    }
}
