package com.jidesoft.plaf.basic;

import com.jidesoft.plaf.TableUIDelegate;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTableUI;

/*
 * Stand-in for the commercial JIDE Grids class com.jidesoft.plaf.basic.BasicCellSpanTableUI, which no registry serves
 * (jide-oss on Maven Central lacks it). Called members only, written from the grouping table's
 * calls: a table UI that hands its painting to a delegate.
 */
public class BasicCellSpanTableUI extends BasicTableUI {
    private TableUIDelegate _delegate;

    protected TableUIDelegate createUIDelegate() {
        return new BasicCellSpanTableUIDelegate(table, rendererPane);
    }

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        _delegate = createUIDelegate();
    }

    @Override
    public void uninstallUI(JComponent c) {
        _delegate = null;
        super.uninstallUI(c);
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        if (_delegate == null) {
            super.paint(g, c);
        } else {
            _delegate.paint(g, c);
        }
    }
}
