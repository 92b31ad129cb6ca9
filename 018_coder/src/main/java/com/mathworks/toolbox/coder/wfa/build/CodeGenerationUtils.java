package com.mathworks.toolbox.coder.wfa.build;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.FutureFevalResult;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.exec.MatlabRequest;
import com.mathworks.mvm.exec.MvmSwingWorker;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.toolbox.coder.app.GenericArtifact;
import com.mathworks.toolbox.coder.model.ClassInfo;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.model.UnifiedModel;
import com.mathworks.toolbox.coder.util.StructMapHelper;
import com.mathworks.util.Converter;
import com.mathworks.util.ParameterRunnable;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Path;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;
import java.util.zip.CRC32;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Static helpers that run MATLAB functions asynchronously, checksum a set of files, unpack MATLAB
 * struct arrays passed as nested Object[] values and order functions for display.
 */
public final class CodeGenerationUtils {

    private CodeGenerationUtils() {}
    
    /**
     * Invoke EMLCPRIVATE to run packaging on a project. The error handler receives
     * the captured error output, or null if there was none.
     */
    public static void packageArtifacts(Configuration configuration, File sourceRoot, boolean includeMexFile, 
                                        ParameterRunnable<String> errorHandler) {
        // The first argument selects the packaging operation inside emlcprivate. The
        // configuration, source root and mex flag follow it in that order.
        runVoidFunctionWithErrorMessage("emlcprivate", "wfa.package.failure", 
                                        errorHandler,
                                        "emlPackageProject", configuration, sourceRoot, includeMexFile);
    }
    
    /** 
     * Invoke the CODER function to run project-to-script.
     */
    public static void projectToScript(@NotNull Configuration configuration, @NotNull GenericArtifact target,
                                       @NotNull File scriptFile, @NotNull final ParameterRunnable<String> errorHandler) {
        // The target decides which MATLAB function writes the script. C, GPU and HDL share one
        // function. Any other target throws before a request is submitted, so the error handler is
        // not run.
        final String function;
        switch (target) {
            case FIXED_POINT:
                function = "fixedPointConverter";
                break;
            case C:
            case GPU:
            case HDL:
                function = "coder";
                break;
            default:
                throw new IllegalArgumentException("Unsupported target artifact for project-to-script: " + target);  
        }
        // The project file is passed as an absolute path. The script path is passed as given and
        // may be relative.
        final String projectFile = configuration.getFile().getAbsolutePath();
        final String scriptPath = scriptFile.getPath();
        runVoidFunctionWithErrorMessage(function, "wfa.tocode.failure",
                                        new ParameterRunnable<String>() {
                                            @Override
                                            public void run(String errorMessage) {
                                                errorHandler.run(errorMessage);
                                            }
                                        },
                                        "-tocode", projectFile, "-script", scriptPath);
    }


    /**
     * Run a MATLAB function asynchronously. When it finishes, run the error handler with the
     * captured error output, or with null if the call succeeded without error output.
     */
    private static void runVoidFunctionWithErrorMessage(String function, String errorId,
                                                        final ParameterRunnable<String> errorHandler,
                                                        Object... args) {
        // Accumulate stderr messages locally in this closure.
        final StringWriter errorWriter = new StringWriter(40);

        // No outputs are requested and standard output is discarded, so only error output reaches
        // the handler. A null args array is sent as an empty argument list.
        final MvmSwingWorker<Object> w = new MvmSwingWorker<Object>(
                MvmContext.get().getExecutor().submit(
                new MatlabFevalRequest(function, 0, MatlabRequest.NULL_WRITER, errorWriter, (args != null ? args : new Object[0]))
            ))
        {
            @Override
            protected void done() {
                // The handler gets null only when the call completed normally and wrote nothing to
                // error output. After an ExecutionException it gets the buffer contents, which can
                // be an empty string.
                boolean invokeHandler = false;
                try {
                    get();
                } catch (ExecutionException ex) {
                    invokeHandler = true;
                } finally {
                    // Report the captured error output.
                    if (!invokeHandler && errorWriter.getBuffer().length() <= 0) {
                        errorHandler.run(null);
                    } else {
                        errorHandler.run(errorWriter.getBuffer().toString());
                    }
                }
            }
        };
        w.runWhenReady();
    }
    
