package org.netbeans.editor;

import java.awt.Graphics;
import java.awt.Rectangle;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Segment;
import javax.swing.text.TabExpander;
import javax.swing.text.View;

/**
 * Stands in for the early NetBeans editor library's Utilities: row, word and mark helpers on
 * BaseDocuments and editor components. Rows are the lines of the document's root element.
 */
public class Utilities {

    private Utilities() {
    }

    private static Element root(Document doc) {
        return doc.getDefaultRootElement();
    }

    private static void check(Document doc, int offset) throws BadLocationException {
        if (offset < 0 || offset > doc.getLength()) throw new BadLocationException("Invalid offset", offset);
    }

    public static int getRowStart(BaseDocument doc, int offset) throws BadLocationException {
        return getRowStart((Document) doc, offset);
    }

    public static int getRowStart(Document doc, int offset) throws BadLocationException {
        check(doc, offset);
        return root(doc).getElement(root(doc).getElementIndex(offset)).getStartOffset();
    }

    public static int getRowStart(BaseDocument doc, int offset, int lineShift) throws BadLocationException {
        check(doc, offset);
        int line = root(doc).getElementIndex(offset) + lineShift;
        if (line < 0 || line >= root(doc).getElementCount()) return -1;
        return root(doc).getElement(line).getStartOffset();
    }

    public static int getRowStart(JTextComponent c, int offset) throws BadLocationException {
        return getRowStart(c.getDocument(), offset);
    }

    /** The offset of the row's end (before its line feed). */
    public static int getRowEnd(BaseDocument doc, int offset) throws BadLocationException {
        return getRowEnd((Document) doc, offset);
    }

    public static int getRowEnd(Document doc, int offset) throws BadLocationException {
        check(doc, offset);
        Element e = root(doc).getElement(root(doc).getElementIndex(offset));
        return Math.min(e.getEndOffset() - 1, doc.getLength());
    }

    public static int getRowEnd(JTextComponent c, int offset) throws BadLocationException {
        return getRowEnd(c.getDocument(), offset);
    }

    /** The row index of the offset. */
    public static int getLineOffset(BaseDocument doc, int offset) throws BadLocationException {
        check(doc, offset);
        return root(doc).getElementIndex(offset);
    }

    /** The start offset of the row, or -1 if there is none. */
    public static int getRowStartFromLineOffset(BaseDocument doc, int lineIndex) {
        if (lineIndex < 0 || lineIndex >= root(doc).getElementCount()) return -1;
        return root(doc).getElement(lineIndex).getStartOffset();
    }

    public static int getRowCount(BaseDocument doc) {
        return root(doc).getElementCount();
    }

    public static int getRowCount(BaseDocument doc, int startPos, int endPos) throws BadLocationException {
        if (startPos > endPos) return 0;
        return getLineOffset(doc, endPos) - getLineOffset(doc, startPos) + 1;
    }

    /** The offset of the row's first non-white char, or -1 if the row is white. */
    public static int getRowFirstNonWhite(BaseDocument doc, int offset) throws BadLocationException {
        int s = getRowStart(doc, offset);
        int e = getRowEnd(doc, offset);
        String t = doc.getText(s, e - s);
        for (int i = 0; i < t.length(); i++) {
            if (!Character.isWhitespace(t.charAt(i))) return s + i;
        }
        return -1;
    }

    /** The offset of the row's last non-white char, or -1 if the row is white. */
    public static int getRowLastNonWhite(BaseDocument doc, int offset) throws BadLocationException {
        int s = getRowStart(doc, offset);
        int e = getRowEnd(doc, offset);
        String t = doc.getText(s, e - s);
        for (int i = t.length() - 1; i >= 0; i--) {
            if (!Character.isWhitespace(t.charAt(i))) return s + i;
        }
        return -1;
    }

    public static boolean isRowWhite(BaseDocument doc, int offset) throws BadLocationException {
        return getRowFirstNonWhite(doc, offset) == -1;
    }

    public static boolean isRowEmpty(BaseDocument doc, int offset) throws BadLocationException {
        return getRowStart(doc, offset) == getRowEnd(doc, offset);
    }

    /** The row's indent in columns, or -1 if the row is white. */
    public static int getRowIndent(BaseDocument doc, int offset) throws BadLocationException {
        int fnw = getRowFirstNonWhite(doc, offset);
        return (fnw == -1) ? -1 : getVisualColumn(doc, fnw);
    }

    /** The column of the offset, tabs expanded to the document's tab size. */
    public static int getVisualColumn(BaseDocument doc, int offset) throws BadLocationException {
        int s = getRowStart(doc, offset);
        String t = doc.getText(s, offset - s);
        int tab = doc.getTabSize();
        int col = 0;
        for (int i = 0; i < t.length(); i++) {
            col = (t.charAt(i) == '\t') ? (col / tab + 1) * tab : col + 1;
        }
        return col;
    }

