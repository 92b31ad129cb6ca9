/*
 * Rewrites and inspects size specification strings such as 1x:10 or :inf, and moves entry-point
 * input and global type data between property objects and XML documents. The size helpers are pure
 * string scans. applySizeChangesToSizeSpec also reports which spans of its output it rewrote,
 * through the caller's changedRanges list. The XML helpers either write each InputDataProperty in
 * turn into one writer, appending a shared PartialTypePropertyTable after the properties in
 * minimal mode, or rebuild a property from XML and write it again in full.
 * evaluateExampleExpression hands an example expression to MATLAB on its thread and delivers the
 * result on the Swing event thread.
 */
package com.mathworks.toolbox.coder.plugin.inputtypes;

import com.mathworks.jmi.MatlabWorker;
import com.mathworks.project.api.XmlApi;
import com.mathworks.project.api.XmlReader;
import com.mathworks.project.api.XmlWriter;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.toolbox.coder.plugin.EntryPoint;
import com.mathworks.util.ParameterRunnable;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds only static helpers, and the private constructor prevents instances.
 */
public final class IDPUtils {

    private IDPUtils() {
    }

    /**
     * Applies size changes to size spec so that dimensions do not go above limit and remaps unbounded to schema based space.
     */
    public static String applySizeChangesToSizeSpec(final String oldSizeSpec,
                                                    final boolean isCoderUnboundedDisabled,
                                                    int legacyUnboundedLimit,
                                                    int legacyFixedSizeLimit,
                                                    List<int[]> changedRanges) {
        // This marker is matched case-insensitively, because each candidate substring is
        // lowercased before the startsWith check.
        final String inf = ":inf";

        //If unbounded is disabled Inf is remapped to fixed size
        if (isCoderUnboundedDisabled) {
            // With both limits at Integer.MAX_VALUE no parsed number can reach them, so numeric
            // dimensions pass through unchanged and only inf markers are rewritten below.
            legacyUnboundedLimit = Integer.MAX_VALUE;
            legacyFixedSizeLimit = Integer.MAX_VALUE;
        }

        final StringBuilder newSizeSpec = new StringBuilder();

        // The branches below consume multi-character tokens themselves and step i back by one
        // where needed, so the loop increment lands on the first unconsumed character.
        for (int i = 0; i < oldSizeSpec.length(); i++) {

            // This branch is taken when inf markers must go. With unbounded disabled, :inf becomes
            // 1, so 1x:inf gives 1x1. Otherwise, when the fixed-size limit is Integer.MAX_VALUE,
            // it becomes the bounded :2. Neither rewrite is recorded in changedRanges.
            if (oldSizeSpec.substring(i).toLowerCase().startsWith(inf) && (isCoderUnboundedDisabled || legacyFixedSizeLimit == Integer.MAX_VALUE)) {

                if (!isCoderUnboundedDisabled) {
                    newSizeSpec.append(":2");
                } else {
                    newSizeSpec.append("1");
                }

                // Advances past the rest of :inf; the loop increment then moves past its last
                // character.
                i += inf.length() - 1;
            } else if (oldSizeSpec.charAt(i) == ':') {
                newSizeSpec.append(':');
                final StringBuilder dim = new StringBuilder();

                // Collects the digits directly after the colon, leaving i on the first non-digit.
                for (i++; i < oldSizeSpec.length(); i++) {
                    if (!Character.isDigit(oldSizeSpec.charAt(i))) {
                        break;
                    } else {
                        dim.append(oldSizeSpec.charAt(i));
                    }
                }

                // When the first branch did not apply, a colon followed by inf in any case keeps
                // its original spelling and is not counted as a change. A colon followed by
                // neither digits nor inf reaches Integer.parseInt with an empty string and throws
                // NumberFormatException.
                if (dim.length() == 0 && oldSizeSpec.substring(i).toLowerCase().startsWith("inf")) {
                    newSizeSpec.append(oldSizeSpec, i, i + "inf".length());
                    i += "inf".length();
                } else if (Integer.parseInt(dim.toString()) >= legacyFixedSizeLimit) {
                    // A bounded size at or above the fixed-size limit becomes unbounded. With a
                    // limit of 100, :150 turns into :inf, and the recorded range covers just the
                    // three inf characters.
                    changedRanges.add(new int[]{newSizeSpec.length(), newSizeSpec.length() + "inf".length()});
                    newSizeSpec.append("inf");
                } else {
                    newSizeSpec.append(dim);
                }
                // Steps back so that the non-digit character which ended the digit run is handled
                // by the next iteration.
                i--;

            } else if (Character.isDigit(oldSizeSpec.charAt(i))) {

                StringBuilder dim = new StringBuilder();

                boolean changed = false;

                // A digit run not preceded by a colon is a fixed dimension; it is read in full,
                // leaving i on the character after it.
                for (; i < oldSizeSpec.length(); i++) {
                    if (!Character.isDigit(oldSizeSpec.charAt(i))) {
                        break;
                    } else {
                        dim.append(oldSizeSpec.charAt(i));
                    }
                }
                // Digit runs are parsed as int, so a run beyond Integer.MAX_VALUE throws
                // NumberFormatException.
                int digit = Integer.parseInt(dim.toString());
                // Both checks can fire. With unbounded limit 10 and fixed-size limit 100, 50
                // becomes :50, while 200 first becomes :200 and then :inf.
                if (digit >= legacyUnboundedLimit) {
                    dim.insert(0, ":");
                    changed = true;
                }
                if (digit >= legacyFixedSizeLimit) {
                    dim.setLength(0);
                    dim.append(":inf");
                    changed = true;
                }
                if (changed) {
                    // Records the start and end offsets in the returned string. For 1x50 with
                    // unbounded limit 10 the range is [2, 5], covering :50.
                    changedRanges.add(new int[]{newSizeSpec.length(), newSizeSpec.length() + dim.length()});
                }
                // Avoid X:Y type sizeSpecs [::2] => [:::2]
                if (dim.charAt(0) == ':' && newSizeSpec.length() > 0 && newSizeSpec.charAt(newSizeSpec.length() - 1) == ':') {
                    dim.deleteCharAt(0);
                }
                newSizeSpec.append(dim.toString());
                i--;
            } else {
                newSizeSpec.append(oldSizeSpec.charAt(i));
            }
        }

        return newSizeSpec.toString();
    }

