package com.mathworks.toolbox.distcomp.admincenter.services.view;

import com.jidesoft.comparator.ComparatorContext;
import com.jidesoft.comparator.ObjectComparatorManager;
import com.jidesoft.grid.NestedTableHeader;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.SortableTableModel;
import com.jidesoft.grid.TableColumnGroup;
import com.mathworks.toolbox.distcomp.admincenter.services.model.Hostname;
import com.mathworks.toolbox.distcomp.admincenter.services.model.ServiceTableModel;
import com.mathworks.toolbox.distcomp.admincenter.services.model.StatusModel;
import com.mathworks.toolbox.distcomp.admincenter.services.model.StringList;
import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceInfo;
import com.mathworks.toolbox.distcomp.util.ResourceBundleUtilities;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.TimeZone;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Sortable table over a ServiceTableModel. It keeps the selection by ServiceInfo rather than by
 * row, so the same services stay selected across data changes and re-sorts. Cells are rendered by
 * value type, and unavailable values show as a dash.
 */
class ServiceInfoTable<SM extends ServiceTableModel<?, ?>> extends SortableTable {
   private final SM fServiceTableModel;
   private List<ServiceInfo> fSelectedInfo = new ArrayList<ServiceInfo>();
   private boolean fSelectionAdjusting = false;
   private int fLastTTRow = -1;
   private int fLastTTCol = -1;

   private static final int HORIZ_CELL_MARGIN = 2;
   private static final ResourceBundleUtilities sRes = ResourceBundleUtilities.getInstance(ServiceInfoTable.class);

   private final TableCellRenderer fBlankRenderer;
   private final Map<Class<?>, TableCellRenderer> fOverrideRenderers = new HashMap<Class<?>, TableCellRenderer>();

   private static final String UNAVAILABLE_BLANK = "<html>&#8212;</html>";

   ServiceInfoTable(final SM serviceTableModel) {
      super(serviceTableModel);
      fServiceTableModel = serviceTableModel;
      setMultiColumnSortable(false);
      // Selection is restored by resetSelections from the recorded ServiceInfo list, not by JIDE.
      setClearSelectionOnTableDataChanges(false); // Handle selections ourselves.
      setPreserveSelectionsAfterSorting(false);

      // A custom selection model so that we get to react to the type of
      // events... In this case we only carry out our logic if the selection
      // is no longer in-flux --- i.e., our listener hasn't given us an
      // indication that we're caught in the middle of something.
      setSelectionModel(new DefaultListSelectionModel() {
         @Override
         protected void fireValueChanged(int firstIndex, int lastIndex, boolean isAdjusting) {
            // Record the selection only once it has settled and resetSelections is not running.
            // Otherwise the clearSelection inside the reset would empty the recorded list before
            // the rows are reselected.
            if(!isAdjusting && !fSelectionAdjusting) {
               refreshSelectedInfo();
            }

            // Listeners are notified only after the selected info is refreshed, so listeners
            // calling getSelectedInfo see the new selection.
            super.fireValueChanged(firstIndex, lastIndex, isAdjusting);
         }
      });

      // Group names come from the model per column; this needs the column model that the super
      // constructor already built.
      initColumnGroups();

      // Override cell renderers for particular column types...

      setOverrideCellRenderer(Date.class, new ISO8601DateRenderer());
      setOverrideCellRenderer(StatusModel.class, new StatusRenderer());
      setOverrideCellRenderer(Hostname.class, new HostnameRenderer());

      // Set some specific addins to the TableColumnModel.
      // Ensure that the columns have some horizontal cell padding and that
      // the column headers and data align to the left.

      TableColumnModel colModel = getColumnModel();
      // 2 px horizontal gap and no vertical gap. The header renderers pad by the same
      // HORIZ_CELL_MARGIN so headers and cells line up.
      setIntercellSpacing(new Dimension(HORIZ_CELL_MARGIN, 0));
      LeftAlignedHeaderRenderer leftAlignedHeaderRenderer = new LeftAlignedHeaderRenderer();

      for(int col = 0; col < colModel.getColumnCount(); col++) {
         // Row 0 is enough because getCellRenderer picks by column class. The overrides are
         // registered above, so they are left-aligned here too.
         TableCellRenderer renderer = getCellRenderer(0, col);
         if(renderer instanceof JLabel) {
            ((JLabel) renderer).setHorizontalAlignment(SwingConstants.LEFT);
         }
         // One header renderer instance is shared by every column.
         colModel.getColumn(col).setHeaderRenderer(leftAlignedHeaderRenderer);
      }

      // Other initialisation...

      fBlankRenderer = new DefaultTableCellRenderer();
      ((JComponent) fBlankRenderer).setToolTipText(sRes.getString("ServiceInfoTable.unavailable.tt"));

      // Specify comparator context for every relevant column type.

      ObjectComparatorManager.registerComparator(Integer.class, new TableValueComparator<Integer>(Integer.class));
      ObjectComparatorManager.registerComparator(StringList.class, new TableValueComparator<StringList>(StringList.class));
      ObjectComparatorManager.registerComparator(StatusModel.class, new TableValueComparator<StatusModel>(StatusModel.class));
      ObjectComparatorManager.registerComparator(Date.class, new TableValueComparator<Date>(Date.class));
      ObjectComparatorManager.registerComparator(String.class, new TableValueComparator<String>(String.class));

      ((SortableTableModel) getModel()).setColumnComparatorContextProvider(new SortableTableModel.ColumnComparatorContextProvider() {
         public ComparatorContext getColumnComparatorContext(SortableTableModel model, int column) {
            return ComparatorContext.DEFAULT_CONTEXT;
         }
      });

   }

