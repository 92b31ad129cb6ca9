/*
 * Builds the panel of the connection dialog: a top strip with the source bean's icon and display
 * name over an events label, and the target bean's icon and name over a handlers label with a
 * choice menu; a center pair of lists; and a bottom row with Cancel and Connect buttons. Each
 * control forwards its events to the shared ConnectLooper through MWMessageItem or MWMessageAction
 * tagged with a message type. The choice, both lists and the Connect button are named so the
 * looper can find them by name. CustomLayout splits the top strip and the center into two equal
 * columns around a gap.
 */
package com.mathworks.toolbox.matlab.guide;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWImageCanvas;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTList;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.beans.BeanInfo;
import java.io.Serializable;

/**
 * Holds no state of its own; all behavior lives in the ConnectLooper passed to the constructor,
 * which receives every user action from these controls.
 */
class ConnectBrowser extends MWPanel {

        // Layout margins
        private static final int H_MARGIN = 23;
        /**
         * V_MARGIN is the top and bottom inset and also the gap between the two columns, between
         * the buttons and above the button row.
         */
        private static final int V_MARGIN = 13;
        /**
         * X_MARGIN sizes the small spacers: 3 pixels below the top strip and 6 pixels between each
         * icon and its name.
         */
        private static final int X_MARGIN = 3;

        // Resource paths
        private static final String kUnknownIconPath  = "/com/mathworks/toolbox/matlab/guide/resources/unknownicon.gif";


        /**
         * Gives 13 pixels above and below and 23 at the sides, so the BorderLayout places every
         * region inside that border.
         */
        public Insets getInsets(){
                return new Insets(V_MARGIN,H_MARGIN,V_MARGIN,H_MARGIN);
        }


