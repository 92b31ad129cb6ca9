package com.mathworks.toolbox.coder.report.html;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.GsonBuilder;
import com.mathworks.toolbox.coder.model.Interval;
import com.mathworks.toolbox.coder.util.InternalUtilities;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Pairs generated source files with their HTML report markup and extracts anchors, references and
 * traceability links as character offsets into the source text. All loaded files are linked
 * together, so a reference in one file can resolve to an anchor in another.
 */
public final class CHtmlAnalyzer {
    private final Map<String, Intermediate> fIntermediates;
    private final Map<String, DataImpl> fDataMap = new HashMap<>();
    private final HtmlParser fHtmlParser = new HtmlParser();
    private final boolean fValidate;

    public CHtmlAnalyzer() {
        this(InternalUtilities.isDebugMode());
    }

    public CHtmlAnalyzer(final boolean validate) {
        fIntermediates = new HashMap<>();
        fValidate = validate;
    }

    /**
     *
     * @param source source code file path
     * @param markup corresponding HTML file path
     * @throws IOException if the source code file cannot be read
     * @throws HtmlParseException if an error occurs while parsing the configured HTML markup
     */
    public void load(final @NotNull String source, final @NotNull String markup) throws IOException,
            HtmlParseException {
        load(new File(source), new File(markup));
    }

    /**
     *
     * @param source source code file
     * @param markup HTML file containing source-code markup
     * @throws IOException if the source code file cannot be read
     * @throws HtmlParseException if an error occurs while parsing the configured HTML markup
     */
    public void load(final @NotNull File source, final @NotNull File markup) throws IOException,
            HtmlParseException {
        // Files are keyed by bare file name, not path. A second source with the same name in
        // another directory is ignored, and loading the same file again does nothing.
        if (fIntermediates.containsKey(source.getName())) {
            return;
        }
        // The whole source is read up front; the handler uses it only for the offset checks made
        // while validating.
        final ParseHandlerImpl handler = new ParseHandlerImpl(FileUtils.readFileToString(source),
                isValidating());
        // The entry is stored only after a successful parse, so a failed load leaves nothing
        // behind and can be retried.
        fHtmlParser.parse(markup, handler);
        fIntermediates.put(source.getName(), new Intermediate(source, markup, handler
                .getAnnotations()));
    }

    /**
     * Analyzes the loaded files and returns the result as compact JSON.
     *
     * @param includeTraces whether traceability links are included
     */
    public @NotNull String analyzeToJson(final boolean includeTraces) {
        return analyzeToJson(includeTraces, false);
    }

    /**
     * Analyzes the loaded files and returns the result as JSON.
     *
     * @param includeTraces whether traceability links are included
     * @param format whether the JSON is pretty-printed
     */
    public @NotNull String analyzeToJson(final boolean includeTraces, final boolean format) {
        // Both variants share the same field naming; format only adds indentation.
        return (format ? createGsonBuilder().setPrettyPrinting() : createGsonBuilder()).create()
                .toJson(analyze(includeTraces));
    }