   /**
    * @see java.awt.Component#addNotify()
    */
   @Override
   public void addNotify() {
      // super.addNotify must come first: it connects the table to a native peer, which getGraphics
      // in getStringWidth needs.
      super.addNotify();

      // Must _not_ do this at instantiation... Otherwise all may be fine, but it can appear to a user
      // as though columns are initially sized a certain way, only to "jump" later to other sizes...
      initColumnWidths();
   }

   /**
    * @see javax.swing.JTable#getCellRenderer(int, int)
    */
   @Override
   public TableCellRenderer getCellRenderer(final int row, final int column) {
      // Attempt to use an override classed defined specifically for this table model.
      TableCellRenderer renderer = getOverrideCellRenderer(getColumnClass(column));
      // An override wins for every row of a column whose class (or a superclass) has one.
      if(renderer != null) {
         return renderer;
      }

      // Otherwise, default to the functionality provided by the superclass.
      return super.getCellRenderer(row, column);
   }

   /**
    * @see javax.swing.JComponent#getPreferredScrollableViewportSize()
    */
   @Override
   public Dimension getPreferredScrollableViewportSize() {
      // The scroll pane asks for the full table size, so all rows and columns show when there is
      // room.
      return getPreferredSize();
   }

   /**
    * Sets the cell renderer that should be used for columns with the specified value
    * type. Columns of this type will <i>always</i> make use of this renderer
    * (if specified), overriding any selected renderer.
    *
    * @param colClass     The value type to set the renderer for. Must be non-null
    *                     and not be the generic Object class.
    * @param cellRenderer The cell renderer. May be null, in which case the any
    *                     prior setting is removed.
    */
   public void setOverrideCellRenderer(final Class<?> colClass,
                                       final TableCellRenderer cellRenderer) {
      // Object is excluded because the lookup stops before Object, so such a renderer would never
      // be found.
      assert colClass != null && !Object.class.equals(colClass) : "colClass must be non-null and not be the Object class.";
      // Putting null stores a null value, which the lookup treats the same as no entry.
      fOverrideRenderers.put(colClass, cellRenderer);
   }

   /**
    * Fetches all currently selected service info instances.
    *
    * @return Possibly empty, unmodifiable list.
    */
   public List<ServiceInfo> getSelectedInfo() {
      // The view wraps the current list. refreshSelectedInfo swaps in a new list, so a view taken
      // earlier keeps showing the old selection.
      return Collections.unmodifiableList(fSelectedInfo);
   }

   /**
    * Override so we can restore the list selection after a data change event.
    * Note that this is custom behaviour
    */
   @Override
   public void tableChanged(final TableModelEvent event) {
      super.tableChanged(event);
      // super rebuilds the rows first; then the rows holding the recorded ServiceInfo objects are
      // selected again.
      resetSelections();
   }

   /**
    * @see javax.swing.JComponent#getToolTipText(java.awt.event.MouseEvent)
    */
   @Override
   public String getToolTipText(MouseEvent e) {
      return TableTooltipUtil.getTooltip(this, e);
   }

