package com.mathworks.widgets.text.print;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextLayout;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.List;

import javax.print.CancelablePrintJob;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Prints the text of a document between two offsets, page after page, with the header that the
 * <code>PrintSettings</code> options ask for (title, page number, rule), line numbers and line
 * wrapping. A <code>PrintableTextDocument</code> gives its own styled lines; any other document
 * prints as plain text in the body font. With a print job and a parent frame, a dialog lets the
 * user cancel the job while it prints.
 */
public class TextPrintable implements Printable {

    private final Document fDocument;
    private final int fStart;
    private final int fEnd;
    private final Frame fParent;
    private final DocPrintJob fJob;
    private final PrintSettings fSettings = PrintSettings.getInstance();

    /** Lines of the whole range, built on the first page; each page then takes its share. */
    private List<AttributedCharacterIterator> fLines;
    private List<Integer> fLineNumbers;
    /** First line of every page laid out so far. */
    private final List<Integer> fPageStarts = new ArrayList<Integer>();
    private JDialog fCancellationDialog;

    public TextPrintable(Document doc, int start, int end, Frame parent) {
        this(doc, start, end, parent, null);
    }

    public TextPrintable(Document doc, int start, int end, Frame parent, DocPrintJob job) {
        fDocument = doc;
        fStart = Math.max(0, Math.min(start, end));
        fEnd = Math.min(doc.getLength(), Math.max(start, end));
        fParent = parent;
        fJob = job;
        if (fJob != null && fParent != null)
            showCancellationDialog();
    }

    public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
        if (fLines == null)
            buildLines();
        Graphics2D g2 = (Graphics2D) g;
        g2.setColor(Color.black);
        float x = (float) pf.getImageableX();
        float y = (float) pf.getImageableY();
        float width = (float) pf.getImageableWidth();
        float bottom = (float) (pf.getImageableY() + pf.getImageableHeight());

