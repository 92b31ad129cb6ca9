package com.mathworks.page.propertyexplorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import org.junit.jupiter.api.Test;

/**
 * The property explorer's combos edit a line's properties: a line style picked by its label is the
 * style's code, and a custom marker size typed in place of "custom..." joins the list and is set on
 * the line.
 */
class PropertyExplorerCombosTest {

    public static class Line {
        private Integer lineStyle = 0;
        private Double markerSize = 6.0;
        private Double lineWidth = 0.5;

        public Integer getLineStyle() { return lineStyle; }
        public void setLineStyle(Integer s) { lineStyle = s; }
        public Double getMarkerSize() { return markerSize; }
        public void setMarkerSize(Double s) { markerSize = s; }
        public Double getLineWidth() { return lineWidth; }
        public void setLineWidth(Double w) { lineWidth = w; }
    }

    @Test
    void combosSetTheChosenAndTypedValuesOnTheLine() throws Exception {
        Line line = new Line();
        List<ChangeEvent> stopped = new ArrayList<ChangeEvent>();
        CellEditorListener listener = new CellEditorListener() {
            public void editingStopped(ChangeEvent e) { stopped.add(e); }
            public void editingCanceled(ChangeEvent e) { }
        };

        LineStyleCombo style = new LineStyleCombo();
        style.initialize(new PropertyDescriptor("lineStyle", Line.class), Integer.valueOf(1));
        style.addCellEditorListener(listener);
        assertEquals("--", style.mCombo.getSelectedItem());
        style.mCombo.setSelectedItem(":");
        assertEquals(1, stopped.size());
        style.applyChanges(new Object[] { line });
        assertEquals(Integer.valueOf(2), line.getLineStyle());

        MarkerSizeCombo size = new MarkerSizeCombo();
        size.initialize(new PropertyDescriptor("markerSize", Line.class), Double.valueOf(2));
        size.mCombo.setSelectedItem(Double.valueOf(-1));
        assertSame(size.mText, size.getCustomEditor());
        size.mText.setText("7.5");
        size.mText.postActionEvent();
        assertSame(size.mCombo, size.getCustomEditor());
        assertEquals(Double.valueOf(7.5), size.mCombo.getItemAt(6));
        assertEquals(Double.valueOf(-1), size.mCombo.getItemAt(7));
        size.applyChanges(new Object[] { line });
        assertEquals(Double.valueOf(7.5), line.getMarkerSize());
    }

    @Test
    void aCustomLineWeightShowsItsOwnNumber() throws Exception {
        LineWeightCombo weight = new LineWeightCombo();
        weight.initialize(new PropertyDescriptor("lineWidth", Line.class), Double.valueOf(2));
        weight.mCombo.setSelectedItem(Double.valueOf(-1));
        weight.mText.setText("0.5");
        weight.mText.postActionEvent();
        JList list = new JList();
        ListCellRenderer renderer = weight.mCombo.getRenderer();
        renderer.getListCellRendererComponent(list, weight.mCombo.getItemAt(1), 1, false, false);
        JLabel shown = (JLabel) renderer.getListCellRendererComponent(list, weight.mCombo.getSelectedItem(), -1, false, false);
        assertEquals("0.5", shown.getText());
    }
}
