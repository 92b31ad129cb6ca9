/*
 * Part of the engine stand-in (see MatlabExecutor): the app packager's checks as the engine makes them (its
 * appcreate.internal.appbuilder functions and the packager's dependency listing, in no part) and the compiler's
 * deployability check of its main files. It is no engine: a main file is valid (deployable) when it is an existing
 * code or app file; a resource cannot be packaged when it is missing or an empty
 * folder; the dependencies of code files are the code files beside them whose names they use (found again in those).
 */
package com.mathworks.mvm.exec;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class EngineAppBuilder {
    private static final String BUILDER = "appcreate.internal.appbuilder.";
    private static final String DEPLOYABLE = "matlab.depfun.internal.isdeployable";
    private static final String DEPENDENCIES = "matlab.depfun.internal.DependencyFormatter.apptoolDependenciesFlattened";
    private static final Pattern WORD = Pattern.compile("[A-Za-z]\\w*");

    private EngineAppBuilder() {
    }

    static boolean answers(String function) {
        return (BUILDER + "isValidMainFile").equals(function) || (BUILDER + "filesNotToPackage").equals(function)
                || DEPENDENCIES.equals(function) || DEPLOYABLE.equals(function);
    }

    static Object answer(String function, Object[] args) throws IOException {
        if ((BUILDER + "isValidMainFile").equals(function) || DEPLOYABLE.equals(function)) {
            File file = new File((String) args[0]);
            boolean valid = file.isFile() && file.getName().matches(".*\\.(m|mlapp|p)");
            if (DEPLOYABLE.equals(function)) {
                return new Object[] {new boolean[] {valid}};
            }
            return new Object[] {new boolean[] {valid}, valid ? "" : file.getName() + " is not a code or app file."};
        }
        if ((BUILDER + "filesNotToPackage").equals(function)) {
            List<String> rejected = new ArrayList<String>();
            for (Object path : args) {
                File file = new File((String) path);
                String[] children = file.list();
                if (!file.exists() || (children != null && children.length == 0)) {
                    rejected.add(file.getPath());
                }
            }
            return new Object[] {rejected.isEmpty() ? new double[0] : rejected.toArray(new String[0]),
                    "These files cannot be packaged:"};
        }
        Set<File> given = new LinkedHashSet<File>();
        for (Object path : args) {
            given.add(new File((String) path).getAbsoluteFile());
        }
        Set<File> found = new LinkedHashSet<File>();
        List<File> toRead = new ArrayList<File>(given);
        while (!toRead.isEmpty()) {
            File code = toRead.remove(0);
            if (!code.isFile() || !code.getName().endsWith(".m")) {
                continue;
            }
            Matcher words = WORD.matcher(new String(Files.readAllBytes(code.toPath()), "UTF-8"));
            while (words.find()) {
                File used = new File(code.getParentFile(), words.group() + ".m");
                if (used.isFile() && !given.contains(used) && found.add(used)) {
                    toRead.add(used);
                }
            }
        }
        List<String> paths = new ArrayList<String>();
        for (File file : found) {
            paths.add(file.getPath());
        }
        return new Object[] {paths.toArray(new String[0]), new double[0], new double[0], new double[0], new double[0]};
    }
}
