package com.mathworks.widgets;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.SeparatorList;
import ca.odell.glazedlists.event.ListEvent;
import ca.odell.glazedlists.event.ListEventListener;
import ca.odell.glazedlists.impl.swing.SwingThreadProxyEventList;
import ca.odell.glazedlists.matchers.Matcher;
import ca.odell.glazedlists.swing.EventListModel;

import com.jidesoft.hints.ListDataIntelliHints;
import com.jidesoft.popup.JidePopup;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang.Validate;

/**
 * Adds hint functionality to a {@link SearchTextField}. This class listens to the {@link
 * SearchTextField} to keeps track of performed searches and provide access to them as hints in a
 * popup list. The hints are organized into {@link SearchTextFieldHint.Category}s.
 *
 * @see SearchTextFieldHint.Category
 * @see SearchTextFieldHint
 * @see SearchTextField
 */
public class SearchTextFieldIntelliHints {

  private final SearchTextField fSearchTextField;
  /**
   * The matcher reads the search field only when it runs, so creating it before fSearchTextField
   * is assigned works as long as no filtering happens before the constructor sets that field.
   */
  private final Matcher<SearchTextFieldHint> fMatcher = createMatcher();
  private final EventList<SearchTextFieldHint> fRawHints;
  private final FilterList<SearchTextFieldHint> fFilterList;
  private final CustomJideIntelliHints fIntelliHints;
  private JidePopup fPopup;
  private boolean fShowHintsRequested;

  /**
   * Initializes an intellihints popup for the {@link SearchTextField} with an initially empty
   * {@link SearchTextFieldHint} list.
   *
   * @param searchFld The text field to add hints to.
   */
  public SearchTextFieldIntelliHints(SearchTextField searchFld) {
    this(searchFld, new ArrayList<SearchTextFieldHint>());
  }

  /**
   * Initializes an intellihints popup for the {@link SearchTextField} that initially displays the
   * hints in the list.
   *
   * @param searchFld The text field to add hints to.
   * @param hints The initial hints.
   */
  public SearchTextFieldIntelliHints(SearchTextField searchFld,
                                     List<SearchTextFieldHint> hints) {
    Validate.notNull(searchFld, "The search text field cannot be null.");
    Validate.notNull(hints, "The hints list cannot be null.");

    fSearchTextField = searchFld;
    fSearchTextField.addSearchTextFieldListener(createSearchTextFieldListener());
    fSearchTextField.getTextComponent().addFocusListener(createTextComponentShowHintsFocusListener());

    fRawHints = GlazedLists.threadSafeList(GlazedLists.eventList(hints));
    fFilterList = new FilterList<SearchTextFieldHint>(fRawHints, fMatcher);
    // Created last because the inner constructor wraps fFilterList, which must already be set at
    // that point.
    fIntelliHints = new CustomJideIntelliHints(fSearchTextField.getTextComponent());
  }

  private Matcher<SearchTextFieldHint> createMatcher() {
    return new Matcher<SearchTextFieldHint>() {
      public boolean matches(SearchTextFieldHint hint) {
        // Hints are compared against the trimmed text, so leading and trailing spaces never affect
        // which hints show. The hint's category decides what counts as a match.
        String currText = fSearchTextField.getSearchText().trim();
        return hint.getCategory().matches(hint, currText);
      }
    };
  }

  private SearchTextField.Listener createSearchTextFieldListener() {
    return new SearchTextField.Listener() {
      public void search(String query) {
        addCurrentTextAsHint();
      }

      public void searchTextChanged(String value) {
        doSearchTextChanged();
      }

      public void searchCleared() {
      }
    };
  }