    /** Run a MATLAB function with one output and pass the result, or null, to the continuation. */
    public static void runFunctionWithSingleOutput(String function, 
                                                   final ParameterRunnable<Object> continuation, 
                                                   Object... args)
    {
        final MvmSwingWorker<Object> w =
            new MvmSwingWorker<Object>(MvmContext.get().getExecutor().submit(
                new MatlabFevalRequest(function, 1, MatlabRequest.NULL_WRITER, MatlabRequest.NULL_WRITER, (args != null ? args : new Object[0]))))
        {
            @Override
            protected void done() {
                // This stays null when the call throws, so the continuation always runs. Failure,
                // an array reference and an empty double array all arrive as null.
                Object result = null;

                try {
                    result = get();

                    // Array references and empty double arrays are treated as no output.
                    if (result instanceof MLArrayRef ||
                        (result instanceof double[] && ((double[])result).length == 0)) {
                        result = null;
                    }
                } catch (ExecutionException ex) { /* Take no action */ }

                // Run the continuation on the EDT.
                continuation.run(result);
            }
        };
        w.runWhenReady();
    }
    
    /**
     * The checksum covers each file's path, last-modified time and length; file contents are not
     * read. Missing files report 0 for time and length. The result is the decimal form of an
     * unsigned 32-bit value, and an empty collection gives "0".
     */
    @NotNull
    public static String generateFileChecksum(Collection<File> files, @Nullable File fileRoot) {
        CRC32 crc = new CRC32();

        // Optional root against which the file paths are made relative.
        Path prefix = fileRoot != null ? fileRoot.toPath() : null;

        // Sorting by File's natural order makes the result independent of the collection's order,
        // and duplicate files count once.
        for (File f : new TreeSet<>(files)) {
            String path = null;
            if (prefix != null) {                                   // Convert absolute to relative
                try {
                    // relativize throws IllegalArgumentException when one path is absolute and the
                    // other relative, or when they have different roots. For example, on Windows
                    // C:\p cannot be made relative to D:\q.
                    path = prefix.relativize(f.toPath()).toString();
                } catch (IllegalArgumentException ex) {             // No relative path available
                    path = f.getPath();
                }
            }
            if (path == null) {
                path = f.getPath();                                 // Use the file's own path
            }
            // getBytes uses the platform default charset, so non-ASCII paths can hash differently
            // on different platforms.
            crc.update(path.getBytes());
            
            // Update with properties of the file.
            long lastModified = f.lastModified();
            long size         = f.length();
    
            updateInt(crc, (int) (lastModified >>> 32));
            updateInt(crc, (int) (lastModified & (-1)));
            updateInt(crc, (int) (size         >>> 32));
            updateInt(crc, (int) (size         & (-1)));
        }
        return Long.toString(crc.getValue());
    }

    /** Update the checksum with all four bytes of the value, most significant first. */
    private static void updateInt(CRC32 crc, int value) {
        crc.update(value >>> 24);
        crc.update(value >>> 16);
        crc.update(value >>> 8);
        crc.update(value);
    }

    /**
     * Run a MATLAB function, without waiting for completion. If <code>echoOutput</code> is true
     * then the output is captured and {@code continuation} will be passed the output as string.
     * The {@code errorHandler} is run if an exception was thrown; {@code continuation} is run
     * in either case.
     */
    public static void runVoidMatlabFunction(String function, boolean echoOutput, 
                                             @Nullable final ParameterRunnable<String> continuation,
                                             @Nullable final ParameterRunnable<ExecutionException> errorHandler,
                                             Object... args)
    {
        // One writer receives both output and error output, so the captured text mixes the two
        // streams. When echoOutput is false the writer is null.
        final StringWriter writer = echoOutput ? new StringWriter() : null;
        MatlabFevalRequest r = new MatlabFevalRequest(function, 0, writer, writer, args);
        FutureFevalResult result = MvmContext.get().getExecutor().submit(r);
        final MvmSwingWorker<Object> w = new MvmSwingWorker<Object>(result) {
            @Override
            protected void done() {
                // The error handler runs first. The continuation then runs from finally, whether
                // or not the call failed.
                try {
                    get();
                } catch (ExecutionException ex) {
                    if (errorHandler != null) {
                        errorHandler.run(ex);
                    }                    
                } finally {
                    if (continuation != null) {
                        // Null means nothing was captured, either because echo was off or because
                        // no output was written.
                        final String out =  writer != null && writer.getBuffer().length() > 0? writer.toString() : null;
                        continuation.run(out);
                    }
                }
            }
        };
        w.runWhenReady();
    }
    