        // Lay out pages up to the one asked for, so its first line is known.
        if (fPageStarts.isEmpty())
            fPageStarts.add(0);
        while (fPageStarts.size() <= pageIndex) {
            int first = fPageStarts.get(fPageStarts.size() - 1);
            if (first >= fLines.size()) {
                closeCancellationDialog();
                return NO_SUCH_PAGE;
            }
            int next = layoutPage(g2, null, fPageStarts.size() - 1, first, x, y, width, bottom);
            fPageStarts.add(next);
        }
        int first = fPageStarts.get(pageIndex);
        if (first >= fLines.size() && !(pageIndex == 0 && fLines.isEmpty())) {
            closeCancellationDialog();
            return NO_SUCH_PAGE;
        }
        layoutPage(g2, g2, pageIndex, first, x, y, width, bottom);
        return PAGE_EXISTS;
    }

    /**
     * Lays out one page from line <em>first</em>; draws it when <em>g</em> is not null. Returns the
     * first line of the next page.
     */
    private int layoutPage(Graphics2D measure, Graphics2D g, int pageIndex, int first,
                           float x, float y, float width, float bottom) {
        int options = fSettings.getPrintOptions();
        if ((options & PrintSettings.PRINT_HEADER) != 0)
            y = header(measure, g, pageIndex, options, x, y, width);

        Font body = fSettings.getBodyFont();
        FontMetrics fm = measure.getFontMetrics(body);
        boolean numbers = (options & PrintSettings.PRINT_LINE_NUMBERS) != 0;
        float numberWidth = numbers ? fm.stringWidth("00000 ") : 0;
        FontRenderContext frc = measure.getFontRenderContext();
        int line = first;
        while (line < fLines.size()) {
            AttributedCharacterIterator it = fLines.get(line);
            List<TextLayout> rows = new ArrayList<TextLayout>();
            if (it.getEndIndex() > it.getBeginIndex()) {
                LineBreakMeasurer lbm = new LineBreakMeasurer(it, frc);
                while (lbm.getPosition() < it.getEndIndex()) {
                    rows.add(fSettings.getWrap()
                             ? lbm.nextLayout(Math.max(1f, width - numberWidth))
                             : lbm.nextLayout(Float.MAX_VALUE));
                    if (!fSettings.getWrap())
                        break;
                }
            }
            float height = rows.isEmpty() ? fm.getHeight() : 0;
            for (TextLayout row : rows)
                height += row.getAscent() + row.getDescent() + row.getLeading();
            // A line that does not fit goes to the next page, unless it is the page's first.
            if (y + height > bottom && line > first)
                break;
            if (g != null && numbers) {
                g.setFont(body);
                g.drawString(String.valueOf(fLineNumbers.get(line)), x, y + fm.getAscent());
            }
            float rowY = y;
            if (rows.isEmpty())
                rowY += fm.getHeight();
            for (TextLayout row : rows) {
                rowY += row.getAscent();
                if (g != null)
                    row.draw(g, x + numberWidth, rowY);
                rowY += row.getDescent() + row.getLeading();
            }
            y = rowY;
            line++;
        }
        return line;
    }

    /**
     * The header: the document title on the left, the page number on the right, and a rule below
     * unless the border style is none. Returns the y where the body starts.
     */
    private float header(Graphics2D measure, Graphics2D g, int pageIndex, int options,
                         float x, float y, float width) {
        Font font = fSettings.getHeaderFont();
        FontMetrics fm = measure.getFontMetrics(font);
        Object title = fDocument.getProperty("title");
        if (g != null) {
            g.setFont(font);
            if (title != null)
                g.drawString(title.toString(), x, y + fm.getAscent());
            if ((options & PrintSettings.PAGE_NUMBER_MASK) != 0) {
                String page = String.valueOf(pageIndex + 1);
                g.drawString(page, x + width - fm.stringWidth(page), y + fm.getAscent());
            }
        }
        y += fm.getHeight();
        int border = options & PrintSettings.BORDER_MASK;
        if (border != 0 && border != PrintSettings.PRINT_BORDER_NONE) {
            y += 2;
            if (g != null)
                g.drawLine((int) x, (int) y, (int) (x + width), (int) y);
        }
        return y + fm.getHeight() / 2f;
    }

    private void buildLines() {
        fLines = new ArrayList<AttributedCharacterIterator>();
        fLineNumbers = new ArrayList<Integer>();
        int firstLine = fDocument.getDefaultRootElement().getElementIndex(fStart) + 1;
        if (fDocument instanceof PrintableTextDocument) {
            PrintableTextDocument doc = (PrintableTextDocument) fDocument;
            doc.startingPrinting(fStart, fEnd);
            AttributedCharacterIterator[] its;
            while ((its = doc.createPrintIterators(50)) != null && its.length > 0) {
                for (AttributedCharacterIterator it : its) {
                    fLineNumbers.add(firstLine + fLines.size());
                    fLines.add(it);
                }
            }
            return;
        }
        String text;
        try {
            text = fDocument.getText(fStart, fEnd - fStart);
        } catch (BadLocationException e) {
            text = "";
        }
        String[] lines = text.split("\n", -1);
        // A range that ends with a newline has no further line to print.
        int count = lines.length;
        if (count > 1 && lines[count - 1].length() == 0)
            count--;
        for (int i = 0; i < count; i++) {
            String s = lines[i].replace("\t", "    ");
            AttributedString as = new AttributedString(s);
            if (s.length() > 0)
                as.addAttribute(java.awt.font.TextAttribute.FONT, fSettings.getBodyFont());
            fLineNumbers.add(firstLine + i);
            fLines.add(as.getIterator());
        }
    }

    private void showCancellationDialog() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fCancellationDialog = new JDialog(fParent, PrintSettings.getString("printingTitle"), false);
                JPanel panel = new JPanel();
                panel.add(new JLabel(PrintSettings.getString("printingMessage")));
                JButton cancel = new JButton(PrintSettings.getString("printingCancel"));
                cancel.addActionListener(e -> {
                    if (fJob instanceof CancelablePrintJob) {
                        try {
                            ((CancelablePrintJob) fJob).cancel();
                        } catch (PrintException ex) {
                            // The job cannot be cancelled any more; it ends by itself.
                        }
                    }
                    closeCancellationDialog();
                });
                panel.add(cancel);
                fCancellationDialog.getContentPane().add(panel);
                fCancellationDialog.pack();
                fCancellationDialog.setLocationRelativeTo(fParent);
                fCancellationDialog.setVisible(true);
            }
        });
    }

    /**
     * Closes the dialog that lets the user cancel the print job.
     */
    public void closeCancellationDialog() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (fCancellationDialog != null) {
                    fCancellationDialog.dispose();
                    fCancellationDialog = null;
                }
            }
        });
    }
}
