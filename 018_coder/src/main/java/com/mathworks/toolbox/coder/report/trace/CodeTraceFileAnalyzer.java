/*
 * Scans C, CUDA or C++ source text one character at a time to record where each line starts and
 * which character ranges belong to if, else, switch, for, while and do constructs. Files with any
 * other extension get only line starts, from a regex split. The main loop handles string and char
 * literals first, then comments, then line breaks. Only after that does it hand the character to
 * the innermost open control context or try to match a keyword. Each context works through a fixed
 * queue of move modes and is stored as a BlockDefinition when the queue empties. Call process
 * before reading either getter.
 */
package com.mathworks.toolbox.coder.report.trace;

import com.mathworks.toolbox.coder.plugin.Utilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * Analyzer for C/C++ source files. Identifies line start indexes and code block delimiters.
 */
final class CodeTraceFileAnalyzer {
    /**
     * Extensions are lower-cased before this lookup, so "C" or "CPP" also get the full analysis.
     */
    private static final Set<String> SUPPORTED_EXTENSIONS = Utilities.constantSet(new String[]{"c", "cu", "cpp"});
    /**
     * Only "\n" and "\r\n" count as breaks here; a lone "\r" does not, unlike nextLine in the full
     * analysis.
     */
    private static final Pattern LINE_SPLITTER = Pattern.compile("\\r?\\n");
    private static final TrieNode KEYWORD_TRIE = createKeywordTrie();

    private final File fFile;

    /**
     * Stays null when process takes the plain line-split path for an unsupported extension.
     */
    private Map<Integer, BlockDefinition> fBlocks;
    /**
     * Line starts gathered during the full analysis. Its current size is also the one-based number
     * of the line being scanned, which ControlContext and clearControlContext record. It is
     * released once converted to fLineStartArray.
     */
    private List<Integer> fLineStarts;
    /**
     * Open control contexts with the innermost on top; only the top one is fed characters.
     */
    private Deque<ControlContext> fControlStack;
    private String fText;
    /**
     * Cached top of fControlStack, with fMoveMode below as its current mode; both are null when no
     * context is open and are kept in step by setCurrentControlContext.
     */
    private ControlContext fControl;
    private MoveMode fMoveMode;
    private int[] fLineStartArray;
    /**
     * Scan position in fText, moved only by increment, skipNext, matchKeyword and the loop inside
     * nextLine.
     */
    private int fIndex;
    private boolean fBlockComment;
    /**
     * Set by every helper that moves fIndex, so the main loop adds its own single step only when
     * nothing else advanced; without it characters would be skipped or the loop would not
     * progress.
     */
    private boolean fIncremented;
    /**
     * Opening quote of the literal being scanned, or 0 outside any literal.
     */
    private char fLiteralChar;

    CodeTraceFileAnalyzer(File file) {
        fFile = file;
    }

    /**
     * Returns an array of all line start character offsets in the analyzed file.
     *
     * @return A sorted array of indexes at which each line begins, or {@code null} if not processed.
     */
    public int[] getLineStarts() {
        return fLineStartArray;
    }

    /** Returns delimited blocks discovered in the analyzed file, keyed by the block start index. */
    public Map<Integer, BlockDefinition> getBlocks() {
        return fBlocks;
    }

    /** Analyzes the file to identify line starts and code blocks. */
    public void process() throws IOException {
        // Only the final extension counts, so a name like "x.c.bak" takes the line-split path.
        String extension = FilenameUtils.getExtension(fFile.getName()).toLowerCase(Locale.US);
        if (SUPPORTED_EXTENSIONS.contains(extension)) {
            runFullAnalysis();
        } else {
            // Only line starts are produced here; fBlocks stays null, and an empty file gives an
            // empty array.
            fLineStartArray = toArray(genRowMap());
        }
    }

