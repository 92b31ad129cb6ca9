/*
 * Builds a read-only confirmation dialog that shows which hosts, job managers and workers are
 * about to be added before the user commits. The constructor hands a title, an okay label, a help
 * key and a content panel to ServiceDialog. The nested content panel does all of its layout in its
 * own constructor. It stacks a blurb, a grid of summary rows and a closing note. Hosts and job
 * managers each get a count label paired with a scrollable list of names, workers get only a
 * count, and an empty collection adds no row.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.view;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.toolbox.distcomp.admincenter.resources.ResourceStatics;
import com.mathworks.toolbox.distcomp.control.serviceinfo.JobManagerServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.MDCSServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.WorkerServiceInfo;
import com.mathworks.toolbox.distcomp.ui.panel.AbstractStyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuideEmptyPanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;

import java.awt.Dimension;
import java.awt.Frame;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * Dialog asking the user to confirm adding hosts.
 * Presents information about the host(s), job manager(s), and workers, to be
 * added.
 */
class AddHostsConfirmDialog extends ServiceDialog<Object> {

    /**
     * Help topic key handed to ServiceDialog for this dialog.
     */
    private static final String HELP = "AC_ADD_HOSTS";

    /**
     * None of the three collections may be null, because the content panel calls isEmpty on each
     * of them.
     */
    AddHostsConfirmDialog(final Frame owner,
                          final Collection<MDCSServiceInfo> hosts,
                          final Collection<JobManagerServiceInfo> jobManagers,
                          final Collection<WorkerServiceInfo> workers) {
        super(owner,
              ResourceStatics.sRes.getString("services.dialog.addHostsConfirm"),
              ResourceStatics.sRes.getString("services.dialog.okay"),
              HELP,
              new AddHostsConfirmContent(hosts, jobManagers, workers));
    }

    /**
     * Content panel for {@link AddHostsConfirmDialog}.
     */
    private static class AddHostsConfirmContent
        extends StyleGuidePanel
        implements ServiceDialogContent<Object> {

        /**
         * The blurb line is added first and the note line last, so any summary rows always sit
         * between them.
         */
        private AddHostsConfirmContent(final Collection<MDCSServiceInfo> hosts,
                                       final Collection<JobManagerServiceInfo> jobManagers,
                                       final Collection<WorkerServiceInfo> workers) {
            
            // Blurb
            addLine(new MJLabel(ResourceStatics.sRes.getString("services.dialog.addHostsConfirm.blurb")));
            
            // Each entry is a two-cell row: a left label component and a right list component, or
            // null when there is no list.
            final List<JComponent[]> rows = new ArrayList<JComponent[]>();
            // Hosts
            if (!hosts.isEmpty()) {
                // Stacks the count label above an empty StyleGuideEmptyPanel, forming the left
                // cell of the host row.
                final AbstractStyleGuidePanel pair = new StyleGuideEmptyPanel();
                // MessageFormat puts the collection size into the resource pattern's first
                // argument, so three hosts turn {0} into 3.
                pair.addLine(new MJLabel(
                                MessageFormat.format(
                                    ResourceStatics.sRes.getString("services.dialog.addHostsConfirm.host"),
                                    hosts.size())));
                pair.addLine(new StyleGuideEmptyPanel(), 8);
                
                // Each host name is followed by a newline, so hosts a and b give the text
                // "a\nb\n", with a trailing empty line.
                String text = "";
                for (MDCSServiceInfo hostInfo : hosts) {
                    text = text + hostInfo.getHostName() + "\n";
                }
                final MJTextArea area = new MJTextArea(text);
                // The text area is made read-only and given the panel's background, so it reads as
                // a list rather than an input field.
                area.setEditable(false);
                area.setBackground(getBackground());
                final JScrollPane scroll = new MJScrollPane(area);
                // A fixed 100 by 100 preferred size makes long lists scroll instead of enlarging
                // the dialog.
                scroll.setPreferredSize(new Dimension(100, 100));

                rows.add(new JComponent[] { pair, scroll });
            }
            // Job managers
            if (!jobManagers.isEmpty()) {
                final AbstractStyleGuidePanel pair = new StyleGuideEmptyPanel();
                pair.addLine(new MJLabel(
                                MessageFormat.format(
                                    ResourceStatics.sRes.getString("services.dialog.addHostsConfirm.jobManager"),
                                    jobManagers.size())));
                pair.addLine(new StyleGuideEmptyPanel(), 8);
                
                String text = "";
                for (JobManagerServiceInfo jm : jobManagers) {
                    // Each job manager is shown as service@host, so service jm1 on host node7
                    // appears as jm1@node7.
                    final String line = jm.getServiceName() + "@" + jm.getHostName();
                    text = text + line + "\n";
                }
                final MJTextArea area = new MJTextArea(text);
                area.setEditable(false);
                area.setBackground(getBackground());
                final JScrollPane scroll = new MJScrollPane(area);
                scroll.setPreferredSize(new Dimension(100, 100));

                rows.add(new JComponent[] { pair, scroll });
            }
            // Workers
            if (!workers.isEmpty()) {
                final MJLabel line = new MJLabel(
                        MessageFormat.format(
                            ResourceStatics.sRes.getString("services.dialog.addHostsConfirm.worker"),
                            workers.size()));
                // Workers are summarised only by their count; the null right cell leaves that
                // column empty for this row.
                rows.add(new JComponent[] { line, null });
            }
            // If all three collections are empty, no grid is added and the dialog shows only the
            // blurb and the note.
            if (!rows.isEmpty()) {
                // toArray returns one two-cell row per entry in rows, in the order hosts, job
                // managers, workers.
                addLine(rows.toArray(new JComponent[1][rows.size()]), 8, 1);
            }
            
            // Note
            addLine(new MJLabel(ResourceStatics.sRes.getString("services.dialog.addHostsConfirm.note")));
        }
        
        /**
         * The confirmation has nothing to validate, so the OK button is left in whatever state the
         * dialog gives it.
         */
        @Override
        public void registerOkayButton(final MJButton okayButton) {
        }        
        
        @Override
        public JComponent getComponent() {
            // The panel itself serves as the dialog's content component.
            return this;
        }
        
        @Override
        public Object getValue() {
            // The dialog produces no value; null is returned whatever was shown.
            return null;
        }
    }
}