    /**
     * Builds the anchors, references and (optionally) traces of all loaded files.
     */
    public @NotNull CHtmlData analyze(final boolean includeTraces) {
        // Build code anchor set for lookup when processing anchor members
        final Map<String, CodeAnchor> anchorsByName = new HashMap<>();
        final Map<TokenAnnotation, CodeAnchor> anchorsByAnnotation = new HashMap<>();
        // This first pass covers every loaded file, so references can resolve to anchors defined
        // in any of them. Anchors are keyed by their element text, not their name attribute. If
        // two files share a text, whichever is visited last wins, and HashMap iteration order is
        // unspecified.
        for (final Intermediate intermediate : fIntermediates.values()) {
            for (final TokenAnnotation annotation : intermediate.getAnnotations()) {
                if (annotation.getType() == TokenType.REFERABLE) {
                    final CodeAnchor anchor = new CodeAnchor(intermediate.getSource(),
                            annotation.getContent(), annotation.getInterval());
                    anchorsByName.put(annotation.getContent(), anchor);
                    anchorsByAnnotation.put(annotation, anchor);
                }
            }
        }
        // Create result data
        final DataImpl data = new DataImpl(fIntermediates.size(), includeTraces);
        for (final Intermediate intermediate : fIntermediates.values()) {
            // Each file gets fresh lists, which DataImpl keeps as they are and exposes only
            // through unmodifiable views.
            final List<CodeReference> references = new LinkedList<>();
            final List<CodeAnchor> anchors = new LinkedList<>();
            // This is null rather than empty when traces are off, so DataImpl.add records nothing
            // for this file.
            final List<CodeTrace> traces = includeTraces ? new LinkedList<CodeTrace>() : null;
            for (final TokenAnnotation annotation : intermediate.getAnnotations()) {
                switch (annotation.getType()) {
                    case REFERENCE:
                        // A reference is matched by its link text. One whose text names no known
                        // anchor is dropped silently rather than reported.
                        if (anchorsByName.containsKey(annotation.getContent())) {
                            references.add(new CodeReference(intermediate.getSource(), anchorsByName
                                    .get(annotation.getContent()), annotation.getInterval()));
                        }
                        break;
                    case REFERABLE:
                        // Reuses the instance built in the first pass, so references and anchor
                        // lists share the same CodeAnchor objects.
                        anchors.add(anchorsByAnnotation.get(annotation));
                        break;
                    case TRACEABILITY_LINK:
                        if (includeTraces) {
                            // Checked only when assertions are enabled; processTraceAnnotation
                            // always builds trace annotations with a target.
                            assert annotation.getTraceTarget() != null;
                            traces.add(new CodeTrace(intermediate.getSource(), annotation
                                    .getTraceTarget(), annotation.getInterval()));
                        }
                        break;
                }
            }
            // The result is keyed by the file's path, whereas fIntermediates is keyed by its name.
            data.add(intermediate.getSource(), anchors, references, traces);
        }
        return data;
    }

    private static void validateExtractedAnnotations(final @NotNull File file,
            final @NotNull List<TokenAnnotation> annotations) throws IOException {
        final String text = FileUtils.readFileToString(file);
        for (final TokenAnnotation annotation : annotations) {
            final Interval interval = annotation.getInterval();
            final String extracted = text.substring(interval.getStart(), annotation.getInterval()
                    .getEnd());
            if (!extracted.equals(annotation.getContent())) {
                throw new IllegalStateException(
                        String.format("Mismatch between markup extracted from HTML and source: "
                                + "Found '%s' at [%d,%d] but expected '%s'", extracted,
                                interval.getStart(), interval.getEnd(), annotation.getContent()));
            }
        }
    }

    private boolean isValidating() {
        return fValidate;
    }

    /**
     * Create a {@code GsonBuilder} instance configured to serialize the HTML markup data.
     */
    private static @NotNull GsonBuilder createGsonBuilder() {
        // Gson keys come from field names. A leading 'f' is dropped, so fScriptName becomes
        // "ScriptName"; any other name is upper-camel-cased, so start becomes "Start". Only the
        // first letter is tested, so a field named from would become "rom".
        return new GsonBuilder().setFieldNamingStrategy(new FieldNamingStrategy() {
            @Override
            public String translateName(final Field field) {
                String name = field.getName().startsWith("f") ? field.getName().substring(1)
                        : FieldNamingPolicy.UPPER_CAMEL_CASE.translateName(field);
                // Prefix all Interval member names with "Text"
                if (field.getDeclaringClass().equals(Interval.class)) {
                    name = "Text" + name;
                }
                return name;
            }
        });
    }

    /**
     * Streaming handler driven by HtmlParser. It ignores everything until <pre id="RTWcode">, then
     * rebuilds the source text from the markup's text content. fContentIndex is the source offset
     * reached so far, and every annotation interval is expressed in those offsets.
     */
    private static class ParseHandlerImpl implements HtmlParser.ParseHandler {
        /** The pattern used to extract traceable symbol data from candidate text. */
        private static final Pattern TRACEABILITY_PATTERN = Pattern
                .compile("'([a-zA-Z][a-zA-Z0-9_]*(:[\\d]+){1,2})'");

        private final List<TokenAnnotation> fAnnotations;
        private final Deque<TokenType> fTokenStack;
        private final StringBuilder fContentBuilder;

        private final String fActualCode;
        private final boolean fValidating;
        private final boolean fReplaceCarriageReturns;

        private int fContentIndex;
        private int fAnnotationStart;
        private boolean fActive;
        private boolean fBlockComment;
        private boolean fLineComment;
        private boolean fCodeLine;
        private boolean fInCode;

