/*
 * Builds the Start Workers dialog content: a checkbox table of the hosts that are running, a combo
 * box of running job managers, a spinner for workers per host and a status line below them.
 * StartWorkersDialog hands a StartWorkersContent to its ServiceDialog superclass and reads the
 * user's input through the StartWorkersInfo that getValue returns. The checked state of each host
 * lives in a HostModelData row inside HostModel. A click goes through HostSelectCellEditor to
 * HostModel.setValueAt, and the table event it fires, like any edit of the spinner text, reruns
 * checkValidity. checkValidity enables or disables the okay button and rewrites the status text,
 * but it does nothing until registerOkayButton has supplied that button.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.view;

import com.jidesoft.swing.PartialEtchedBorder;
import com.mathworks.common.icons.DialogIcon;
import com.mathworks.mwswing.DefaultSortableTable;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSpinner;
import com.mathworks.toolbox.distcomp.admincenter.guiutilities.MBoxLayout;
import com.mathworks.toolbox.distcomp.admincenter.services.action.TargetSource;
import com.mathworks.toolbox.distcomp.admincenter.services.model.ClientMonitor;
import com.mathworks.toolbox.distcomp.control.serviceinfo.JobManagerServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.MDCSServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceStatus;
import com.mathworks.toolbox.distcomp.util.ResourceBundleUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.DefaultFormatter;

/**
 * Dialog used to enter input for starting workers on one or more hosts.
 */
public class StartWorkersDialog extends ServiceDialog<StartWorkersDialog.StartWorkersInfo> {
    
    /**
     * Source of every user-visible string in the dialog, looked up by keys under
     * services.dialog.startworkers.
     */
    private static final ResourceBundleUtilities sRes = 
        ResourceBundleUtilities.getInstance(StartWorkersDialog.class);
    /**
     * Help key passed to the ServiceDialog superclass together with the title and okay-button
     * label.
     */
    private static final String HELP = "AC_START_WORKERS";
    /**
     * Icons shown next to the status text: the info icon when the configuration is valid, the
     * warning icon otherwise.
     */
    private static final Icon VALID_ICON = DialogIcon.INFO_32x32.getIcon();
    private static final Icon WARNING_ICON = DialogIcon.WARNING_32x32.getIcon();

    protected StartWorkersDialog(Frame owner,
                                 final ClientMonitor clientMonitor,
                                 TargetSource initialSelection) {
        // The content lists hosts and job managers as the monitor reports them at construction
        // time, so a service that starts later does not appear until a new dialog is built.
        super(owner,
              sRes.getString("services.dialog.startworkers"),
              sRes.getString("services.dialog.okay"),
              HELP,
              new StartWorkersContent(clientMonitor, initialSelection));
    }
    