    /**
     * Performs full analysis of the code in the file.
     */
    private void runFullAnalysis() throws IOException {
        // The cast selects the String-encoding overload; a null encoding makes Commons IO use the
        // platform default charset.
        fText = FileUtils.readFileToString(fFile, (String) null);
        fLineStarts = new LinkedList<Integer>();
        fLineStarts.add(0);
        // Insertion order is the order in which blocks close, so an inner block is stored before
        // the block that encloses it.
        fBlocks = new LinkedHashMap<Integer, BlockDefinition>(64);
        fControlStack = new LinkedList<ControlContext>();

        // The index is advanced inside the body, either by a helper or by the fallback increment
        // at the end.
        for (fIndex = 0; fIndex < fText.length(); /* nothing */) {
            fIncremented = false;
            
            char first = current();

            if (isLiteral()) {
                // If in a String or char literal, check for the end of the literal. This needs to be
                // done even if processControl() is processing a block, since blocks may contain
                // literals, and failure to match literal delimiters can result in processControl()
                // failing to find block ends.
                if (first == '\\') {
                    // An escape sequence: the escaped character cannot end the literal.
                    skipNext();
                } else if (first == fLiteralChar) {
                    // Clearing the quote leaves literal mode; the closing quote itself is consumed
                    // by the fallback increment.
                    fLiteralChar = 0;
                }
            } else {
                char second = next();
                if (fBlockComment) {
                    if ((first == '*') && (second == '/')) {
                        fBlockComment = false;
                        // Consumes both "*" and "/" so the "/" cannot start a new comment.
                        skipNext();
                    } else if ((first == '\r') || (first == '\n')) {
                        // Line breaks inside block comments still record line starts.
                        nextLine();
                    }
                } else if (first == '/') {
                    if (second == '/') {
                        // Skips the rest of the line and its terminator, recording the next line
                        // start.
                        nextLine();
                    } else if (second == '*') {
                        // Only the "/" is consumed here; the "*" is read on the next pass while
                        // already inside the comment.
                        fBlockComment = true;
                    }
                } else if ((first == '\'') || (first == '"')) {
                    fLiteralChar = first;
                } else if ((first == '\r') || (first == '\n')) {
                    // nextLine finds the break at once and just consumes it, treating "\r\n" as
                    // one break.
                    nextLine();
                } else if (!processControl()) {
                    // On a match the index has already moved past the keyword, so index() minus
                    // its length is the keyword's first character.
                    String keyword = matchKeyword(true);

                    if (keyword != null) {
                        ControlType type = ControlType.BY_KEYWORD.get(keyword);

                        if (type != null) {
                            // A control keyword met while another context is open pushes a nested
                            // context, which takes every character until it closes.
                            pushControlContext(new ControlContext(type, index() - keyword.length()));
                        } else { // Directive
                            // Trie words without a ControlType are the "#" directives, and the
                            // rest of their line is skipped.
                            nextLine();
                        }
                    }
                }
            }
            
            if (!fIncremented) {
                increment();
            }
        }

        // Contexts still open when the text ends are not added to fBlocks.
        fLineStartArray = toArray(fLineStarts);
        fLineStarts = null;
    }
    
    /**
     * Feeds the current character to the innermost context according to its move mode and returns
     * true when that mode completes. Example for "while (a) b;": GROUP clears at ")", then
     * BLOCK_OR_STATEMENT clears at ";". The queue is then empty, so the block from the "w" to the
     * ";" is stored.
     */
    private boolean processControl() {
        if (fControl == null) {
            return false;
        }

        boolean cleared;

        switch (fMoveMode) {
        case BLOCK:
            cleared = blockMode();
            break;
        case GROUP:
            cleared = groupMode();
            break;
        case BLOCK_OR_STATEMENT:
            cleared = blockOrStatementMode();
            break;
        case WHILE_KEYWORD:
            // A do body is followed by its while keyword; matchKeyword moves the index past any
            // word it finds.
            cleared = "while".equals(matchKeyword(true));
            break;
        case STATEMENT:
        default:
            cleared = statementMode();
            break;
        }

        if (cleared) {
            fControl.popMoveMode();
            fMoveMode = fControl.getMoveMode();

            if (fMoveMode != null) {
                // The next mode must see its own opening brace or parenthesis before it can clear.
                fControl.setMatched(false);
            } else {
                clearControlContext();
            }

            return true;
        } else {
            return false;
        }
    }

    private void pushControlContext(ControlContext context) {
        fControlStack.push(context);

        setCurrentControlContext();
    }