        /**
         *
         * @param source the source file text
         */
        ParseHandlerImpl(final @NotNull String source, final boolean debugMode) {
            fActualCode = source;
            fValidating = debugMode;
            // Carriage returns in the markup are stripped only when the source has none. This
            // keeps offsets aligned with an LF-only source, while a CRLF source is compared as is.
            fReplaceCarriageReturns = source.indexOf('\r') == -1;
            fTokenStack = new LinkedList<>();
            fAnnotations = new LinkedList<>();
            fContentBuilder = new StringBuilder(32);
        }

        @Override
        public void elementBegin(final @NotNull String elementName,
                final @NotNull Map<String, String> attributes) {
            // Before the code region every element is ignored, and the opening pre itself is never
            // pushed.
            if (!fActive) {
                if (elementName.equals("pre") && "RTWcode".equals(attributes.get("id"))) {
                    fActive = true;
                }
                return;
            }

            // A line-number tag is an <a> whose name parses as an integer. Its text is not source
            // code, so fCodeLine suppresses content until the tag closes. fInCode stays false
            // until the first such tag, which skips any text before line 1. A line comment ends
            // with its line, so its flag is cleared here, while fBlockComment carries over.
            if (!fCodeLine && isLineNumber(elementName, attributes)) {
                fTokenStack.push(TokenType.LINE_NUMBER);
                fCodeLine = true;
                fInCode = true;
                fLineComment = false;
                return; // Don't want line-number annotation
            }

            // No tokens start inside a line-number tag.
            if (!fCodeLine) {
                TokenType type = null;
                if (elementName.equals("a")) {
                    // Check for link or anchor
                    if (attributes.containsKey("href")) {
                        // href is tested first, so an <a> carrying both attributes is a reference.
                        type = TokenType.REFERENCE;
                    } else if (attributes.containsKey("name")) {
                        type = TokenType.REFERABLE;
                    }
                }
                if (type != null) {
                    fTokenStack.push(type);
                    if (type.isAnnotate()) {
                        // The start offset and buffer are reset so the annotation covers only this
                        // element's text. Neither is stacked, so a nested annotated element resets
                        // them again.
                        fAnnotationStart = fContentIndex;
                        resetContentBuffer();
                    }
                }
            }
        }

        @Override
        public void handleContent(final @NotNull String content) {
            // Skips text outside the code region, inside line-number tags, and before the first
            // line number.
            if (!fActive || fCodeLine || !fInCode) {
                return;
            }

            final String normalizedContent;
            if (fReplaceCarriageReturns) {
                normalizedContent = content.replaceAll("\\r", "");
            } else {
                normalizedContent = content;
            }

            // Keep track of whether we're in a block or line comment
            if (!fBlockComment && normalizedContent.startsWith("/*")) {
                fBlockComment = true;
            } else if (!fLineComment && normalizedContent.startsWith("//")) {
                fLineComment = true;
            }

            // Verify extracted contents match original source per the current index
            if (fValidating && (fContentIndex + normalizedContent.length() < fActualCode.length())) {
                final String actual = fActualCode.substring(fContentIndex, fContentIndex
                        + normalizedContent.length());
                if (!actual.equals(normalizedContent)) {
                    throw new IllegalStateException(String.format("Mismatch between markup "
                            + "extracted from HTML and source: Found '%s' at [%d,%d] but "
                            + "expected '%s'", actual, fContentIndex, fContentIndex
                            + normalizedContent.length(), normalizedContent));
                }
            }

            // This runs before fContentIndex advances, so match offsets within the chunk add onto
            // the chunk's start.
            if (isComment()) {
                processTraceAnnotation(normalizedContent);
            }

            // Advances by the normalized length, which is why CR stripping must mirror the source.
            fContentIndex += normalizedContent.length();
            fContentBuilder.append(normalizedContent);

            // Exiting block-comment?
            if (fBlockComment && normalizedContent.endsWith("*/")) {
                fBlockComment = false;
            }
        }

