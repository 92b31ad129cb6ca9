package com.mathworks.toolbox.coder.screener;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.toolbox.coder.widgets.Widgets.Divider;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.LinkedList;
import java.util.List;

/**
 * <p>The main component containing the screener report. The component has a series of sections separated by
 * rules across the panel.</p>
 *
 */
final class SectionedReportView extends MJPanel {
    private final ScreenerTarget fScreenerTarget;
    /**
     * Only dividers added by startSection and endSection are recorded here. Dividers added
     * directly to the panel do not count toward the striping.
     */
    private final List<Divider> fDividers;
    /**
     * If true, shading starts at the first recorded divider; otherwise it starts at the second.
     */
    private final boolean fStartWithDark;
    private boolean fFirstSection;

    /**
     * Creates a new empty panel for holding sections.
     */
    SectionedReportView(ScreenerTarget screenerTarget, boolean startWithDark) {
        fScreenerTarget = screenerTarget;
        fFirstSection = true;
        fDividers = new LinkedList<Divider>();
        fStartWithDark = startWithDark;
        if (!PlatformInfo.isMacintosh()) {
            setOpaque(false);
        }
        setLayout(new GridBagLayout());
    }

    /**
     * Starts a new section in the report with the header.  Note that the insets of the
     * constraints will be replaced.
     */
    public void startSection(GridBagConstraints cons, String header) {
        startSection(cons, new HeaderLabel(header));
    }

    /**
     * Starts a new section in the report with a header for the given problem type.  Note that
     * the insets of the constraints will be replaced.
     */
    public void startSection(GridBagConstraints cons, ScreenerProblemType problemType, int problemViolationCount) {
        startSection(cons, new HeaderLabel(problemType, problemViolationCount));
    }

    /**
     * Ends the current section in the report. Note that the constraints will be modified by
     * this method based on the current state when creating the divider.
     */
    public void endSection(GridBagConstraints cons) {
        // Resets weighty so a section body that grew vertically does not make the divider grow
        // too.
        cons.fill = GridBagConstraints.HORIZONTAL;
        cons.gridx = 0;
        cons.gridwidth = 6;
        cons.weighty = 0;
        cons.gridy++;
        cons.insets.left = 0;
        cons.insets.right = 0;
        cons.insets.bottom = 0;

        Divider divider = new Divider(this);
        fDividers.add(divider);
        add(divider, cons);
    }

    /**
     * Starts a new section in the report with the given header label.  Note that the insets
     * of the constraints will be replaced.
     */
    private void startSection(GridBagConstraints cons, HeaderLabel header) {
        // A leading divider is added only before the first section, on Mac or when rows already
        // sit above it.
        if (fFirstSection) {
            if (PlatformInfo.isMacintosh() || cons.gridy > 0) {
                cons.gridy++;
                cons.fill = GridBagConstraints.HORIZONTAL;
                cons.weightx = 1;
                cons.insets.left = 0;
                cons.insets.right = 0;
                Divider divider = new Divider(this);
                fDividers.add(divider);
                add(divider, cons);
                cons.insets.top = 0;
            }
        }

        // A new Insets object is assigned, so callers must read cons.insets again after this call.
        cons.insets = new Insets(5, PlatformInfo.isMacintosh() ? 12 : 6, 6, 6);
        cons.fill = GridBagConstraints.HORIZONTAL;
        cons.weightx = 1;
        cons.anchor = GridBagConstraints.WEST;
        cons.gridy++;
        add(header, cons);
        cons.gridy++;

        fFirstSection = false;
    }

    /**
     * Highlights every other section with a gray background to make it easier to read.
     */
    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Drawing on a copy keeps the color change from leaking into the caller's Graphics.
        Graphics2D g2 = (Graphics2D)g.create();
        g2.setColor(PlatformInfo.isMacintosh() ? new Color(0xE1E1E1) : new Color(0xFAFAFA));
        // Every second band between recorded dividers is shaded, and the last band runs to the
        // bottom. Example: dividers at y = 40, 100 and 180, height 300, starting dark: rows 41 to
        // 99 and 181 to 299 are filled. The +1 and -1 keep each divider's own row unpainted.
        for (int i = fStartWithDark ? 0 : 1; i < fDividers.size(); i += 2) {
            int startY = fDividers.get(i).getY();
            int endY = getHeight();
            if (i < fDividers.size() - 1) {
                endY = fDividers.get(i + 1).getY();
            }
            g2.fillRect(0, startY + 1, getWidth(), endY - startY - 1);
        }
        g2.dispose();
    }

    /**
     * Counts above 1 use the plural text, so 0 and 1 use the singular. Unsupported functions are
     * counted as invocations.
     */
    private static String getUnits(ScreenerProblemType problemType, int problemViolationCount) {
        String baseKey = "screener.units.";
        if (problemType == ScreenerProblemType.UNSUPPORTED_FUNCTION) {
            baseKey += "invocations.";
        } else {
            baseKey += "general.";
        }
        String key = problemViolationCount > 1 ? baseKey + "plural" : baseKey + "singular";
        return CoderResources.getString(key);
    }

    /**
     * <p>Label that renders a header of a report section. Headers can either be based on a problem
     * type or just static text. In the former case, the header label includes the problem title
     * and the number of violations for the given problem.</p>
     */
    private class HeaderLabel extends MJLabel {
        /**
         * Creates a new header label with the given static text. No additional context information is included or
         * validated as with instances that are constructed using the specialized constructor.
         */
        HeaderLabel(String staticText) {
            super("<html><b>" + staticText + "</b></html>");
        }

        /**
         * Creates a new header label for the given problem type. The text of the label consists of the localized
         * problem title and the violation count.
         */
        HeaderLabel(ScreenerProblemType problemType, int problemViolationCount) {
            // Example text: "<title> - 3 <units>", with the count in gray. Only problem headers
            // get the DPI-scaled 13-point font.
            super("<html><b>" + fScreenerTarget.getProblemTitle(problemType) + "</b><font color=\"#444444\"> - "
                    + problemViolationCount + " " + getUnits(problemType, problemViolationCount) + "</font></html>");
            setFont(new Font("Arial", Font.PLAIN, GuiUtils.scaleForDPI(13)));
        }
    }
}
