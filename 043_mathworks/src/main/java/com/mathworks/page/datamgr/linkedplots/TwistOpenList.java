/*
 * Shows a collapsible list of legend entries, one per linked series, under a title that names the
 * linked variables. setLegendItems fills the list and builds the title from getLinkedVars for each
 * entry, marking entries in error with an asterisk. It then sizes the scroll pane from the widest
 * variable text and at most 10 visible rows. The scroll pane content is handed to the
 * TwistOpenPanel base through setOpenPanel, and the title through setText. One LegendRenderer
 * draws every row with a legend icon, the variable text and an error icon.
 */
package com.mathworks.page.datamgr.linkedplots;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.page.plottool.plotbrowser.ChartObjectProxyFactory;
import com.mathworks.page.plottool.plotbrowser.LegendIcon;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class TwistOpenList extends TwistOpenPanel {
    public MJList fLegendList;
    public MJScrollPane fScrollPane;
    
    private static final String resStr = "com.mathworks.page.datamgr.resources.RES_LinkedPlots";
    private static final String key = "TwistOpenList.";
    /**
     * Both the title prefix and the LinkedVars text come from this bundle under the
     * "TwistOpenList." key prefix.
     */
    private ResourceBundle resources = ResourceBundle.getBundle(resStr);    
    
    /**
     * Sources are joined in Z, Y, X order with " vs. ", and null or empty sources are skipped. For
     * example, Z empty, Y "b" and X "a" give "b vs. a", while all three set give "z vs. y vs. x".
     */
    private static String getLinkedVars(ChartObjectProxyFactory.SeriesProxy gObjProxy){
        String varName = "";
        
        if (gObjProxy.getZDataSource()!=null && gObjProxy.getZDataSource().length() >0){
            varName = gObjProxy.getZDataSource();
        }
        if (gObjProxy.getYDataSource() !=null && gObjProxy.getYDataSource().length() >0){
            if (varName.length() >0)
                varName = varName + " vs. " + gObjProxy.getYDataSource();
            else
                varName = gObjProxy.getYDataSource();
        }
        
        if (gObjProxy.getXDataSource() !=null && gObjProxy.getXDataSource().length() >0){
            if (varName.length() >0)
                varName = varName + " vs. " + gObjProxy.getXDataSource(); 
            else
                varName = gObjProxy.getXDataSource(); 
        }
        
        // Used only when none of the three sources is set.
        if (varName.equals("")){
            // Fall back to the series name if no data source is set
            varName = gObjProxy.getName();
        }
        
        return varName;
    }
    
    
    public TwistOpenList(){
        MJPanel panel = new MJPanel(new BorderLayout());
        panel.setBackground(UIManager.getColor("TextField.background"));
        fLegendList = new MJList();
        fLegendList.setBackground(UIManager.getColor("TextField.background"));
        fLegendList.setCellRenderer(new LegendRenderer());

        fScrollPane = new MJScrollPane(fLegendList);
        // Starts at a width of 200 and the empty list's height; setLegendItems replaces this size
        // once items arrive.
        fScrollPane.setPreferredSize(new Dimension(200, fLegendList.getPreferredSize().height));
        fScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        fScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

        // Placed NORTH so the scroll pane keeps its preferred height and is not stretched.
        panel.add(fScrollPane, BorderLayout.NORTH);

        setBackground(UIManager.getColor("TextField.background"));
        fScrollPane.getViewport().setBackground(UIManager.getColor("TextField.background"));
        setOpenPanel(panel);
    }
    
    public void setLegendItems(LegendEntry[] items){
        fLegendList.setListData(items);
        if (items == null || items.length == 0){
            // With no items the title is cleared and no sizing is done.
            setText("");
        } else {
            String varName = getLinkedVars(items[0].getGraphicProxy());
            // This label is never added to a container; it only measures the preferred width of
            // each entry's text.
            MJLabel label = new MJLabel(varName, SwingConstants.LEFT);
            int labelWidth = label.getPreferredSize().width;

            // The title is the bundle prefix plus the first name, then ",name" for each further
            // entry, with "*" after entries in error. Entries a (ok) and b (error) give prefix +
            // "a,b*".
            String titleName = resources.getString(key + "LinkedVars") + varName;
            
            if (items[0].getErrorState())
                titleName = titleName + "*";
                
            for (int i = 1; i<items.length; i++){
                if (items[i].getErrorState())
                    titleName = titleName + "," + getLinkedVars(items[i].getGraphicProxy()) + "*" ;
                else
                    titleName = titleName + "," + getLinkedVars(items[i].getGraphicProxy());
                label.setText(getLinkedVars(items[i].getGraphicProxy()));
                // Keeps the widest text width seen so far.
                labelWidth = (labelWidth>label.getPreferredSize().width)? labelWidth:label.getPreferredSize().width;
            }
            setText(titleName);
            
            // Compute size for twist open list
            int size = fLegendList.getModel().getSize();
            // Caps the visible rows at 10. With 14 entries, 10 rows show and the vertical scroll
            // bar handles the rest.
            int showSize = (size>10)?10:size;
            fLegendList.setVisibleRowCount(showSize);
            fScrollPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
            
            // Compute height
            int panelHeight = fLegendList.getInsets().top + 2 + 2 +
                              fLegendList.getInsets().bottom;
            
            // The width is the widest text plus 60 plus the legend icon width. The height is the
            // viewport height for the visible rows, plus the list insets, plus 4 for the 2-pixel
            // empty border on each side.
            fScrollPane.setPreferredSize(new Dimension(labelWidth + 60 + LegendIcon.ICON_WIDTH,
                                         fLegendList.getPreferredScrollableViewportSize().height + panelHeight));

        }
    }
    
    /**
     * A single instance is reused for every row, so each call must reset the shown fields.
     */
    private class LegendRenderer extends MJPanel implements ListCellRenderer{
        private MJLabel fLabel;
        private LegendIcon fLegendIcon;
        private MJLabel fErrorLabel;
        
        public LegendRenderer(){
            super(new BorderLayout(5,5));
            fLabel = new MJLabel();
            // Opaque so the text-field background color is actually painted behind the text.
            fLabel.setOpaque(true);
            fErrorLabel = new MJLabel();
            fErrorLabel.setOpaque(true);
            
            fLegendIcon = new LegendIcon();
            fLegendIcon.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
            fLegendIcon.setBackground(UIManager.getColor("TextField.background"));
            MJPanel panel = new MJPanel();
            panel.setBackground(UIManager.getColor("TextField.background"));
            panel.add(fLegendIcon);
            panel.add(fLabel);
            add(panel, BorderLayout.WEST);
            add(fErrorLabel, BorderLayout.EAST);
            setBackground(UIManager.getColor("TextField.background"));
            fLabel.setBackground(UIManager.getColor("TextField.background"));
            fErrorLabel.setBackground(UIManager.getColor("TextField.background"));
        }
        
        public Component getListCellRendererComponent(JList list,
                                                      Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus){
            if (value instanceof LegendEntry){
                LegendEntry entry = (LegendEntry)value;
                fLabel.setText(getLinkedVars(entry.getGraphicProxy()));
                fErrorLabel.setIcon(entry.getErrorIcon());
                fLegendIcon.setSeriesProxy(entry.getGraphicProxy());
            } else {
                // Values that are not LegendEntry objects fall back to their toString text with no
                // icon on the label.
                fLabel.setText(value.toString());
                fLabel.setIcon(null);
            }
            return this;
        }
    }
}
