package com.mathworks.toolbox.rptgenxmlcomp.gui.treereport;

import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.exception.SwingExceptionHandler;
import com.mathworks.comparisons.report.toolstrip.ToolstripConfiguration;
import com.mathworks.comparisons.report.toolstrip.ToolstripConfigurationContributor;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.toolstrip.PrintXmlComparisonToolstripContributor;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.PageRanges;
import javax.swing.Action;

/**
 * Comparison report decorator that provides print functionality.
 */
public class PrintAwareXMLComparisonReport extends DefaultXMLComparisonReportDecorator implements Printable {

    private final ToolstripConfigurationContributor fToolstripConfigurationContributor;
    /**
     * Built in the field initializer, which runs after super(report) returns and before the
     * constructor body, so the action already exists when line 38 hands it to the contributor.
     */
    private final Action fPrintAction = createPrintAction();

    /**
     * Construct a new instance using the supplied report.
     *
     * @param report the report to decorate
     */
    public PrintAwareXMLComparisonReport(XMLComparisonReportDecoration report) {
        super(report);
        // The toolstrip control wraps this same action instance, so enabling or disabling
        // fPrintAction also enables or disables the control.
        fToolstripConfigurationContributor = new PrintXmlComparisonToolstripContributor(fPrintAction);
    }

    /** {@inheritDoc} */
    public ToolstripConfiguration getToolstripConfiguration(ToolstripConfiguration configuration) {
        final ToolstripConfiguration toolstripConfig = super.getToolstripConfiguration(configuration);
        fToolstripConfigurationContributor.contributeToConfiguration(toolstripConfig);
        return toolstripConfig;
    }

    /**
     * {@inheritDoc}
     *
     * Disables the controls associated with printing the comparison report.
     */
    @Override
    public void disableControls() {
        super.disableControls();
        // The print action follows the report's control state: off while the report is busy, on
        // again in enableControls.
        setActionsEnabled(false);
    }

    /**
     * {@inheritDoc}
     *
     * Enables the controls associated with printing the comparison report.
     */
    @Override
    public void enableControls() {
        super.enableControls();
        setActionsEnabled(true);
    }

    /** {@inheritDoc} */
    public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
        // Return a non-"page" for every page number bigger than the first.
        if (pageIndex > 0) {
            // Everything goes on one page, shrunk to fit rather than split, so any index after 0
            // ends the job.
            return NO_SUCH_PAGE;
        } else {
            final Graphics2D g2d = (Graphics2D) g;

            // Translate to the origin of the imageable area.
            g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());

            // Scale the graphics object if the content is too big.
            final double componentWidth = getCentralComponent().getWidth();
            final double componentHeight = getCentralComponent().getHeight();
            final double pageWidth = pageFormat.getImageableWidth();
            final double pageHeight = pageFormat.getImageableHeight();
            // Scaling only shrinks and keeps the aspect ratio. For example, a 1200x800 component
            // on a 600x800 page gives width scale 0.5 and height scale 1.0, so 0.5 is used.
            // Content that already fits prints at natural size.
            if (componentWidth > pageWidth || componentHeight > pageHeight) {
                // calculate scaling for both width and height
                final double widthScale = pageWidth / componentWidth;
                final double heightScale = pageHeight / componentHeight;

                // select smaller scaling factor
                double scaleFactor = Math.min(widthScale, heightScale);

                // scale the graphics object
                g2d.scale(scaleFactor, scaleFactor);
            }

            // Print the component.
            getCentralComponent().printAll(g2d);

            // Notify the printing service that the page described by the index was rendered.
            return PAGE_EXISTS;
        }
    }

    /**
     * A new attribute set is built on each call, so page choices from an earlier dialog do not
     * carry over.
     */
    private static PrintRequestAttributeSet getPrintSettings() {
        PrintRequestAttributeSet settings = new HashPrintRequestAttributeSet();

        // Only one page should be printed.
        settings.add(new PageRanges(1));

        return settings;
    }

    private Action createPrintAction() {
        return new MJAbstractAction() {
            public void actionPerformed(ActionEvent e) {
                try {
                    PrinterJob job = PrinterJob.getPrinterJob();
                    job.setPrintable(PrintAwareXMLComparisonReport.this);
                    // printDialog returns false when the user cancels, and then nothing is
                    // printed.
                    if (job.printDialog(getPrintSettings())) {
                        job.print();
                    }
                } catch (Exception ex) {
                    // Any failure from the dialog or the job is wrapped and reported through the
                    // Swing handler instead of escaping the event handler.
                    SwingExceptionHandler.handle(new ComparisonException(ex));
                }
            }
        };
    }

    private void setActionsEnabled(boolean enabled) {
        fPrintAction.setEnabled(enabled);
    }
}
