package com.mathworks.toolbox.slproject.extensions.dependency.refactoring.gui;

import com.jidesoft.grid.DefaultExpandableRow;
import com.jidesoft.grid.EditableTableHeader;
import com.jidesoft.grid.Expandable;
import com.jidesoft.grid.TreeTable;
import com.jidesoft.grid.TreeTableModel;
import com.jidesoft.icons.CheckBoxIcon;
import com.jidesoft.swing.TristateCheckBox;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.util.ui.icon.CmlinkIcons;
import com.mathworks.common.icons.FileTypeIcon;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.shared.computils.threads.EventDispatchExecutor;
import com.mathworks.toolbox.shared.computils.threads.UpdateExecutor;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.Engine;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.Refactoring;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.Utils;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.engine.NullEngineListener;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.refactorings.graph.EdgeRefactoring;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.refactorings.graph.GraphRefactoring;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.refactorings.graph.VertexAttribute;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.refactorings.graph.VertexRefactoring;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.toolbox.slproject.extensions.dependency.util.ComponentUtils;
import com.mathworks.toolbox.slproject.extensions.dependency.util.DependencyPathUtils;
import com.mathworks.toolbox.slproject.project.GUI.widgets.jobrunner.JobRunnerIconSupport;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractCellEditor;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreePath;

/**
 * A {@link ControlBuilder} for {@link GraphRefactoring}s.
 * 
 * @see GraphRefactoring
 */
public class GraphTreeTableBuilder implements ControlBuilder<GraphRefactoring> {

	/**
	 * The default number of rows that a {@link TreeTable} should make visible.
	 */
	private static final int DEFAULT_ROWS_VISIBLE = 6;

	/**
	 * The default dimension of the name column for a TreeTable, in pixels.
	 */
	private static final int DEFAULT_NAME_COLUMN_WIDTH = ResolutionUtils
			.scaleSize(250);

	/**
	 * The text for the header in the File column.
	 */
	private static final String FILE_COLUMN_HEADER_TEXT = DependencyResources
			.getString("refactor.column.file");

	/**
	 * Fully transparent.
	 */
	private static final Color TRANSPARENT = new Color(0, 0, 0, 0);

	@Override
	public Class<GraphRefactoring> getType() {
		return GraphRefactoring.class;
	}

	@Override
	public JComponent build(Engine.Task theTask,
			GraphRefactoring theRefactoring, Interactor theHelper) {
		return new GraphControl(theTask, theRefactoring,
				theHelper.getProjectRoot(),
				theHelper.getProjectManagementSet().getProgressController())
				.getComponent();
	}

	/**
	 * The purpose of this class to store the state necessary to back and build
	 * the GUI controls.
	 */
	private static class GraphControl implements ComponentBuilder {

		/**
		 * The component that backs the Graph pane.
		 */
		private final JComponent fPanel;

		/**
		 * Whether the engine is running.
		 */
		private final AtomicBoolean fRunning;

		/**
		 * A cache of tree rows that can be retrieved from a refactoring.
		 */
		private final Map<Refactoring, BaseRow<?>> fRowMap;

		/**
		 * Used for repainting queued components on the Event Dispatch thread (EDT).
		 */
		private final UpdateExecutor fRepaintExecutor;

		/**
		 * The panel fPanel holds the automatic and manual panes, each with its
		 * label.
		 */
		GraphControl(Engine.Task theTask, GraphRefactoring theRefactoring,
				File theProjectRoot, ProgressController theProgressController) {
			fPanel = new MJPanel();
			// Read by renderers, editors and background tasks to switch between selection and
			// status display.
			fRunning = new AtomicBoolean(false);
			// Rows are looked up from engine listener callbacks, so a concurrent map is used.
			fRowMap = new ConcurrentHashMap<Refactoring, BaseRow<?>>();
			fRepaintExecutor = new UpdateExecutor(new EventDispatchExecutor());

			// Build tables.
			List<VertexRow> autoRows = createRows(theTask, theRefactoring,
					theProjectRoot, theProgressController, true);
			JComponent autoTable = createTable(autoRows,
					"refactor.usages.auto", true);
			List<VertexRow> manualRows = createRows(theTask, theRefactoring,
					theProjectRoot, theProgressController, false);
			JComponent manualTable = createTable(manualRows,
					"refactor.usages.manual", false);

			// Add components & adjust for empty table.
			JComponent autoLabel = new MJLabel(
					DependencyResources.getString("refactor.graph.auto"));
			JComponent manualLabel = new MJLabel(
					DependencyResources.getString("refactor.graph.manual"));
			boolean showAutoTable = !autoRows.isEmpty();
			boolean showManualTable = !manualRows.isEmpty();
			// Labels only distinguish two tables, so they show only when both tables have rows. An
			// empty table is hidden.
			autoLabel.setVisible(showAutoTable && showManualTable);
			autoTable.setVisible(showAutoTable);
			manualLabel.setVisible(showAutoTable && showManualTable);
			manualTable.setVisible(showManualTable);

			// Layout components nicely.
			GroupLayout layout = new GroupLayout(fPanel);
			fPanel.setLayout(layout);
			layout.setAutoCreateGaps(true);
			layout.setHorizontalGroup(layout.createParallelGroup()
					.addComponent(autoLabel).addComponent(autoTable)
					.addComponent(manualLabel).addComponent(manualTable));
			layout.setVerticalGroup(layout.createSequentialGroup()
					.addComponent(autoLabel).addComponent(autoTable)
					.addComponent(manualLabel).addComponent(manualTable));

			// fRowMap is filled by createRows before the listener is added, so early events
			// already find their rows.
			addListener(theTask);
			// Icons load in the background; rows show their initial icons until then.
			updateIcons(autoRows);
			updateIcons(manualRows);
		}

