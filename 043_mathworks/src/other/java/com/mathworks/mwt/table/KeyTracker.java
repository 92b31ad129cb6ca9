/*
 * Turns key presses on a Table into selection moves, scrolling, tree expand and collapse, and the
 * start of cell editing. keyPressed reads the table's selection mode, select-by and navigation
 * mode once, then switches on the key code. Each case that consumes its key clears
 * doBeginCellEdit. Any key that reaches the end with the flag still set opens an editor on the
 * anchor cell, or on the active cell in Excel mode, through beginCellEdit. The private helpers
 * share no state; each works only on the table or tree data passed to it.
 */
package com.mathworks.mwt.table;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
        This class handles key events. It initiates editing.
 */

class KeyTracker extends KeyAdapter
{
    /**
     * Keys not named in the switch, such as letters and digits, keep doBeginCellEdit true and so
     * start an edit with the event. The same goes for '*', '-' and '+' when selection mode is not
     * 1 or there is no tree, and for Tab outside Excel mode.
     */
    public void keyPressed(KeyEvent evt)
    {
        // Events whose source is not a Table are ignored completely.
        if (evt.getSource() instanceof Table) {
            Table table = (Table) evt.getSource();
            int selectionMode = table.getSelectionOptions().getMode();
            int selectBy = table.getSelectionOptions().getSelectBy();
            int navigationMode = table.getSelectionOptions().getNavigationMode();
            boolean doBeginCellEdit = true;
            int keyCode = evt.getKeyCode();

            switch (keyCode)
            {

                case KeyEvent.VK_LEFT:
                    // In selection mode 0 the left arrow only scrolls horizontally with
                    // hScroll(2); the right arrow uses hScroll(1). When the first selected row is
                    // -2, left selects the last cell and right the first cell.
                    if (selectionMode == 0)
                        table.hScroll(2);
                    else if (table.getFirstSelectedRow() == -2)
                        selectLast(table);
                    else if (selectBy == 1 && selectionMode == 1) {
                        // Tree handling applies only when select-by and selection mode are both 1;
                        // without tree data the key falls back to a plain arrow move.
                        TreeData treeData = table.getTreeData();

                        //If there is no tree, do basic selection
                        if (treeData == null) {
                            doBasicArrowSelection(table, keyCode, evt.getModifiers());
                        }
                        else {
                            int row = table.getFirstSelectedRow();
                            int itemID = table.getTreeData().getItemId(row);
                            // An expanded node collapses and fires a value-changed event with
                            // column -3 and Boolean true. The true is the node's state before the
                            // key, the same meaning as wasExpanded in
                            // CellTreeCellData.mouseReleased.
                            if (treeData.isExpanded(itemID)) {
                                treeData.collapseItem(itemID);

                                table.fireValueChangedEvent(row, -3, new Boolean(true));
                            }
                            else {
                                //If this node is not expanded, move selection to parent
                                selectParent(table, row);
                            }
                        }
                    }
                    else
                        doBasicArrowSelection(table, keyCode, evt.getModifiers());
                    // No arrow key ever starts an edit, whatever branch ran.
                    doBeginCellEdit = false;
                    break;

                case KeyEvent.VK_RIGHT:
                    if (selectionMode == 0)
                        table.hScroll(1);
                    else if (table.getFirstSelectedRow() == -2)
                        selectFirst(table);
                    else if (selectBy == 1 && selectionMode == 1) {
                        TreeData treeData = table.getTreeData();

                        //If there is no tree, do basic selection
                        if (treeData == null) {
                            doBasicArrowSelection(table, keyCode, evt.getModifiers());
                        }
                        else {
                            int row = table.getFirstSelectedRow();
                            int itemID = treeData.getItemId(row);
                            boolean expanded = treeData.isExpanded(itemID);
                            // Right arrow on a leaf, or on an expanded branch with no children,
                            // changes nothing.
                            boolean branch = treeData.isBranch(itemID);
                            if (branch) {
                                if (!expanded) {
                                    //If node is a branch and is not expanded, expand it
                                    treeData.expandItem(itemID);
                                    // With scroll-on-expand set, showRows asks for the node's row
                                    // plus one row per child. For example, a node on row 5 with 3
                                    // children asks for 4 rows starting at row 5.
                                    if (table.getScrollOnExpand()) {
                                        table.showRows(row, treeData.getChildren(itemID).length + 1);
                                    }
                                    table.fireValueChangedEvent(row, -3, new Boolean(false));
                                }
                                else {
                                    //If node is expanded, move to first child
                                    if (treeData.hasChildren(itemID)) {
                                        table.select(row + 1, 0);
                                        table.scrollToCell(row + 1, 0);
                                    }
                                }
                            }
                        }
                    }
                    else //If not item based row selecting
                        doBasicArrowSelection(table, keyCode, evt.getModifiers());
                    doBeginCellEdit = false;
                    break;

                case KeyEvent.VK_UP: //arrow up - table traversal
                    if (selectionMode == 0) {
                        // In selection mode 0 the up arrow only scrolls with vScroll(2) and the
                        // down arrow with vScroll(1). With a first selected row of -2, up selects
                        // the last cell and down the first cell.
                        table.vScroll(2);
                    }
                    else if (table.getFirstSelectedRow() == -2) {
                        selectLast(table);
                    }
                    else {
                        doBasicArrowSelection(table, keyCode, evt.getModifiers());
                    }
                    doBeginCellEdit = false;
                    break;

                case KeyEvent.VK_BACK_SPACE: // move backwards in tree navigation mode

                    // Backspace goes to the parent row only with selection mode 1, tree data and a
                    // first selected row other than -2. It never starts an edit, even when it does
                    // nothing.
                    if (selectionMode == 1 && table.getTreeData()!=null)
                    {
                        int row = table.getFirstSelectedRow();
                        if (row != -2)
                        {
                            selectParent(table, row);
                        }
                    }
                    doBeginCellEdit = false;
                    break;

                case KeyEvent.VK_DOWN: //arrow down - table traversal
                    if (selectionMode == 0) {
                        table.vScroll(1);
                    }
                    else if (table.getFirstSelectedRow() == -2) {
                        selectFirst(table);
                    }
                    else {
                        doBasicArrowSelection(table, keyCode, evt.getModifiers());
                    }
                    doBeginCellEdit = false;
                    break;

                // Only with selection mode 1 and tree data does '*' clear doBeginCellEdit;
                // otherwise it begins an edit like a typed character.
                case KeyEvent.VK_MULTIPLY: // * key, means recursively open this node
                    if (selectionMode == 1
                        && table.getTreeData() != null) {
                        TreeData treeData = table.getTreeData();
                        int row = table.getFirstSelectedRow();
                        if (row != -2) {
                            int itemID = treeData.getItemId(row);
                            // Expands the whole subtree below the selected row's item. No
                            // value-changed event is fired and no rows are scrolled into view.
                            recursiveExpand(treeData, itemID);
                        }
                        doBeginCellEdit = false;
                    }
                    break;

                case KeyEvent.VK_SUBTRACT: // - key, means recursively close this node
                    if (selectionMode == 1
                        && table.getTreeData()!=null) {
                        TreeData treeData = table.getTreeData();
                        int row = table.getFirstSelectedRow();
                        if (row != -2) {
                            int itemID = treeData.getItemId(row);
                            // Collapses the item and every branch beneath it, so the subtree stays
                            // collapsed the next time it is opened.
                            recursiveCollapse(treeData, itemID);
                        }
                        doBeginCellEdit = false;
                    }
                    break;

                case KeyEvent.VK_ADD: // + key, means open this node
                    if (selectionMode == 1
                        && table.getTreeData()!=null) {
                        TreeData treeData = table.getTreeData();
                        int row = table.getFirstSelectedRow();
                        if (row != -2) {
                            int itemID = treeData.getItemId(row);
                            // '+' opens just this one node, and only if it is a collapsed branch.
                            // Unlike the right arrow, it fires no event and does not scroll.
                            if (treeData.isBranch(itemID)
                                && !treeData.isExpanded(itemID)) {
                                treeData.expandItem(itemID);
                            }
                        }
                        doBeginCellEdit = false;
                    }
                    break;

                case KeyEvent.VK_PAGE_UP:
                    // The page keys move the selection only when both selection mode and
                    // navigation mode are nonzero; otherwise they just scroll with vScroll(3) or
                    // vScroll(4).
                    if (selectionMode != 0
                        && navigationMode != 0) {
                        if (table.isExcelMode()) {
                            // In Excel mode Page Up does nothing once the first visible row is
                            // already 0. Otherwise it scrolls a page and lets the selection follow
                            // the key.
                            if (table.getFirstRow() != 0) {
                                table.vScroll(3);
                                int modifiers = TableUtils.getSelectionModifier(evt.getModifiers());
                                table.getSelection().commitSelection(keyCode, modifiers, null);
                            }
                        }
                        else { // old table mode
                            // In the older mode the view scrolls only when the selection already
                            // sits on the top visible row. The selection is then committed in
                            // either case.
                            if (table.getFirstSelectedRow() == table.getFirstRow())
                                table.vScroll(3);

                            int modifiers = TableUtils.getSelectionModifier(evt.getModifiers());
                            table.getSelection().commitSelection(keyCode, modifiers, null);
                        }
                    }
                    else
                        table.vScroll(3);
                    doBeginCellEdit = false;
                    break;

                case KeyEvent.VK_PAGE_DOWN:
                    if (selectionMode != 0
                        && navigationMode != 0) {
                        if (table.isExcelMode()) {
                            // Excel-mode Page Down stops once the last visible row is the data's
                            // last row. For example, with a height of 50 and last visible row 49,
                            // the key does nothing.
                            if (table.getLastRow()
                                < table.getData().getHeight() - 1) {
                                table.vScroll(4);
                                int modifiers = TableUtils.getSelectionModifier(evt.getModifiers());
                                table.getSelection().commitSelection(keyCode, modifiers, null);
                            }
                        }
                        else { // old table mode
                            if (table.getLastSelectedRow() == table.getLastRow())
                                table.vScroll(4);

                            int modifiers = TableUtils.getSelectionModifier(evt.getModifiers());
                            table.getSelection().commitSelection(keyCode, modifiers, null);
                        }
                    }
                    else
                        table.vScroll(4);
                    doBeginCellEdit = false;
                    break;

                case KeyEvent.VK_END:
                    // End always scrolls with vScroll(-2). The selection follows only when
                    // navigation mode is exactly 1.
                    table.vScroll(-2);
                    if (selectionMode != 0
                        && navigationMode == 1) {
                        int modifiers = TableUtils.getSelectionModifier(evt.getModifiers());
                        table.getSelection().commitSelection(keyCode, modifiers, null);
                    }
                    doBeginCellEdit = false;
                    break;

                case KeyEvent.VK_HOME:
                    if (table.isExcelMode()) {
                        // Shift+Home in Excel mode scrolls horizontally to the start. With Ctrl
                        // held and Alt not held, it also scrolls vertically and commits the
                        // selection with (0, 0, modifiers) instead of with the key code.
                        if (evt.isShiftDown()) {
                            table.hScroll(-1);
                            // Control held without Alt
                            boolean isControlDown = ((evt.getModifiers() & (InputEvent.CTRL_MASK | InputEvent.ALT_MASK))
                                                                == InputEvent.CTRL_MASK);
                            if (isControlDown)
                                table.vScroll(-1);
                            if (selectionMode != 0
                                && navigationMode == 1) {
                                int modifiers = TableUtils.getSelectionModifier(evt.getModifiers());
                                if (isControlDown)
                                    table.getSelection().commitSelection(
                                        0, 0, modifiers);
                                else
                                    table.getSelection().commitSelection(keyCode, modifiers, null);

                            }
                        }
                        else {
                            int selectRow = 0;
                            // Without Shift, Home selects column 0 of the active cell's row. It
                            // selects row 0 instead when Ctrl is the only modifier held, or when
                            // the active row is -1.
                            boolean isOnlyControlDown = (evt.getModifiers() == InputEvent.CTRL_MASK);

                            if (!isOnlyControlDown) {
                                selectRow = table.getActiveCell().y;
                            }

                            if (selectRow == -1)
                                selectRow = 0;
                            // Any open edit is committed before the selection jumps, so the edited
                            // value is not lost.
                            table.commitEditingCell();
                            table.select(selectRow, 0);
                            table.scrollToCell(selectRow, 0);
                        }
                    }
                    else {
                        table.vScroll(-1);
                        if (selectionMode != 0
                            && navigationMode == 1) {
                            int modifiers = TableUtils.getSelectionModifier(evt.getModifiers());
                            table.getSelection().commitSelection(keyCode, modifiers, null);
                        }
                    }
                    doBeginCellEdit = false;
                    break;

                case KeyEvent.VK_TAB:
                    // In Excel mode Tab is handed to setExcelEdit. Elsewhere Tab keeps
                    // doBeginCellEdit true and starts an edit with the event.
                    if (table.isExcelMode()) {
                        table.setExcelEdit(evt);
                        doBeginCellEdit = false;
                    }
                    break;

                case KeyEvent.VK_ENTER:
                    // In Excel mode Enter is handed to setExcelEdit. Otherwise it opens an editor
                    // without the key event, so no character is typed into it, and then fires an
                    // action event.
                    if (table.isExcelMode()) {
                        table.setExcelEdit(evt);
                    }
                    else {
                        beginCellEdit(table, null);
                        doBeginCellEdit = false;

                        // Fire action event
                        table.fireActionEvent();
                    }
                    doBeginCellEdit = false;
                    break;

                // These keys are consumed only so that they do not start an edit.
                case KeyEvent.VK_SHIFT:
                case KeyEvent.VK_DELETE:
                case KeyEvent.VK_NUM_LOCK:
                case KeyEvent.VK_SCROLL_LOCK:
                case KeyEvent.VK_PRINTSCREEN:
                case KeyEvent.VK_INSERT:
                case KeyEvent.VK_HELP:
                    doBeginCellEdit = false;
                    break;
            }
            if (doBeginCellEdit)
                beginCellEdit(table, evt);
        }
    }