  private void doSearchTextChanged() {
    // Setting the same matcher again makes the filter list re-check every hint. The matcher reads
    // the text only when called and fires no change events of its own.
    fFilterList.setMatcher(fMatcher);
    // Empty text hides the popup and turns off auto popup, so clearing the field does not show
    // every hint.
    if (fSearchTextField.getSearchText().length() == 0) {
      hideHintsPopup();
      fIntelliHints.setAutoPopup(false);
    } else {
      fIntelliHints.setAutoPopup(true);
    }
  }

  private FocusListener createTextComponentShowHintsFocusListener() {
    return new FocusListener() {
      public void focusGained(FocusEvent e) {
        // This is a request left by showHintsPopup while the field lacked focus. The flag is
        // cleared once it is served, so later focus gains do not reopen the popup.
        if (fShowHintsRequested) {
          fIntelliHints.showHintsPopup(true);
          fShowHintsRequested = false;
        }
      }

      public void focusLost(FocusEvent e) {
      }
    };
  }


  /**
   * Attempts to add the text in the {@link SearchTextField} as a {@link SearchTextFieldHint} at
   * the top of the list. If the current text of the field is empty, nothing is added.
   *
   * @see SearchTextFieldHint.Category
   * @see SearchTextFieldHint#SearchTextFieldHint(String)
   */
  public void addCurrentTextAsHint() {
    String currText = fSearchTextField.getSearchText().trim();
    if (currText.length() > 0) {
      // Removing an equal hint (by equals) first means a repeated search moves to the top instead
      // of appearing twice.
      removeHint(new SearchTextFieldHint(currText));
      addHintToBeginning(new SearchTextFieldHint(currText));
    }
  }

  /**
   * Adds the given {@link SearchTextFieldHint} to the top of the list.
   *
   * @param newHint The new hint that will be inserted into the list as the first entry.
   */
  public void addHintToBeginning(SearchTextFieldHint newHint) {
    fRawHints.add(0, newHint);
  }

  /**
   * Appends the given list of {@link SearchTextFieldHint}s to the list.
   *
   * @param newHints The list of {@link SearchTextFieldHint}s to append to this object's current
   *                 hint list.
   */
  public void addHints(List<SearchTextFieldHint> newHints) {
    fRawHints.addAll(newHints);
  }

  /**
   * Removes the given hint from the list.
   *
   * @param oldHint The hint to remove from this object's list of hints.
   */
  public void removeHint(SearchTextFieldHint oldHint) {
    fRawHints.remove(oldHint);
  }

  /**
   * Removes all the hints of the given category.
   *
   * @param category the category of hints to remove.  May not be {@code null}.
   */
  public void removeAllHintsInCategory(SearchTextFieldHint.Category category) {
    Validate.notNull(category, "The given Category cannot be null.");
    // Matching hints are dropped through the iterator's remove, so the list can change during the
    // pass.
    for (Iterator<SearchTextFieldHint> iterator = fRawHints.iterator(); iterator.hasNext(); ) {
      SearchTextFieldHint hint = iterator.next();
      if (hint.getCategory().equals(category)) {
        iterator.remove();
      }
    }
  }

  /**
   * @return the unmodifiable {@link SearchTextFieldHint}s backing this object.
   */
  public List<SearchTextFieldHint> getHints() {
    // This is a read-only view, so later changes to the hints still show through it.
    return Collections.unmodifiableList(fRawHints);
  }

  /**
   * Changes the popup list to group the hints by their categories.
   */
  public void showCategoryHeaders() {
    fIntelliHints.showCategoryHeaders();
  }

  /**
   * Immediately show the hints popup (if there are any hints to show).  If the search text field
   * does not currently have focus, the hints popup will be shown when it gets focus.
   */
  public void showHintsPopup() {
    if (fSearchTextField.getTextComponent().hasFocus()) {
      fIntelliHints.showHintsPopup(true);
    } else {
      fShowHintsRequested = true;
      // Request focus; the popup is shown once the search field gains it.
      fSearchTextField.getTextComponent().requestFocusInWindow();
    }
  }

