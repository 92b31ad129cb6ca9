/*
 * Builds fixed maps between source file extensions and the extensions of files derived from them,
 * once, when the class loads. It also offers calls that regenerate p-code and query the MEX
 * extension through MATLAB. The source-to-derived map asks MATLAB for the MEX extension. The
 * reverse map is computed from it, and the combined map merges both. Each MATLAB request is
 * awaited through MatlabUtils.getUserMVMResult, which turns failures into ProjectException.
 */
package com.mathworks.toolbox.slproject.project.matlab;

import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.Future;

import org.apache.commons.io.FilenameUtils;

/**
 * Class providing identifiers for common derived file extensions.
 */
public class DerivedFilesUtils {

    /**
     * These three must stay in this order, because each map is built from the ones declared above
     * it.
     */
    public static final Map<String, Collection<String>> SOURCE_DERIVED_MAP = getSourceDerivedExtensionMap();
    public static final Map<String, Collection<String>> DERIVED_SOURCE_MAP = invert(SOURCE_DERIVED_MAP);
    /**
     * Where a key is in both maps, the derived-to-source value wins, because that map is put
     * second.
     */
    public static final Map<String, Collection<String>> COMPLETE_MAP = combine(SOURCE_DERIVED_MAP,
                                                                               DERIVED_SOURCE_MAP);

    private DerivedFilesUtils() {}

    /**
     * Regenerate the p-code for an M-file in place.
     */
    public static void regeneratePCode(File file) throws ProjectException {
        // Calls pcode with -inplace and the absolute path, asking for zero outputs; waiting on the
        // result only surfaces errors.
        MatlabFevalRequest request = new MatlabFevalRequest("pcode",
                                                            0,
                                                            new Object[]{"-inplace", file.getAbsolutePath()});
        Future<Object> out = MvmContext.get().getExecutor().submit(request);
        MatlabUtils.getUserMVMResult(out);
    }

    /**
     * Regenerate p-code through the project utility function, passing both arguments on.
     */
    public static void regeneratePCode(String mexExtension, String fileContents) throws ProjectException {
        MatlabFevalRequest request = new MatlabFevalRequest("matlab.internal.project.util.regeneratePCode",
                                                            0,
                                                            new Object[]{mexExtension, fileContents});
        Future<Object> out = MvmContext.get().getExecutor().submit(request);
        MatlabUtils.getUserMVMResult(out);
    }

    /**
     * Check if a given file has the given extension. The extension is given without
     * a "." (e.g. "m").
     * 
     * @param file Any file
     * @param testExtension File extension, e.g. "m"
     * @return If the file is one of the given extension.
     */
    public static boolean isExtension(File file, String testExtension) {
        if (file != null) {
            // The extension comes from the file name without the dot and is compared
            // case-sensitively, so Foo.M does not match m; a null file gives false.
            String extension = FilenameUtils.getExtension(file.getName());
            return extension.equals(testExtension);
        }
        return false;
    }

    public static String getMexExtension() throws ProjectException {
        Future<Object> scriptExecution = MvmContext.get().feval("mexext");
        return (String) MatlabUtils.getUserMVMResult(scriptExecution);
    }

    /**
     * Example: with MEX extension E, m maps to p and E, and c and cpp map to E. If MATLAB cannot
     * report E, the error is logged and m maps to p alone, with no c or cpp entry. The slx, mdl
     * and ssc entries are added in both cases.
     */
    private static Map<String, Collection<String>> getSourceDerivedExtensionMap() {
        Map<String, Collection<String>> map = new HashMap<>();
        try {
            String mexExtension = getMexExtension();
            map.put("m", Arrays.asList("p", mexExtension));
            map.put("c", Arrays.asList(mexExtension));
            map.put("cpp", Arrays.asList(mexExtension));
        }
        catch (ProjectException pe) {
            map.put("m", Arrays.asList("p"));
            ProjectExceptionHandler.logException(pe);
        }

        map.put("slx", Arrays.asList("slxp", "mdlp"));
        map.put("mdl", Arrays.asList("slxp", "mdlp"));
        map.put("ssc", Arrays.asList("sscp"));

        return Collections.unmodifiableMap(map);
    }

    /**
     * For each derived extension, collects the source extensions that produce it. For example, slx
     * and mdl both map to slxp and mdlp, so slxp maps back to slx and mdl, in the iteration order
     * of the source map. The inner lists stay mutable so later keys can be appended; only the
     * outer map is made unmodifiable.
     */
    private static Map<String, Collection<String>> invert(Map<String, Collection<String>> original) {
        Map<String, Collection<String>> inverse = new HashMap<>();

        for (Entry<String, Collection<String>> entry : original.entrySet()) {
            String key = entry.getKey();
            for (String value : entry.getValue()) {
                if (inverse.containsKey(value)) {
                    inverse.get(value).add(key);
                }
                else {
                    inverse.put(value, new ArrayList<String>(Collections.singleton(key)));
                }
            }
        }

        return Collections.unmodifiableMap(inverse);
    }

    /**
     * Key views of unmodifiable maps, so callers cannot change them.
     */
    public static Collection<String> getDerivedExtensions() {
        return DERIVED_SOURCE_MAP.keySet();
    }

    public static Collection<String> getSourceExtensions() {
        return SOURCE_DERIVED_MAP.keySet();
    }

    private static <K, V> Map<K, V> combine(Map<K, V> forward, Map<K, V> backward) {
        Map<K, V> combined = new HashMap<>();
        combined.putAll(forward);
        combined.putAll(backward);
        return Collections.unmodifiableMap(combined);
    }
}