        @Override
        public void elementEnd(final @NotNull String elementName) {
            // Any end tag pops whatever its name, so the stack is matched by count rather than by
            // element.
            if (!fActive) {
                return;
            }

            // Ends the code region without popping.
            if (elementName.equals("pre")) {
                fActive = false;
                return;
            }

            if (fTokenStack.isEmpty()) {
                return;
            }

            final TokenType type = fTokenStack.pop();

            // Check to see if we're exiting the line-number tag
            if (type == TokenType.LINE_NUMBER) {
                fCodeLine = false;
            } else if (type.isAnnotate()) {
                // The interval runs from the element's start offset to the current one. For
                // example, text "foo" starting at 100 gives [100,103] with content "foo".
                fContentBuilder.trimToSize();
                fAnnotations.add(new TokenAnnotation(type, fContentBuilder.toString(),
                        fAnnotationStart, fContentIndex));
            }
            // Cleared on every close so text between tokens does not leak into the next
            // annotation.
            resetContentBuffer();
        }

        @NotNull List<TokenAnnotation> getAnnotations() {
            return fAnnotations;
        }

        /**
         * Returns {@code true} if parser is currently parsing a block or inline comment.
         */
        private boolean isComment() {
            return fBlockComment || fLineComment;
        }

        /**
         *
         * @see StringBuilder#setLength(int)
         */
        private void resetContentBuffer() {
            fContentBuilder.setLength(0);
        }

        /**
         * Looks for the first quoted target in a comment chunk, such as 'foo:13' or 'foo:13:2'.
         * Later matches in the same chunk are not recorded.
         */
        private void processTraceAnnotation(final String content) {
            final Matcher matcher = TRACEABILITY_PATTERN.matcher(content);
            if (!matcher.find()) {
                return;
            }
            final int start = matcher.start(1);
            final int end = matcher.end(1);
            // Split "foo:13:2" into "foo", "13" and "2"
            final String[] parts = matcher.group(1).split(":", 3);
            assert parts.length >= 2 && parts.length <= 3;
            final CodeTrace.TraceTarget traceTarget;
            // Without a third part the instance defaults to 0.
            if (parts.length == 2) {
                traceTarget = new CodeTrace.TraceTarget(parts[0], Integer.parseInt(parts[1]));
            } else {
                traceTarget = new CodeTrace.TraceTarget(parts[0], Integer.parseInt(parts[1]),
                        Integer.parseInt(parts[2]));
            }
            fAnnotations.add(new TokenAnnotation(TokenType.TRACEABILITY_LINK, content.substring(
                    start, end), fContentIndex + start, fContentIndex + end, traceTarget));
        }

        /**
         * Returns {@code true} if the specified element is a line-number tag.
         *
         * @param elementName the element's name
         * @param attributes the element's attribute name-value pairs
         */
        private static boolean isLineNumber(final @NotNull String elementName,
                final @NotNull Map<String, String> attributes) {
            // Any name Integer.parseInt accepts counts, including signed values such as "-3".
            if (elementName.equals("a") && attributes.containsKey("name")) {
                try {
                    Integer.parseInt(attributes.get("name"));
                    return true;
                } catch (final NumberFormatException ignored) {
                }
            }
            return false;
        }
    }

    /**
     * Container data class that holds the association between a source file and its corresponding
     * HTML markup file.
     *
     */
    private static class Intermediate {
        private final File fSource;
        private final File fMarkup;
        private final List<TokenAnnotation> fAnnotations;

        Intermediate(final File source, final File markup,
                final List<TokenAnnotation> annotations) {
            fSource = source;
            fMarkup = markup;
            fAnnotations = annotations;
        }

        /**
         * Returns the source file for this intermediate; cannot be {@code null}.
         */
        File getSource() {
            return fSource;
        }

        /**
         * Returns the HTML markup file for the associated source file; cannot be {@code null}.
         */
        File getMarkup() {
            return fMarkup;
        }

        /**
         * Returns the list of token annotations for this intermediate; cannot be {@code null}.
         */
        List<TokenAnnotation> getAnnotations() {
            return fAnnotations;
        }
    }

    /**
     * Private implementation of {@link CHtmlData}; exposes its lists as unmodifiable views.
     *
     */
    private static class DataImpl implements CHtmlData {
        private final Map<String, List<CodeAnchor>> fAnchors;
        private final Map<String, List<CodeReference>> fReferences;
        private final Map<String, List<CodeTrace>> fTraces;

