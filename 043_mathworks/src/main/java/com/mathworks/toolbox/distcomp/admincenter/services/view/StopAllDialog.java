/*
 * Confirmation dialog for stopping or destroying all job managers and workers collected per host.
 * The constructor passes ServiceDialog a title chosen by the action, a proceed label, a help key
 * and a StopAllContent panel. That panel stacks three labels: an HTML note, a summary that lists
 * each job manager as name@hostname and gives only a count of workers, and a closing question. The
 * content supplies no value and leaves the OK button alone, so the dialog is used only for its
 * cancelled state.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.view;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.distcomp.admincenter.guiutilities.MBoxLayout;
import com.mathworks.toolbox.distcomp.admincenter.resources.ResourceStatics;
import com.mathworks.toolbox.distcomp.control.servicerequest.Host;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

/**
 * Modal dialog for confirming stopping and destroying
 * all workers and job managers on a host.
 *
 */
public class StopAllDialog extends ServiceDialog<Object> {

    /**
     * Help key passed to ServiceDialog along with the title and content.
     */
    private static final String HELP = "AC_STOP_ALL_ON_HOST";


    /**
     * Create modal dialog to confirm stopping and destroying all.
     *
     * @param aParent  Parent owner frame of dialog
     * @param aStopAction  Whether stopping or destroying.
     * @param aJobManagerMap  Map of job managers to host.
     * @param aWorkserMap  Map of workers to host.
     */
    protected StopAllDialog(final Frame aParent,
                            final StopActionEnum aStopAction,
                            final Map<Host, List<String>> aJobManagerMap,
                            final Map<Host, List<String>> aWorkserMap) {
        // createTitle is static and evaluated inside the super call, so the title is fixed before
        // the dialog exists.
        super(aParent,
              createTitle(aStopAction),
              ResourceStatics.sRes.getString("services.dialog.proceed"),
              HELP,
              new StopAllContent(aStopAction, aJobManagerMap, aWorkserMap));
    }

    /**
     * Picks the title resource for STOP or DESTROY. Any other value, such as RESTART with
     * assertions off, yields null.
     */
    private static String createTitle(final StopActionEnum aStopActionEnum) {
        assert aStopActionEnum != StopActionEnum.RESTART : "Restart not supported.";
        String title = null;
        switch (aStopActionEnum) {
            case STOP:
                title = ResourceStatics.sRes.getString("services.dialog.stopall");
                break;
            case DESTROY:
                title = ResourceStatics.sRes.getString("services.dialog.destroy");
                break;
        }
        return title;
    }

    private static String getSummary(final StopActionEnum aStopActionEnum) {
        assert aStopActionEnum != StopActionEnum.RESTART : "Restart not supported.";
        String summary = null;
        switch (aStopActionEnum) {
            case STOP:
                summary = ResourceStatics.sRes.getString("services.dialog.stopall.summary");
                break;
            case DESTROY:
                summary = ResourceStatics.sRes.getString("services.dialog.destroy.summary");
                break;
        }
        return summary;
    }

    /**
     * The note joins two resource strings with a paragraph break. The caller wraps the result in
     * html tags so the label renders it as HTML.
     */
    private static String getNote(final StopActionEnum aStopActionEnum) {
        assert aStopActionEnum != StopActionEnum.RESTART : "Restart not supported.";
        String note = null;
        switch (aStopActionEnum) {
            case STOP:
                note = ResourceStatics.sRes.getString("services.dialog.stopall.note1") +
                            "<p>" +ResourceStatics.sRes.getString("services.dialog.stopall.note2");
                break;
            case DESTROY:
                note = ResourceStatics.sRes.getString("services.dialog.destroy.note1") +
                            "<p>" +ResourceStatics.sRes.getString("services.dialog.destroy.note2");
                break;
        }
        return note;
    }


