package com.mathworks.toolbox.distcomp.ui.jobmonitor;

import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableModelWrapper;
import com.jidesoft.swing.DefaultOverlayable;
import com.mathworks.common.icons.DialogIcon;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.distcomp.ui.UpdateChangeListener;
import com.mathworks.toolbox.distcomp.ui.UpdatePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.profile.ProfileSelector;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileManager;
import com.mathworks.toolbox.distcomp.ui.resources.icons.ParallelIcon;
import com.mathworks.util.ResolutionUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.commons.lang.StringUtils;

/**
 * The UI Component that represents the Job Monitor. The {@link JobMonitorUI} is
 * instantiated using the factory method {@link #create(ProfileManager)} and
 * uses the {@link JobMonitorModel} obtained for the given
 * {@link ProfileManager}. {@link #stopAutoUpdating()} and
 * {@link #startAutoUpdating()} disable/enable the automatic update of the job
 * information. {@link #updateProfile(String)} and
 * {@link #isProfileSelected(String)} select the profile whose jobs are shown.
 */
@SuppressWarnings( "serial" )
public final class JobMonitorUI extends StyleGuidePanel {

    //
    // Model
    private JobMonitorModel fJobMonitorModel;

    //
    // Components
    private JMenuItem fCancelJobMenuItem;

    private JMenuItem fDeleteJobMenuItem;

    private MJAbstractAction fDeleteAction;

    private JMenuItem fShowJobDetailsMenuItem;

    private JMenuItem fShowErrorMessageMenuItem;

    private JMenuItem fShowWarningsMenuItem;

    private JMenuItem fShowDiaryMenuItem;

    private JMenuItem fCloseMatlabPoolMenuItem;

    private JMenuItem fFetchOutputsMenuItem;

    private JMenuItem fLoadVariableMenuItem;

    private JCheckBox fShowJobsFromAllUsers;

    private ProfileSelector fProfileSelector;

    private JLabel fSelectProfileLabel;

    private DefaultOverlayable fOverlayTableScrollPane;

    // This is used to note whether the right-click menu is currently visible. If
    // it is, we disable the tooltips.
    private boolean fPopupMenuVisible = false;

    // State of the {@link JobMonitorModel}
    private AtomicBoolean fIsUpdating = new AtomicBoolean( false );

    // Resource Bundle
    private static final ResourceBundle sRes = ResourceBundle
        .getBundle( "com.mathworks.toolbox.distcomp.ui.resources.RES_ui" );

    private JobMonitorTableModel fJobMonitorTableModel;

    private SortableTable fJobsTable;

    private UpdatePanel fUpdatePanel;

    private MJMultilineLabel fErrorMessageLabel;

    private static final String DELETE_ACTION_KEY = "delete";

    /**
     * HSB with zero saturation and 0.8 brightness is a light gray (RGB 204, 204, 204). It is used
     * for corrupted rows when selected, and plain GRAY is used otherwise.
     */
    private static final Color COLOR_CORRUPTED_SELECTED = Color
        .getHSBColor( 0, 0, 0.8f );

    private static final Color COLOR_CORRUPTED = Color.GRAY;

    private static final String HTML_TAG_BR = "<br/>";

    //
    // FACTORY METHOD
    //

    /**
     * Creates a new {@link JobMonitorUI}.
     * 
     * @param profileManager
     *            The {@link ProfileManager} containing the current information
     *            about the profiles.
     * @return the new {@link JobMonitorUI}.
     */
    public static JobMonitorUI create( final ProfileManager profileManager ) {
        // The factory passes every ColumnInfo value, so the removal step in createJobsTableSection
        // keeps all columns when the UI is built this way.
        final JobMonitorUI jobMonitorUI = new JobMonitorUI();
        jobMonitorUI.initialize( profileManager, ColumnInfo.values() );
        return jobMonitorUI;
    }

    //
    // CONSTRUCTORS
    //

    /**
     * Constructs an empty {@link JobMonitorUI}, which must be initialized in the
     * initialize method.
     */
    private JobMonitorUI() {
    }

    //
    // PRIVATE METHODS
    //

    /**
     * Initializes all of the components of this {@link JobMonitorUI}.
     * 
     * @param profileManager
     *            The {@link ProfileManager} containing the current information
     *            about the profiles.
     * @param expectedColumns
     *            A {@link ColumnInfo} array containing the expected columns on
     *            the table.
     */
    private void initialize( final ProfileManager profileManager,
                             final ColumnInfo[] expectedColumns ) {
        // Get model
        fJobMonitorModel = JobMonitorModel
            .getJobMonitorModel( profileManager );

        // Create section for selecting the profile.
        createSelectProfileSection( profileManager );

        // Create the section for displaying the jobs
        createJobsTableSection( expectedColumns );

        // Create the section for graphically controlling the automatic update
        // operarion.
        createUpdatePanelSection( profileManager );

        JLabel separationLabel = new MJLabel();
        // The 5 by 5 spacer is scaled for screen resolution, like the other pixel sizes here.
        separationLabel.setPreferredSize( new Dimension(
                                                         ResolutionUtils
                                                             .scaleSize( 5 ),
                                                         ResolutionUtils
                                                             .scaleSize( 5 ) ) );
        // Set the panel layout
        addLine( new JComponent[][] { { fSelectProfileLabel,
                                       fProfileSelector.getComponent(),
                                       fShowJobsFromAllUsers,
                                       separationLabel } }, 0, 1 );
        addLine( fOverlayTableScrollPane, 8 );
        addLine( fUpdatePanel.getComponent() );
        
        // Add Listeners to the {@link JobMonitorModel}
        addListeners();

        // Assign names to components
        fShowJobsFromAllUsers.setName( "ShowAllUserJobsCheckbox" );

        // Component names give fixed handles for looking components up by name.
        fJobsTable.setName( "JobsTable" );
        
        fCancelJobMenuItem.setName( "CancelJobMenuItem" );
        fDeleteJobMenuItem.setName( "DeleteJobMenuItem" );
        fShowJobDetailsMenuItem.setName( "ShowJobDetailsMenuItem" );
        fShowErrorMessageMenuItem.setName( "ShowErrorMessageMenuItem" );
        fShowWarningsMenuItem.setName( "ShowWarningsMenuItem" );

        fErrorMessageLabel.setName( "JobsTableErrorMessage" );
        
        fShowDiaryMenuItem.setName( "ShowDiaryMenuItem" );
        fCloseMatlabPoolMenuItem.setName( "CloseMatlabPoolMenuItem" );
        fFetchOutputsMenuItem.setName( "FetchOutputsMenuItem" );
        fLoadVariableMenuItem.setName( "LoadVariableMenuItem" );
        
        this.setName( "JobMonitorUI" );
    }

    /**
     * Adds a {@link PropertyChangeListener} and an
     * {@link UpdateChangeListener} to the {@link JobMonitorModel}.
     * 
     */
    private void addListeners() {
        fJobMonitorModel
            .addPropertyChangeListener( new PropertyChangeListener() {

                public void propertyChange( final PropertyChangeEvent evt ) {
                    doPropertyChange( evt );
                }
            } );

        fJobMonitorModel
            .addUpdateChangeListener( new UpdateChangeListener() {

                public void updateStarted() {
                    doUpdateStarted();
                }

                public void updateFinished() {
                    doUpdateFinished();
                }

                public void updateCanceled() {
                    doUpdateCanceled();
                }
            } );
    }