   /**
    * @see javax.swing.JComponent#getToolTipLocation(java.awt.event.MouseEvent)
    */
   @Override
   public Point getToolTipLocation(MouseEvent e) {
      final Point location = super.getToolTipLocation(e);
      final int row = rowAtPoint(e.getPoint());
      final int column = columnAtPoint(e.getPoint());
      // The tooltip stays put while the mouse stays in one cell. The fields start at -1, so the
      // first tooltip is placed at the cursor.
      if(row == fLastTTRow && column == fLastTTCol) {
         // Still in the same cell, so don't re-position the tooltip.
         return location;
      } else {
         // Already the mouse has left the original cell. Re-position the
         // tool tip at the mouse cursor position, and record this new cell.
         fLastTTRow = row;
         fLastTTCol = column;
         // Place it 20 px below the cursor so the pointer does not cover it.
         return new Point(e.getX(), e.getY() + 20);
      }
   }

   /**
    * @see javax.swing.JTable#prepareRenderer(javax.swing.table.TableCellRenderer, int, int)
    */
   @Override
   public Component prepareRenderer(final TableCellRenderer renderer, final int rowIndex, final int vColIndex) {
      // Must handle this preparer to support user selected renderers instead of setting an override renderer
      // in getCellRenderer.  Problem is that when a new renderer is selected to replace the override renderer,
      // the issue arises of how to know it is not going to be overriden when displayed. This is resolved by
      // providing a value check rather than a type check.
      final Object value = getValueAt(rowIndex, vColIndex);
      // Unavailable values always get fBlankRenderer and the dash, bypassing both override and
      // user-chosen renderers.
      if(fServiceTableModel.isValueUnavailable(value)) {
         final boolean isSelected = isCellSelected(rowIndex, vColIndex);
         final ListSelectionModel rowSM = selectionModel;
         final ListSelectionModel colSM = columnModel.getSelectionModel();
         // Same focus rule as JTable: focus is drawn only on the lead row and lead column while
         // the table owns focus.
         final boolean isLast = rowSM.getLeadSelectionIndex() == rowIndex;
         final boolean isLead = colSM.getLeadSelectionIndex() == vColIndex;
         final boolean hasFocus = isLast && isLead && isFocusOwner();
         return fBlankRenderer.getTableCellRendererComponent(this, UNAVAILABLE_BLANK, isSelected, hasFocus, rowIndex, vColIndex);
      } else {
         return super.prepareRenderer(renderer, rowIndex, vColIndex);
      }
   }

   private TableCellRenderer getOverrideCellRenderer(final Class<?> columnClass) {
      // Iterate over the columnt class ancestry. We traverse up the class hierarchy until
      // a usable renderer if found or until the current is null (which shouldn't end up happening).
      Class<?> col = columnClass;
      // Superclasses are walked but interfaces are not. For example, a java.sql.Timestamp column
      // gets the Date renderer.
      while(col != null && !Object.class.equals(col)) {
         // Return the first option we come across... This does mean that multiple
         // inheritance wouldn't open up additional possible renderers. But in practice
         // it is hard to see how this can be an issue.
         TableCellRenderer renderer = fOverrideRenderers.get(col);
         if(renderer != null) {
            return renderer;
         }
         col = col.getSuperclass();
      }
      return null;
   }

   private void initColumnGroups() {
      // Column groups only take effect with a nested header.
      setNestedTableHeader(true);

      final HashMap<String, TableColumnGroup> nameToColumnGroupMap = new HashMap<String, TableColumnGroup>();
      for(int col = 0; col < getColumnCount(); col++) {
         String name = fServiceTableModel.getColumnGroup(col);
         // A null group name leaves the column outside any group.
         if(name != null) {
            TableColumnGroup colGroup = nameToColumnGroupMap.get(name);
            if(colGroup == null) {
               colGroup = new TableColumnGroup(name);
               nameToColumnGroupMap.put(name, colGroup);
               // Each group gets its own centred renderer, created once per name.
               colGroup.setHeaderRenderer(new CentertAlignedHeaderRenderer());
            }
            colGroup.add(getColumnModel().getColumn(col));
         }
      }

      // If the header is not a NestedTableHeader, the groups are built but never shown.
      if(getTableHeader() instanceof NestedTableHeader) {
         NestedTableHeader header = (NestedTableHeader) getTableHeader();
         for(TableColumnGroup group : nameToColumnGroupMap.values()) {
            header.addColumnGroup(group);
         }
      }
   }