		@Override
		public JComponent getComponent() {
			return fPanel;
		}

		/**
		 * Creates a list of {@link VertexRow}s from the given
		 * <code>theRefactoring</code> that represent automatic or manual
		 * {@link Refactoring}s depending on <code>theIsAutoFlag</code>. If
		 * <code>theIsAutoFlag</code> is <code>true</code>, then the rows will
		 * represent automatic refactorings; if false, then manual refactorings.
		 * 
		 * @param theRefactoring
		 *            The {@link GraphRefactoring} that the rows will be created from.
		 * @param theIsAutoFlag
		 *            Whether to create automatic (<code>true</code>) or manual (
		 *            <code>false</code>) rows.
		 * @return A new list of {@link VertexRow}s, which could be empty.
		 */
		private List<VertexRow> createRows(Engine.Task theTask,
				GraphRefactoring theRefactoring, File theProjectRoot,
				ProgressController theProgressController, boolean theIsAutoFlag) {
			List<VertexRow> retVal = new LinkedList<VertexRow>();
			DependencyGraph graph = theRefactoring.getObject();
			// for every referrer
			@SuppressWarnings("unchecked")
			Collection<VertexRefactoring> refactorings = (Collection<VertexRefactoring>) theRefactoring
					.getChildren();
			for (VertexRefactoring vertexRefactoring : refactorings) {
				// for every dependency
				List<EdgeRow> rows = new LinkedList<EdgeRow>();
				@SuppressWarnings("unchecked")
				Collection<EdgeRefactoring> edgeRefactorings = (Collection<EdgeRefactoring>) vertexRefactoring
						.getChildren();
				for (EdgeRefactoring edgeRefactoring : edgeRefactorings) {
					// A row counts as automatic only when both the vertex and the edge are UPDATE.
					// Every other combination goes to the manual table.
					boolean isAuto = vertexRefactoring.getType() == Refactoring.Type.UPDATE
							&& edgeRefactoring.getType() == Refactoring.Type.UPDATE;
					if (isAuto == theIsAutoFlag) {
						EdgeRow edgeRow = new EdgeRow(theTask,
								edgeRefactoring, graph, theProjectRoot,
								theProgressController, theIsAutoFlag);
						rows.add(edgeRow);
						// Only automatic rows are registered. Engine events for manual
						// refactorings find nothing in fRowMap and are ignored.
						if (theIsAutoFlag) {
							fRowMap.put(edgeRefactoring, edgeRow);
						}
					}
				}
				// A vertex is kept only if it has matching edges. A vertex with both automatic and
				// manual edges therefore appears in both tables, as two separate rows.
				if (!rows.isEmpty()) { // skip vertexRefactorings with no applicable edges
					VertexRow parent = new VertexRow(theTask,
							vertexRefactoring, rows, theProjectRoot,
							theIsAutoFlag);
					retVal.add(parent);
					if (theIsAutoFlag) {
						fRowMap.put(vertexRefactoring, parent);
					}
				}
			}
			return retVal;
		}

		/**
		 * Creates a table from the given <code>theRows</code>. If <code>
		 * theIsAutoFlag</code> is <code>true</code>, the table will represent
		 * automatic {@link Refactoring}s; otherwise, it will represent 
		 * manual {@link Refactoring}s. <code>theName</code> will be 
		 * the name the table is registered with.
		 *
		 * @param theRows
		 *            The rows to display in the table.
		 * @param theName
		 *            The name the table is registered with.
		 * @param theIsAutoFlag
		 *            Whether the table is for auto or manual <code>Refactoring</code>
		 * 			  <code>true</code> means the table represents auto refactorings.
		 * @return A new table that will use the given <code>theName</code>.
		 */
		private JComponent createTable(List<VertexRow> theRows, String theName,
				boolean theIsAutoFlag) {
			GraphTreeTable treeTable = new GraphTreeTable(
					new GraphTreeTableModel(theRows));
			if (theIsAutoFlag) {
				treeTable.setTableHeader(new SelectAllCheckboxHeader(treeTable,
						theRows));
			} else {
				setLeftAligned(treeTable.getTableHeader());
			}
			treeTable.setName(theName);
			// Reordering is disabled because editability checks view column 0 without conversion.
			treeTable.getTableHeader().setReorderingAllowed(false);
			return new MJScrollPane(treeTable);
		}