    /** The first non-white offset in [startPos, limitPos), or -1. */
    public static int getFirstNonWhiteFwd(BaseDocument doc, int startPos, int limitPos) throws BadLocationException {
        if (limitPos == -1) limitPos = doc.getLength();
        for (int i = startPos; i < limitPos; i++) {
            if (!Character.isWhitespace(doc.getText(i, 1).charAt(0))) return i;
        }
        return -1;
    }

    public static int getFirstNonWhiteFwd(BaseDocument doc, int offset) throws BadLocationException {
        return getFirstNonWhiteFwd(doc, offset, -1);
    }

    /** The last non-white offset in [limitPos, startPos), searching backward, or -1. */
    public static int getFirstNonWhiteBwd(BaseDocument doc, int startPos, int limitPos) throws BadLocationException {
        if (limitPos == -1) limitPos = 0;
        for (int i = startPos - 1; i >= limitPos; i--) {
            if (!Character.isWhitespace(doc.getText(i, 1).charAt(0))) return i;
        }
        return -1;
    }

    public static int getFirstNonWhiteBwd(BaseDocument doc, int offset) throws BadLocationException {
        return getFirstNonWhiteBwd(doc, offset, -1);
    }

    /** The first non-white offset of the nearest non-white row forward (or backward), or -1. */
    public static int getFirstNonWhiteRow(BaseDocument doc, int offset, boolean downDir) throws BadLocationException {
        int line = getLineOffset(doc, offset);
        int n = getRowCount(doc);
        while (line >= 0 && line < n) {
            int fnw = getRowFirstNonWhite(doc, getRowStartFromLineOffset(doc, line));
            if (fnw != -1) return fnw;
            line += downDir ? 1 : -1;
        }
        return -1;
    }

    private static boolean isIdent(Document doc, char ch) {
        return (doc instanceof BaseDocument) ? ((BaseDocument) doc).isIdentifierPart(ch)
                                             : Character.isJavaIdentifierPart(ch);
    }

    public static int getWordStart(BaseDocument doc, int offset) throws BadLocationException {
        return getWordStart((Document) doc, offset);
    }

    public static int getWordStart(JTextComponent c, int offset) throws BadLocationException {
        return getWordStart(c.getDocument(), offset);
    }

    private static int getWordStart(Document doc, int offset) throws BadLocationException {
        check(doc, offset);
        int s = getRowStart(doc, offset);
        String t = doc.getText(s, getRowEnd(doc, offset) - s);
        int i = offset - s;
        if (i < t.length() && isIdent(doc, t.charAt(i))) {
            while (i > 0 && isIdent(doc, t.charAt(i - 1))) i--;
        } else if (i < t.length() && Character.isWhitespace(t.charAt(i))) {
            while (i > 0 && Character.isWhitespace(t.charAt(i - 1)) && t.charAt(i - 1) != '\n') i--;
        }
        return s + i;
    }

    public static int getWordEnd(BaseDocument doc, int offset) throws BadLocationException {
        return getWordEnd((Document) doc, offset);
    }

    public static int getWordEnd(JTextComponent c, int offset) throws BadLocationException {
        return getWordEnd(c.getDocument(), offset);
    }

    private static int getWordEnd(Document doc, int offset) throws BadLocationException {
        check(doc, offset);
        int s = getRowStart(doc, offset);
        String t = doc.getText(s, getRowEnd(doc, offset) - s);
        int i = offset - s;
        if (i < t.length() && isIdent(doc, t.charAt(i))) {
            while (i < t.length() && isIdent(doc, t.charAt(i))) i++;
        } else if (i < t.length() && Character.isWhitespace(t.charAt(i))) {
            while (i < t.length() && Character.isWhitespace(t.charAt(i))) i++;
        } else if (i < t.length()) {
            i++;
        }
        return s + i;
    }

    /** The start of the next word after the offset. */
    public static int getNextWord(JTextComponent c, int offset) throws BadLocationException {
        return getNextWord((BaseDocument) c.getDocument(), offset);
    }

    public static int getNextWord(BaseDocument doc, int offset) throws BadLocationException {
        int e = getWordEnd(doc, offset);
        int len = doc.getLength();
        while (e < len && Character.isWhitespace(doc.getText(e, 1).charAt(0))) e++;
        return e;
    }

    public static int getPreviousWord(JTextComponent c, int offset) throws BadLocationException {
        Document doc = c.getDocument();
        int i = offset;
        while (i > 0 && Character.isWhitespace(doc.getText(i - 1, 1).charAt(0))) i--;
        return (i > 0) ? getWordStart(doc, i - 1) : 0;
    }

    /** The identifier around the offset, or null. */
    public static String getIdentifier(BaseDocument doc, int offset) throws BadLocationException {
        int[] b = getIdentifierBlock(doc, offset);
        return (b == null) ? null : doc.getText(b[0], b[1] - b[0]);
    }