    /**
     * Runs asynchronously: the MATLAB call happens on the MATLAB thread and res is invoked
     * afterwards on the AWT event dispatch thread, so the caller returns before res runs.
     */
    static void evaluateExampleExpression(final InputDataProperty property, final String text, final ParameterRunnable<ExampleConversionResult> res) {
        new MatlabWorker<ExampleConversionResult>() {
            @Override
            public ExampleConversionResult runOnMatlabThread() throws Exception {
                // Requests exactly one return value and casts it to ExampleConversionResult; the
                // expression text travels with the property's name and path.
                return (ExampleConversionResult) feval("emlcprivate", new Object[]{"example2xml", text, property.getName(), property.getPath()}, 1);
            }

            @Override
            public void runOnAWTEventDispatchThread(ExampleConversionResult aReturnObject) {
                res.run(aReturnObject);
            }
        }.start();
    }

    /**
     * Builds an Inputs document holding the entry point's file, function, output count and every
     * input property, and returns a reader over it. Returns null when reading the generated XML
     * back fails with IOException.
     */
    @Nullable
    public static XmlReader convertToXml(@NotNull EntryPoint ep, boolean isLib) {
        try {
            XmlWriter doc = XmlApi.getInstance().create("Inputs");
            doc.writeAttribute("fileName", ep.getFileName());
            doc.writeAttribute("functionName", ep.getFunctionName());
            Integer nArgOut = ep.getNumOutputs();
            // A negative count marks varargout; two declared outputs plus varargout is written as
            // -2.
            doc.writeAttribute("nargout", ep.hasVarargout() ? -nArgOut : nArgOut);
            // In library mode, properties are written minimally and collect shared type entries
            // into this table, which is appended once after all inputs. Otherwise each property
            // writes its own data and no table is written.
            PartialTypePropertyTable globals = isLib ? new PartialTypePropertyTable() : null;
            for (InputDataProperty property : ep.getInputDataProperties()) {
                if (isLib) {
                    property.serializeToXml(doc, InputDataProperty.SerializationMode.MINIMAL, globals);
                } else {
                    property.getData(doc);
                }
            }
            if (globals != null) {
                globals.serializeTypePropertyTable(doc);
            }
            return XmlApi.getInstance().read(doc.getXML());
        } catch (IOException ignored) {
            return null;
        }
    }

    /**
     * Mirrors the library branch of convertToXml for the global variable list. Each global is
     * written minimally into globalsDoc, and the shared type table collected along the way is
     * appended at the end.
     */
    public static void convertGlobalsToXml(@NotNull XmlWriter globalsDoc, @NotNull GlobalVariableList gvl) {
        PartialTypePropertyTable globals = new PartialTypePropertyTable();
        for (InputDataProperty property : gvl.getVariables()) {
            property.serializeToXml(globalsDoc, InputDataProperty.SerializationMode.MINIMAL, globals);
        }
        globals.serializeTypePropertyTable(globalsDoc);
    }