    /**
     * Targets the selection anchor, or the active cell in Excel mode, and does nothing when either
     * coordinate is negative or the cell's style is not editable. An existing edit, marked by an
     * editing cell x other than -2, is committed first so that only one editor is open. A CellText
     * receives the key event so that the typed key can become its first input.
     */
    private void beginCellEdit(Table table, KeyEvent evt)
    {
        Point selectedPoint = table.getSelection().getAnchor();
        int column = selectedPoint.x;
        int row = selectedPoint.y;
        if (table.isExcelMode()) {
            Point p = table.getActiveCell();
            column = p.x;
            row = p.y;
        }
        if ((column >=0) && (row>=0)) {
            Style style = table.getCellStyle(row, column);

            if (style.isEditable())
            {
                Point p = table.getEditingCell();
                if (p.x != -2)
                {
                    Cell cell = table.getCell(p.y, p.x);
                    if (cell != null)
                        cell.commitEdit(p.y, p.x);
                }

                Cell cell = table.getCell(row, column);
                if (cell != null)
                {
                    if ((evt != null) && cell instanceof CellText)
                        ((CellText) cell).beginEdit(row, column, evt);
                    else
                        cell.beginEdit(row, column);
                }
            }
        }
    }

    /**
     * Works post-order, expanding children before their parent. Branches that are already expanded
     * are left as they are.
     */
    private void recursiveExpand(TreeData treeData, int itemID) {
        if (treeData.hasChildren(itemID)) {
            int[] children = treeData.getChildren(itemID);
            for (int i = 0; i < children.length; i++) {
                recursiveExpand(treeData, children[i]);
            }
        }

        if (treeData.isBranch(itemID) && !treeData.isExpanded(itemID)) {
            treeData.expandItem(itemID);
        }
    }