    public static int[] getIdentifierBlock(BaseDocument doc, int offset) throws BadLocationException {
        int s = getWordStart(doc, offset);
        int e = getWordEnd(doc, offset);
        if (e > s && doc.isIdentifierPart(doc.getText(s, 1).charAt(0))) return new int[] { s, e };
        return null;
    }

    public static String getWord(BaseDocument doc, int offset) throws BadLocationException {
        int s = getWordStart(doc, offset);
        return doc.getText(s, getWordEnd(doc, offset) - s);
    }

    public static Element getParagraphElement(JTextComponent c, int offset) {
        Document doc = c.getDocument();
        Element r = doc.getDefaultRootElement();
        return r.getElement(r.getElementIndex(offset));
    }

    public static void insertMark(BaseDocument doc, Mark mark, int offset)
        throws InvalidMarkException, BadLocationException {
        mark.insert(doc, offset);
    }

    public static void moveMark(BaseDocument doc, Mark mark, int newOffset)
        throws InvalidMarkException, BadLocationException {
        mark.move(doc, newOffset);
    }

    /** The syntax state at a line end: the line end's offset, its line number (1-based), the state there. */
    public static class MarkInfo {
        private final int startPos;
        private final int lineNum;
        private final Syntax.StateInfo stateInfo;

        MarkInfo(int startPos, int lineNum, Syntax.StateInfo stateInfo) {
            this.startPos = startPos;
            this.lineNum = lineNum;
            this.stateInfo = stateInfo;
        }

        public int getStartPos() {
            return startPos;
        }

        public int getLineNum() {
            return lineNum;
        }

        public Syntax.StateInfo getStateInfo() {
            return stateInfo;
        }
    }

    /** The syntax state at the nearest line end at or before the offset, or null. */
    public static MarkInfo getLeftSyntaxMark(BaseDocument doc, int offset) {
        try {
            if (offset < 0) return null;
            offset = Math.min(offset, doc.getLength());
            Element r = root(doc);
            int line = r.getElementIndex(offset);
            int lineEnd = r.getElement(line).getEndOffset() - 1;
            if (lineEnd > offset) {
                line--;
            }
            if (line < 0) return null;
            int pos = r.getElement(line).getEndOffset() - 1;
            char[] chars = doc.getChars(0, pos);
            Syntax s = doc.getFreeSyntax();
            s.load(null, chars, 0, chars.length, true, pos);
            while (s.nextToken() != null) {
            }
            Syntax.StateInfo si = s.createStateInfo();
            s.storeState(si);
            return new MarkInfo(pos, line + 1, si);
        } catch (BadLocationException e) {
            return null;
        }
    }

    public static BaseDocument getDocument(JTextComponent c) {
        Document d = (c == null) ? null : c.getDocument();
        return (d instanceof BaseDocument) ? (BaseDocument) d : null;
    }

    public static EditorUI getEditorUI(JTextComponent c) {
        if (c != null && c.getUI() instanceof BaseTextUI) {
            return ((BaseTextUI) c.getUI()).getEditorUI();
        }
        return null;
    }

    public static BaseKit getKit(JTextComponent c) {
        if (c != null && c.getUI() != null) {
            EditorKit k = c.getUI().getEditorKit(c);
            if (k instanceof BaseKit) return (BaseKit) k;
        }
        return null;
    }

    public static Class getKitClass(JTextComponent c) {
        if (c != null && c.getUI() != null) {
            EditorKit k = c.getUI().getEditorKit(c);
            if (k != null) return k.getClass();
        }
        return (c != null && c.getDocument() instanceof BaseDocument)
            ? ((BaseDocument) c.getDocument()).getKitClass() : null;
    }

    public static JTextComponent getLastActiveComponent() {
        return Registry.getMostActiveComponent();
    }

    public static View getDocumentView(JTextComponent c) {
        if (c == null || c.getUI() == null) return null;
        View root = c.getUI().getRootView(c);
        return (root != null && root.getViewCount() > 0) ? root.getView(0) : root;
    }

    public static int drawTabbedText(Segment s, int x, int y, Graphics g, TabExpander e, int startOffset) {
        return javax.swing.text.Utilities.drawTabbedText(s, x, y, g, e, startOffset);
    }

    public static void setStatusText(JTextComponent c, String text) {
        EditorUI ui = getEditorUI(c);
        if (ui != null && ui.getStatusBar() != null) ui.getStatusBar().setText(StatusBar.CELL_MAIN, text);
    }

    public static void clearStatusText(JTextComponent c) {
        setStatusText(c, "");
    }

    public static void annotateLoggable(Throwable t) {
        if (Boolean.getBoolean("netbeans.debug.exceptions")) t.printStackTrace();
    }

    public static void requestFocus(JTextComponent c) {
        if (c != null) c.requestFocus();
    }

    public static Rectangle modelToView(JTextComponent c, int pos) throws BadLocationException {
        return c.modelToView(pos);
    }

    public static void returnFocus() {
        JTextComponent c = getLastActiveComponent();
        if (c != null) SwingUtilities.invokeLater(() -> c.requestFocus());
    }
}