    /**
     * Rebuilds one property from its stored XML, resolving shared entries through globals, and
     * writes it in full form under a Type root. An IOException while reading the result back is
     * rethrown as IllegalStateException.
     */
    @NotNull
    public static XmlReader unpackInputDataProperty(@NotNull XmlReader asset, @NotNull PartialTypePropertyTable globals) {
        InputDataProperty inputDataProperty = InputDataProperty.createInputDataProperty(asset, null, null, globals);
        XmlWriter xmlWriter = XmlApi.getInstance().create("Type");
        inputDataProperty.serializeToXml(xmlWriter, InputDataProperty.SerializationMode.FULL, null, true);
        try {
            return XmlApi.getInstance().read(xmlWriter.getXML());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Parses the spec into dimensions and returns false as soon as one has a size above 1 or is
     * dynamic; a spec yielding no dimensions counts as scalar.
     */
    static boolean isScalar(String sizeSpec) {
        final List<InputDataPropertyDimSize> dims = InputDataPropertyDimSize.stringToDimensions(sizeSpec);
        for (InputDataPropertyDimSize dim : dims) {
            if (dim.getDim() > 1 || dim.isDimDynamic()) {
                return false;
            }
        }

        return true;
    }

    static boolean isAllFixedSize(String sizeSpec) {
        // A null spec counts as fixed. Otherwise any colon, or the lowercase text inf, marks a
        // variable dimension; the inf check is case-sensitive.
        return sizeSpec == null || (!sizeSpec.contains(":") && !sizeSpec.contains("inf"));
    }

    /**
     * True only when the spec contains a colon and no plain numeric token exceeds 1. For example,
     * 1x:10 gives true, 3x:10 gives false, and a spec without a colon gives false.
     */
    static boolean isAllVariableSize(String sizeSpec) {
        if (sizeSpec != null && (sizeSpec.contains(":"))) {
            final StringTokenizer st = new StringTokenizer(sizeSpec, "(),;x ");
            while (st.hasMoreTokens()) {
                final int val;
                String token = st.nextToken();
                try {
                    // Tokens that do not parse as integers, such as :inf, are skipped rather than
                    // rejected.
                    if (token.startsWith(":")) {
                        val = Integer.parseInt(token.substring(1));
                    } else {
                        val = Integer.parseInt(token);
                    }
                } catch (NumberFormatException ex) {
                    // Non-numeric token, ignore
                    continue;
                }
                if (val > 1 && !token.startsWith(":")) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * True only when :inf appears in any case and every colon token is :Inf in some case. Plain
     * numbers of any size are accepted, so 5x:inf gives true while 1x:10x:inf gives false.
     */
    static boolean isAllUnboundedSize(String sizeSpec) {
        if (sizeSpec != null && sizeSpec.toLowerCase(Locale.ENGLISH).contains(":inf")) {
            final StringTokenizer st = new StringTokenizer(sizeSpec, "(),;x ");

            while (st.hasMoreTokens()) {
                String token = st.nextToken();
                try {
                    if (token.startsWith(":") && !token.equalsIgnoreCase(":Inf")) {
                        return false;
                    } else {
                        Integer.parseInt(token);
                    }
                } catch (NumberFormatException ex) {
                    // Non-numeric token, ignore
                    continue;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * True as soon as one token is :Inf or parses to a value above 1, with or without a leading
     * colon. So 1x1 and 1x:1 give false, 1x:3 gives true, and null gives false.
     */
    static boolean hasAnyNonScalarDimensions(String sizeSpec) {
        if (sizeSpec == null) {
            return false;
        }

        final StringTokenizer st = new StringTokenizer(sizeSpec, "(),;x ");

        while (st.hasMoreTokens()) {
            final int val;
            String token = st.nextToken();
            try {
                if (token.startsWith(":")) {
                    if (token.equalsIgnoreCase(":Inf")) {
                        return true;
                    } else {
                        val = Integer.parseInt(token.substring(1));
                    }
                } else {
                    val = Integer.parseInt(token);
                }
            } catch (NumberFormatException ex) {
                // Non-numeric token, ignore
                continue;
            }
            if (val > 1) {
                return true;
            }
        }

        return false;
    }

    /**
     * This returns all of the entry point globals that are defined in the given configuration.
     */
    @NotNull
    public static List<InputDataProperty> parseGlobals(Configuration configuration, @Nullable IDPChangeListener listener) {
        // Any exception while reading or parsing the stored globals is swallowed and yields the
        // same empty list as having no globals.
        try {
            final XmlReader globals = IdpStorage.getProjectGlobalsReader(configuration);
            if (globals != null) {
                return InputDataProperty.parse(globals, listener, null);
            }
        } catch (Exception ignored) {
        }
        return Collections.emptyList();
    }

    @NotNull
    public static XmlReader getInputsReader(@NotNull XmlReader document) {
        return document.getChild(new String[]{"Input"});
    }

    /**
     * Inputs count as defined when the Input child exists and either carries a Class text value or
     * has more than one attribute.
     */
    public static boolean hasInputTypesDefined(@NotNull XmlReader document) {
        XmlReader inputs = getInputsReader(document);
        return inputs.isPresent() && (inputs.readText("Class") != null || inputs.readAttributes().size() > 1);
    }
}