    /**
     * Works pre-order, collapsing the node before visiting its children. Descendants are collapsed
     * even though they are already hidden.
     */
    private void recursiveCollapse(TreeData treeData, int itemID) {
        if (treeData.isBranch(itemID) && treeData.isExpanded(itemID)) {
            treeData.collapseItem(itemID);
        }

        if (treeData.hasChildren(itemID)) {
            int[] children = treeData.getChildren(itemID);
            for (int i = 0; i < children.length; i++) {
                recursiveCollapse(treeData, children[i]);
            }
        }
    }

    /**
     * Scans upward from row - 1 for the row whose item ID equals the parent's, which relies on a
     * parent being shown above its children. If no row is found the selection is left unchanged.
     */
    private void selectParent(Table table, int row)
    {
        TreeData treeData = table.getTreeData();
        int parent = -1;

        if(row!=-2 && treeData != null)
        {
            int itemID = treeData.getItemId(row);
            if(itemID!=-1)
                parent = treeData.getParent(itemID);
            if(parent!=-1)
            {
                //Search up to find the parent, then select that row
                int i = row - 1;
                while (i >= 0 && treeData.getItemId(i) != parent)
                    i--;
                if (i >= 0) {
                    table.select(i, 0);
                    table.scrollToCell(i, 0);
                }
            }
        }
    }

