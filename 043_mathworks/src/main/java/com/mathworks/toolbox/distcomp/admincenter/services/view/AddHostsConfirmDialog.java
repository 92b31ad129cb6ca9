/*
 * Shows a read-only confirmation of the hosts, job managers and workers about to be added. The
 * constructor hands ServiceDialog a title, an okay label, a help key and an AddHostsConfirmContent
 * panel. That panel stacks, top to bottom, a blurb, one row for each non-empty collection, and a
 * footnote. Each row opens with a label built from its collection's size. Hosts are then listed by
 * name in a list, job managers as one comma-joined name@host line, and workers as a count only.
 * The content's value is always null, so nothing is picked here, and main shows the dialog with
 * sample data for a manual check.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.view;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.distcomp.admincenter.guiutilities.MBoxLayout;
import com.mathworks.toolbox.distcomp.admincenter.guiutilities.MBoxLayout.Axis;
import com.mathworks.toolbox.distcomp.admincenter.guiutilities.MBoxLayout.Justify;
import com.mathworks.toolbox.distcomp.admincenter.guiutilities.MBoxLayout.SpacerSize;
import com.mathworks.toolbox.distcomp.admincenter.resources.ResourceStatics;
import com.mathworks.toolbox.distcomp.control.serviceinfo.JobManagerServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.MDCSServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.WorkerServiceInfo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.border.EmptyBorder;

class AddHostsConfirmDialog extends ServiceDialog<Object> {

    /**
     * Help key handed to ServiceDialog; AddHostsDialog uses the same key, so both dialogs open the
     * same help topic.
     */
    private static String HELP = "AC_ADD_HOSTS"; //$NON-NLS-1$

    AddHostsConfirmDialog(Frame theParent,
                          Collection<MDCSServiceInfo> hostsToAdd,
                          Collection<JobManagerServiceInfo> jobManagersToAdd,
                          Collection<WorkerServiceInfo> workersToAdd) {
        // ServiceDialog receives the title and okay-button text from the resource bundle, plus the
        // content panel that supplies the body and the value.
        super(theParent,
              ResourceStatics.sRes.getString("services.dialog.addHostsConfirm"), //$NON-NLS-1$
              ResourceStatics.sRes.getString("services.dialog.okay"), //$NON-NLS-1$
              HELP,
              new AddHostsConfirmContent(hostsToAdd, jobManagersToAdd, workersToAdd));
    }

    //
    // Main content area
    //

    private static class AddHostsConfirmContent extends MJPanel implements ServiceDialogContent<Object> {

        /**
         * Each collection is read only through size() and iteration; an empty collection simply
         * produces no row, so with all three empty only the blurb and footnote remain.
         */
        public AddHostsConfirmContent(Collection<MDCSServiceInfo> hostsToAdd,
                                      Collection<JobManagerServiceInfo> jobManagersToAdd,
                                      Collection<WorkerServiceInfo> workersToAdd) {
            // Blurb
            final MJLabel blurbLabel = new MJLabel("<html>" + ResourceStatics.sRes.getString("services.dialog.addHostsConfirm.blurb") + "</html>"); //$NON-NLS-1$ //$NON-NLS-2$
            // The html wrapper lets the blurb label wrap its text, and the trailing horizontal
            // glue keeps it pressed to the left edge of its row.
            final MJPanel blurbPanel = new MJPanel();
            blurbPanel.setLayout(new BoxLayout(blurbPanel, BoxLayout.X_AXIS));
            blurbPanel.add(blurbLabel);
            blurbPanel.add(Box.createHorizontalGlue());

            // Content
            final MJPanel contentPanel = new MJPanel();
            final MBoxLayout contentLayout = new MBoxLayout(contentPanel, Axis.Y_AXIS, Justify.LEFT);
            contentPanel.setLayout(contentLayout);

            // Use this dimension to align label text
            final Dimension labelPrefSz = new Dimension();

            // Hosts
            if (hostsToAdd.size() > 0) {
                final MJPanel hostsPanel = new MJPanel();
                final MBoxLayout hostsLayout = new MBoxLayout(hostsPanel, Axis.X_AXIS, Justify.LEFT);
                hostsPanel.setLayout(hostsLayout);

                final String text = ResourceStatics.sRes.getString("services.dialog.addHostsConfirm.host"); //$NON-NLS-1$
                // The count is passed as a String, so the resource text must use a placeholder
                // that accepts strings such as %s; a %d placeholder would make String.format
                // throw. For example, two hosts format with "2".
                final String hostString = String.format(text, "" + hostsToAdd.size()); //$NON-NLS-1$
                // The hosts label returns the shared labelPrefSz object as its preferred size, and
                // later label measurements widen that object in place. Layout reads it only after
                // the constructor finishes, so this label ends up as wide as the widest label
                // measured. For example, hosts 80px and workers 120px gives 120px. The job-manager
                // and worker labels keep their own sizes.
                final MJLabel hostsLabel = new MJLabel(hostString) {
                    @Override
                    public Dimension getPreferredSize() {
                        return labelPrefSz;
                    }
                };
                // Measures through the UI delegate because this label's overridden
                // getPreferredSize would return the shared dimension itself, which is still 0x0 at
                // this point.
                final Dimension hostsLabelPrefSz = hostsLabel.getUI().getPreferredSize(hostsLabel);
                labelPrefSz.width = Math.max(labelPrefSz.width, hostsLabelPrefSz.width);
                labelPrefSz.height = Math.max(labelPrefSz.height, hostsLabelPrefSz.height);

                hostsPanel.add(hostsLabel);
                hostsLayout.addSpacer(SpacerSize.MEDIUM);

                final List<String> hostNames = new ArrayList<>();
                for (MDCSServiceInfo hostToAdd: hostsToAdd) {
                    hostNames.add(hostToAdd.getHostName());
                }
                final MJList hostList = new MJList(hostNames.toArray());
                // The list background, selection background and selection foreground are all set
                // to the panel's normal look, so clicking a host shows no highlight and the list
                // reads as static text.
                hostList.setSelectionAppearanceReflectsFocus(false);
                final Color bgColor = hostsPanel.getBackground();
                hostList.setBackground(bgColor);
                hostList.setSelectionBackground(bgColor);
                hostList.setSelectionForeground(hostList.getForeground());
                hostsPanel.add(new MJScrollPane(hostList));

                contentPanel.add(hostsPanel);
            }

            // Job Managers
            if (jobManagersToAdd.size() > 0) {
                final String text = ResourceStatics.sRes.getString("services.dialog.addHostsConfirm.jobManager"); //$NON-NLS-1$
                final String jmString = String.format(text, "" + jobManagersToAdd.size()); //$NON-NLS-1$
                final MJLabel jmLabel = new MJLabel(jmString);
                final Dimension jmLabelPrefSz = jmLabel.getUI().getPreferredSize(jmLabel);
                labelPrefSz.width = Math.max(labelPrefSz.width, jmLabelPrefSz.width);
                labelPrefSz.height = Math.max(labelPrefSz.height, jmLabelPrefSz.height);

                // The large gap goes in before the job-manager row whether or not a hosts row was
                // added above it.
                contentLayout.addSpacer(SpacerSize.LARGE);

                final MJPanel jmPanel = new MJPanel();
                final MBoxLayout jmLayout = new MBoxLayout(jmPanel, Axis.X_AXIS, Justify.LEFT);
                jmPanel.setLayout(jmLayout);

                jmPanel.add(jmLabel);
                jmLayout.addSpacer(SpacerSize.MEDIUM);

                final StringBuffer summaryString = new StringBuffer("<html>"); //$NON-NLS-1$
                for (JobManagerServiceInfo jmToAdd: jobManagersToAdd) {
                    // Six is the length of the "<html>" prefix, so a separator goes before every
                    // entry except the first. For example, jm1 on foo and jm2 on bar give
                    // "<html>jm1@foo, jm2@bar</html>".
                    if (summaryString.length() > 6) {
                        summaryString.append(", "); //$NON-NLS-1$
                    }
                    summaryString.append(jmToAdd.getServiceName());
                    summaryString.append("@"); //$NON-NLS-1$
                    summaryString.append(jmToAdd.getHostName());
                }
                summaryString.append("</html>"); //$NON-NLS-1$
                jmPanel.add(new MJLabel(summaryString.toString()));

                contentPanel.add(jmPanel);
            }

            // Workers
            if (workersToAdd.size() > 0) {
                // Unlike the other two rows, the worker row shows only its count label, with no
                // names after it.
                final String text = ResourceStatics.sRes.getString("services.dialog.addHostsConfirm.worker"); //$NON-NLS-1$
                final String workerString = String.format(text, "" + workersToAdd.size()); //$NON-NLS-1$
                final MJLabel workerLabel = new MJLabel(workerString);
                final Dimension workerLabelPrefSz = workerLabel.getUI().getPreferredSize(workerLabel);
                labelPrefSz.width = Math.max(labelPrefSz.width, workerLabelPrefSz.width);
                labelPrefSz.height = Math.max(labelPrefSz.height, workerLabelPrefSz.height);

                contentLayout.addSpacer(SpacerSize.LARGE);

                final MJPanel workerPanel = new MJPanel();
                final MBoxLayout workerLayout = new MBoxLayout(workerPanel, Axis.X_AXIS, Justify.LEFT);
                workerPanel.setLayout(workerLayout);

                workerPanel.add(workerLabel);
                workerLayout.addSpacer(SpacerSize.MEDIUM);

                contentPanel.add(workerPanel);
            }

            // Footnote
            final MJPanel notePanel = new MJPanel();
            notePanel.setLayout(new BoxLayout(notePanel, BoxLayout.X_AXIS));
            notePanel.add(new MJLabel(ResourceStatics.sRes.getString("services.dialog.addHostsConfirm.note"))); //$NON-NLS-1$
            notePanel.add(Box.createHorizontalGlue());

            // Borders
            final int largeGap = SpacerSize.LARGE.getPixels();
            // The rows get a large empty margin on every side, while the blurb and footnote get a
            // medium one.
            contentPanel.setBorder(new EmptyBorder(largeGap, largeGap, largeGap, largeGap));
            final int mediumGap = SpacerSize.MEDIUM.getPixels();
            blurbPanel.setBorder(new EmptyBorder(mediumGap, mediumGap, mediumGap, mediumGap));
            notePanel.setBorder(new EmptyBorder(mediumGap, mediumGap, mediumGap, mediumGap));

            // Conclusion
            setLayout(new MBoxLayout(this, Axis.Y_AXIS, Justify.LEFT));
            // Order of addition fixes the top-to-bottom order: blurb, rows, footnote.
            add(blurbPanel);
            add(contentPanel);
            add(notePanel);
        }

        //
        // ServiceDialogContent methods
        //

        @Override
        public JComponent getComponent() {
            // The panel itself serves as the dialog body.
            return this;
        }

        @Override
        public Object getValue() {
            // The dialog only asks for confirmation, so there is no value to return.
            return null;
        }

        @Override
        public void registerOkayButton(MJButton okayButton) {
            // Do nothing
        }
    }

    //
    // Main
    //

    public static void main(String[] args) {
        // Manual test entry point: opens a small frame to act as the dialog's parent.
        final MJFrame frame = new MJFrame("Dialog Test"); //$NON-NLS-1$
        frame.setDefaultCloseOperation(MJFrame.EXIT_ON_CLOSE);
        frame.show();
        frame.setSize(100, 100);

        // Two host, two job-manager and two worker entries, so that every row and the comma
        // separator are exercised.
        final List<MDCSServiceInfo> hostsToAdd =
            Arrays.asList(MDCSServiceInfo.createRunningInfo("foo", "foo", new Date(), 4, null, true), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                          MDCSServiceInfo.createRunningInfo("bar", "bar", new Date(), 4, null, true)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final List<JobManagerServiceInfo> jobManagersToAdd =
            Arrays.asList(new JobManagerServiceInfo("jm1", "foo", "foo"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                          new JobManagerServiceInfo("jm2", "bar", "bar")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final List<WorkerServiceInfo> workersToAdd =
            Arrays.asList(new WorkerServiceInfo("w1", "foo", "foo"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                          new WorkerServiceInfo("w2", "bar", "bar")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final AddHostsConfirmDialog dialog =
            new AddHostsConfirmDialog(frame, hostsToAdd, jobManagersToAdd, workersToAdd);

        // Packs to the content's preferred size before showing, so the label widths computed in
        // the constructor take effect.
        dialog.pack();
        dialog.show();
        // After show returns, this prints either the cancellation or the dialog's value.
        if (dialog.isCancelled()) {
            System.err.println("Cancelled!"); //$NON-NLS-1$
        } else {
            System.err.println("Value is " + dialog.getValue()); //$NON-NLS-1$
        }
    }
}