  /**
   * Immediately hide the hints popup.
   */
  public void hideHintsPopup() {
    fIntelliHints.hideHintsPopup();
  }

  /**
   * Feeds the JIDE popup list from the filtered hints through a Swing-thread proxy. The list data
   * mechanism of super is not used.
   */
  private class CustomJideIntelliHints extends ListDataIntelliHints<SearchTextFieldHint> {

    private final SwingThreadProxyEventList<SearchTextFieldHint> iSwingProxyList;
    private EventListModel<SearchTextFieldHint> iListModel;
    private boolean initialized;

    private CustomJideIntelliHints(JTextComponent textComponent) {
      // The list passed to super stays empty; the rows come from the model installed below.
      super(textComponent, new ArrayList<>());

      // The proxy passes filter changes on to the list model on the Swing event thread.
      iSwingProxyList = new SwingThreadProxyEventList<SearchTextFieldHint>(fFilterList);
      iSwingProxyList.addListEventListener(createListEventListener());
      iListModel = new EventListModel<SearchTextFieldHint>(iSwingProxyList);
      showHints(true);
      getList().setModel(iListModel);
      initKeyboardActions();
      // updateHints reports no hints until this is set, so a call made before the model is
      // installed cannot open the popup.
      initialized = true;
    }

    private void showCategoryHeaders() {
      // The old model is disposed so it stops listening to the proxy list once the separator model
      // replaces it.
      iListModel.dispose();
      // Groups the rows by category. A header is added for every group with at least 1 hint, and
      // each group shows at most 1000 hints.
      SeparatorList<SearchTextFieldHint> separatorList = new SeparatorList<SearchTextFieldHint>(
          iSwingProxyList,
          createGroupByCategoryComparator(),
          1,
          1000
      );
      iListModel = new EventListModel<SearchTextFieldHint>(separatorList);
      getList().setModel(iListModel);
    }

    private void initKeyboardActions() {
      // Replace the list's default row and page navigation handlers so that separators are skipped.
      JList list = getList();

      // The names must be keys the list already binds to the arrow and page keys, so these actions
      // replace the defaults.
      list.getActionMap().put(SELECT_NEXT_ROW_ACTION_NAME, createNextAction());
      list.getActionMap().put(SELECT_PREVIOUS_ROW_ACTION_NAME, createPreviousAction());

      list.getActionMap().put(PAGE_UP_ACTION_NAME, createPageUpAction());
      list.getActionMap().put(PAGE_DOWN_ACTION_NAME, createPageDownAction());
    }

    private ListEventListener<SearchTextFieldHint> createListEventListener() {
      return new ListEventListener<SearchTextFieldHint>() {
        public void listChanged(ListEvent<SearchTextFieldHint> listChanges) {
          // Deferred so the check runs after the model has taken the current change.
          SwingUtilities.invokeLater(
                                              new Runnable() {
                                                public void run() {
                                                  if (fFilterList.isEmpty()) {
                                                    hideHintsPopup();
                                                  } else {
                                                    // Repacking lets the popup size follow the new
                                                    // number of rows.
                                                    fPopup.packPopup();
                                                  }
                                                }
                                              });
        }
      };
    }

    @Override
    protected JidePopup createPopup() {
      fPopup = super.createPopup();
      fPopup.setResizable(false);

      Color borderColor =
          PlatformInfo.isMacintosh()
          ? UIManager.getColor("ScrollBar.background")
          : UIManager.getColor("controlDkShadow");
      fPopup.setPopupBorder(BorderFactory.createLineBorder(borderColor));
      return fPopup;
    }

    @Override
    protected JList createList() {
      JList list = doCreateList();
      // The selection model refuses header rows, so a click on a category header selects nothing.
      MJUtilities.addPageKeyBindingsToMacJList(list);
      list.setSelectionModel(new CustomSelectionModel());
      list.setCellRenderer(createListCellRenderer());
      list.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
      return list;
    }