        /**
         * Reads the source and target BeanInfo from the looper, so the looper must already hold
         * them when this runs. Within each CustomLayout panel the order of adding matters: child 0
         * is the left column, child 1 the gap and child 2 the right column.
         */
        ConnectBrowser(ConnectLooper looper) {

                // BorderLayout
                super (new BorderLayout());
                // Transparent so the frame background shows through; most children below are made
                // transparent the same way.
                setOpaque(false);

                // NORTH panel
                MWPanel northPanel = new MWPanel(new BorderLayout());
                add(northPanel, BorderLayout.NORTH);

                // Three children are added below, the source column, a gap and the target column;
                // CustomLayout lays out only when exactly three are present.
                MWPanel root_nc = new MWPanel(new CustomLayout());
                root_nc.setOpaque(false);
                northPanel.add(root_nc,BorderLayout.CENTER);

                MWCanvas root_csp = new MWCanvas();
                root_csp.setOpaque(false);
                // 3 by 3 transparent spacer separating the top strip from the lists.
                root_csp.setPreferredSize(new Dimension(X_MARGIN, X_MARGIN));
                northPanel.add(root_csp,BorderLayout.SOUTH);

                // Single column: the source's icon-and-name row above the events label.
                MWPanel root_nc_label_label = new MWPanel(new GridLayout(0,1));
                root_nc_label_label.setOpaque(false);
                root_nc.add(root_nc_label_label);

                // Middle child of root_nc; its width is whatever CustomLayout leaves after the two
                // equal columns.
                MWPanel root_nc_csp = new MWPanel();
                root_nc_csp.setOpaque(false);
                root_nc.add(root_nc_csp);

                // Single column for the right side: the target's icon-and-name row above the
                // handlers row with the choice menu.
                MWPanel root_nc_result_label = new MWPanel(new GridLayout(0,1));
                root_nc_result_label.setOpaque(false);
                root_nc.add(root_nc_result_label);

                // Left-aligned with no gaps so icon, spacer and name sit flush; FlowLayout ignores
                // the BorderLayout constraints passed when adding here, so the order of adding
                // sets the position.
                MWPanel source = new MWPanel(new FlowLayout(java.awt.FlowLayout.LEFT,0,0));
                source.setOpaque(false);
                root_nc_label_label.add(source);

                Image unknown_icon;
                // Shared fallback image for either bean that supplies no 16x16 colour icon.
                unknown_icon = new MWImageResource(kUnknownIconPath).getImage();
                BeanInfo sourceBeanInfo = looper.getSourceBeanInfo();
                String sourceName = sourceBeanInfo.getBeanDescriptor().getDisplayName();
                Image sourceIcon = sourceBeanInfo.getIcon(sourceBeanInfo.ICON_COLOR_16x16);
                // getIcon returns null when the BeanInfo offers no such icon, and then the
                // fallback is shown.
                sourceIcon = (sourceIcon == null) ? unknown_icon : sourceIcon;
                source.add(new MWImageCanvas(sourceIcon), BorderLayout.WEST);

                MWCanvas csp1 = new MWCanvas();
                csp1.setOpaque(false);
                // 6-pixel gap, twice X_MARGIN, between the icon and the name.
                csp1.setPreferredSize(new Dimension(2 * X_MARGIN, 2 * X_MARGIN));
                source.add(csp1);

                MWLabel source_name = new MWLabel(sourceName);
                source_name.setOpaque(false);
                source.add(source_name, BorderLayout.CENTER);

                MWLabel event_label = new MWLabel(ResourceManager.getString("label.events"));
                event_label.setOpaque(false);
                root_nc_label_label.add(event_label);

                MWPanel result = new MWPanel(new FlowLayout(FlowLayout.LEFT,0,0));
                result.setOpaque(false);
                root_nc_result_label.add(result);

                BeanInfo targetBeanInfo = looper.getTargetBeanInfo();
                String targetName = targetBeanInfo.getBeanDescriptor().getDisplayName();
                Image targetIcon = targetBeanInfo.getIcon(BeanInfo.ICON_COLOR_16x16);
                targetIcon = (targetIcon == null) ? unknown_icon : targetIcon;
                result.add(new MWImageCanvas(targetIcon),BorderLayout.WEST);

                MWCanvas csp2 = new MWCanvas();
                csp2.setOpaque(false);
                csp2.setPreferredSize(new Dimension(2 * X_MARGIN, 2 * X_MARGIN));
                result.add(csp2);

                MWLabel target_name = new MWLabel(targetName);
                target_name.setOpaque(false);
                result.add(target_name,BorderLayout.CENTER);

                // BorderLayout lets the handlers label take the remaining width while the choice
                // keeps its preferred width at the right edge.
                MWPanel action_label = new MWPanel(new BorderLayout());
                action_label.setOpaque(false);
                root_nc_result_label.add(action_label);

                MWLabel handlers_label = new MWLabel(ResourceManager.getString("label.handlers"));
                handlers_label.setOpaque(false);
                action_label.add(handlers_label, BorderLayout.CENTER);

                // The order of the items fixes the selected index the looper compares with its
                // constants: 0 direct, 1 double, 2 integer, 3 boolean, 4 all; the name "Choice" is
                // how the looper finds it.
                MWChoice action_menu = new MWChoice();
                action_menu.setName("Choice");
                action_menu.addItem(ResourceManager.getString("choice.direct"));
                action_menu.addItem(ResourceManager.getString("choice.double"));
                action_menu.addItem(ResourceManager.getString("choice.integer"));
                action_menu.addItem(ResourceManager.getString("choice.boolean"));
                action_menu.addItem(ResourceManager.getString("choice.all"));
                // Any change of filter sends BUILD, which refills the target list and rechecks the
                // Connect button.
                action_menu.addItemListener(new MWMessageItem(looper, ConnectLooper.BUILD));
                action_label.add(action_menu, BorderLayout.EAST);

                // SOUTH panel
                MWPanel buttonPanel = new MWPanel(new BorderLayout(V_MARGIN,0));
                add(buttonPanel, BorderLayout.SOUTH);

                MWCanvas southCsp = new MWCanvas();
                southCsp.setOpaque(false);
                // 13-pixel spacer above the buttons.
                southCsp.setPreferredSize(new Dimension(V_MARGIN, V_MARGIN));
                buttonPanel.add(southCsp,BorderLayout.NORTH);

                // One row of equal-width cells 13 pixels apart, placed at the east end of the
                // button row.
                MWPanel java_pane = new MWPanel(new GridLayout(1, 0, V_MARGIN, 0));
                java_pane.setOpaque(false);
                buttonPanel.add(java_pane, BorderLayout.EAST);

                MWButton cancel = new MWButton(ResourceManager.getString("button.cancel"));
                cancel.setName("Cancel");
                // CANCEL closes the window without connecting.
                cancel.addActionListener(new MWMessageAction(looper, ConnectLooper.CANCEL));

                MWButton connect = new MWButton(ResourceManager.getString("button.connect"));
                connect.setName("Connect");
                // Disable connect button until both lists have a selection
                connect.setEnabled(false);
                // CONNECT makes the connection and then closes the window.
                connect.addActionListener(new MWMessageAction(looper, ConnectLooper.CONNECT));

                // Button order depends on the platform appearance
                if (PlatformInfo.getAppearance() == 0) {
                        // When getAppearance returns 0, Cancel comes first and Connect last; any
                        // other value reverses them.
                        java_pane.add(cancel);
                        java_pane.add(connect);
                } else {
                        java_pane.add(connect);
                        java_pane.add(cancel);
                }

                // CENTER panel
                MWPanel touchPanel = new MWPanel(new CustomLayout());
                touchPanel.setOpaque(false);
                add(touchPanel, BorderLayout.CENTER);

                // Both lists share this font.
                Font listFont = Decorations.getFont(0);


                // Left child of the center CustomLayout; holds the source list.
                MWPanel source_callback = new MWPanel(new BorderLayout());
                source_callback.setOpaque(false);
                touchPanel.add(source_callback);

                // Middle child; whatever its preferred size, CustomLayout gives it the width left
                // after the two equal halves, 13 or 14 pixels.
                MWCanvas csp4 = new MWCanvas();
                csp4.setPreferredSize(new Dimension(V_MARGIN, V_MARGIN));
                touchPanel.add(csp4);

                MWPanel result_callback = new MWPanel(new BorderLayout());
                result_callback.setOpaque(false);
                touchPanel.add(result_callback);

                // Named "SourceList" for lookup; the looper fills it with items whose ids pack the
                // event set and listener method.
                MWTList source_list = new MWTList(false, false);
                source_list.setName("SourceList");
                source_list.setFont(listFont);
                // Selecting a source callback sends SOURCE, so the target list is refilled to
                // match its signature.
                source_list.addItemListener(new MWMessageItem(looper, ConnectLooper.SOURCE));
                source_callback.add(source_list, BorderLayout.CENTER);

                MWTList result_list = new MWTList(false, false);
                result_list.setName("TargetList");
                result_list.setFont(listFont);
                // Selecting a target sends TARGET, which only rechecks whether Connect can be
                // enabled.
                result_list.addItemListener(new MWMessageItem(looper, ConnectLooper.TARGET));
                result_callback.add(result_list, BorderLayout.CENTER);
        }