		/**
		 * Determines when a double-click event has occurred.
		 * 
		 * @param theEvent
		 *            The mouse event that may be a double click.
		 * @return <code>true</code> if the mouse event is a double-click;
		 *         otherwise, <code>false</code>.
		 */
		private static boolean isDoubleClick(MouseEvent theEvent) {
			// Any even click count counts, so a quadruple click acts like a double click and a
			// triple click does nothing.
			return theEvent.getButton() == MouseEvent.BUTTON1
					&& theEvent.getClickCount() % 2 == 0;
		}

		/**
		 * This table consists of two columns:
		 * <ol>
		 * <li>Contains the checkbox, status icon, file icon and filename for the
		 * referrer.
		 * <li>The dependency type
		 * </ol>
		 */
		private class GraphTreeTable extends TreeTable {

			private final TableCellRenderer iRenderer;
			private final CheckBoxEditor iEditor;
			private final GraphTreeTableModel iModel;

			/**
			 * Constructs a table based on the given <code>theModel</code>.
			 * 
			 * @param theModel
			 *            The model that fuels this table.
			 */
			GraphTreeTable(GraphTreeTableModel theModel) {
				super(theModel);
				iRenderer = new CheckBoxRenderer();
				iEditor = new CheckBoxEditor();
				iModel = theModel;
				setShowGrid(false);
				setShowTreeLines(false);
				// The table's own double-click handling is off; the mouse listener below decides
				// what a double click does.
				setDoubleClickEnabled(false);
				// Row height is the font height plus 6 scaled pixels. Example: a 16 px font at
				// 100% scale gives 22 px rows.
				setRowHeight(getFontMetrics(getFont()).getHeight()
						+ ResolutionUtils.scaleSize(6));
				setFillsViewportHeight(true);
				getColumnModel().getColumn(0).setPreferredWidth(
						DEFAULT_NAME_COLUMN_WIDTH);
				// Width -1 leaves the width to the layout. Height fits DEFAULT_ROWS_VISIBLE rows,
				// for example 22 × 6 = 132 px.
				setPreferredScrollableViewportSize(new Dimension(-1,
						getRowHeight() * DEFAULT_ROWS_VISIBLE));
				setSortingEnabled(false);
				// Editing stops when focus leaves the table, so a checkbox editor is not left
				// active.
				putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
				setFocusable(false);
				addMouseListener(new MouseAdapter() {

					@Override
					public void mouseClicked(MouseEvent theEvent) {
						if (isDoubleClick(theEvent)) {
							reactToDoubleClick(theEvent.getPoint());
						}
					}

				});
			}

			private void reactToDoubleClick(Point theLocation) {
				int index = rowAtPoint(theLocation);
				// rowAtPoint gives -1 when the click is below the last row.
				if (index < 0) {
					return;
				}
				BaseRow<?> row = iModel.getRowAt(index);
				if (row instanceof EdgeRow) {
					EdgeRow edgeRow = (EdgeRow) row;
					open(edgeRow);
				} else if (isNotOnExpansionButton(theLocation)) {
					expandRow(index, !isExpanded(row));
				}
			}

			private boolean isNotOnExpansionButton(Point theLocation) {
				return getCellRect(theLocation).contains(theLocation);
			}

			private boolean isExpanded(BaseRow<?> theRow) {
				Boolean expanded = iModel.getExpansionState().get(
						new TreePath(theRow));
				// A row with no recorded expansion state is treated as collapsed.
				return (expanded == null ? false : expanded.booleanValue());
			}

			@Override
			public TableCellRenderer getActualCellRenderer(int theRow,
					int theColumn) {
				// The model index is used so the checkbox renderer stays with the file column.
				return convertColumnIndexToModel(theColumn) == 0 ? iRenderer
						: super.getActualCellRenderer(theRow, theColumn);
			}

			@Override
			public boolean isCellEditable(int theRow, int theColumn) {
				// Only refactorable vertex rows in column 0 can be edited, and only before the
				// engine starts. The view index is used directly, which holds because column
				// reordering is disabled.
				if (theColumn == 0 && !fRunning.get()) {
					BaseRow<?> row = (BaseRow<?>) getRowAt(theRow);
					return row instanceof VertexRow
							&& Utils.isRefactorable(row.fRefactoring);
				}
				return false;
			}

			@Override
			public TableCellEditor getCellEditor(int theRow, int theColumn) {
				return iEditor;
			}

			/**
			 * Checkbox changes reach the task through BaseRow.setEnabled in CheckBoxEditor's
			 * listener, so the table's own write-back must do nothing.
			 */
			@Override
			public void setValueAt(Object theValue, int theRow, int theColumn) {
				// intentionally empty
			}

			@Override
			public String getToolTipText(MouseEvent theEvent) {
				int row = rowAtPoint(theEvent.getPoint());
				int column = columnAtPoint(theEvent.getPoint());
				if (row >= 0 && column >= 0) {
					// column indexes fTooltip, which has exactly two entries, matching the two
					// model columns.
					return iModel.getRowAt(row).getTooltip(column);
				}
				return null;
			}

		}