    private void popControlContext() {
        if (!fControlStack.isEmpty()) {
            fControlStack.pop();
        }

        setCurrentControlContext();
    }

    /**
     * Keeps fControl and fMoveMode in step with the stack top, so after a pop the enclosing
     * context resumes in the mode it was in.
     */
    private void setCurrentControlContext() {
        if (!fControlStack.isEmpty()) {
            fControl = fControlStack.peek();
            fMoveMode = fControl.getMoveMode();
        } else {
            fControl = null;
            fMoveMode = null;
        }
    }

    private void clearControlContext() {
        if (fControl != null) {
            fBlocks.put(fControl.getStart(),
                     new BlockDefinition(fControl.getControlType().toString(),
                                         fControl.getStart(),
                                         index(),
                                         fControl.getStartLine(),
                                         fLineStarts.size()));
        }

        popControlContext();
    }

    /**
     * Counts only braces seen by this context, since nested control keywords get their own
     * contexts. It clears when the count returns to zero after at least one "{", e.g. "{ { } }"
     * clears at the last "}".
     */
    private boolean blockMode() {
        if (current() == '{') {
            fControl.openBraces();
            fControl.setMatched(true);
        } else if (current() == '}') {
            fControl.closeBraces();
        }

        return (fControl.getOwnOpenBraces() == 0) && fControl.isMatched();
    }

    /**
     * Same rule for parentheses, so "(a(b))" clears only at the outer ")".
     */
    private boolean groupMode() {
        if (current() == '(') {
            fControl.openParens();
            fControl.setMatched(true);
        } else if (current() == ')') {
            fControl.closeParens();
        }

        return (fControl.getOwnOpenParens() == 0) && fControl.isMatched();
    }

    private boolean statementMode() {
        return current() == ';';
    }

    private boolean blockOrStatementMode() {
        // Clears either when a braced body closes or at a ";" that is not inside braces this
        // context opened.
        return blockMode() || ((fControl.getOwnOpenBraces() == 0) && statementMode());
    }

    /**
     * Advances to the next "\n" or "\r", consumes it with "\r\n" counted once, and records the
     * following index as a line start. Example: from 0 in "x\r\ny" the recorded start is 3.
     */
    private void nextLine() {
        char c;
        while (((c = current()) != '\n') && (c != '\r')) {
            // Last line without a terminator: no further line start.
            if (!hasNext()) {
                return;
            }
            increment();
        }

        if ((c == '\r') && (next() == '\n')) {
            skipNext();
        } else {
            increment();
        }

        fLineStarts.add(index());
    }

    /**
     * Walks the trie from the current index and stops at the first node holding a word, so the
     * shortest stored word on the path wins. For example "#ifdef" comes back as "#if", and both
     * get the same directive handling. With advance set and a match, the index moves past the
     * word.
     */
    private String matchKeyword(boolean advance) {
        TrieNode node = KEYWORD_TRIE;
        int index = index();

        while ((index < fText.length()) && (node != null) && (node.getWord() == null)) {
            char next = fText.charAt(index);
            node = node.getNext(next);
            index++;
        }

        String word = (node != null) ? node.getWord() : null;

        // Control keywords must stand alone, e.g. "do" in "double" is not a keyword.
        if ((word != null) && (word.charAt(0) != '#')
                && (isIdentifierChar(previous())
                    || ((index < fText.length()) && isIdentifierChar(fText.charAt(index))))) {
            word = null;
        }

        if (advance && (word != null)) {
            fIndex = index;
            fIncremented = true;
        }

        return word;
    }

    private static boolean isIdentifierChar(char c) {
        return Character.isLetterOrDigit(c) || (c == '_');
    }

    private int index() {
        return fIndex;
    }

    private void increment() {
        fIndex++;
        fIncremented = true;
    }

    private void skipNext() {
        fIndex += 2;
        fIncremented = true;
    }

    private char current() {
        // Returns 0 past the end so callers can look ahead at the last character without a bounds
        // check.
        return (fIndex < fText.length()) ? fText.charAt(fIndex) : 0;
    }

    private char next() {
        return hasNext() ? fText.charAt(fIndex + 1) : 0;
    }