    /**
     * Intializes all of the components concerned with selecting the profile.
     * 
     * @param profileManager
     *            The {@link ProfileManager} containing the current information
     *            about the profiles.
     */
    private void createSelectProfileSection( final ProfileManager profileManager ) {
        // initialize label and combobox for selecting which profile to run the
        // browser against
        fProfileSelector = new ProfileSelector( profileManager,
                                                fJobMonitorModel
                                                    .getProfileSelection() );

        // Initialize checkbox
        fShowJobsFromAllUsers = new MJCheckBox( sRes
            .getString( "jobmonitor.showall.checkbox" ) );
        // The checkbox stays disabled until the profile manager is initialized. It is enabled
        // either directly in createUpdatePanelSection or by the "Initialized" listener.
        fShowJobsFromAllUsers.setEnabled( false );
        // The checkbox writes to the model. The model reports the change back as
        // "ShowJobsFromAllUserChanged", and setSelected there fires no action event, so there is
        // no loop.
        fShowJobsFromAllUsers.addActionListener( e -> fJobMonitorModel.setShowJobsFromAllUser( fShowJobsFromAllUsers
            .isSelected() ) );
        // Initialize the label
        fSelectProfileLabel = new MJLabel( sRes
            .getString( "jobmonitor.selectprofile.label" ) );
    }

    /**
     * Initializes the {@link UpdatePanel} used to control the automatic update
     * functionality of the {@link JobMonitorUI}.
     * 
     * @param profileManager
     *            The {@link ProfileManager} containing the current information
     *            about the profiles.
     */
    private void createUpdatePanelSection( final ProfileManager profileManager ) {
        // Initialize the Update Panel
        final Runnable updateRunnable = new Runnable() {

            public void run() {
                fJobMonitorModel.update();
            }
        };

        final Runnable cancelRunnable = new Runnable() {

            public void run() {
                fJobMonitorModel.cancelUpdate();
            }
        };

        // The panel starts enabled only if the profile manager is already initialized. Otherwise
        // the listener below enables it later.
        fUpdatePanel = new UpdatePanel( updateRunnable, cancelRunnable,
                profileManager.isInitialized() );

        // If not initialized, the update components are enabled once
        // initialization is done.
        if ( profileManager.isInitialized() ) {
            fShowJobsFromAllUsers.setEnabled( true );
        } else {
            profileManager
                .addPropertyChangeListener( "Initialized",
                                            ( PropertyChangeEvent evt ) -> {
                                                // When initialization completes, the default update
                                                // frequency is set and the combo box refreshed
                                                // before the frequency listener is registered and
                                                // the panel is enabled.
                                                fUpdatePanel
                                                    .setUpdateFrequencyDefaultAndRefreshComboBox();
                                                fUpdatePanel
                                                    .registerUpdateFrequencyListener();
                                                fUpdatePanel.setEnabled( true );
                                                fShowJobsFromAllUsers
                                                    .setEnabled( true );
                                            } );
        }

        // Register the UpdatePanel as a change listener
        fJobMonitorModel.addUpdateChangeListener( fUpdatePanel );
    }

    /**
     * Creates the messages for a job that is corrupted, grouping the
     * corruption levels by message.
     * 
     * @param jobMonitorTableModel
     *            : the current {@link JobMonitorTableModel}
     * @param actualRowIndex
     *            : the actual (not sorted) row index in the model
     * @return the messages related to the job corruption
     */
    private String getRowCorruptedMessage( final JobMonitorTableModel jobMonitorTableModel,
                                           final int actualRowIndex ) {
        // The result is the empty string for a healthy row. Otherwise it starts with a line break
        // and has one formatted line per distinct message, with all levels sharing that message
        // joined by ", ". For example, infos (L1,"m"), (L2,"m") and (L3,"n") give two lines: "L1,
        // L2" with "m", and "L3" with "n". HashMap iteration makes the order of those lines
        // unspecified.
        final Iterator< JobCorruptionInfo > corruptionInfoIterators = jobMonitorTableModel
            .getCorruptionInfo( actualRowIndex );
        if ( !corruptionInfoIterators.hasNext() ) {
            // the row is not corrupted
            return "";
        }
        StringBuilder corruptionMessage = new StringBuilder(  );
        corruptionMessage.append( HTML_TAG_BR );
        Map<String, List<String>> messagePerJobCorruptionLevel = new HashMap<String, List<String>>();
        while ( corruptionInfoIterators.hasNext() ) {
            // for each corruption info
            final JobCorruptionInfo jobCorruptionInfo = corruptionInfoIterators
                .next();
            List<String> levelAssociatedToMessage = null;
            if ( messagePerJobCorruptionLevel
                .containsKey( jobCorruptionInfo.getMessage() ) ) {
                levelAssociatedToMessage = messagePerJobCorruptionLevel
                    .get( jobCorruptionInfo.getMessage() );
            } else {
                levelAssociatedToMessage = new ArrayList<String>();
                messagePerJobCorruptionLevel.put( jobCorruptionInfo.getMessage(),
                                                  levelAssociatedToMessage );
            }
            levelAssociatedToMessage
                .add( sRes.getString( jobCorruptionInfo.getLevel().getMessageKey() ) );
        }
        for ( Map.Entry<String, List<String>> currentEntry : messagePerJobCorruptionLevel
            .entrySet() ) {
            // The resource pattern receives the joined level names as argument {0} and the shared
            // message as argument {1}.
            corruptionMessage.append( MessageFormat.format( sRes.getString( "jobmonitor.statuscolumn.tooltip.error" ),
                                                            StringUtils
                                                                .join( currentEntry
                                                                    .getValue(),
                                                                       ", " ),
                                                            currentEntry
                                                                .getKey() ) );
        }

        return corruptionMessage.toString();
    }

    /**
     * Initializes the internal {@link SortableTable} used to visually show the
     * job information to the user.
     * 
     * @param expectedColumns
     *            A {@link ColumnInfo} array containing the expected columns on
     *            the table.
     */
    private void createJobsTableSection( ColumnInfo[] expectedColumns ) {

        fJobMonitorTableModel = new JobMonitorTableModel();

        final TableCellRenderer defaultCellRenderer = new JobMonitorTableCellRenderer();

        fJobsTable = new SortableTable( fJobMonitorTableModel ) {
            /**
             * Overridden to add tooltips to rows showing various counts.
             */
            public Component prepareRenderer( final TableCellRenderer cellRenderer,
                                              final int row, final int column ) {
                final Component component = super.prepareRenderer( cellRenderer,
                                                                   row, column );

                // apply the tooltip to each cell in the row
                if ( row != -1 ) {
                    // prepareRenderer receives a view row. Sorting reorders rows, so it is mapped
                    // to the model row before reading the state, the ID and the corruption
                    // information.
                    int actualRow = fJobsTable.getActualRowAt( row );
                    final JobStateModel jobStatus = (JobStateModel) fJobMonitorTableModel
                        .getValueAt( actualRow,
                                     ColumnInfo.STATE.getColumnIndex() );

                    final String statusTooltip = MessageFormat
                        .format( sRes
                            .getString( "jobmonitor.statuscolumn.tooltip" ),
                                 fJobMonitorTableModel
                                     .getValueAt( actualRow,
                                                  ColumnInfo.ID
                                                      .getColumnIndex() ),
                                 jobStatus.getFinishedTasksNoError(),
                                 jobStatus.getFinishedTasksWithError(),
                                 jobStatus.getFinishedTasksWithWarnings(),
                                 jobStatus.getRunningTasks(),
                                 jobStatus.getPendingTasks(),
                                 getRowCorruptedMessage( fJobMonitorTableModel,
                                                         actualRow ) );

                    if ( component instanceof JComponent ) {
                        // Turn the tooltips off if the popup menu is open
                        ( (JComponent) component )
                            .setToolTipText( fPopupMenuVisible ? null
                                    : statusTooltip );
                    }
                }

                return component;
            }
        };

        // Set the custom transfer handler to do nothing.
        fJobsTable.setTransferHandler( null );

        // Set that the resize mode to Turn off auto resize
        fJobsTable.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );

        // Initialize column widths
        for ( int i = 0; i < fJobsTable.getColumnModel().getColumnCount(); i++ ) {
            fJobsTable
                .getColumnModel()
                .getColumn( i )
                .setPreferredWidth(
                                    ColumnInfo.getColumnInfo( i ).getWidth() );
        }

        // Set automatic dynamic resizing
        fJobsTable.setAutoResizeMode( JTable.AUTO_RESIZE_LAST_COLUMN );

        fJobsTable.setRowHeight( ResolutionUtils.scaleSize( 20 ) );

        fJobsTable.setDefaultCellRenderer( defaultCellRenderer );

        // Remove the columns whose title is not among the expected columns.
        TableColumnModel tableColumnModel = fJobsTable
            .getColumnModel();
        // Columns are collected first and removed after the scan. Removing inside the indexed loop
        // would shift later columns down, and the column after each removed one would be skipped.
        List<TableColumn> tableColumnToRemove = new ArrayList<>();
        for ( int i = 0; i < tableColumnModel.getColumnCount(); i++ ) {
            TableColumn tableColumn = tableColumnModel.getColumn( i );
            boolean isAdded = false;
            for ( ColumnInfo column : expectedColumns ) {
                // This is an "any match" test. Once isAdded is true, the right-hand side is no
                // longer evaluated. A column is kept when its header value equals the title of
                // some expected column.
                isAdded |= ( !isAdded )
                    && ( column.getColumnTitle()
                        .equals( tableColumn.getHeaderValue() ) );
            }
            if ( !isAdded ) {
                // Remove the column
                tableColumnToRemove.add( tableColumn );
            }
        }

        for ( TableColumn columnToRemove : tableColumnToRemove ) {
            tableColumnModel.removeColumn( columnToRemove );
        }

        // Turn off created editor and renderer managers
        fJobsTable.setCellRendererManagerEnabled( false );
        fJobsTable.setCellEditorManagerEnabled( false );

        // Only single column sorting, without sort order numbers
        fJobsTable.setMultiColumnSortable( false );
        fJobsTable.setShowSortOrderNumber( false );