		/**
		 * A small class to perform select/deselect all + indeterminate state using
		 * a {@link TristateCheckBox}.
		 */
		private class SelectAllCheckboxHeader extends EditableTableHeader {

			/**
			 * @param treeTable
			 *            The tree table to which to add handlers.
			 * @param rows
			 *            The rows of the tree table where the checkbox is in the header.
			 */
			SelectAllCheckboxHeader(TreeTable treeTable,
					List<VertexRow> rows) {
				super(treeTable);
				setLeftAligned(this);
				SelectAllRendererEditor rendererEditor = new SelectAllRendererEditor(
						getDefaultRenderer(), treeTable.getIndent(), rows);
				setDefaultRenderer(rendererEditor);
				setDefaultEditor(rendererEditor);
				setRolloverEnabled(true);
			}

			public boolean isCellEditable(int index) {
				return index == 0 && !fRunning.get();
			}

		}

		/**
		 * Add a listener to the specified task that reports in real time on the
		 * status of the referrers.
		 * 
		 * @param theTask
		 *            The task that produces events against which this component can
		 *            listen.
		 */
		private void addListener(Engine.Task theTask) {
			// This icon marks a row as in progress. completed relies on comparing against this
			// exact instance.
			final Icon runningIcon = CmlinkIcons
					.getIcon(LocalStatus.NOT_UNDER_CM);
			theTask.add(new NullEngineListener() {

				@Override
				public void started() {
					// Once set, renderers switch to status icons and the row and header checkboxes
					// stop being editable.
					fRunning.set(true);
					repaintPanel();
				}

				@Override
				public void updated() {
					repaintPanel();
				}

				@Override
				public void refactoring(Refactoring theRefactoring) {
					BaseRow<?> found = fRowMap.get(theRefactoring);
					if (found != null) {
						found.setStatus(runningIcon);
						repaintPanel();
					}
				}

				@Override
				public void completed(Refactoring theRefactoring) {
					BaseRow<?> found = fRowMap.get(theRefactoring);
					// Identity check against the in-progress icon. A row already marked failed by
					// error is not overwritten with success.
					if (found != null && found.fStatusIcon == runningIcon) {
						found.setStatus(JobRunnerIconSupport.getInstance()
								.getSuccessIcon());

						repaintPanel();
					}
				}

				@Override
				public void error(Refactoring theRefactoring,
						ProjectException theException) {
					final BaseRow<?> row = fRowMap.get(theRefactoring);
					if (row != null) {
						row.setStatus(JobRunnerIconSupport.getInstance()
								.getFailureIcon());
						// The parent vertex row is marked failed as well, and expanded, so the
						// failed edge is visible.
						Expandable parent = row.getParent();
						if (parent instanceof BaseRow<?>) {
							final BaseRow<?> parentRow = (BaseRow<?>) parent;
							parentRow.setStatus(JobRunnerIconSupport
									.getInstance().getFailureIcon());
							// Expansion changes the Swing model, so it is queued onto the event
							// dispatch thread.
							SwingUtilities.invokeLater(new Runnable() {

								@Override
								public void run() {
									row.getTreeTableModel().expandRow(
											parentRow, true);
								}

							});
						}
						repaintPanel();
					}
				}
			});
		}

		/**
		 * Repaints the graph panel.
		 */
		private void repaintPanel() {
			fRepaintExecutor.execute(new Runnable() {
				@Override
				public void run() {
					fPanel.repaint();
				}
			});
		}

		/**
		 * Reverse annotates to the given <code>theRow</code>.
		 * @param theRow 
		 * 			  The row to reverse annotate.
		 */
		private void open(final EdgeRow theRow) {
			ProjectExecutor.getInstance().execute(new Runnable() {

				public void run() {
					try {
						// Runs on ProjectExecutor, off the event dispatch thread. Failures are
						// reported against fPanel rather than thrown.
						theRow.reverseAnnotate(fRunning.get());
					} catch (Exception e) {
						ProjectExceptionHandler.handle(e, fPanel);
					}
				}
				
			});
		}

		/**
		 * Sets the file icon of each row from its vertex, off the event dispatch
		 * thread.
		 * 
		 * @param theRows
		 * 			   A collection of VertexRows.
		 */
		private void updateIcons(final Collection<VertexRow> theRows) {
			ProjectExecutor.getInstance().execute(new Runnable() {
				/**
				 * Set the icon for each row and queue a repaint.
				 */
				@Override
				public void run() {
					for (VertexRow row : theRows) {
						// The icon is fetched here, off the event dispatch thread. fFileIcon is
						// volatile so renderers see the new value, and a repaint follows each row.
						row.fFileIcon = row.fRefactoring.getObject().getIcon();
						repaintPanel();
					}					
				}
				
			});
		}