    private JList doCreateList() {
      return new JList() {
        @Override
        public Dimension getPreferredScrollableViewportSize() {
          Insets garbageInsets = getTextComponent().getInsets();
          // The list is never narrower than its own preferred width; otherwise it follows the
          // width of the text field.
          int desiredWidth = Math.max(getTextComponent().getWidth() - garbageInsets.left - garbageInsets.right,
            getPreferredSize().width);
          int desiredHeight = getViewPortHeight();

          Rectangle desiredSize = WindowUtils.computeTextPopupBounds(
              new Dimension(desiredWidth, desiredHeight),
              new Dimension(desiredWidth, 0),
              getTextComponent(),
              WindowUtils.TextPopupLocation.BELOW_PREFERRED);
          return new Dimension(desiredSize.width, desiredSize.height);
        }

        private int getViewPortHeight() {
            // The height of row 0 stands for every row. It is null when the list is empty, which
            // leaves the preferred height in use.
            Rectangle cellBounds = getUI().getCellBounds(this, 0, 0);
            int desiredHeight = 0;
            if (cellBounds != null) {
                // With 16-pixel rows the cap is 320. A list preferring 120 keeps 120, while one
                // preferring 500 gets 320 and scrolls.
                desiredHeight = (int) cellBounds.getHeight() * 20;
            }

          // Limit the visible height to 20 rows.
          return (desiredHeight != 0
                  && !(getPreferredSize().getHeight() < desiredHeight))
                 ? desiredHeight
                 : (int) getPreferredSize().getHeight();
        }
      };
    }

    /**
     * Only says whether any hint passes the filter. The filter list already holds the content, so
     * nothing is loaded here.
     */
    public boolean updateHints(Object e) {
      return initialized && !fFilterList.isEmpty();
    }

    @Override
    public void acceptHint(Object hint) {
      // The hint is accepted first, so the text recorded as the newest hint and then searched for
      // is the accepted one.
      super.acceptHint(hint);
      addCurrentTextAsHint();
      fSearchTextField.requestSearch();
    }

    @Override
    protected JList getList() {
      // Overridden so the outer class's navigation actions can reach the list.
      return super.getList();
    }

    @Override
    protected void showHintsPopup(boolean updateList) {
      // The popup always opens with no row selected.
      getList().clearSelection();
      super.showHintsPopup(updateList);
    }

    @Override
    protected void hideHintsPopup() {
      // Overridden so the outer class can call it.
      super.hideHintsPopup();
    }

    @Override
    protected void setListData(Object[] listData) {
      // We don't use super's mechanism for updating its list; we updated the list for super
      // as the matcher/filter changes.  We will just ignore this call to set the list data.
    }