        DataImpl(final int size, final boolean includeTraces) {
            // Sized so the default 0.75 load factor never triggers a resize; for example, 3 files
            // give a capacity of 4.
            final int capacity = (int) Math.ceil(size / 0.75);
            fAnchors = new HashMap<>(capacity);
            fReferences = new HashMap<>(capacity);

            // The empty map is immutable. add never writes to it, because analyze passes null
            // traces whenever traces are off.
            fTraces = includeTraces ? new HashMap<String, List<CodeTrace>>(capacity)
                    : Collections.<String, List<CodeTrace>> emptyMap();
        }

        void add(final @NotNull File source, final @NotNull List<CodeAnchor> anchors,
                final @NotNull List<CodeReference> references, final @Nullable List<CodeTrace> traces) {
            // Lists are stored without copying and are seen by callers only through unmodifiable
            // views. getSourceFileNames lists this map's path keys.
            fAnchors.put(source.getPath(), anchors);
            fReferences.put(source.getPath(), references);
            if (traces != null) {
                fTraces.put(source.getPath(), traces);
            }
        }

        @Override
        public @NotNull Set<String> getSourceFileNames() {
            return Collections.unmodifiableSet(fAnchors.keySet());
        }

        @Override
        public @NotNull List<CodeAnchor> getCodeAnchors(final @NotNull String sourceFile) {
            // An unknown path yields an empty list rather than null.
            return fAnchors.containsKey(sourceFile) ? Collections.unmodifiableList(fAnchors
                    .get(sourceFile)) : Collections.<CodeAnchor> emptyList();
        }

        @Override
        public @NotNull List<CodeReference> getCodeReferences(final @NotNull String sourceFile) {
            return fReferences.containsKey(sourceFile) ? Collections.unmodifiableList(fReferences
                    .get(sourceFile)) : Collections.<CodeReference> emptyList();
        }

        @Override
        public @NotNull List<CodeTrace> getCodeTraces(final @NotNull String sourceFile) {
            return fTraces.containsKey(sourceFile) ? Collections.unmodifiableList(fTraces
                    .get(sourceFile)) : Collections.<CodeTrace> emptyList();
        }
    }

    /**
     * Type-safe enumeration delineating the different types of tokens that are recognized and
     * processed by this implementation.
     *
     */
    private enum TokenType {
        /**
         * LINE_NUMBER only marks line-number tags on the stack; its text is never captured.
         */
        LINE_NUMBER(false), REFERABLE(true), REFERENCE(true), TRACEABILITY_LINK(true);

        private final boolean fAnnotate;

        private TokenType(final boolean annotate) {
            fAnnotate = annotate;
        }

        /**
         * Returns {@code true} if this token type's content should be captured in a
         * {@link TokenAnnotation} instance.
         *
         */
        boolean isAnnotate() {
            return fAnnotate;
        }
    }

    /**
     * Class that provides a simple holder of relevant token data.
     *
     */
    private static class TokenAnnotation {
        /**
         * Start and end are offsets into the source text, with end just past the last character.
         * fTraceTarget is set only for TRACEABILITY_LINK.
         */
        private final TokenType fType;
        private final Interval fInterval;
        private final String fContent;
        private final CodeTrace.TraceTarget fTraceTarget;

        /**
         *
         * @param type
         * @param content
         * @param start
         * @param end
         */
        TokenAnnotation(final TokenType type, final String content, final int start, final int end) {
            this(type, content, start, end, null);
        }

        /**
         *
         * @param type
         * @param content
         * @param start
         * @param end
         * @param traceTarget
         */
        TokenAnnotation(final TokenType type, final String content, final int start, final int end,
                final CodeTrace.TraceTarget traceTarget) {
            fType = type;
            fContent = content;
            fInterval = new Interval(start, end);
            fTraceTarget = traceTarget;
        }

        /**
         * Returns this token's logical type; cannot be {@code null}.
         */
        TokenType getType() {
            return fType;
        }

        /**
         * Returns this token's content.
         */
        String getContent() {
            return fContent;
        }

        /**
         * Returns this annotation's interval; cannot be {@code null}.
         */
        Interval getInterval() {
            return fInterval;
        }

        /**
         * If this annotation is of type {@link TokenType#TRACEABILITY_LINK} then this returns the
         * relevant trace-target data; otherwise, returns {@code null}.
         */
        CodeTrace.TraceTarget getTraceTarget() {
            return fTraceTarget;
        }
    }
}