		/**
		 * This model contains two columns: file and dependency type. The status
		 * column is handled specially through icons on check boxes.
		 */
		private static class GraphTreeTableModel extends
				TreeTableModel<BaseRow<?>> {

			private final String[] fColumnNames;

			/**
			 * Constructs a model for the given list
			 * 
			 * @param theRows
			 *            List of Rows to display in the table.
			 */
			private GraphTreeTableModel(List<VertexRow> theRows) {
				super(theRows);
				// Two columns, matching the two entries in each row's fData and fTooltip.
				fColumnNames = new String[] {
						FILE_COLUMN_HEADER_TEXT,
						DependencyResources.getString("refactor.column.type") };
			}

			@Override
			public int getColumnCount() {
				return fColumnNames.length;
			}

			@Override
			public String getColumnName(int theColumn) {
				return fColumnNames[theColumn];
			}

		}

		/**
		 * Represents a row in the table tree that holds the vertex in the graph.
		 */
		private static class VertexRow extends BaseRow<VertexRefactoring> {

			/**
			 * Constructs a row with a vertex graph and a list of child
			 * EdgeRows.  The EdgeRows are the edges for this vertex (this vertex is
			 * a source component, and the edges are sinks).
			 * 
			 * @param theTask
			 *            The Task through which to perform refactorings.
			 * @param theRefactoring
			 *            The refactoring backing this view.
			 * @param theDependencies
			 *            The dependencies to display under this row.
			 */
			VertexRow(Engine.Task theTask, VertexRefactoring theRefactoring,
					List<EdgeRow> theDependencies, File theProjectRoot,
					boolean theIsAutoFlag) {
				super(theTask, theRefactoring, getName(theRefactoring),
						getType(theDependencies), theIsAutoFlag);
				setChildren(theDependencies);
				// The document icon shows until updateIcons sets the vertex's own icon. Edge rows
				// keep a null file icon.
				fFileIcon = FileTypeIcon.DOCUMENT.getIcon();
				final String referrerFile = fRefactoring.getObject().getPath();
				// Column 0's tooltip is the referrer path relative to the project root, not the
				// display name.
				fTooltip[0] = DependencyPathUtils.removeProjectRoot(
						theProjectRoot, referrerFile);
			}

			/**
			 * Gets the name of the reference with the attributes
			 * 
			 * @param theRefactoring
			 *            The associated refactoring.
			 * @return The display name of the refactoring.
			 */
			private static String getName(VertexRefactoring theRefactoring) {
				String name = theRefactoring.getObject().getName();
				Set<VertexAttribute> attributes = EnumSet
						.noneOf(VertexAttribute.class);
				attributes.addAll(theRefactoring.getAttributes());
				// LOADED is never shown. EnumSet yields attributes in enum declaration order,
				// giving names like "name (A, B)".
				attributes.remove(VertexAttribute.LOADED);
				if (!attributes.isEmpty()) {
					StringBuilder builder = new StringBuilder(name);
					builder.append(" (");
					for (Iterator<VertexAttribute> i = attributes.iterator(); i
							.hasNext();) {
						builder.append(i.next().getDescription());
						if (i.hasNext()) {
							builder.append(", ");
						}
					}
					builder.append(")");
					return builder.toString();
				}
				return name;
			}

			/**
			 * Gets a String describing the given <code>theDependencies</code>,
			 * using the single or multiple dependency text with the number of
			 * dependencies.
			 * 
			 * @param theDependencies
			 *            The dependencies to summarize.
			 * @return The description of the dependencies.
			 */
			private static String getType(List<EdgeRow> theDependencies) {
				// Sizes above 1 use the multi text, otherwise single. Zero does not occur, because
				// empty vertices are skipped.
				return DependencyResources
						.getString(theDependencies.size() > 1 ? "refactor.dependencies.multi"
								: "refactor.dependencies.single",
								theDependencies.size());
			}

		}

		/**
		 * Represents a row in the table tree for an edge.
		 */
		private static class EdgeRow extends BaseRow<EdgeRefactoring> {

			private final DependencyGraph fGraph;
			private final ProgressController fProgressController;

			/**
			 * Constructs a row with the given state.
			 * 
			 * @param theTask
			 *            The Task through which to perform refactorings.
			 * @param theRefactoring
			 *            The refactoring backing this view.
			 */
			EdgeRow(Engine.Task theTask, EdgeRefactoring theRefactoring,
					DependencyGraph theGraph, File theProjectRoot,
					ProgressController theProgressController,
					boolean theIsAutoFlag) {
				super(
						theTask,
						theRefactoring,
						getName(theGraph, theRefactoring.getObject(),
								theProjectRoot),
						theRefactoring.getObject().getReferenceType()
								.getBaseType().getName(), theIsAutoFlag);
				fGraph = theGraph;
				fProgressController = theProgressController;
				// The cell shows the base type name, but the tooltip shows the full reference type
				// name.
				fTooltip[1] = theRefactoring.getObject().getReferenceType()
						.getName();
			}

			/**
			 * Reverse-annotate to the dependent file/line.
			 */
			void reverseAnnotate(boolean theRunningFlag)
					throws ProjectException {
				// Opens the upstream file unless the engine is running and this edge is a self
				// dependency.
				if (!theRunningFlag || !fRefactoring.isSelfDependency()) {
					ComponentUtils.openUpstream(fGraph,
							fRefactoring.getObject(), fProgressController);
				}
			}

