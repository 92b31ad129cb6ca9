package com.mathworks.deployment.util;

import com.mathworks.deployment.model.FunctionSignature;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/* Stand-in for the host's deployment framework (not in any part): the signature of a function file, read from its
 * first function line (continued lines joined). */
public final class FunctionSignatureFactory {
    private FunctionSignatureFactory() {
    }

    /** The file's function signature, or null where it is no readable function file. */
    public static FunctionSignature getFunctionSignature(File file) {
        try {
            StringBuilder line = new StringBuilder();
            for (String text : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                String code = text.replaceFirst("%.*$", "").trim();
                if (line.length() == 0 && !code.startsWith("function")) {
                    continue;
                }
                if (code.endsWith("...")) {
                    line.append(code, 0, code.length() - 3).append(' ');
                } else {
                    line.append(code);
                    return new FunctionSignature(line.toString());
                }
            }
            return null;
        } catch (IOException e) {
            return null;
        }
    }
}