    @Override
    public KeyStroke[] getDelegateKeyStrokes() {
      // These keys go from the text field to the popup list, so navigation works while typing.
      return new KeyStroke[]{
          KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0),
          KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0),
          KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0),
          KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0)
      };
    }

    /**
     * listIdx must be a valid model index. Only hint rows can be selected; category header rows
     * cannot.
     */
    private boolean canSelect(int listIdx) {
      Object elemAtIndex = getList().getModel().getElementAt(listIdx);
      return elemAtIndex instanceof SearchTextFieldHint;
    }
  }

  /**
   * Single selection. A request for a header row is ignored, which keeps the previous selection.
   */
  private class CustomSelectionModel extends DefaultListSelectionModel {
    private CustomSelectionModel() {
      super();
      setSelectionMode(SINGLE_SELECTION);
    }

    @Override
    public void setSelectionInterval(int index0, int index1) {
      assert (index0 == index1) : "Only a single item can be selected.";
      if (fIntelliHints.canSelect(index0)) {
        super.setSelectionInterval(index0, index1);
      }
    }
  }

  private Action createNextAction() {
    return new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        // With nothing selected the index is -1, so the first Down selects the first selectable
        // row at or after row 0.
        int newSelection = fIntelliHints.getList().getSelectedIndex() + 1;
        selectRowFavoringNext(newSelection);
      }
    };
  }

  private Action createPreviousAction() {
    return new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        // Going above row 0 gives -1, and the selection then stays where it is.
        int newSelection = fIntelliHints.getList().getSelectedIndex() - 1;
        selectRowFavoringPrevious(newSelection);
      }
    };
  }

  /**
   * Creates an {@link Action} to handle page up events on the list. The default {@link JList}
   * behavior for page up events is to select the first visible item, then select the first item in
   * the previous screen on the next page up.
   *
   * @return an {@link Action} that modifies the default page up behavior for the list
   */
  private Action createPageUpAction() {
    return new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        JList list = fIntelliHints.getList();
        int pageUpSelectionIdx;

        if (list.getFirstVisibleIndex() == list.getLeadSelectionIndex()) {
          // If user has pressed the page up key multiple times and currently first item in the
          // screen is selected, we want to selected first item in the previous screen.
          Point pt = list.getVisibleRect().getLocation();
          // The point is clamped to 0 so it stays inside the list near the top.
          pt.y = Math.max(0, list.getVisibleRect().y - list.getVisibleRect().height);
          pageUpSelectionIdx = list.locationToIndex(pt);
        } else {
          // Otherwise, we want to select first item in the current screen like the default behavior.
          pageUpSelectionIdx = list.getFirstVisibleIndex();
        }

        // If the new selection is not favorable (for instance, if the page up actually causes the
        // first visible index (in the next page) to be the top separator for the list) and favoring
        // the previous item in the list for the selection does not work, then we will try favoring
        // the next item to see if that item is favorable.
        if (!selectRowFavoringPrevious(pageUpSelectionIdx)) {
          selectRowFavoringNext(pageUpSelectionIdx);
        }
      }
    };
  }

  /**
   * Creates an {@link Action} to handle page down events on the list. The default {@link JList}
   * behavior for page down events is to select the last visible item, then select the last item in
   * the next screen on the next page down.
   *
   * @return an {@link Action} that modifies the default page down behavior for the list
   */
  private Action createPageDownAction() {
    return new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        JList list = fIntelliHints.getList();
        int pageDownSelectionIdx;

        if (list.getLastVisibleIndex() == list.getLeadSelectionIndex()) {
          // If user has pressed the page down key multiple times and currently last item in the
          // screen is selected, we want to select last item in the next screen.
          Point pt = list.getVisibleRect().getLocation();
          // This is the bottom pixel of the next screen. For example, y=0 and height 100 give
          // y=199.
          pt.y += list.getVisibleRect().height * 2 - 1;
          pageDownSelectionIdx = list.locationToIndex(pt);
        } else {
          //Otherwise, we want to select last item in the current screen like the default behavior
          pageDownSelectionIdx = list.getLastVisibleIndex();
        }

        // If the new selection is not favorable (for instance, if the page down actually causes the
        // last visible index (in the next page) to be a top separator for the list) and favoring
        // the next item in the list for the selection does not work, then we will try favoring
        // the previous item to see if that item is favorable.
        if (!selectRowFavoringNext(pageDownSelectionIdx)) {
          selectRowFavoringPrevious(pageDownSelectionIdx);
        }
      }
    };
  }

  /**
   * Attempts to select a valid hint starting at startIdx and moving up the list one item at a time.
   * A hint is said to be valid if it is not a "separator" in the list ({@link
   * CustomJideIntelliHints#canSelect(int)}).
   *
   * @param startIdx the index in the list that should be used as the starting index.
   * @return whether the selection was made at the intended index
   */
  private boolean selectRowFavoringPrevious(int startIdx) {
    // Walks upward from startIdx. If no selectable row exists at or above it, the selection is
    // left unchanged.
    int idx = startIdx;
    // Attempt to find the first valid hint above the starting value.
    while (idx >= 0) {
      if (fIntelliHints.canSelect(idx)) {
        JList list = fIntelliHints.getList();
        list.setSelectedIndex(idx);
        list.ensureIndexIsVisible(idx);
        break;
      } else {
        --idx;
      }
    }
    return idx >= 0 && fIntelliHints.getList().getSelectedIndex() == idx;
  }

  /**
   * Attempts to select a valid hint starting at startIdx and moving down the list one item at a
   * time.  A hint is said to be valid if it is not a "separator" in the list {@link
   * CustomJideIntelliHints#canSelect(int)}).
   *
   * @param startIdx the index in the list that should be used as the starting index.
   * @return whether the selection was made at the intended index
   */
  private boolean selectRowFavoringNext(int startIdx) {
    int idx = startIdx;
    // Attempt to find the first valid hint below the starting value.
    JList list = fIntelliHints.getList();
    // Walks downward and stops at the model size, so a start at or past the end selects nothing.
    while (idx < list.getModel().getSize()) {
      if (fIntelliHints.canSelect(idx)) {
        list.setSelectedIndex(idx);
        list.ensureIndexIsVisible(idx);
        break;
      } else {
        ++idx;
      }
    }
    return fIntelliHints.getList().getSelectedIndex() == idx;
  }

  /**
   * Orders hints by the natural order of their categories, so each category forms one group.
   */
  private static Comparator<SearchTextFieldHint> createGroupByCategoryComparator() {
    return new Comparator<SearchTextFieldHint>() {
      public int compare(SearchTextFieldHint o1, SearchTextFieldHint o2) {
        return o1.getCategory().compareTo(o2.getCategory());
      }
    };
  }

  private static ListCellRenderer createListCellRenderer() {
    return new DefaultListCellRenderer() {
      public Component getListCellRendererComponent(JList list,
                                                    Object value,
                                                    int index,
                                                    boolean isSelected,
                                                    boolean cellHasFocus) {
        JLabel cell = (JLabel) super.getListCellRendererComponent(list,
                                                                  value,
                                                                  index,
                                                                  isSelected,
                                                                  cellHasFocus);
        // Every hint in a group has the same category under the comparator, and a group has at
        // least one hint, so its first hint names the category.
        if (value instanceof SeparatorList.Separator) {
          // A separator shows the category of the hints in its group.
          prepareSeparatorRenderer(
              cell,
              ((SearchTextFieldHint) ((SeparatorList.Separator) value).getGroup().get(0))
                  .getCategory()
          );
        } else {
          assert (value instanceof SearchTextFieldHint)
              : "Only SearchTextFieldHints should be in the list.";
          prepareHintRenderer(cell, (SearchTextFieldHint) value);
        }
        return cell;
      }
    };
  }

  private static void prepareSeparatorRenderer(JLabel cell, SearchTextFieldHint.Category category) {
    cell.setText(category.getDisplayString());
    cell.setForeground(UIManager.getColor("MenuItem.disabledForeground"));
    cell.setFont(cell.getFont().deriveFont(Font.BOLD));
    cell.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
  }

  /**
   * Hints are indented 15 pixels, deeper than the 5 pixels of the headers, so they sit under their
   * category.
   */
  private static void prepareHintRenderer(JLabel cell, SearchTextFieldHint value) {
    cell.setText(value.getDisplayString());
    cell.setFont(cell.getFont().deriveFont(Font.PLAIN));
    cell.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 5));
  }

  /**
   * These action names must match the keys Swing's list UI binds, or the replacement actions would
   * not be used.
   */
  public static final String SELECT_NEXT_ROW_ACTION_NAME = "selectNextRow";

  public static final String SELECT_PREVIOUS_ROW_ACTION_NAME = "selectPreviousRow";

  public static final String PAGE_UP_ACTION_NAME = "scrollUp";

  public static final String PAGE_DOWN_ACTION_NAME = "scrollDown";
}