			/**
			 * Gets the display name of a refactoring.
			 * 
			 * @param theEdge
			 *            The associated dependency edge.
			 * @param theProjectRoot
			 *            The project root removed from the upstream path.
			 * @return The display name of the refactoring.
			 */
			private static String getName(DependencyGraph theGraph,
					DependencyEdge theEdge, File theProjectRoot) {
				String upstreamPath = ComponentUtils.getUpstreamPath(theGraph,
						theEdge);
				return DependencyPathUtils.removeProjectRoot(theProjectRoot,
						upstreamPath);
			}

		}

		/**
		 * Contains the information common between EdgeRow and VertexRow.
		 * @param <T>
		 * 			  The type of refactoring (Edge or Vertex).          
		 */
		private abstract static class BaseRow<T extends Refactoring> extends
				DefaultExpandableRow {

			/**
			 * The Task through which to refactor.
			 */
			protected final Engine.Task fTask;

			/**
			 * The refactoring for this row.
			 */
			protected final T fRefactoring;

			/**
			 * The display name of the row.
			 */
			protected final String fName;

			/**
			 * The icon that represents the entry.
			 */
			protected volatile Icon fFileIcon;

			/**
			 * The icon that represents the entry's status.
			 */
			protected volatile Icon fStatusIcon;

			/**
			 * The row's data
			 */
			protected final Object[] fData;

			/**
			 * The row's tooltip text
			 */
			protected final String[] fTooltip;

			/**
			 * Constructs a row with the given state that can be enabled/disabled.
			 * 
			 * @param theTask
			 *            The Task through which to perform refactorings.
			 * @param theRefactoring
			 *            The refactoring backing this view.
			 * @param theName
			 *            The display name of the row.
			 * @param theTypeName
			 *            The string representing the type of dependency.
			 * @param theIsAutoFlag
			 *            Whether the table is for auto or manual Refactoring
			 * 			  <code>true</code> means the table is for auto refactorings.
			 */
			private BaseRow(Engine.Task theTask, T theRefactoring,
					String theName, String theTypeName, boolean theIsAutoFlag) {
				fTask = theTask;
				fRefactoring = theRefactoring;
				fName = theName;
				fFileIcon = null;
				// Automatic rows start with the not-run icon. Manual rows get null, which hides
				// their checkbox in IconCheckBoxPanel.setRow.
				fStatusIcon = theIsAutoFlag ? JobRunnerIconSupport.getInstance()
						.getNotRunIcon() : null;
				// Column 0 holds the row itself, so the column-0 renderer and editor receive the
				// BaseRow as their value and cast it.
				fData = new Object[] { this, theTypeName };
				fTooltip = new String[] { fName, theTypeName };
			}

			public boolean isEnabled() {
				// Enablement lives in the task, not the row, so both tables and the header read
				// the same state.
				return fTask.isEnabled(fRefactoring);
			}

			public void setEnabled(boolean theEnabledFlag) {
				fTask.setEnabled(fRefactoring, theEnabledFlag);
			}

			/**
			 * Set the status icon.
			 * @param theIcon
			 * 			  The icon to set the status to.
			 */
			public void setStatus(Icon theIcon) {
				fStatusIcon = theIcon;
			}

			/**
			 * Returns the tooltip text for the given column.
			 */
			public String getTooltip(int theColumn) {
				return fTooltip[theColumn];
			}

			/**
			 * Returns the value for the given column.
			 */
			public Object getValueAt(int theColumn) {
				return fData[theColumn];
			}

		}

		/**
		 * This cell renderer displays the specific checkbox panel regardless of
		 * whether the engine has started.
		 */
		private class CheckBoxRenderer implements TableCellRenderer {

			private final IconCheckBoxPanel fCheckBoxPanel;

			CheckBoxRenderer() {
				fCheckBoxPanel = new IconCheckBoxPanel();
			}

			@Override
			public Component getTableCellRendererComponent(JTable theTable,
					Object theRow, boolean theIsSelectedFlag, boolean theFocus,
					int theRowNumber, int theColumnNumber) {
				fCheckBoxPanel.setBackground(theIsSelectedFlag ? theTable
						.getSelectionBackground() : theTable.getBackground());
				// The colours must be set before setRow, because setRow copies this panel's
				// foreground onto the checkbox and label.
				fCheckBoxPanel.setForeground(theIsSelectedFlag ? theTable
						.getSelectionForeground() : theTable.getForeground());
				fCheckBoxPanel.setRow((BaseRow<?>) theRow);
				return fCheckBoxPanel;
			}

		}