   private void initColumnWidths() {
      for(int col = 0; col < getColumnCount(); col++) {
         TableColumn column = getColumnModel().getColumn(col);
         // The column index is used as an ordinal into the model's enum constants. The enum must
         // have at least as many constants as the table has columns.
         Class columnEnum = fServiceTableModel.getColumnEnum();
         // For an enum named Col with constant NAME, the keys are "Col.NAME.preferred" and
         // "Col.NAME.minimum".
         String prefix = columnEnum.getSimpleName() + "." + columnEnum.getEnumConstants()[col] + ".";

         // Width depends on string width. Otherwise use defaults in the super class.
         // Note: these widths seem to exclude differing column widths and column headers.
         try {
            // The resource holds sample text; the width is that text's pixel width in the table
            // font. A missing key keeps the default width.
            String preferredStr = sRes.getString(prefix + "preferred");
            column.setPreferredWidth(getStringWidth(preferredStr));
         } catch(final MissingResourceException ignore) {
         }
         try {
            String minimumStr = sRes.getString(prefix + "minimum");
            column.setMinWidth(getStringWidth(minimumStr));
         } catch(final MissingResourceException ignore) {
         }
      }
   }

   private int getStringWidth(String str) {
      // getGraphics is null until the table has been added to a displayed container; the assertion
      // only fires with assertions enabled.
      Graphics2D g2d = (Graphics2D) getGraphics();
      assert g2d != null : "Must be called after add.";
      FontRenderContext context = g2d.getFontRenderContext();
      g2d.dispose();
      Font font = getFont();
      Rectangle2D bounds = font.getStringBounds(str, context);
      // The fraction is dropped, so a 57.8 px string gives 57.
      return (int) bounds.getWidth();
   }

   /**
    * Records the service info instances of the currently selected rows.
    */
   private void refreshSelectedInfo() {
      final int[] selectedRows = getSelectedRows();
      final List<ServiceInfo> selected = new ArrayList<ServiceInfo>();
      for(int row : selectedRows) {
         // Skip any selected index beyond the current rows.
         if(row >= 0 && row < getRowCount()) {
            // Convert the view row to the model row, since sorting reorders rows.
            ServiceInfo info = fServiceTableModel.getServiceInfoAt(getActualRowAt(row));
            selected.add(info);
         }
      }
      fSelectedInfo = selected;
   }

   private void resetSelections() {
      // JTable's constructor calls tableChanged before this class's fields are assigned, so both
      // are still null on that first call.
      if(fServiceTableModel == null || fSelectedInfo == null) {
         return;
      } else {
         // During this process, updates to the row selection get carried out. We must
         // ignore these as we're not in a state where the actual selection is
         // correct. It shouldn't have much of an effect to stop this is it should all
         // end up being rectified anyway, but it's best to be clean...
         fSelectionAdjusting = true;

         // The selection events from clearing and reselecting are ignored while
         // fSelectionAdjusting is set.
         clearSelection();
         for(int row = 0; row < getRowCount(); row++) {
            int actualRow = getActualRowAt(row);
            final ServiceInfo info = fServiceTableModel.getServiceInfoAt(actualRow);
            // Matching uses ServiceInfo equality, not identity.
            if(fSelectedInfo.contains(info)) {
               getSelectionModel().addSelectionInterval(row, row);

               // Update the entry in the list to keep the value up to date.
               int rowIndex = fSelectedInfo.indexOf(info);
               // Replace the recorded entry with the model's fresh instance so getSelectedInfo
               // reports current state. Only the first equal entry is replaced.
               fSelectedInfo.set(rowIndex, info);
            }
         }

         fSelectionAdjusting = false;
      }
   }

   // -----------------------

   private static class ISO8601DateRenderer extends DefaultTableCellRenderer {
      /**
       * These formatters are shared statics and SimpleDateFormat is not thread-safe, so format
       * with them from one thread only.
       */
      private static final SimpleDateFormat DISPLAY_FMT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
      /**
       * The offset shows as signed two-digit hours and minutes. For UTC-3:30, minsToUTC is -210,
       * hours is -3 and minutes is 30, giving "-03:30".
       */
      private static final MessageFormat TOOLTIP_FMT = new MessageFormat("{0,time} {1,number,+00;-00}:{2,number,00}");
      private static final SimpleDateFormat TIME_FMT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

      static {
         // Replaces {0,time} with a full date-time format; it accepts the long millisecond value
         // passed as argument 0.
         TOOLTIP_FMT.setFormat(0, TIME_FMT);
      }

      @Override
      protected void setValue(final Object value) {
         String text = null;
         String tooltip = null;
         if(value != null && value instanceof Date) {
            Date date = (Date) value;
            // The offset is taken at the date's own instant, so daylight saving is applied for
            // that date.
            int minsToUTC = TimeZone.getDefault().getOffset(date.getTime()) / 60000; // ms to mins.
            int hours = minsToUTC / 60;
            // abs keeps the sign only on the hours; -210 % 60 is -30, which becomes 30.
            int minutes = Math.abs(minsToUTC % 60);
            text = DISPLAY_FMT.format(date);
            tooltip = TOOLTIP_FMT.format(new Object[]{date.getTime(), hours, minutes});
         }
         // A null or non-Date value leaves the cell empty and removes the tooltip.
         super.setValue(text);
         setToolTipText(tooltip);
      }
   }