    /**
     * In Excel mode with no modifiers, the selection is first reset to the active cell, so the
     * arrow moves from that cell and any range is dropped. commitSelection is given an empty
     * Point, and the table then scrolls to the coordinates that Point holds.
     */
    private void doBasicArrowSelection(Table table, int keyCode, int modifiers)
    {
        Point newSelectParam = new Point();
        int modifier = TableUtils.getSelectionModifier(modifiers);
        if (table.isExcelMode() && modifiers == 0) {
            Point p = table.getActiveCell();
            if (p.x != -2)
                table.select(p.y, p.x);
        }
        table.getSelection().commitSelection(keyCode, modifier, newSelectParam);
        table.scrollToCell(newSelectParam.y, newSelectParam.x);
    }

    private void selectFirst(Table table) {
        int width = table.getData().getWidth();
        int height = table.getData().getHeight();
        // A table with zero rows or zero columns gets no selection.
        if ((width * height) > 0) {
            table.select(0, 0);
            table.scrollToCell(0, 0);
            table.repaint();
        }
    }

    private void selectLast(Table table) {
        int width = table.getData().getWidth();
        int height = table.getData().getHeight();
        if ((width * height) > 0) {
            // Selects the bottom-right cell. For example, data 4 wide and 10 high selects row 9,
            // column 3.
            table.select(height - 1, width - 1);
            table.scrollToCell(height - 1, width - 1);
            table.repaint();
        }
    }
}