		/**
		 * Renderer/Editor for the header of the auto refactorings table that 
		 * supports the select all/de-select all functionality.  Clicking the
		 * checkbox while it is in the indeterminate state clears that state and
		 * then applies the resulting selection to all rows.
		 * Note - only enabled while engine is not running.
		 */
		private class SelectAllRendererEditor extends AbstractCellEditor
				implements TableCellRenderer, TableCellEditor {

			private final TableCellRenderer fDefaultRenderer;
			private final int fTreeTableIndent;
			private final Collection<VertexRow> fRows;
			private final CheckBoxIcon fIcon;
			private final TristateCheckBox fCheckBox;

			/**
			 * Constructs a renderer/editor for the header that contains the select all
			 * functionality.
			 * 
			 * @param theTableCellRenderer
			 *            The renderer for the header.
			 * @param theIndentSize
			 *            The number of pixels to indent the element that is displayed.
			 * @param theRows
			 *            The rows that contain the select all functionality.
			 */
			SelectAllRendererEditor(TableCellRenderer theTableCellRenderer,
					int theIndentSize, Collection<VertexRow> theRows) {
				fDefaultRenderer = theTableCellRenderer;
				fTreeTableIndent = theIndentSize;
				fRows = theRows;
				fIcon = new CheckBoxIcon();
				fCheckBox = new TristateCheckBox();
				fCheckBox.setOpaque(false);
				fCheckBox.setName("refactor.editor.selectAll");
				fCheckBox.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent theEvent) {
						// In the mixed state, clear it and run again. The second pass sees mixed
						// false and applies isSelected to every row, so the recursion goes one
						// level deep.
						if (fCheckBox.isMixed()) {
							fCheckBox.setMixed(false);
							actionPerformed(theEvent);
						} else {
							boolean enabled = fCheckBox.isSelected();
							for (VertexRow row : fRows) {
								row.setEnabled(enabled);
							}
							repaintPanel();
						}
					}

				});
			}

			@Override
			public Component getTableCellRendererComponent(JTable theTable,
					Object theValue, boolean isSelected, boolean theHasFocus,
					int theRow, int theColumn) {
				Component header = fDefaultRenderer
						.getTableCellRendererComponent(theTable, theValue,
								isSelected, theHasFocus, theRow, theColumn);
				if (theColumn == 0 && header instanceof JLabel) {
					JLabel label = (JLabel) header;
					Dimension labelPreferredSize = label.getPreferredSize();

					int indent = fTreeTableIndent;

					// Set the state of the checkbox.
					int state = getStateFromRows(fRows);
					fIcon.setState(state);
					fCheckBox.setState(state);

					// Display the checkbox.
					if (fRunning.get()) {
						label.setIcon(null);
						indent += fIcon.getIconWidth()
								+ label.getIconTextGap();
					} else {
						label.setIcon(fIcon);
					}

					// Indent the checkbox at the level of children nodes for a 
					// title of arbitrary text length.
					label.setText(theValue.toString());
					Border labelBorder = label.getBorder();
					// The border's own left inset is subtracted so the text starts at indent from
					// the cell edge. Example: indent 27 with a left inset of 2 gives an extra 25.
					int leftInset = indent - labelBorder.getBorderInsets(label).left;
					EmptyBorder indentBorder = new EmptyBorder(0, leftInset, 0, 0);
					label.setBorder(new CompoundBorder(labelBorder, indentBorder));

					// Only the width follows the new border and text; the original preferred
					// height is kept.
					labelPreferredSize.width = label.getPreferredSize().width;
					label.setPreferredSize(labelPreferredSize);
				}
				return header;
			}

			@Override
			public Component getTableCellEditorComponent(JTable theTable,
					Object theValue, boolean isSelected, final int theRow,
					final int theColumn) {

				// only the first column holds the select all checkbox
				if (theColumn != 0) {
					// Only column 0 carries the select-all checkbox; isCellEditable also allows
					// only index 0.
					return null;
				}

				// start with the label and then add the checkbox
				Component component = getTableCellRendererComponent(theTable,
						theValue, isSelected, false, theRow, theColumn);

				final JPanel panel = new MJPanel();

				// reuse the renderer's border so the checkbox lines up with
				// the column name
				if (component instanceof JComponent) {
					panel.setBorder(((JComponent) component).getBorder());
				}

				panel.setBackground(TRANSPARENT);
				panel.setOpaque(false);
				panel.setLayout(new BorderLayout());
				panel.add(fCheckBox, BorderLayout.WEST);
				panel.setPreferredSize(component.getPreferredSize());
				panel.addMouseListener(new MouseAdapter() {

					@Override
					public void mouseExited(MouseEvent theEvent) {
						// The editor panel covers the header cell, so mouseExited is forwarded for
						// the header to clear its rollover state.
						theTable.getTableHeader().dispatchEvent(theEvent);
					}

				});
				return panel;
			}

			@Override
			public Object getCellEditorValue() {
				// keeps the header's value unchanged
				return FILE_COLUMN_HEADER_TEXT;
			}
		}

		/**
		 * Computes the state of the top most checkbox, based on the state of the 
		 * children checkboxes.
		 * 
		 * @param theRows
		 *            The rows of the TreeTable for which to find the state.
		 * @return The state for the checkbox.  Where 0 corresponds to no button 
		 * 			selected, 1 corresponds to all buttons checked and 2 
		 * 			corresponds to an indeterminate state somewhere in the middle.
		 */
		private static int getStateFromRows(Collection<VertexRow> theRows) {
			boolean allTrue = true;
			boolean found = false;
			for (VertexRow row : theRows) {
				boolean enable = row.isEnabled();
				allTrue = allTrue && enable;
				found = found || enable;
			}
			// An empty collection leaves allTrue true and returns 1 (all selected).
			if (allTrue) {
				return 1;
			}
			// Example: two rows, one enabled, one not. allTrue is false and found is true, so the
			// result is 2.
			return found ? 2 : 0;
		}

		/**
		 * Sets the alignment of a header to left.
		 * 
		 * @param theHeader
		 *            The header to left-align.
		 */
		private static void setLeftAligned(JTableHeader theHeader) {
			TableCellRenderer renderer = theHeader.getDefaultRenderer();
			// Alignment changes only when the default renderer is a JLabel; any other renderer is
			// left as is.
			if (renderer instanceof JLabel) {
				((JLabel) renderer).setHorizontalAlignment(SwingConstants.LEFT);
				theHeader.setDefaultRenderer(renderer);
			}
		}

		/**
		 * Enables any checkboxes at the file/directory level.  Only enabled while
		 * engine is not running.
		 */
		private class CheckBoxEditor extends AbstractCellEditor implements
				TableCellEditor {

			private final IconCheckBoxPanel fCheckBoxPanel;
			private volatile BaseRow<?> fSelected;

			private CheckBoxEditor() {
				fSelected = null;
				fCheckBoxPanel = new IconCheckBoxPanel();
				fCheckBoxPanel.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent theEvent) {
						// fSelected is null until the editor is first requested, so a stray action
						// is ignored.
						if (fSelected != null) {
							fSelected.setEnabled(fCheckBoxPanel.isSelected());
						}
					}

				});
			}

			@Override
			public Component getTableCellEditorComponent(JTable theTable,
					Object theValue, boolean theIsSelectedFlag,
					int theRowIndex, int theColumnIndex) {
				fSelected = (BaseRow<?>) theValue;

				// A transparent background lets the table's own background show behind the editor.
				fCheckBoxPanel.setBackground(TRANSPARENT);
				fCheckBoxPanel.setForeground(theIsSelectedFlag ? theTable
						.getSelectionForeground() : theTable.getForeground());
				fCheckBoxPanel.setRow(fSelected);
				return fCheckBoxPanel;
			}

			@Override
			public Object getCellEditorValue() {
				// The value is never stored, since GraphTreeTable.setValueAt ignores it.
				return fCheckBoxPanel.isSelected();
			}

		}

		/**
		 * This panel displays the checkbox and icon next to an entry (either a file
		 * or dependency).
		 */
		private class IconCheckBoxPanel extends MJPanel {

			private final JCheckBox fCheckBox;
			private final JLabel fLabel;

			/**
			 * Constructs a panel with a checkbox on the left and a label in the
			 * center.
			 */
			IconCheckBoxPanel() {
				fCheckBox = new MJCheckBox();
				fLabel = new MJLabel();
				setLayout(new BorderLayout());
				add(fCheckBox, BorderLayout.WEST);
				add(fLabel, BorderLayout.CENTER);
				setOpaque(false);
				fCheckBox.setOpaque(false);
				fLabel.setOpaque(false);
				fCheckBox.setName("refactor.renderer.checkbox");
				fLabel.setName("refactor.renderer.label");
			}

			void setRow(BaseRow<?> theRow) {
				boolean running = fRunning.get();
				// The checkbox shows only when the row has a status icon, so manual rows, whose
				// status is null, never show one. Before a run only vertex rows show it. During a
				// run auto edge rows also show it, carrying their status icon.
				fCheckBox
						.setVisible((running || theRow instanceof VertexRow)
								&& theRow.fStatusIcon != null);
				if (running) {
					// While running, the checkbox shows the status icon and is disabled. The
					// disabled icon variants are set too, because a disabled checkbox paints those
					// instead.
					setIcon(theRow.fStatusIcon);
					fCheckBox.setEnabled(false);
				} else {
					// A null icon makes the checkbox paint its normal look-and-feel box again
					// after a run's status icon.
					setIcon(null);
					fCheckBox.setEnabled(true);
					fCheckBox.setSelected(theRow.isEnabled());
				}
				fLabel.setIcon(theRow.fFileIcon);
				fLabel.setText(theRow.fName);
				// The foreground is read from this panel, so callers must set it before calling
				// setRow. CheckBoxRenderer and the editor both do this.
				Color foreground = getForeground();
				fCheckBox.setForeground(foreground);
				fLabel.setForeground(foreground);
			}

			boolean isSelected() {
				return fCheckBox.isSelected();
			}

			void setIcon(Icon theIcon) {
				fCheckBox.setIcon(theIcon);
				fCheckBox.setDisabledIcon(theIcon);
				fCheckBox.setDisabledSelectedIcon(theIcon);
			}

			void addActionListener(ActionListener theListener) {
				fCheckBox.addActionListener(theListener);
			}
		}

	}

}