    /**
     * Content panel for stop all dialog.
     */
    private static class StopAllContent
                        extends MJPanel
                        implements ServiceDialog.ServiceDialogContent<Object>{

        /**
         * Both maps must be non-null. Empty maps are allowed and simply drop the matching bullet
         * from the summary.
         */
        StopAllContent(final StopActionEnum aStopActionEnum,
                       final Map<Host, List<String>> aJobManagerMap,
                       final Map<Host, List<String>> aWorkserMap) {
            assert aJobManagerMap != null;
            assert aWorkserMap != null;

            // Build list of all names to show.
            final List<String> jmNames = new ArrayList<String>();
            // Job managers are listed by name in the maps' iteration order, each qualified by its
            // host. For example, jm1 on host a becomes jm1@a.
            for (Host host : aJobManagerMap.keySet()) {
                for (String name : aJobManagerMap.get(host)) {
                    jmNames.add(name + "@" + host.getHostname());
                }
            }
            
            // Workers are only counted, not named, keeping the summary short however many workers
            // there are.
            int numWorkerInstances = 0;
          
            for (Host host : aWorkserMap.keySet()) {
            	
            	numWorkerInstances += aWorkserMap.get(host).size();
            }

            final StringBuilder descBuilder = new StringBuilder();
            descBuilder.append("<html>");

            descBuilder.append(getSummary(aStopActionEnum));
            descBuilder.append("<p>");
            descBuilder.append("<ul>");

            // The job manager bullet appears only when at least one job manager is present.
            if (!jmNames.isEmpty()) {
                descBuilder.append("<li>");
                descBuilder.append(ResourceStatics.sRes.getString("services.dialog.stopall.jobmanagers"));

                final StringBuffer strBuffer = new StringBuffer();
                for (String name : jmNames) {
                    // The first name is preceded by a space and later ones by a comma and space.
                    // Names jm1@a and jm2@b give " jm1@a, jm2@b" after the label.
                    if (strBuffer.length() > 0) {
                        strBuffer.append(", ");
                    } else {
                        strBuffer.append(" ");
                    }
                    strBuffer.append(name);
                }

                descBuilder.append(strBuffer);
                descBuilder.append("</li>");
            }

            // The worker bullet appears only for a non-zero count. The count fills the format
            // string as text; three workers pass "3".
            if (numWorkerInstances > 0) {
            	descBuilder.append("<li>");
            	descBuilder.append(String.format(ResourceStatics.sRes.getString("services.dialog.stopall.workers"), String.valueOf(numWorkerInstances)));
            	descBuilder.append("</li>");
            }

            descBuilder.append("</ul>");
            descBuilder.append("</html>");

            final MJLabel lblDescription = new MJLabel(descBuilder.toString());
            final MJLabel lblNote = new MJLabel("<html>" + getNote(aStopActionEnum) + "</html>");
            final MJLabel lblQuestion = new MJLabel(ResourceStatics.sRes.getString("services.dialog.proceed.question"));
            // Vertical, left-justified layout in the order note, description, question. The
            // trailing glue takes any spare height below the question.
            final MBoxLayout layout = new MBoxLayout(this, MBoxLayout.Axis.Y_AXIS, MBoxLayout.Justify.LEFT);
            setLayout(layout);
            add(lblNote);
            layout.addSpacer(MBoxLayout.SpacerSize.MEDIUM);
            add(lblDescription);
            layout.addSpacer(MBoxLayout.SpacerSize.MEDIUM);
            add(lblQuestion);
            layout.addGlue();

            ServiceDialog.addContentBorder(this);
        }

        public JComponent getComponent() {
            return this;
        }

        /**
         * The content carries no result; the caller relies only on whether the dialog was
         * cancelled.
         */
        public Object getValue() {
            return null;
        }

        /**
         * The OK button's state never depends on this content, so proceeding is always possible.
         */
        public void registerOkayButton(final MJButton aOkButton) {
            // Do nothing
        }
    }
}