        /**
         * Lays out exactly three children in a row: equal left and right columns with child 1
         * taking the remainder between them; with any other child count the sizes are zero and
         * nothing is placed.
         */
        private class CustomLayout implements LayoutManager, Serializable {
                CustomLayout(){
                }

                /**
                 * Keeps no per-component state; children are taken by their index in the
                 * container.
                 */
                public void addLayoutComponent(String name, Component comp) { }

                public void removeLayoutComponent(Component comp) { }

                /**
                 * Preferred width is left width plus 13 plus right width, and height is the larger
                 * of the two; child 1's own size is ignored. Widths 120 and 150 with heights 40
                 * and 60 give 283 by 60.
                 */
                public Dimension preferredLayoutSize(Container parent) {

                        Dimension dim = new Dimension(0,0);

                        if (parent.getComponentCount() == 3){

                                // left for callbacks list
                                Dimension d = parent.getComponent(0).getPreferredSize();
                                dim.width += d.width;
                                dim.height = Math.max(dim.height, d.height);

                                // space between lists
                                dim.width += V_MARGIN;

                                // right for results list
                                d = parent.getComponent(2).getPreferredSize();
                                dim.width += d.width;
                                dim.height = Math.max(dim.height, d.height);

                        }

                        return dim;
                }

                /**
                 * Same sum as preferredLayoutSize, built from minimum sizes instead.
                 */
                public Dimension minimumLayoutSize(Container parent) {

                        Dimension dim = new Dimension(0,0);

                        if (parent.getComponentCount() == 3){

                                // left for callbacks list
                                Dimension d = parent.getComponent(0).getMinimumSize();
                                dim.width += d.width;
                                dim.height = Math.max(dim.height, d.height);

                                // space between lists
                                dim.width += V_MARGIN;

                                // right for results list
                                d = parent.getComponent(2).getMinimumSize();
                                dim.width += d.width;
                                dim.height = Math.max(dim.height, d.height);
                        }

                        return dim;
                }

                /**
                 * Places children from (0,0) over the whole of parent.getSize(), without
                 * subtracting the parent's insets.
                 */
                public void layoutContainer(Container parent) {

                        Dimension psize = parent.getSize();

                        if (parent.getComponentCount() == 3){
                                // allow equal size lists
                                int callback_width = (psize.width - V_MARGIN)/2;
                                int interim_width = psize.width - (callback_width * 2);

                                // left for callbacks list
                                Component call_p = parent.getComponent(0);
                                call_p.setLocation(0,0);
                                call_p.setSize(callback_width,psize.height);

                                // middle for interim panel
                                Component mid_p = parent.getComponent(1);
                                mid_p.setLocation(callback_width,0);
                                mid_p.setSize(interim_width,psize.height);

                                // right for results list
                                Component res_p = parent.getComponent(2);
                                // The right column starts where the gap ends, so the three
                                // children fill the width exactly.
                                res_p.setLocation(callback_width + interim_width,0);
                                res_p.setSize(callback_width,psize.height);

                        }
                }

        }

}