    private char previous() {
        return ((fIndex - 1) >= 0) ? fText.charAt(fIndex - 1) : 0;
    }

    private boolean hasNext() {
        return fIndex + 1 < fText.length();
    }

    private boolean isLiteral() {
        return fLiteralChar != 0;
    }

    /**
     * Extracts all line boundaries from the analyzed file. The first entry is 0 unless the file is
     * empty, followed by the index after each line break.
     *
     * @return A list of line start indexes.
     */
    private List<Integer> genRowMap() throws IOException {
        // Uses the platform default charset, as the null encoding in runFullAnalysis does.
        String text = FileUtils.readFileToString(fFile);
        List<Integer> start = new LinkedList<Integer>();

        if (!text.isEmpty()) {
            Matcher matcher = LINE_SPLITTER.matcher(text);

            // Store the zero point.
            start.add(0);

            // Store each line boundary.
            while (matcher.find()) {
                // end() is the index just after the break, e.g. "a\nb" gives [0, 2].
                start.add(matcher.end());
            }
        }

        return start;
    }

    /**
     * Converts a {@code List<Integer>} to an {@code int[]}.
     *
     * @param list The list to convert.
     * @return The equivalent {@code int[]}.
     */
    private static int[] toArray(List<Integer> list) {
        int[] array = new int[list.size()];
        int i = 0;

        for (int elem: list) {
            array[i++] = elem;
        }

        return array;
    }

    /**
     * Only "do", "if", "else", "switch", "for" and "while" have a ControlType; the other words are
     * handled as directives.
     */
    private static TrieNode createKeywordTrie() {
        TrieNode trie = new TrieNode(null);

        trie.add("do");
        trie.add("if");
        trie.add("else");
        trie.add("switch");
        trie.add("for");
        trie.add("while");
        trie.add("#define");
        trie.add("#include");
        trie.add("#undef");
        trie.add("#ifdef");
        trie.add("#ifndef");
        trie.add("#if");
        trie.add("#else");
        trie.add("#elif");
        trie.add("#endif");
        trie.add("#error");
        trie.add("#pragma");

        return trie;
    }

    /**
     * Progress of one open control construct: its remaining move modes and the parentheses and
     * braces it opened itself. It is an inner class so the constructor can read the current line
     * count.
     */
    private class ControlContext {
        private final ControlType fControlType;
        private final Deque<MoveMode> fMoveModes;
        private final int fStart;
        private final int fStartLine;

        private boolean fMatched;
        private int fOwnOpenParens;
        private int fOwnOpenBraces;

        ControlContext(ControlType controlType, int start) {
            fControlType = controlType;
            // Copied so popping modes never alters the enum's unmodifiable list.
            fMoveModes = new ArrayDeque<MoveMode>(controlType.getMoveModes());
            fStart = start;
            // The size of the line start list is the one-based line on which the keyword appears.
            fStartLine = fLineStarts.size();
        }

        // MUTATION ----------------------------------------------------------------

        void openParens() {
            fOwnOpenParens++;
        }

        void closeParens() {
            fOwnOpenParens--;
        }

        void openBraces() {
            fOwnOpenBraces++;
        }

        void closeBraces() {
            fOwnOpenBraces--;
        }

        void setMatched(boolean matched) {
            fMatched = matched;
        }

        // ACCESSORS ---------------------------------------------------------------

        boolean isMatched() {
            return fMatched;
        }

        int getOwnOpenParens() {
            return fOwnOpenParens;
        }

        int getOwnOpenBraces() {
            return fOwnOpenBraces;
        }

        ControlType getControlType() {
            return fControlType;
        }

        int getStart() {
            return fStart;
        }

        int getStartLine() {
            return fStartLine;
        }

        MoveMode getMoveMode() {
            return fMoveModes.isEmpty() ? null : fMoveModes.peek();
        }

        MoveMode popMoveMode() {
            return fMoveModes.isEmpty() ? null : fMoveModes.pop();
        }
    }

    /**
     * What must be seen to finish one step: a balanced brace block, a balanced parenthesis group,
     * a ";", either a block or a statement, or the while of a do loop.
     */
    private enum MoveMode {
        BLOCK,
        GROUP,
        STATEMENT,
        BLOCK_OR_STATEMENT,
        WHILE_KEYWORD
    }