    /**
     * Get the number of elements in the MATLAB struct array represented by {@code msgStruct}.
     * This is represented as {@code Object[]} of length 2. The first element is {@code Object[]}
     * holding the fields and the second element is also {@code Object[]} representing an array of structs. Each 
     * struct being {@code Object[]} with the same length as the first element.
     * 
     * @return Length of the array of structs, or -1 if the argument does not have this shape.
     * 
     * <pre>
     *  Object[] struct1Fields  = {'Field1','Field2'};
     *  Object[] struct1Values  = {11.0, 21.0};
     *  Object[] struct2Fields  = {'Field1','Field2'};
     *  Object[] struct2Values  = {12.0, 22.0};
     * 
     *  Object[] fields  = struct1Fields;  
     *  Object[] values  = new Object[2];  
     *  
     *  values[0] =  struct1Values;  
     *  values[1] = struct2Values;
     *  
     *  Object[] mStruct =  new Object[2];
     *  mStruct[0] = fields;
     *  mStruct[1] = values;
     * 
     * </pre>
     */
    public static int getStructLength(Object msgStruct) {
        // Example from the doc above: mStruct gives 2. A non-array, an array whose length is not
        // 2, or elements that are not Object[] all give -1.
        if (msgStruct instanceof Object[] &&
            ((Object[])msgStruct).length == 2 &&
            (((Object[])msgStruct)[0] instanceof Object[]) &&
            (((Object[])msgStruct)[1] instanceof Object[]))
            return ((Object[])((Object[])msgStruct)[1]).length;
        return -1;
    }
    
    /**
     * Map the i'th struct from a MATLAB struct array with {@link #mapStruct(Object, int)} and
     * wrap it in a {@link StructMapHelper}.
     * 
     * @param msgStruct Struct array in the form described at {@link #getStructLength(Object)}
     * @param structIdx Index in the array of structs to map.
     * @param allowLCF Passed on to the {@link StructMapHelper}.
     * @return the helper, or {@code null} if the struct could not be mapped.
     */
    @Nullable
    public static StructMapHelper mapStructWithHelper(Object msgStruct, int structIdx, boolean allowLCF) {
        Map<String, Object> map = mapStruct(msgStruct, structIdx);
        return map != null ? new StructMapHelper(map, allowLCF) : null;
    }
    
    /** Map one struct from a struct array. */
    @Nullable
    public static Map<String, Object> mapStruct(Object msgStruct, int structIdx) {
        // Unlike getStructLength, a non-array argument throws here instead of yielding a marker
        // value.
        if (!(msgStruct instanceof Object[])) {
            throw new IllegalArgumentException("Argument must be an object array");
        }
        try {
            final Object[] fNames  = (Object[])((Object[])msgStruct)[0];
            final Object[] structs = (Object[])((Object[])msgStruct)[1];
            // The catch below turns these failures into a null return: an out-of-range structIdx,
            // an entry that is not an Object[], or fewer values than field names. Values beyond
            // the field count are ignored.
            final Object[] vals    = (Object[])structs[structIdx];
            
            final Map<String, Object> map = new HashMap<>();
            for (int kk = 0; kk < fNames.length; kk++) {
                Object value = vals[kk];
                // An array reference or an empty double array becomes a null value. This is the
                // same rule runFunctionWithSingleOutput applies to results.
                if (MLArrayRef.class.isInstance(value) ||
                        (double[].class.isInstance(value) && 
                                ((double[])value).length == 0)) {
                            value = null;
                        }
                // Keys come from toString, and a repeated field name keeps the later value.
                map.put(fNames[kk].toString(), value);
            }
            return map;
        } catch (ArrayIndexOutOfBoundsException | java.lang.ClassCastException ex) {
            return null;
        }
    }
    
    /**
     * Map a MATLAB struct array to an array {@code Map<String, Object>} where each map holds the
     * field string and value object for the struct.
     * 
     * @param msgStruct Struct array in the form described at {@link #getStructLength(Object)}
     * @return <ul>
     *         <li>{@code Collections.emptyList()} if the Object contains no structs.</li>
     *         <li>A {@code List<Map<String, Object>>} holding the names and objects otherwise; an entry
     *         is {@code null} if that struct could not be mapped.</li>
     *         <li>{@code null} if the argument does not have the shape of a struct array.</li>
     *         </ul>
     */
    @Nullable
    public static List<Map<String, Object>> mapStructs(Object msgStruct) {
        // A non-array argument throws. Any other wrong shape returns null through
        // getStructLength's -1.
        if (!(msgStruct instanceof Object[])) {
            throw new IllegalArgumentException("Argument must be an object array");
        }
        final int numStructs = getStructLength(msgStruct);
        // No structs gives an immutable empty list, not null.
        if (numStructs == 0) {
            return Collections.emptyList();
        } else if (numStructs < 0) {
            return null;
        }
        final List<Map<String, Object>> listOfStructs = new ArrayList<>(numStructs);
        for (int ii = 0; ii < numStructs; ii++) {
            // A struct that cannot be mapped adds a null entry, so list indices still match struct
            // indices.
            listOfStructs.add(mapStruct(msgStruct, ii));
        }
        return listOfStructs;
    }
    