   // ----------

   private class LeftAlignedHeaderRenderer extends DefaultTableCellRenderer {

      LeftAlignedHeaderRenderer() {
         Border headerBorder = null;
         // Could use actual border directly. However we introduce some padding so as to space
         // the header text from the borders. However, would like to use the same border so that
         // headers and cells line up, so we need to apply the same border type, but not the same
         // instance. Obtaining the border in this odd way ensures this.
         try {
            // A new instance of the look-and-feel's header border class. It needs a public no-arg
            // constructor; any failure falls back to the shared instance.
            headerBorder = (Border) (UIManager.getBorder("TableHeader.cellBorder").getClass().newInstance());
         } catch(Exception e) {
            headerBorder = UIManager.getBorder("TableHeader.cellBorder");
         }
         setBorder(new CompoundBorder(headerBorder, new EmptyBorder(0, HORIZ_CELL_MARGIN, 0, HORIZ_CELL_MARGIN)));
         setHorizontalAlignment(SwingConstants.LEFT);
      }

      @Override
      public Component getTableCellRendererComponent(final JTable table,
                                                     final Object value, final boolean isSelected,
                                                     final boolean hasFocus, final int row,
                                                     final int column) {
         if(table != null) {
            JTableHeader header = table.getTableHeader();
            if(header != null) {
               setForeground(header.getForeground());
               setBackground(header.getBackground());
               setFont(header.getFont());
            }
         }

         setText((value == null) ? "" : value.toString());
         if(table != null) {
            // The tooltip is looked up by model index so it follows the column after the user
            // reorders columns.
            setToolTipText(fServiceTableModel.getColumnTooltip(table.convertColumnIndexToModel(column)));
         }

         return this;
      }
   }

   // ----------

   private static class CentertAlignedHeaderRenderer extends DefaultTableCellRenderer {

      /**
       * Used for column-group headers: same border and padding as LeftAlignedHeaderRenderer,
       * centred, and with no tooltip.
       */
      CentertAlignedHeaderRenderer() {
         Border headerBorder = null;
         // Could use actual border directly. However we introduce some padding so as to space
         // the header text from the borders. However, would like to use the same border so that
         // headers and cells line up, so we need to apply the same border type, but not the same
         // instance. Obtaining the border in this odd way ensures this.
         try {
            headerBorder = (Border) (UIManager.getBorder("TableHeader.cellBorder").getClass().newInstance());
         } catch(Exception e) {
            headerBorder = UIManager.getBorder("TableHeader.cellBorder");
         }
         setBorder(new CompoundBorder(headerBorder, new EmptyBorder(0, HORIZ_CELL_MARGIN, 0, HORIZ_CELL_MARGIN)));
         setHorizontalAlignment(SwingConstants.CENTER);
      }

      @Override
      public Component getTableCellRendererComponent(final JTable table,
                                                     final Object value, final boolean isSelected,
                                                     final boolean hasFocus, final int row,
                                                     final int column) {
         if(table != null) {
            JTableHeader header = table.getTableHeader();
            if(header != null) {
               setForeground(header.getForeground());
               setBackground(header.getBackground());
               setFont(header.getFont());
            }
         }

         setText((value == null) ? "" : value.toString());
         return this;
      }
   }

   // ----------

   private static class TableValueComparator<T extends Comparable<T>> implements Comparator<Object> {
      // In theory, should try to obtain class from generic type. But we can't seem to easily do this...
      private final Class<T> fValueClass;

      TableValueComparator(final Class<T> valueClass) {
         assert valueClass != null : "valueClass must not be null.";
         fValueClass = valueClass;
      }

      /**
       * Nulls and values of other types count as null and sort before all real values; two of them
       * compare equal.
       */
      public int compare(final Object o1, final Object o2) {
         T v1 = null;
         if(o1 != null && fValueClass.isAssignableFrom(o1.getClass())) {
            v1 = fValueClass.cast(o1);
         }
         T v2 = null;
         if(o2 != null && fValueClass.isAssignableFrom(o2.getClass())) {
            v2 = fValueClass.cast(o2);
         }

         if(v1 == null) {
            return (v2 == null) ? 0 : -1;
         } else if(v2 == null) {
            return 1;
         } else {
            return v1.compareTo(v2);
         }
      }
   }

}