    /*
     * Content of the Start Workers dialog.
     */
    private static class StartWorkersContent extends MJPanel 
        implements ServiceDialogContent<StartWorkersDialog.StartWorkersInfo> {
        
        /**
         * Wraps HostModel; the checked hosts are read from it both for the status text and for
         * getValue.
         */
        private final SortableHostsTable fHostTable;
        private final MJSpinner fNumSpinner;
        /**
         * Editor text field of the spinner, kept so checkValidity can parse what the user has
         * typed before the spinner commits it as its value.
         */
        private final JFormattedTextField fNumSpinnerText;
        private final MJComboBox fJmCombo;
        /**
         * Supplies the host, job manager and worker tables; the running-worker count is read anew
         * on every validity check.
         */
        private final ClientMonitor fMonitor;
        private final MJLabel fStatusLabel;
        /**
         * Not final because the button is supplied after construction through registerOkayButton;
         * while it is null, checkValidity returns before touching the button or the status label.
         */
        private MJButton fOkayButton;
        
        /*
         * These layout constraint objects ensure that all blurbs and input components in the
         * dialog are aligned with one another.
         */
        private final ColumnLayoutConstraints fBlurbColumn = new ColumnLayoutConstraints();
        private final ColumnLayoutConstraints fInputColumn = new ColumnLayoutConstraints();
        
        /**
         * Create a new {@code StartWorkersContent} listing the running hosts and job managers
         * of the specified monitor.
         */
        public StartWorkersContent(final ClientMonitor monitor, TargetSource initialSelection) {
            
            // Kept so checkValidity can add the cluster's currently running workers to the number
            // being started.
            fMonitor = monitor;
            
            /*
             * Fields for entering information about the workers being started.
             */
            // Spinner for number of workers
            fNumSpinner = new MJSpinner(new SpinnerNumberModel(1, 1, 16, 1));
            // The cast relies on the spinner using a JSpinner.NumberEditor, the editor JSpinner
            // gives a SpinnerNumberModel; the spinner itself allows 1 to 16 workers in steps of 1,
            // starting at 1.
            fNumSpinnerText = ((JSpinner.NumberEditor)fNumSpinner.getEditor()).getTextField();
            // Capping the maximum size at the preferred size stops the box layout from stretching
            // the spinner across the panel.
            fNumSpinner.setMaximumSize(fNumSpinner.getPreferredSize());
            ((DefaultFormatter)fNumSpinnerText.getFormatter()).setAllowsInvalid(false);
            // Inserts and removals trigger checkValidity, which parses the raw editor text rather
            // than the spinner's committed value, so the status follows typed digits before they
            // are committed. An empty text, seen briefly while the whole text is replaced, is
            // skipped.
            fNumSpinnerText.getDocument().addDocumentListener(new DocumentListener() {
                public void removeUpdate(DocumentEvent e) {
                    // Without this guard, parsing the empty text would throw a
                    // NumberFormatException in checkValidity.
                    if (fNumSpinnerText.getText().length() > 0) {
                        checkValidity();
                    }
                }
                public void insertUpdate(DocumentEvent e) {
                    // After an insert the text is never empty, so the parse in checkValidity has
                    // digits to read.
                    checkValidity();
                }
                public void changedUpdate(DocumentEvent e) {}
            });

            // Host table
            List<MDCSServiceInfo> availableHosts = monitor.getHostTableModel().getInfoList();
            // Only hosts whose status is RUNNING are offered; each becomes a HostModelData row
            // that starts unchecked.
            List<MDCSServiceInfo> runningHosts = new ArrayList<MDCSServiceInfo>();
            for (MDCSServiceInfo hostInfo : availableHosts) {
                if (hostInfo.getStatus() == ServiceStatus.RUNNING) {
                    runningHosts.add(hostInfo);
                }
            }
            HostModel hostModel = new HostModel(runningHosts);
            fHostTable = new SortableHostsTable(hostModel);
            // Row selection is switched off because a host's inclusion is the checkbox state held
            // in the model, not the table's row selection.
            fHostTable.setRowSelectionAllowed(false);
            // The table starts sorted on the host column, whose HostModelData values compare by
            // display hostname.
            fHostTable.sortByColumn(HostColumn.MAIN.ordinal(), 0);

            // Set table column widths.
            for (HostColumn column : HostColumn.values()) {
                // MAIN has no preferred width and receives Short.MAX_VALUE, so it absorbs spare
                // width; CORES and WORKERS use 50 and 100 pixels as both preferred and minimum
                // width, so they are never squeezed narrower.
                Integer prefWidth = column.getPrefWidth();
                if (prefWidth != null) {
                    fHostTable.getColumnModel().getColumn(column.ordinal()).setPreferredWidth(prefWidth);
                    fHostTable.getColumnModel().getColumn(column.ordinal()).setMinWidth(prefWidth);
                } else {
                    fHostTable.getColumnModel().getColumn(column.ordinal()).setPreferredWidth(Short.MAX_VALUE);
                }
            }

            // Preferred size of the visible area of the table
            fHostTable.setPreferredScrollableViewportSize(new Dimension(325, 100));

            // Preselect the hosts given by the target source
            if (initialSelection != null) {
                // Only MDCSServiceInfo targets are used, matched against each row's host info with
                // contains. This runs before the table model listener is attached, so preselection
                // does not call checkValidity; the first status comes from registerOkayButton.
                Collection<ServiceInfo> targets = initialSelection.getTargets();
                List<MDCSServiceInfo> selection = new ArrayList<MDCSServiceInfo>();
                for (ServiceInfo target : targets) {
                    if (target instanceof MDCSServiceInfo) {
                        selection.add((MDCSServiceInfo)target);
                    }
                }
                fHostTable.setSelectedHostInfo(selection);
            }
            
            // Buttons for selecting/deselecting all of the hosts
            MJButton selectAll = new MJButton(sRes.getString("services.dialog.startworkers.selectall"));
            // Both buttons change every row in the model, and the resulting table event reaches
            // the model listener, which reruns checkValidity.
            selectAll.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    fHostTable.selectAllHosts();
                }
            });
            MJButton clearAll = new MJButton(sRes.getString("services.dialog.startworkers.clearall"));
            clearAll.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    fHostTable.clearHostSelection();
                }
            });
            // Ensure that both buttons are the same size
            Dimension selectSize = selectAll.getPreferredSize();
            Dimension clearSize = clearAll.getPreferredSize();
            // Each dimension takes the larger of the two buttons; for widths of 80 and 95 pixels
            // both buttons become 95 wide. Setting the maximum size as well keeps the box layout
            // from stretching either one.
            Dimension preferredSize = new Dimension(Math.max(selectSize.width, clearSize.width),
                                                    Math.max(selectSize.height, clearSize.height));
            selectAll.setPreferredSize(preferredSize);
            clearAll.setPreferredSize(preferredSize);
            selectAll.setMaximumSize(preferredSize);
            clearAll.setMaximumSize(preferredSize);
                        
            // JobManager selection box
            ArrayList<JobManagerServiceInfo> managers = new ArrayList<JobManagerServiceInfo>();
            // Only job managers whose status is RUNNING are offered. The combo holds the
            // JobManagerServiceInfo objects themselves, so getJobManager can cast the selected
            // item directly.
            for (JobManagerServiceInfo jmInfo : monitor.getJobManagerTableModel().getInfoList()) {
                if (jmInfo.getStatus() == ServiceStatus.RUNNING) {
                    managers.add(jmInfo);
                }
            }
            fJmCombo = new MJComboBox(managers.toArray());
            // The original renderer is kept so items are still drawn in the standard look; only
            // the value passed to it is replaced.
            final ListCellRenderer renderer = fJmCombo.getRenderer();
            fJmCombo.setRenderer(new ListCellRenderer() {
                public Component getListCellRendererComponent(final JList list,
                                                              final Object value,
                                                              final int index,
                                                              final boolean isSelected,
                                                              final boolean cellHasFocus) {
                    // An empty combo box renders a null value
                    if (value == null) {
                        return renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                    }
                    JobManagerServiceInfo jmInfo = (JobManagerServiceInfo)value;
                    // Each item is shown as service name, "@", then the display hostname, in place
                    // of the object's own string form.
                    String displayName = jmInfo.getServiceName() + "@" + HostnameRenderer.getDisplayHostname(jmInfo);
                    return renderer.getListCellRendererComponent(list,
                                                                 displayName,
                                                                 index,
                                                                 isSelected,
                                                                 cellHasFocus);
                }
            });
            // If the targets hold several job managers, the last one seen stays selected, because
            // each setSelectedItem replaces the previous choice.
            if (initialSelection != null) {
                Collection<ServiceInfo> targets = initialSelection.getTargets();
                for (ServiceInfo target : targets) {
                    if (target instanceof JobManagerServiceInfo) {
                        fJmCombo.setSelectedItem(target);
                    }
                }
            }
                        
            // Status label: displays descriptive text indicating whether the given configuration is
            // valid or invalid and, if valid, what the resulting configuration will be.  
            fHostTable.getModel().addTableModelListener(new TableModelListener(){
                // Every model change, whether a checkbox edit, select all or clear all, reruns
                // checkValidity so the okay button and status follow the checked hosts.
                public void tableChanged(TableModelEvent e) {
                    checkValidity();
                }
            });
            fStatusLabel = new MJLabel();
                       
            /*
             * Individual panels which display information and input fields for various aspects of
             * the new worker configuration. Each panel contains a line or two explaining the scope
             * of content included and then the input fields. Finally, the blurb and input fields
             * are aligned along their respective right and left edges.
             */
            String hostTitle = sRes.getString("services.dialog.startworkers.hosts.title");
            String hostBlurb = sRes.getString("services.dialog.startworkers.hosts.blurb");
            MJScrollPane tableScrollPane = new MJScrollPane(fHostTable);
            // A white viewport gives a uniform background below the last row when the table has
            // fewer rows than the visible area.
            tableScrollPane.getViewport().setBackground(Color.WHITE);
            MJPanel hostSelectionButtons = new MJPanel();
            final MBoxLayout buttonLayout = 
                new MBoxLayout(hostSelectionButtons, MBoxLayout.Axis.Y_AXIS, MBoxLayout.Justify.LEFT);
            hostSelectionButtons.setLayout(buttonLayout);
            // Leading glue pushes the Select All and Clear All buttons to the bottom of their
            // panel.
            buttonLayout.addGlue();
            hostSelectionButtons.add(selectAll);
            buttonLayout.addSpacer(MBoxLayout.SpacerSize.SMALL);
            hostSelectionButtons.add(clearAll);
            // The button panel goes in as the extra input, so it sits on the left under the host
            // blurb while the table fills the right side.
            JPanel hostPanel = createInputPanel(hostTitle, hostBlurb, tableScrollPane, 
                                                hostSelectionButtons);
            
            // JobManager selection
            JPanel jmPanel = createInputPanel(sRes.getString("services.dialog.startworkers.jobmanager.title"),
                                              sRes.getString("services.dialog.startworkers.jobmanager.blurb"),
                                              fJmCombo, null);
            
            // Number of workers per host
            String workersTitle = sRes.getString("services.dialog.startworkers.workers.title");
            String workersBlurb = sRes.getString("services.dialog.startworkers.workers.blurb");
            MJLabel workerNumPre = new MJLabel(sRes.getString("services.dialog.startworkers.workernum.pre"));
            MJLabel workerNumPost = new MJLabel(sRes.getString("services.dialog.startworkers.workernum.post"));
            final MJPanel workerNumPanel = new MJPanel();
            MBoxLayout workerNumLayout = new MBoxLayout(workerNumPanel, 
                                                        MBoxLayout.Axis.X_AXIS, 
                                                        MBoxLayout.Justify.CENTER);
            workerNumPanel.setLayout(workerNumLayout);
            workerNumPanel.add(workerNumPre);
            workerNumLayout.addSpacer(MBoxLayout.SpacerSize.SMALL);
            workerNumPanel.add(fNumSpinner);
            workerNumLayout.addSpacer(MBoxLayout.SpacerSize.SMALL);
            workerNumPanel.add(workerNumPost);
            workerNumLayout.addSpacer(MBoxLayout.SpacerSize.SMALL);
            // The spinner sits between the two labels so they read as one sentence around the
            // number.
            JPanel workerPanel = createInputPanel(workersTitle, workersBlurb, workerNumPanel, null);

            // Construct and format the overall content pane
            MJPanel contentPane = new MJPanel();
            final MBoxLayout contentLayout = 
                new MBoxLayout(contentPane, MBoxLayout.Axis.Y_AXIS, MBoxLayout.Justify.LEFT);
            contentPane.setLayout(contentLayout);
            contentPane.add(hostPanel);
            // Glue and a medium spacer between sections share out extra height and keep a minimum
            // gap between the three panels.
            contentLayout.addGlue();
            contentLayout.addSpacer(MBoxLayout.SpacerSize.MEDIUM);
            contentPane.add(jmPanel);
            contentLayout.addGlue();
            contentLayout.addSpacer(MBoxLayout.SpacerSize.MEDIUM);
            contentPane.add(workerPanel);
            final int borderSize = MBoxLayout.SpacerSize.MEDIUM.getPixels();
            final EmptyBorder emptyBorder = new EmptyBorder(borderSize, borderSize, borderSize, borderSize);
            // The outer etched border frames the whole form, and the empty border adds medium
            // padding inside it.
            contentPane.setBorder(new CompoundBorder(new PartialEtchedBorder(2), emptyBorder));
            
            // Status bar
            MJPanel statusPane = new MJPanel();
            statusPane.setLayout(new MBoxLayout(statusPane, 
                                                MBoxLayout.Axis.X_AXIS, 
                                                MBoxLayout.Justify.CENTER));
            statusPane.add(fStatusLabel);
            statusPane.setBorder(new EmptyBorder(borderSize, borderSize, borderSize, borderSize));

            // Put everything in place
            this.setLayout(new BorderLayout());
            this.add(contentPane, BorderLayout.CENTER);
            // The status line sits below the form in BorderLayout.SOUTH, so the form in CENTER
            // takes any extra space.
            this.add(statusPane, BorderLayout.SOUTH);
            
            /*
             * Force the blurbs to be aligned on the right by giving the blurb column a
             * preferred width.
             */
            fBlurbColumn.setPrefWidth(200);

            /*
             * Name the components so that they can be looked up by name.
             */
            fNumSpinner.setName("numSpinner");
            fHostTable.setName("hostsTable");
            fJmCombo.setName("jmCombo");
            fStatusLabel.setName("statusLabel");
            clearAll.setName("clearAllButton");
            selectAll.setName("selectAllButton");
        }

        /*
         * Clients interact with this class through the ServiceDialogContent
         */
        public JComponent getComponent() {
            
            return this;   
        }

        public StartWorkersInfo getValue() {
            
            // The returned object reads the components whenever its methods are called rather than
            // copying their values now. getWorkersPerNode returns the spinner's committed value,
            // while checkValidity parses the editor text.
            return new StartWorkersInfo () {
                public int getWorkersPerNode() {
                    return (Integer)fNumSpinner.getValue();
                }
                public List<MDCSServiceInfo> getHosts() {
                    // Returns a new list each call, in the model's row order (the order the
                    // monitor listed the hosts), not the table's sorted display order.
                    return fHostTable.getSelectedHostInfo();
                }
                
                public JobManagerServiceInfo getJobManager() {
                    return (JobManagerServiceInfo)fJmCombo.getSelectedItem();
                }
            };
        }
        
        public void registerOkayButton(MJButton okay) {
            fOkayButton  = okay;
            // First validity check, made now that a button exists to enable or disable; it also
            // fills the status label for the first time.
            checkValidity();
        }
        
        /*
         * Update the Start button based on whether the current spinner selections constitute a 
         * valid configuration and update the status label to show what the effect of this 
         * configuration is on the cluster.
         */
        private void checkValidity() {
            // Compute the number of new workers
            int numWorkers = (Integer.parseInt(fNumSpinnerText.getText()) *
                                          fHostTable.getSelectedHostInfo().size());
            // numWorkers has already been computed by this point, so the spinner text is parsed
            // even while no button is registered.
            if (fOkayButton == null) {
                return;
            }
            // Example: spinner text "4" with 3 hosts checked gives 12, valid. No checked hosts
            // gives 0, which disables the button and shows the invalid message with the warning
            // icon.
            boolean isValid =  numWorkers > 0;
            fOkayButton.setEnabled(isValid);
            String statusMsg;
            if (isValid) {
                // The singular word is used only when exactly one worker will start, for instance
                // 1 per host on 1 host.
                String workersStr = (numWorkers > 1 ?
                                     sRes.getString("services.dialog.startworkers.total.workers") :
                                     sRes.getString("services.dialog.startworkers.total.worker"));
                int runningWorkers = fMonitor.getWorkerTableModel().getRunningWorkers();
                // Arguments: the new workers, the singular or plural word, and the projected
                // total; for 12 new workers and 5 running the total is 17.
                statusMsg = sRes.getString("services.dialog.startworkers.total",
                                           numWorkers, workersStr, numWorkers + runningWorkers);
            } else {
                statusMsg = sRes.getString("services.dialog.startworkers.invalid"); 
            }
            fStatusLabel.setText(statusMsg);
            fStatusLabel.setIcon(isValid ? VALID_ICON : WARNING_ICON);
        }

        /*
         * Create a panel composed of two sub-panels containing the blurb and input components
         * respectively. This organization is common to all of the major elements of the dialog so
         * it makes sense to have this factor out into a method.
         */
        private JPanel createInputPanel(String title, 
                                        String blurb, 
                                        Component inputComponent,
                                        Component extraInput) {
            // These assertions are checked only when the JVM runs with assertions enabled;
            // otherwise a null blurb fails at startsWith.
            assert title != null : "title string must not be null.";
            assert blurb != null : "blurb string must not be null.";
            assert inputComponent != null : "inputComponent must not be null.";
            
            final MJPanel leftSide = fBlurbColumn.createPanel();
            // JLabel renders text that starts with an html tag as HTML, which lets a long blurb
            // wrap inside the blurb column. Only an exact "<HTML" or "<html" prefix is recognised;
            // any other text gets wrapped.
            if (!blurb.startsWith("<HTML") && !blurb.startsWith("<html")) {
                blurb = "<HTML>" + blurb + "</HTML>";
            }
            MJLabel blurbLabel = new MJLabel(blurb);
            MBoxLayout leftLayout = new MBoxLayout(leftSide, MBoxLayout.Axis.Y_AXIS, MBoxLayout.Justify.RIGHT);
            leftSide.setLayout(leftLayout);
            leftSide.add(blurbLabel);
            leftLayout.addGlue();
            // The extra input sits below the blurb, after glue and a medium spacer, so it stays at
            // the bottom of the left side.
            if (extraInput != null) {
                // Prevent the extra component from expanding irresponsibly.
                extraInput.setMaximumSize(extraInput.getPreferredSize());
                leftLayout.addSpacer(MBoxLayout.SpacerSize.MEDIUM);
                leftSide.add(extraInput);
            }

            // BorderLayout puts the input component in the center, so it fills the whole right
            // side.
            final MJPanel rightSide = fInputColumn.createPanel();
            rightSide.setLayout(new BorderLayout());
            rightSide.add(inputComponent);
    
            final MJPanel pane = new MJPanel();
            final int borderWidth = MBoxLayout.SpacerSize.SMALL.getPixels();
            TitledBorder titledBorder = new TitledBorder(new EtchedBorder(), title);
            EmptyBorder emptyBorder = new EmptyBorder(borderWidth, borderWidth, borderWidth, borderWidth);
            pane.setBorder(new CompoundBorder(titledBorder,  emptyBorder));
            // Horizontal row: the blurb side, glue, a large spacer, then the input side.
            MBoxLayout paneLayout = new MBoxLayout(pane, MBoxLayout.Axis.X_AXIS);
            pane.setLayout(paneLayout);
            pane.add(leftSide);
            paneLayout.addGlue();
            paneLayout.addSpacer(MBoxLayout.SpacerSize.LARGE);
            pane.add(rightSide);
            
            return pane;
        }
        
    }
    
    /*
     * Private model which keeps track of both hostname and whether this host is selected  
     */
    private static class HostModelData implements Comparable<HostModelData> {

        /**
         * The mutable checkbox state of the row; the host it refers to is fixed at construction.
         */
        private boolean fSelected;
        private final MDCSServiceInfo fHost;

        public HostModelData(MDCSServiceInfo hostInfo) {
            fSelected = false;
            fHost = hostInfo;
        }

        public String getHostname() {
            // Used for the checkbox label, for sorting through compareTo and for toString.
            return HostnameRenderer.getDisplayHostname(fHost, true);
        }

        public Integer getCores() {
            // Gives null when the row has no host, the same as getNumberRunningWorkers; otherwise
            // the count comes from the host's list of worker names.
            return (fHost != null ? fHost.getNumCores() : null);
        }
        public Integer getNumberRunningWorkers() {
            return (fHost != null ? fHost.getWorkerNames() .size() : null);
        }

        public boolean isSelected() {
            return fSelected;
        }

        public void setSelected(boolean selected) {
            fSelected = selected;
        }

        public MDCSServiceInfo getHostInfo() {
            return fHost;
        }

        /**
         * Compares by display hostname with String.compareTo, which is case-sensitive. A null
         * other counts as smaller, so this row sorts after it.
         */
        public int compareTo(HostModelData other) {
            if (other == null) {
                return 1;
            }
            String otherName = other.getHostname();
            String hostname = getHostname();
            return hostname.compareTo(otherName);
        }

        @Override
        public String toString() {
            return getHostname();
        }
    }
    
    /*
     * Columns shown in the host table
     */
    private enum HostColumn {

        /**
         * Constant order defines column order; every lookup maps a column index to a constant by
         * ordinal. MAIN's type is HostModelData.class, the class the table uses to pick the
         * checkbox editor and renderer.
         */
        MAIN(HostModelData.class, true, null),
        CORES(Integer.class, false, 50),
        WORKERS(Integer.class, false, 100); 

        private final Class fType;
        private final boolean fEditable;
        private final Integer fPrefWidth;

        private HostColumn(Class type, boolean editable, Integer prefWidth) {
            fType = type;
            fEditable = editable;
            fPrefWidth = prefWidth;
        }

        public Class getType() {
            return fType;
        }

        public String getColumnName() {
            // The key ends in the constant's name, for example
            // "services.dialog.startworkers.hostcolumn.CORES".
            return sRes.getString("services.dialog.startworkers.hostcolumn." + this);
        }

        public boolean isEditable() {
            return fEditable;
        }
        
        public Integer getPrefWidth() {
            return fPrefWidth;
        }
    };

    /*
     * Associates the hostnames and selected state
     */
    private static class HostModel extends AbstractTableModel {

        /**
         * One row per running host, filled in the constructor; rows are never added or removed
         * afterwards.
         */
        private final List<HostModelData> fData;

        public HostModel(List<MDCSServiceInfo> hosts) {
            fData = new ArrayList<HostModelData>();
            for (MDCSServiceInfo host : hosts) {
                fData.add(new HostModelData(host));
            }
        }

        public int getRowCount() {
            return fData.size();
        }

        public int getColumnCount() {
            return HostColumn.values().length;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            HostColumn column = HostColumn.values()[columnIndex];
            HostModelData hostData = fData.get(rowIndex);
            switch (column) {
            case MAIN:
                // MAIN returns the whole row object so the checkbox renderer can show both the
                // checked state and the hostname.
                return hostData;
                
            case CORES:
                return hostData.getCores();

            case WORKERS:
                return hostData.getNumberRunningWorkers();
                
            default:
                return null;
            }
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            return HostColumn.values()[columnIndex].getType();
        }

        @Override
        public String getColumnName(int columnIndex) {
            return HostColumn.values()[columnIndex].getColumnName();
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return HostColumn.values()[columnIndex].isEditable();
        }

        public List<MDCSServiceInfo> getSelectedHostInfo() {
            List<MDCSServiceInfo> selected = new ArrayList<MDCSServiceInfo>();
            for (HostModelData hostData : fData) {
                if (hostData.isSelected()) {
                    selected.add(hostData.getHostInfo());
                }
            }
            return selected;
        }
        
        /**
         * Only sets rows to checked; hosts missing from targets keep their current state.
         */
        public void setSelectedHostInfo(Collection<MDCSServiceInfo> targets) {
            for (HostModelData data : fData) {
                if (targets.contains(data.getHostInfo())) {
                    data.setSelected(true);
                }
            }
            // The event covers every row of the MAIN column, which is enough for the content's
            // listener to rerun checkValidity.
            fireTableChanged(new TableModelEvent(this, 0, fData.size() - 1, HostColumn.MAIN.ordinal()));
        }

        public void selectAll() {
            for (HostModelData data : fData) {
                data.setSelected(true);
            }
            fireTableChanged(new TableModelEvent(this, 0, fData.size() - 1, HostColumn.MAIN.ordinal()));
        }

        public void clearSelection() {
            for (HostModelData data : fData) {
                data.setSelected(false);
            }
            fireTableChanged(new TableModelEvent(this, 0, fData.size() - 1, HostColumn.MAIN.ordinal()));
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // Only MAIN is editable. Its value is the Boolean that
            // HostSelectCellEditor.getCellEditorValue returns.
            if (columnIndex != HostColumn.MAIN.ordinal()) {
                return;
            }

            HostModelData hostData = fData.get(rowIndex);
            hostData.setSelected((Boolean) aValue);
            // This event reaches the table model listener added in StartWorkersContent, which
            // reruns checkValidity.
            fireTableCellUpdated(rowIndex, columnIndex);
        }
    }

    private static class SortableHostsTable extends DefaultSortableTable {
        
        private final HostModel fHostModel;
        
        public SortableHostsTable(HostModel model) {
            super(model);
            fHostModel = model;
            // Editor and renderer are registered for HostModelData.class, the MAIN column's type,
            // so host cells appear as checkboxes. The line after it left-aligns the Number
            // renderer that the Integer columns fall back to.
            setDefaultEditor(HostColumn.MAIN.getType(), new HostSelectCellEditor());
            setDefaultRenderer(HostColumn.MAIN.getType(), new HostSelectCellRenderer());   
            ((JLabel)getDefaultRenderer(Number.class)).setHorizontalAlignment(SwingConstants.LEFT);
        }
        
        /**
         * This method and the three below delegate to HostModel, so the content works with the
         * table without reaching for its model.
         */
        public List<MDCSServiceInfo> getSelectedHostInfo() {
            return fHostModel.getSelectedHostInfo();
        }
        
        public void setSelectedHostInfo(Collection<MDCSServiceInfo> targets) {
            fHostModel.setSelectedHostInfo(targets);
        }

        public void selectAllHosts() {
            fHostModel.selectAll();
        }
        
        public void clearHostSelection() {
            fHostModel.clearSelection();
        }
        
        @Override 
        public String getToolTipText(MouseEvent event) {
            // Tooltips come from TableTooltipUtil for the cell under the mouse.
            return TableTooltipUtil.getTooltip(this, event);
        }   
    }

    /*
     * Displays the hostname and a check box
     */
    private static class HostSelectCellEditor extends AbstractCellEditor implements TableCellEditor {

        // A JCheckBox which just happens to be an editor too
        private final HostSelectCellRenderer fRenderer;

        private HostSelectCellEditor() {
            // The editor uses its own renderer instance, separate from the table's default
            // renderer, so editing one cell does not change how the others are drawn.
            fRenderer = new HostSelectCellRenderer();
            fRenderer.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // Clicking toggles the checkbox and commits the edit at once, so the model,
                    // and through it the status line, updates without a focus change.
                    stopCellEditing();
                }
            });
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

            // Sets up the checkbox exactly as it is rendered, with focus passed as false, then
            // hands the same component back as the editor.
            fRenderer.getTableCellRendererComponent(table, value, isSelected, false, row, column);
            return fRenderer;
        }

        public Object getCellEditorValue() {
            // The checkbox state, boxed as a Boolean, is what JTable passes to
            // HostModel.setValueAt when editing stops.
            return fRenderer.isSelected();
        }
    }

    /*
     * Renders the hostname
     */
    private static class HostSelectCellRenderer extends MJCheckBox implements TableCellRenderer {

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

            // Colours follow the table's selection state, even though row selection is disabled on
            // the host table.
            if (isSelected) {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            } else {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            }

            HostModelData hostData = (HostModelData) value;
            // A null value shows an unchecked box with empty text; otherwise the box mirrors the
            // row's selected flag.
            setSelected(hostData != null && hostData.isSelected());
            setText(hostData != null ? hostData.getHostname() : "");

            return this;
        }
    }

    /**
     * Interface by which clients can extract input from the Start Workers dialog.
     */
    public interface StartWorkersInfo {

        /**
         * Return the number of workers started per host.
         */
        public int getWorkersPerNode();

        /**
         * Return a list containing information describing the hosts that were selected in the table.
         */
        public List<MDCSServiceInfo> getHosts();
        
        /**
         * Return selected JobManager
         */
        public JobManagerServiceInfo getJobManager();
    }

}