    /** @see StructMapHelper */
    @Nullable
    public static List<StructMapHelper> mapStructsWithHelper(Object msgStruct) {
        final List<Map<String, Object>> maps = mapStructs(msgStruct);
        if (maps == null) {
            return null;
        } else if (maps.isEmpty()) {
            return Collections.emptyList();
        } else {
            List<StructMapHelper> helpers = new ArrayList<>(maps.size());
            for (Map<String, Object> m : maps) {
                // Null entries are kept for the same index alignment. Helpers are always created
                // with allowLCF false.
                helpers.add(m != null ? new StructMapHelper(m, false) : null);
            }
            return helpers;
        }
    }
    
    /** 
     * Perform a callback on the EDT reporting if the mex-file is up to date. A null result
     * from MATLAB is reported as not up-to-date.
     */
    public static void checkMexUpToDate(File mexFile, final ParameterRunnable<Boolean> receiver) {
        Matlab matlab = new Matlab();
        matlab.feval("emlcprivate",
            new Object[]{ "isMexFileUpToDate", mexFile.getAbsolutePath() }, 1,
            new CompletionObserver() {
                @Override
                public void completed(int nargout, Object result) {
                    // The receiver always runs on the event dispatch thread.
                    MJUtilities.runOnEventDispatchThread(new Runnable() { public void run() {
                        boolean mexFileUpToDate = false;

                        if (result != null) {
                            // A non-null result must be a non-empty boolean[]. Only its first
                            // element is used.
                            mexFileUpToDate = (((boolean[])result)[0]);
                        }                    
                        receiver.run(mexFileUpToDate);
                    }});
                }
            });
    }
    
    /**
     * The class info is looked up from the model on every comparison.
     */
    @NotNull
    public static Comparator<Function> createFunctionComparator(@NotNull final UnifiedModel model) {

        return createFunctionComparator(new Converter<Function, ClassInfo>() {
            @Override
            public ClassInfo convert(Function function) {
                return model.getClassInfo(function);
            }
        });
    }
    
    @NotNull
    public static Comparator<Function> createFunctionComparator(@NotNull final Converter<Function, ClassInfo> infoSource) {
        // The Collator uses the default locale and is shared by every comparison made with this
        // comparator.
        final Collator c = Collator.getInstance();
        return new Comparator<Function>() {
            @Override
            public int compare(Function f1, Function f2) {
				return compareFunctions(c, f1, infoSource.convert(f1), f2, infoSource.convert(f2));
            }
        };
    }

	/**
	 * Order: by file name (collated) when the files differ; within one file, entry points first;
	 * then by class name when both classes are known and differ; then by class name plus function
	 * name; finally by legacy specialization id.
	 */
	public static int compareFunctions(@NotNull final Collator c,
									   @NotNull Function f1, @Nullable ClassInfo i1, 
									   @NotNull Function f2, @Nullable ClassInfo i2) {
		int result;
		if (!f1.getFile().equals(f2.getFile())) {
			result = c.compare(f1.getFile().getName(), f2.getFile().getName());
		} else if (f1.isEntryPointFunction() != f2.isEntryPointFunction()) {
			// The arguments are swapped so that entry points sort before other functions.
			result = Boolean.compare(f2.isEntryPointFunction(), f1.isEntryPointFunction());
		} else if (i1 != null && i2 != null && !i1.equals(i2)) {
			result = c.compare(i1.getName(), i2.getName());
		} else {
			// The class name is prefixed with no separator, for example class Foo and function bar
			// give "Foobar". A side with no class info uses the bare function name.
			String s1 = (i1 != null) ? i1.getName() + f1.getName() : f1.getName();
			String s2 = (i2 != null) ? i2.getName() + f2.getName() : f2.getName();
			if (!s1.equals(s2)) {
				result = c.compare(s1, s2);
			} else {
				result = Integer.compare(f1.getLegacySpecializationId(), f2.getLegacySpecializationId());
			}
		}
		return result;
	}

    /** File type adapter for XML support. */
    public static final class FileTypeAdapter extends XmlAdapter<String, File> {
        /**
         * The name is used as given, so a relative name stays relative to the current directory.
         */
        @Override
        public File unmarshal(String fileName) throws Exception {
            return new File(fileName);
        }

        /**
         * Files are always written as absolute paths.
         */
        @Override
        public String marshal(File file) throws Exception {
            return file.getAbsolutePath();
        }
    }
}