    /**
     * Each type lists its steps in order, e.g. DO needs its body block, then "while", then the
     * condition group, then the closing ";".
     */
    private enum ControlType {
        IF(MoveMode.GROUP, MoveMode.BLOCK_OR_STATEMENT),
        ELSE(MoveMode.BLOCK_OR_STATEMENT),
        SWITCH(MoveMode.BLOCK),
        FOR(MoveMode.GROUP, MoveMode.BLOCK_OR_STATEMENT),
        WHILE(MoveMode.GROUP, MoveMode.BLOCK_OR_STATEMENT),
        DO(MoveMode.BLOCK, MoveMode.WHILE_KEYWORD, MoveMode.GROUP, MoveMode.STATEMENT);

        /**
         * Keys are the lower-case names from toString, such as "if"; enum static fields are
         * initialized after the constants, so values() is complete here.
         */
        static final Map<String, ControlType> BY_KEYWORD = createKeywordMap();
        private final String fName;
        private final List<MoveMode> fMoveModes;

        ControlType(MoveMode... moveModes) {
            fMoveModes = Collections.unmodifiableList(Arrays.asList(moveModes));
            fName = name().toLowerCase(Locale.US);
        }

        private static Map<String, ControlType> createKeywordMap() {
            Map<String, ControlType> _map = new HashMap<String, ControlType>();

            for (ControlType type: values()) {
                _map.put(type.toString(), type);
            }

            return _map;
        }

        List<MoveMode> getMoveModes() {
            return fMoveModes;
        }

        @Override public String toString() {
            return fName;
        }
    }

    /**
     * Character trie of the keywords; a node's word is non-null where a stored keyword ends.
     */
    private static class TrieNode {
        private final Map<Character, TrieNode> fNext;

        private String fWord;

        TrieNode(String word) {
            fWord = word;
            fNext = new HashMap<Character, TrieNode>(4);
        }

        void setWord(String word) {
            this.fWord = word;
        }

        String getWord() {
            return fWord;
        }

        TrieNode getNext(char next) {
            return fNext.get(next);
        }

        void add(String word) {
            doAdd(word, 0);
        }

        /**
         * Recurses one character per level, creating nodes as needed. When the node for the last
         * character already exists, the word is set on it, so "#if" added after "#ifdef" marks the
         * shared node.
         */
        private void doAdd(String word, int index) {
            if (fNext.containsKey(word.charAt(index))) {
                TrieNode next = fNext.get(word.charAt(index));

                if (index + 1 == word.length()) {
                    next.setWord(word);
                } else {
                    next.doAdd(word, index + 1);
                }
            } else if (index + 1 < word.length()) {
                TrieNode node = new TrieNode(null);
                fNext.put(word.charAt(index), node);
                node.doAdd(word, index + 1);
            } else {
                fNext.put(word.charAt(index), new TrieNode(word));
            }
        }
    }

    /** Represents a block within a file. */
    static final class BlockDefinition {
        private final String fBlockType;
        private final int fStart;
        private final int fEnd;
        private final int fStartLine;
        private final int fEndLine;

        // CONSTRUCTION ------------------------------------------------------------

        BlockDefinition(String blockType, int start, int end, int startLine, int endLine) {
            fBlockType = blockType;
            fStart = start;
            // Index of the closing "}" or ";" itself, not one past it.
            fEnd = end;
            fStartLine = startLine;
            fEndLine = endLine;
        }

        // ACCESSORS ---------------------------------------------------------------

        /** Returns the type of block. */
        public String getBlockType() {
            return fBlockType;
        }

        /** Returns the start of this block, as a file character index. */
        public int getStart() {
            return fStart;
        }

        /** Returns the end of this block, as a file character index. */
        public int getEnd() {
            return fEnd;
        }

        /** Returns the start of this block, as a one-based line index. */
        public int getStartLine() {
            return fStartLine;
        }

        /** Returns the end of this block, as a one-based line index. */
        public int getEndLine() {
            return fEndLine;
        }
    }
}