        // Set to allow the user to select mutliple rows
        fJobsTable.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );

        fJobsTable.setLoadSelectionOnTableDataChanged( true );

        // Create a scrollwindow that will be used for the tables
        final MJScrollPane jobsTableScrollPane = new MJScrollPane(
                                                                   fJobsTable );
        // A white viewport matches the white background of the overlay message label.
        jobsTableScrollPane.getViewport().setBackground( Color.WHITE );

        // Preferred height fits the table and its header
        jobsTableScrollPane
            .setPreferredSize( new Dimension( 0, (int) fJobsTable
                .getPreferredSize().getHeight()
                + (int) fJobsTable.getTableHeader().getPreferredSize()
                    .getHeight()
                + ResolutionUtils.scaleSize( 4 ) ) );

        // Create the message label shown over the table
        fErrorMessageLabel = new MJMultilineLabel(
                                                   sRes
                                                       .getString( "jobmonitor.jobtable.startnowmsg" ),
                                                   true );
        fErrorMessageLabel.setBackground( Color.WHITE );
        fErrorMessageLabel.setFont( fErrorMessageLabel.getFont()
            .deriveFont( Font.ITALIC ) );
        // Add a component listener to update it when it gets resized
        fErrorMessageLabel.addComponentListener( new ComponentAdapter() {

            // The max width depends on the overlay's current width, so it is recomputed whenever
            // the label is resized, moved or shown.
            public void componentResized( final ComponentEvent event ) {
                resizeErrorMessageLabel();
            }

            public void componentMoved( final ComponentEvent event ) {
                resizeErrorMessageLabel();
            }

            public void componentShown( final ComponentEvent event ) {
                resizeErrorMessageLabel();
            }
        } );

        /*
         * Create the overlay scroll pane that will either show the fErrorMessageLabel or the
         * tableScrollPane.
         */
        fOverlayTableScrollPane = new DefaultOverlayable( jobsTableScrollPane );
        // The overlay starts visible with the "start now" message and stays so until the first
        // table data update hides it.
        fOverlayTableScrollPane.addOverlayComponent( fErrorMessageLabel );
        fOverlayTableScrollPane.setOverlayVisible( true );

        // Create useful listeners to cancel, destroy, and show errored tasks for the selected displayed job
        createRightClickMenu();
    }

    /**
     * Resize the error message label
     */
    private void resizeErrorMessageLabel() {
        // The label's max width is the widest text line plus 10 scaled pixels, capped at the
        // overlay width minus 50 scaled pixels. For example, a widest line of 300 px with a 400 px
        // overlay gives min(310, 350) = 310, and with a 300 px overlay gives 250.
        final FontMetrics metrics = fErrorMessageLabel.getFontMetrics( fErrorMessageLabel.getFont() );
    	int maxStringWidth = 0;
    	// Lines are measured separately because the label text can contain several lines split on
    	// "\n".
    	final String[] lines = fErrorMessageLabel.getText().split( "\n" );
		for ( final String line : lines )
		{
			final int stringWidth = metrics.stringWidth( line );
			
			maxStringWidth = Math.max( stringWidth , maxStringWidth );
		}
    	
    	// Add a small amount to allow for rounding
    	maxStringWidth += ResolutionUtils.scaleSize( 10 );
    	
        // Space available in the overlay pane, less a margin
        final int remainingSpace = fOverlayTableScrollPane.getWidth() - ResolutionUtils.scaleSize( 50 );
            
        // Can't use all the space: try not to overfill it
        fErrorMessageLabel.setMaxWidth( Math.min( maxStringWidth, remainingSpace ) );
    }

    /**
     * Creates the right click menu that is shown upon a right click of the
     * table.
     */
    private void createRightClickMenu() {
        // Create the JMenuItems and specify the ActionListeners for these JMenuItems

        fCancelJobMenuItem = new MJMenuItem(
                                             new MJAbstractAction(
                                                                   sRes
                                                                       .getString( "jobmonitor.canel.menuitem" ) ) {

                                                 public void actionPerformed( final ActionEvent e ) {
                                                     List<JobTableRowModel> selectedJobRows = getSelectedJobTableRows();
                                                     fJobMonitorModel
                                                         .cancelJob( selectedJobRows );
                                                 }
                                             } );

        fDeleteAction = new MJAbstractAction(
                                              sRes
                                                  .getString( "jobmonitor.delete.menuitem" ) ) {

                                                  public void actionPerformed( final ActionEvent e ) {
                                                      final List<JobTableRowModel> selectedJobRows = getSelectedJobTableRows();
                                                      fJobMonitorModel
                                                          .deleteJob( selectedJobRows );
                                                      // Clear selections
                                                      fJobsTable.clearSelection();
                                                  }
                                              };
        fDeleteJobMenuItem = new MJMenuItem(
                                             fDeleteAction );
        // Assign the delete action to the DELETE key
        final KeyStroke deleteKey = KeyStroke.getKeyStroke( KeyEvent.VK_DELETE,
                                                            0 );
        // This binds the Delete key in the table's input map to the same action as the delete menu
        // item.
        fJobsTable.getInputMap().put( deleteKey, DELETE_ACTION_KEY );
        fJobsTable.getActionMap().put( DELETE_ACTION_KEY, fDeleteAction );

        fShowJobDetailsMenuItem = new MJMenuItem(
                                                  new MJAbstractAction(
                                                                        sRes
                                                                            .getString( "jobmonitor.showjobdetails.menuitem" ) ) {

                                                      public void actionPerformed( final ActionEvent e ) {
                                                          final List<JobTableRowModel> selectedJobRows = getSelectedJobTableRows();
                                                          // Single-job actions act on the first selected row.
                                                          // Their menu items are enabled only when exactly one
                                                          // row is selected.
                                                          fJobMonitorModel
                                                              .showJobDetails( selectedJobRows
                                                                  .get( 0 ) );
                                                      }
                                                  } );

        fShowErrorMessageMenuItem = new MJMenuItem(
                                                    new MJAbstractAction(
                                                                          sRes
                                                                              .getString( "jobmonitor.showerrors.menuitem" ) ) {

                                                        public void actionPerformed( final ActionEvent e ) {
                                                            final List<JobTableRowModel> selectedJobRows = getSelectedJobTableRows();
                                                            fJobMonitorModel
                                                                .showErroredTasksInJob( selectedJobRows
                                                                    .get( 0 ) );
                                                        }
                                                    } );

        fShowWarningsMenuItem = new MJMenuItem(
                                                new MJAbstractAction( sRes
                                                    .getString( "jobmonitor.showwarnings.menuitem" ) ) {

                                                    public void actionPerformed( final ActionEvent e ) {
                                                        final List<JobTableRowModel> selectedJobRows = getSelectedJobTableRows();
                                                        fJobMonitorModel
                                                            .showTasksWithWarningsInJob( selectedJobRows
                                                                .get( 0 ) );
                                                    }
                                                } );

        fShowDiaryMenuItem = new MJMenuItem(
                                             new MJAbstractAction(
                                                                   sRes
                                                                       .getString( "jobmonitor.showdiary.menuitem" ) ) {

                                                 public void actionPerformed( final ActionEvent e ) {
                                                     final List<JobTableRowModel> selectedJobRows = getSelectedJobTableRows();
                                                     fJobMonitorModel
                                                         .showDiary( selectedJobRows
                                                             .get( 0 ) );
                                                 }
                                             } );

        fCloseMatlabPoolMenuItem = new MJMenuItem(
                                                   new MJAbstractAction(
                                                                         sRes
                                                                             .getString( "jobmonitor.shutdownpool.menuitem" ) ) {

                                                       public void actionPerformed( final ActionEvent e ) {
                                                           List<JobTableRowModel> selectedJobRows = getSelectedJobTableRows();
                                                           fJobMonitorModel
                                                               .closeMATLABPool( selectedJobRows
                                                                   .get( 0 ) );
                                                       }
                                                   } );

        fFetchOutputsMenuItem = new MJMenuItem(
                                                new MJAbstractAction(
                                                                      sRes
                                                                          .getString( "jobmonitor.fetchoutputs.menuitem" ) ) {

                                                    public void actionPerformed( final ActionEvent e ) {
                                                        List<JobTableRowModel> selectedJobRows = getSelectedJobTableRows();
                                                        fJobMonitorModel
                                                            .fetchOutput( selectedJobRows
                                                                .get( 0 ) );
                                                    }
                                                } );
        fLoadVariableMenuItem = new MJMenuItem(
                                                new MJAbstractAction(
                                                                      sRes
                                                                          .getString( "jobmonitor.loadvariables.menuitem" ) ) {

                                                    public void actionPerformed( final ActionEvent e ) {
                                                        List<JobTableRowModel> selectedJobRows = getSelectedJobTableRows();
                                                        fJobMonitorModel
                                                            .loadVariables( selectedJobRows
                                                                .get( 0 ) );
                                                    }
                                                } );

        final MouseAdapter mouseAdapter = new MouseAdapter() {

            public void mousePressed( MouseEvent e ) {
                showPopup( e );
            }

            public void mouseReleased( MouseEvent e ) {
                showPopup( e );
            }

            private void showPopup( final MouseEvent e ) {
                if ( !e.isPopupTrigger() ) {
                    return;
                }

                // Get row that the popup is over
                int rowToPlaceIn = fJobsTable.rowAtPoint( e.getPoint() );
                int actualRow = fJobsTable.getActualRowAt( rowToPlaceIn );

                // Check whether the clicked row is already selected
                int[] selectedRows = fJobsTable.getSelectedRows();
                boolean isClickedRowSelected = false;
                for ( int selectedRow : selectedRows ) {
                    // Once a match is found, the remaining selected rows are not compared.
                    isClickedRowSelected |= ( !isClickedRowSelected )
                        && ( fJobsTable.getActualRowAt( selectedRow ) == actualRow );
                }

                // If the user isn't right-clicking selected rows, change the
                // selection to the newly right-clicked row.
                if ( ( actualRow != -1 ) && !isClickedRowSelected ) {
                    // setRowSelectionInterval takes view indices, so the model index is converted
                    // back to its sorted position.
                    int convertedIndex = fJobsTable
                        .getSortedRowAt( actualRow );
                    fJobsTable.setRowSelectionInterval( convertedIndex,
                                                        convertedIndex );
                }

                // If the user didn't right-click on a row, don't show the
                // table right click menu
                if ( actualRow < 0 ) {
                    return;
                }

                // The menu is rebuilt on every popup trigger from the current selection. The same
                // menu items are reused across menus, so their enabled state comes from
                // updateRightClickMenuItems.
                JPopupMenu popupMenu = generateRightClickMenu();

                popupMenu.show( e.getComponent(), e.getX(), e.getY() );
            }

        };

        // Update when right-click
        fJobsTable.addMouseListener( mouseAdapter );
        fJobsTable.getSelectionModel()
            .addListSelectionListener( new ListSelectionListener() {

                public void valueChanged( final ListSelectionEvent e ) {
                    // Don't update state in the middle of updating selection.
                    if ( e.getValueIsAdjusting() ) {
                        return;
                    }

                    // Don't update if user right-clicks on blank space
                    if ( fJobsTable.getActualRowAt( fJobsTable
                        .getSelectedRow() ) == -1 ) {
                        return;
                    }

                    updateRightClickMenuItems();
                }
            } );
    }

    /**
     * Generates the popup menu that will be shown when the right-click menu is
     * activate (i.e the pop-up trigger occurs) on the table
     *
     * @return a popup menu for the {@link #fJobsTable}.
     */
    private JPopupMenu generateRightClickMenu() {
        // Create popup menu on right click
        JPopupMenu popupMenu = new MJPopupMenu() {
            public void setVisible( final boolean visible ) {
                super.setVisible( visible );

                // Note whether the menu is visible.
                fPopupMenuVisible = visible;
            }
        };

        // When more than one row is selected, only delete is offered, whatever the job types are.
        if ( getSelectedJobTableRows().size() > 1 ) {
            // Multiple rows selected: only delete is offered.
            popupMenu.add( fDeleteJobMenuItem );
            return popupMenu;
        }

        JobType selectedJobType = getSelectedJobTableRows().get( 0 ).getJobType();

        // A missing job type is treated as UNKNOWN and falls through to the default menu.
        if ( selectedJobType == null ) {
            selectedJobType = JobType.UNKNOWN;
        }

        switch ( selectedJobType ) {
            case BATCH_JOB_ON_SCRIPT:
                // Add the cancel and delete menu items
                popupMenu.add( fCancelJobMenuItem );
                popupMenu.add( fDeleteJobMenuItem );

                popupMenu.addSeparator();

                // Add the View details menu item
                popupMenu.add( fShowJobDetailsMenuItem );

                // Add the error errored tasks menu item
                popupMenu.add( fShowErrorMessageMenuItem );
                popupMenu.add( fShowWarningsMenuItem );

                // Add the show diary menu item
                popupMenu.add( fShowDiaryMenuItem );

                popupMenu.addSeparator();

                // Adding menu item to load the output into the MATLAB workspace
                popupMenu.add( fLoadVariableMenuItem );

                break;

            case MATLABPOOL:
            case CURRENT_INTERACTIVE_MATLABPOOL:
                // Add the close pool menu item
                popupMenu.add( fCloseMatlabPoolMenuItem );

                // MATLAB pool Jobs do not support cancel
                popupMenu.add( fDeleteJobMenuItem );
                break;

            case BATCH_JOB_ON_FUNCTION:

                // Add the cancel and delete menu items
                popupMenu.add( fCancelJobMenuItem );
                popupMenu.add( fDeleteJobMenuItem );

                popupMenu.addSeparator();

                // Add the View details menu item
                popupMenu.add( fShowJobDetailsMenuItem );

                // Add the error errored tasks menu item
                popupMenu.add( fShowErrorMessageMenuItem );
                popupMenu.add( fShowWarningsMenuItem );

                // Add the show diary menu item
                popupMenu.add( fShowDiaryMenuItem );

                popupMenu.addSeparator();

                // Adding menu item to fetch output values
                popupMenu.add( fFetchOutputsMenuItem );

                break;

            // The default menu matches BATCH_JOB_ON_FUNCTION except that it has no diary item.
            default:
                // Add the cancel and delete menu items
                popupMenu.add( fCancelJobMenuItem );
                popupMenu.add( fDeleteJobMenuItem );

                popupMenu.addSeparator();

                // Add the View details menu item
                popupMenu.add( fShowJobDetailsMenuItem );

                // Add the error errored tasks menu item
                popupMenu.add( fShowErrorMessageMenuItem );
                popupMenu.add( fShowWarningsMenuItem );

                popupMenu.addSeparator();

                // Adding menu item to fetch output values
                popupMenu.add( fFetchOutputsMenuItem );

                break;
        }

        return popupMenu;
    }

    /**
     * Note the selected elements and update all necessary state by passing
     * changes to the appropriate MenuItems.
     */
    private void updateRightClickMenuItems() {
        updateCancelMenuItem();
        updateDeleteMenuItem();
        updateCloseMatlabPoolMenuItem();
        updateShowDiaryMenuItem();
        updateShowJobDetailsMenuItem();
        updateShowErrorMessageMenuItem();
        updateShowWarningsMenuItem();
        updateLoadVariablesMenuItem();
        updateFetchOutputsMenuItem();
    }

    private void updateFetchOutputsMenuItem() {
        List<JobTableRowModel> selectedJobRows = getSelectedJobTableRows();

        // Can only fetch outputs for finished jobs without errors
        boolean isEnabled = ( !fIsUpdating.get() )
            && ( selectedJobRows.size() == 1 )
            && selectedJobRows.get( 0 ).getJobStateModel().isFinished()
            && ( !selectedJobRows.get( 0 ).getJobStateModel().hasErrors() );

        fFetchOutputsMenuItem.setEnabled( isEnabled );
    }

    private void updateLoadVariablesMenuItem() {
        List<JobTableRowModel> selectedJobRows = getSelectedJobTableRows();

        // Can only load variables for finished jobs without errors
        boolean isEnabled = ( !fIsUpdating.get() )
            && ( selectedJobRows.size() == 1 )
            && selectedJobRows.get( 0 ).getJobStateModel().isFinished()
            && ( !selectedJobRows.get( 0 ).getJobStateModel().hasErrors() );

        fLoadVariableMenuItem.setEnabled( isEnabled );
    }

    private void updateShowErrorMessageMenuItem() {
        List<JobTableRowModel> selectedJobRows = getSelectedJobTableRows();

        // Can only showErrors for 1 selected job at a time and only shows if the job
        // state is errored
        boolean isEnabled = ( !fIsUpdating.get() )
            && ( selectedJobRows.size() == 1 )
            && selectedJobRows.get( 0 ).getJobStateModel().hasErrors();

        fShowErrorMessageMenuItem.setEnabled( isEnabled );
    }

    private void updateShowWarningsMenuItem() {
        List<JobTableRowModel> selectedJobRows = getSelectedJobTableRows();

        // Can only show warnings for 1 selected job at a time and only if the job
        // has warnings
        boolean isEnabled = ( !fIsUpdating.get() )
            && ( selectedJobRows.size() == 1 )
            && selectedJobRows.get( 0 ).getJobStateModel().hasWarnings();

        fShowWarningsMenuItem.setEnabled( isEnabled );
    }

    private void updateShowJobDetailsMenuItem() {
        List<JobTableRowModel> selectedJob = getSelectedJobTableRows();

        boolean isEnabled = ( !fIsUpdating.get() )
            && ( selectedJob.size() == 1 );

        fShowJobDetailsMenuItem.setEnabled( isEnabled );
    }

    private void updateShowDiaryMenuItem() {
        List<JobTableRowModel> selectedJob = getSelectedJobTableRows();

        // Only Diary for one job at a time is supported and a job with a diary must
        // either be running or done
        boolean isEnabled = ( !fIsUpdating.get() )
            && ( selectedJob.size() == 1 )
            && ( selectedJob.get( 0 ).getJobStateModel()
                .isRunning()
                || selectedJob.get( 0 ).getJobStateModel().isDone() );

        fShowDiaryMenuItem.setEnabled( isEnabled );
    }

    private void updateCloseMatlabPoolMenuItem() {
        List<JobTableRowModel> selectedJob = getSelectedJobTableRows();

        // Only the current interactive MATLAB pool can be closed
        boolean isEnabled = ( !fIsUpdating.get() )
            && ( selectedJob.size() == 1 )
            && JobType.CURRENT_INTERACTIVE_MATLABPOOL.equals( selectedJob.get( 0 )
                .getJobType() );

        fCloseMatlabPoolMenuItem.setEnabled( isEnabled );
    }

    private void updateDeleteMenuItem() {
        // Delete depends only on the update flag and not on the selection size or job state.
        boolean isEnabled = ( !fIsUpdating.get() );

        // The delete menu item and the Delete key share this action, so enabling or disabling it
        // affects both.
        fDeleteAction.setEnabled( isEnabled );
    }

    private void updateCancelMenuItem() {
        List<JobTableRowModel> selectedJob = getSelectedJobTableRows();

        // Only supports cancel for 1 job at a time and only on jobs that are
        // running
        boolean isEnabled = ( !fIsUpdating.get() )
            && ( selectedJob.size() == 1 )
            && selectedJob.get( 0 ).getJobStateModel().isRunning();

        fCancelJobMenuItem.setEnabled( isEnabled );
    }

    /**
     * Creates a list to store the {@link JobTableRowModel}s associated with the
     * rows that were selected by the user. If the table was sorted, this takes
     * into account the converted table indices.
     *
     * @return an {@link ArrayList} of {@link JobTableRowModel}s that are
     *         selected in the Table
     */
    private List<JobTableRowModel> getSelectedJobTableRows() {
        final List<JobTableRowModel> selectedJobRows = new ArrayList<JobTableRowModel>();
        final int[] selectedRows = fJobsTable.getSelectedRows();

        if ( selectedRows != null ) {
            // Only rows that have a corresponding model are returned
            final List<JobTableRowModel> jobRowTableModel;
            // The list chosen here must be the same one the table is showing, as chosen in
            // doPropertyChange, or the model indices would point into the wrong list.
            if ( fJobMonitorModel.isShowJobsFromAllUser() ) {
                jobRowTableModel = fJobMonitorModel
                    .getAllUsersJobTableRows();
            } else {
                jobRowTableModel = fJobMonitorModel
                    .getIndividualUserJobTableRows();
            }

            for ( int selectedRow : selectedRows ) {
                int actualRowIndex = fJobsTable.getActualRowAt( selectedRow );

                // A selected index at or beyond the current list size is skipped. The result can
                // therefore be shorter than the selection, or empty.
                if ( jobRowTableModel.size() > actualRowIndex ) {
                    selectedJobRows.add( jobRowTableModel.get( actualRowIndex ) );
                }
            }
        }

        return selectedJobRows;
    }

    /**
     * The callback used to respond to changes in the properties on the
     * {@link JobMonitorModel}
     *
     * @param evt
     *            the {@link PropertyChangeEvent} reported to this
     *            {@link PropertyChangeListener}
     */
    private void doPropertyChange( final PropertyChangeEvent evt ) {
        // Events are dispatched by exact property name. A name that matches none of these branches
        // is ignored.
        if ( evt.getPropertyName().equals( "TableRowsChanged" ) ) {
            if ( fJobMonitorModel.isShowJobsFromAllUser() ) {
                updateTableData( fJobMonitorModel.getAllUsersJobTableRows() );
            } else {
                updateTableData( fJobMonitorModel.getIndividualUserJobTableRows() );
            }
        } else if ( evt.getPropertyName().equals( "ShowJobsFromAllUserChanged" ) ) {
            // This keeps the checkbox in step with the model when the change did not come from the
            // checkbox itself.
            fShowJobsFromAllUsers
                .setSelected( fJobMonitorModel.isShowJobsFromAllUser() );

            final List<JobTableRowModel> jobRowTableModel;
            if ( fJobMonitorModel.isShowJobsFromAllUser() ) {
                jobRowTableModel = fJobMonitorModel.getAllUsersJobTableRows();
            } else {
                jobRowTableModel = fJobMonitorModel
                    .getIndividualUserJobTableRows();
            }

            updateTableData( jobRowTableModel );
        } else if ( evt.getPropertyName().equals( "CancelJobErrored" ) ) {
            // For the "...Errored" events, the new value is expected to be the error text as a
            // String.
            final String errorMsg = (String) evt.getNewValue();

            // Update the Error message appropriately
            showErrorDialog( MessageFormat
                .format( sRes.getString( "jobmonitor.errordialog.canceljob" ),
                         errorMsg ) );
        } else if ( evt.getPropertyName().equals( "DeleteJobErrored" ) ) {
            final String errorMsg = (String) evt.getNewValue();

            showErrorDialog( MessageFormat
                .format( sRes
                    .getString( "jobmonitor.errordialog.destroyjob" ),
                         errorMsg ) );
        } else if ( evt.getPropertyName().equals( "ShowJobDetailsErrored" ) ) {
            final String errorMsg = (String) evt.getNewValue();

            showErrorDialog( MessageFormat
                .format(
                         sRes.getString( "jobmonitor.errordialog.showjobdetails" ),
                         errorMsg ) );
        } else if ( evt.getPropertyName().equals( "ShowErroredTasksErrored" ) ) {
            final String errorMsg = (String) evt.getNewValue();

            showErrorDialog( MessageFormat
                .format(
                         sRes.getString( "jobmonitor.errordialog.showerrors" ),
                         errorMsg ) );
        } else if ( evt.getPropertyName().equals( "ShowTasksWithWarningsErrored" ) ) {
            final String errorMsg = (String) evt.getNewValue();
            showErrorDialog( MessageFormat.format( sRes.getString( "jobmonitor.errordialog.showwarnings" ), errorMsg ) );
        } else if ( evt.getPropertyName().equals( "FetchOutputsErrored" ) ) {
            final String errorMsg = (String) evt.getNewValue();

            showErrorDialog( MessageFormat
                .format( sRes
                    .getString( "jobmonitor.errordialog.fetchoutputs" ),
                         errorMsg ) );
        } else if ( evt.getPropertyName().equals( "LoadVariablesErrored" ) ) {
            final String errorMsg = (String) evt.getNewValue();
            showErrorDialog( MessageFormat
                .format( sRes
                    .getString( "jobmonitor.errordialog.loadvariables" ),
                         errorMsg ) );
        } else if ( evt.getPropertyName().equals( "ShowDiaryErrored" ) ) {
            final String errorMsg = (String) evt.getNewValue();

            showErrorDialog( MessageFormat.format( sRes
                .getString( "jobmonitor.errordialog.showdiary" ), errorMsg ) );
        } else if ( evt.getPropertyName().equals( "CloseMATLABPoolErrored" ) ) {
            final String errorMsg = (String) evt.getNewValue();

            showErrorDialog( MessageFormat
                .format( sRes.getString( "jobmonitor.errordialog.shutdownpool" ),
                         errorMsg ) );
        } else if ( evt.getPropertyName().equals( "UnsupportedProfileErrored" ) ) {
            // Update the table
            updateTableData( new ArrayList<JobTableRowModel>() );
            // The table is emptied before the message is set, because updateTableData hides the
            // overlay and would otherwise undo the steps below.
            String updateErroredMsg = sRes
                .getString( "jobmonitor.errordialog.unsupportedprofile" );
            fErrorMessageLabel.setText( updateErroredMsg );
            // The label width is recomputed from the new text before the overlay is shown. Setting
            // the size to the preferred size and calling componentResized then make the overlay
            // lay the label out again with that size.
            resizeErrorMessageLabel();
            fOverlayTableScrollPane.setOverlayVisible( true );
            fErrorMessageLabel
                .setSize( fErrorMessageLabel.getPreferredSize() );
            fOverlayTableScrollPane.componentResized( null );
        } else if ( evt.getPropertyName().equals( "MatlabError" ) ) {
            // Update the error message label
            updateTableData( new ArrayList<JobTableRowModel>() );

            String errorMessage = fJobMonitorModel.getErrorMessage();
            String updateErroredMsg = MessageFormat
                .format( sRes.getString( "jobmonitor.errordialog.update" ),
                         errorMessage );

            fErrorMessageLabel.setText( updateErroredMsg );
            resizeErrorMessageLabel();
            fOverlayTableScrollPane.setOverlayVisible( true );
            fErrorMessageLabel
                .setSize( fErrorMessageLabel.getPreferredSize() );
            fOverlayTableScrollPane.componentResized( null );
        } else if ( evt.getPropertyName().equals( "UpdateAborted" ) ) {
            // Get rid of auto-updating.
            stopAutoUpdating();
        }
    }

    /**
     * Shows an error dialog that displays a specific error message.
     * 
     * @param errorMsg
     *            the message to display
     */
    private static void showErrorDialog( final String errorMsg ) {
        // Show the dialog later on the event dispatch thread
        SwingUtilities.invokeLater( new Runnable() {
            @Override
            public void run() {
                JOptionPane
                    .showMessageDialog( null,
                                        errorMsg,
                                        sRes.getString( "jobmonitor.errordialog.title" ),
                                        JOptionPane.ERROR_MESSAGE );
            }
        } );
    }

    //
    // PUBLIC METHODS
    //

    /**
     * Starts the automatic update functionality of the {@link JobMonitorUI}.
     */
    public void startAutoUpdating() {
        fUpdatePanel.startAutoUpdating();
    }

    /**
     * Stops the automatic update functionality of the {@link JobMonitorUI}.
     * 
     */
    public void stopAutoUpdating() {
        fUpdatePanel.stopAutoUpdating();
    }

    /**
     * Update the table providing information on the jobs
     * 
     * @param jobTableRows
     *            The {@link List} of {@link JobTableRowModel}s to be shown on
     *            the table
     */
    private void updateTableData( final List<JobTableRowModel> jobTableRows ) {
        // Any data update hides the overlay and clears its text. The error branches in
        // doPropertyChange therefore call this first and only then set and show their message.
        fOverlayTableScrollPane.setOverlayVisible( false );
        fErrorMessageLabel.setText( "" );

        // The table model receives the new rows after the overlay has been hidden.
        fJobMonitorTableModel.updateTableData( jobTableRows );
    }

    /**
     * Callback to react to the start of an update from the
     * {@link JobMonitorModel}.
     */
    private void doUpdateStarted() {
        // The flag is set before the EDT work is scheduled, so any menu state refresh that runs
        // afterwards already sees the update in progress. The flag is an AtomicBoolean because
        // these callbacks may arrive off the event dispatch thread while the menu updaters read it
        // on the EDT.
        fIsUpdating.set( true );

        // On the EDT the UI work runs immediately. From any other thread it is queued with
        // invokeLater, because Swing components are touched only on the EDT.
        if ( SwingUtilities.isEventDispatchThread() ) {
            updateForStarted();
        } else {
            SwingUtilities.invokeLater( new Runnable() {
                public void run() {
                    updateForStarted();
                }
            } );
        }
    }

    /**
     * Callback to react to the completion of an update from the
     * {@link JobMonitorModel}.
     */
    private void doUpdateFinished() {
        // Clearing the flag before refreshing re-enables the menu items that depend on the
        // selection. Finishing and cancelling are handled the same way.
        fIsUpdating.set( false );

        if ( SwingUtilities.isEventDispatchThread() ) {
            doUpdateDone();
        } else {
            SwingUtilities.invokeLater( new Runnable() {
                public void run() {
                    doUpdateDone();
                }
            } );
        }
    }

    /**
     * Callback to react to the cancellation of an update from the
     * {@link JobMonitorModel}.
     */
    private void doUpdateCanceled() {
        fIsUpdating.set( false );

        if ( SwingUtilities.isEventDispatchThread() ) {
            doUpdateDone();
        } else {
            SwingUtilities.invokeLater( new Runnable() {
                public void run() {
                    doUpdateDone();
                }
            } );
        }
    }

    /**
     * Method to do the front-ends disabling and enabling of components upon
     * changing into updating state.
     * 
     */
    private void updateForStarted() {
        // Change the error message label
        fOverlayTableScrollPane.setOverlayVisible( false );
        fErrorMessageLabel.setText( "" );

        updateRightClickMenuItems();
    }

    /**
     * Method to do the front-ends enabling and disabling of components upon
     * changing into non-updating state.
     * 
     */
    private void doUpdateDone() {
        updateRightClickMenuItems();
    }

    /**
     * Update the the client's profile name.
     *
     * @param profileName
     *            The profile name for this instance of the client.
     */
    public void updateProfile( final String profileName ) {
        // Refresh if the profile is already selected, otherwise select it
        if ( isProfileSelected( profileName ) ) {
            // If the profile is already selected, selecting it again is replaced by an explicit
            // model update, so the jobs are refreshed either way.
            fJobMonitorModel.update();
        } else {
            fProfileSelector.setSelectedProfile( profileName );
        }
    }

    /**
     * Updates the job information corresponding to the {@link JobIdentifier}.
     * 
     * @param profileName
     *            The name of the profile
     * @param jobIdentifier
     *            The {@link JobIdentifier} for a job
     */
    public void updateJobs( final String profileName,
                            final JobIdentifier jobIdentifier ) {
        fJobMonitorModel.updateJobs( profileName, jobIdentifier );
    }

    /**
     * Removes the job information corresponding to the {@link JobIdentifier}.
     * 
     * @param profileName
     *            The name of the profile
     * @param jobIdentifier
     *            The {@link JobIdentifier} for a job
     */
    public void removeJobs( final String profileName,
                            final JobIdentifier jobIdentifier ) {
        fJobMonitorModel.removeJobs( profileName, jobIdentifier );
    }

    /**
     * Enables event driven updates of the monitor.
     * 
     */
    public void enableEventUpdates() {
        fJobMonitorModel.enableEventUpdates();
    }

    /**
     * Disables event driven updates of the monitor.
     * 
     */
    public void disableEventUpdates() {
        fJobMonitorModel.disableEventUpdates();
    }

    /**
     * Checks if a profile is selected on the {@link ProfileSelector}.
     * 
     * @param profileName
     *            the profile name to check
     * @return true if the given profile is the selected one
     */
    public boolean isProfileSelected( final String profileName ) {
        return fProfileSelector.getSelectedProfile().equals( profileName );
    }

    /**
     * Renders the cells of the jobs table: the state column with an icon, the
     * storage column as a readable size and corrupted rows in gray.
     * 
     */
    private static class JobMonitorTableCellRenderer extends
        DefaultTableCellRenderer {
        
        /**
         * Units are binary powers of 1024. They are doubles so that size / KB keeps the fractional
         * part instead of truncating as long division would.
         */
        private static final double KB = 1024.0;
        private static final double MB = KB * KB;
        private static final double GB = MB * KB;
        private static final double TB = GB * KB;

        public Component getTableCellRendererComponent( final JTable table,
                                                        final Object value,
                                                        final boolean isSelected,
                                                        final boolean hasFocus,
                                                        final int row,
                                                        final int column ) {
            // The table's model is the SortableTable wrapper, so the renderer unwraps it to reach
            // the JobMonitorTableModel. Using this renderer on a table whose model is not a
            // TableModelWrapper would fail this cast.
            final JobMonitorTableModel jobMonitorTableModel = (JobMonitorTableModel) ( ( TableModelWrapper ) table
                    .getModel() ).getActualModel();

            final JLabel label = (JLabel) super
                .getTableCellRendererComponent(
                                                table,
                                                value,
                                                isSelected,
                                                hasFocus,
                                                row,
                                                column );

            // Renderer components are reused across cells, so the icon and foreground are reset
            // first. Without this, one cell's icon or corrupted gray would carry over to the next
            // cell painted.
            label.setIcon( null );
            label
                .setForeground( isSelected ? table.getSelectionForeground()
                        : table.getForeground() );

            // Align the data to the left side
            label.setHorizontalAlignment( JLabel.LEFT );

            // Columns can be removed or moved, so the view column is converted to its model index
            // before comparing it with ColumnInfo indices.
            if ( table.convertColumnIndexToModel( column ) == ColumnInfo.STATE
                .getColumnIndex() ) {
                // Add the state of the job
                if ( value != null ) {
                    JobStateModel jobState = (JobStateModel) value;
                    label.setText( jobState.getState() );

                    final Icon icon = getLabelIcon( table, jobMonitorTableModel,
                                                    jobState, row, isSelected,
                                                    label );
                    label.setIcon( icon );
                } else {
                    label.setText( null );
                }
            } else if ( table.convertColumnIndexToModel( column ) == ColumnInfo.STORAGE_BYTES
                .getColumnIndex() ) {
                // Align the data to the right side
                label.setHorizontalAlignment( JLabel.RIGHT );

                if ( value == null ) {
                    label.setText( null );
                } else {
                    final Long storageSize = (Long) value;
                    label.setText( getHumanReadableSize( storageSize ) );
                }
            } else if ( row != -1 // row header
                        && table instanceof SortableTable
                        && !jobMonitorTableModel
                            .isHealthy( ( (SortableTable) table )
                                .getActualRowAt( row ) ) ) {
                label
                    .setForeground( isSelected ? COLOR_CORRUPTED_SELECTED
                            : COLOR_CORRUPTED );
            }

            return label;
        }

        /**
         * Provides the icon to be used in the State column depending on the
         * jobState and the healthiness of a job.
         * 
         * @param table
         *            : the table
         * @param jobMonitorTableModel
         *            : the {@link JobMonitorTableModel}
         * @param jobState
         *            : the current {@link JobStateModel}
         * @param row
         *            : the row at which the icon will be added
         * @param isSelected
         *            : flag indicating if the row is selected
         * @param label
         *            : the {@link JLabel} in which the icon will be placed
         * @return the icon if any
         */
        private Icon getLabelIcon( final JTable table,
                                   final JobMonitorTableModel jobMonitorTableModel,
                                   final JobStateModel jobState, final int row,
                                   final boolean isSelected, final JLabel label ) {
            // Icons appear only when at least one row in the whole table has errors or warnings.
            // In that case every state cell gets an icon, blank if the row needs none, so the
            // state text lines up. Otherwise no state cell has an icon, and a corrupted row's
            // state text is not grayed here.
            final boolean hasAnyErrors = jobMonitorTableModel.hasAnyErrors();
            final boolean hasAnyWarnings = jobMonitorTableModel.hasAnyWarnings();

            // When there is potential errors
            if ( hasAnyErrors || hasAnyWarnings ) {
                // Ensure to keep the columns aligned
                if ( jobState.hasErrors() ) {
                    return DialogIcon.ERROR.getIcon();
                } else if ( jobState.hasWarnings() ) {
                    return DialogIcon.WARNING.getIcon();
                } else {
                    // Get the actual row to access the model
                    final int sortedRow = ( (SortableTable) table )
                        .getActualRowAt( row );

                    if ( !jobMonitorTableModel.isHealthy( sortedRow ) ) {
                        label
                            .setForeground( isSelected ? COLOR_CORRUPTED_SELECTED
                                    : COLOR_CORRUPTED );
                        // If the type cannot be retrieved then diplay a warning
                        if ( jobMonitorTableModel
                            .isCorruptedWith( sortedRow,
                                              JobCorruptionLevel.CANNOT_PROVIDE_TYPE,
                                              JobCorruptionLevel.CANNOT_PROVIDE_PROPERTIES,
                                              JobCorruptionLevel.CANNOT_PROVIDE_ERRORED_TASK_INFORMATION ) ) {
                            return DialogIcon.WARNING.getIcon();
                        }
                    }
                    // A blank icon keeps the state text aligned in the column
                    return ParallelIcon.BLANK.getIcon();
                }
            } 
            return null;
        }

        /**
         * Converts a long value representing a number of bytes to a human readable size.
         * @param size the size to be formatted (in bytes)
         * @return the string with the size to be dislayed. 
         */
        public static String getHumanReadableSize( long size ) {
            // Always use the dot as the decimal separator
            final DecimalFormat decimalFormat = new DecimalFormat( "#.##", new DecimalFormatSymbols( Locale.US ) );
            // HALF_UP with the "#.##" pattern gives at most two decimals and drops trailing zeros.
            // For example, 1,572,864 bytes shows as "1.5 MB" and 5,000,000 bytes (4.768 MB) shows
            // as "4.77 MB".
            decimalFormat.setRoundingMode( RoundingMode.HALF_UP );
            final DecimalFormat decimalFormatInt = new DecimalFormat( "#", new DecimalFormatSymbols( Locale.US ) );
            // Kilobyte values are always rounded up to a whole number. For example, 1,536 bytes is
            // 1.5 KB and shows as "2 KB", and 1,048,575 bytes (1023.999 KB) shows as "1024 KB"
            // because it is still below the MB threshold.
            decimalFormatInt.setRoundingMode( RoundingMode.UP );
            
            // The long is compared against double thresholds. Any value below 1024, including
            // zero, is printed as a raw byte count such as "0 B" or "1023 B".
            if ( size < KB ) {
                return size + " B";
            } else if ( size < MB ) {
                return decimalFormatInt.format( size / KB ) + " KB";
            } else if ( size <  GB ) {
                // We switch to MB from exactly 1MB (1,048,576 bytes)
                return decimalFormat.format( size / MB ) + " MB";
            } else if ( size < TB ) {
                // We switch to GB from exactly 1GB (1,073,741,824 bytes)
                return decimalFormat.format( size / GB ) + " GB";
            } else {
                // We switch to TB from exactly 1 TB (1,099,511,627,776 bytes)
                return decimalFormat.format( size / TB ) + " TB";
            }
        }
    }
}
