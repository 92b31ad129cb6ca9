package org.netbeans.editor;

import java.util.HashMap;
import java.util.Map;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Stands in for the early NetBeans editor library's Formatter: indentation of a kit class's
 * documents (tab size, shift width, expanding tabs, as set in Settings); it hears every change of
 * Settings (settingsChange).
 */
public class Formatter implements SettingsChangeListener {
    private static final Map<Class, Formatter> formatters = new HashMap<Class, Formatter>();

    private final Class kitClass;

    public Formatter(Class kitClass) {
        this.kitClass = kitClass;
        Settings.addSettingsChangeListener(this);
    }

    public static synchronized Formatter getFormatter(Class kitClass) {
        Formatter f = formatters.get(kitClass);
        if (f == null) {
            BaseKit kit = BaseKit.getKit(kitClass);
            f = (kit != null) ? kit.createFormatter() : new Formatter(kitClass);
            formatters.put(kitClass, f);
        }
        return f;
    }

    public static synchronized void setFormatter(Class kitClass, Formatter formatter) {
        formatters.put(kitClass, formatter);
    }

    public Class getKitClass() {
        return kitClass;
    }

    public int getTabSize() {
        return SettingsUtil.getPositiveInteger(kitClass, SettingsNames.TAB_SIZE, 8);
    }

    public int getSpacesPerTab() {
        return SettingsUtil.getPositiveInteger(kitClass, SettingsNames.SPACES_PER_TAB, 4);
    }

    public int getShiftWidth() {
        return SettingsUtil.getPositiveInteger(kitClass, SettingsNames.INDENT_SHIFT_WIDTH, getSpacesPerTab());
    }

    public boolean expandTabs() {
        return SettingsUtil.getBoolean(kitClass, SettingsNames.EXPAND_TABS, true);
    }

    public String getIndentString(int indent) {
        return Analyzer.getIndentString(indent, expandTabs(), getTabSize());
    }

    public String getIndentString(BaseDocument doc, int indent) {
        return getIndentString(indent);
    }

    /** Inserts a tab (spaces when tabs are expanded) at the caret. */
    public void insertTabString(BaseDocument doc, int dotPos) throws BadLocationException {
        if (expandTabs()) {
            int col = Utilities.getVisualColumn(doc, dotPos);
            int n = getSpacesPerTab() - (col % getSpacesPerTab());
            doc.insertString(dotPos, Analyzer.getIndentString(n, true, getTabSize()), null);
        } else {
            doc.insertString(dotPos, "\t", null);
        }
    }

    /** Moves the lines between the offsets by one shift width right (or left). */
    public void changeBlockIndent(BaseDocument doc, int startPos, int endPos, int shiftCnt) throws BadLocationException {
        int startLine = Utilities.getLineOffset(doc, startPos);
        int endLine = Utilities.getLineOffset(doc, Math.max(startPos, endPos - ((endPos > startPos) ? 1 : 0)));
        for (int line = startLine; line <= endLine; line++) {
            int rs = Utilities.getRowStartFromLineOffset(doc, line);
            int indent = Utilities.getRowIndent(doc, rs);
            if (indent < 0) continue;
            int newIndent = Math.max(0, indent + shiftCnt * getShiftWidth());
            changeRowIndent(doc, rs, newIndent);
        }
    }

    public void changeRowIndent(BaseDocument doc, int pos, int newIndent) throws BadLocationException {
        int rs = Utilities.getRowStart(doc, pos);
        int fnw = Utilities.getRowFirstNonWhite(doc, rs);
        int end = (fnw < 0) ? Utilities.getRowEnd(doc, rs) : fnw;
        doc.remove(rs, end - rs);
        doc.insertString(rs, getIndentString(newIndent), null);
    }

    /** Indents a new line the same as the line before; returns the caret's new offset. */
    public int indentNewLine(Document doc, int offset) {
        try {
            BaseDocument bdoc = (BaseDocument) doc;
            int indent = Utilities.getRowIndent(bdoc, offset);
            bdoc.insertString(offset, "\n", null);
            offset++;
            if (indent > 0) {
                String s = getIndentString(indent);
                bdoc.insertString(offset, s, null);
                offset += s.length();
            }
        } catch (BadLocationException e) {
        }
        return offset;
    }

    public void indentLock() {
    }

    public void indentUnlock() {
    }

    public void reformatLock() {
    }

    public void reformatUnlock() {
    }

    /** Reformats the text between the offsets; returns the length of the result (here unchanged). */
    public int reformat(BaseDocument doc, int startOffset, int endOffset) throws BadLocationException {
        return endOffset - startOffset;
    }

    public java.io.Writer createWriter(Document doc, int offset, java.io.Writer writer) {
        return writer;
    }

    public void settingsChange(SettingsChangeEvent evt) {
    }

    protected JTextComponent getComponent(Document doc) {
        return null;
    }
}
