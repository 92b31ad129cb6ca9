package com.mathworks.toolstrip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.desktop.mnemonics.Mnemonic;
import com.mathworks.desktop.mnemonics.MnemonicPath;
import com.mathworks.desktop.mnemonics.MnemonicsManagerImpl;
import com.mathworks.desktop.mnemonics.MnemonicsManagers;
import com.mathworks.desktop.mnemonics.MnemonicsProvider;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.SimpleDOMUtils;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.components.gallery.GalleryButton;
import com.mathworks.toolstrip.components.gallery.GalleryOptions;
import com.mathworks.toolstrip.components.gallery.model.DefaultGalleryModel;
import com.mathworks.toolstrip.components.gallery.popupview.CategorizedView;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolPath;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;
import com.mathworks.toolstrip.sections.ColumnTSComponent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A tool set and a tab read from their definitions, shown on a toolstrip; clicks run the actions. */
class ToolstripJobTest {
    private final BlockingQueue<String> fRun = new LinkedBlockingQueue<>();

    @Test
    void tabShowsSectionsButtonsAndGalleryAndAClickRunsTheAction() throws Exception {
        File dir = new File("examples/toolstrip");
        DefaultToolstrip toolstrip = new DefaultToolstrip();
        TSToolSet toolSet = new TSToolSet(new TSToolSetContents(SimpleDOMUtils.read(new File(dir, "tools.xml").toURI().toURL())));
        for (String id : new String[] {"run", "stop", "verbose", "plot", "stairs", "bar"}) {
            Action action = new AbstractAction(id) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    fRun.add(id);
                }
            };
            toolSet.configureAndAdd(id, action);
            action.putValue(Action.LARGE_ICON_KEY, new ImageIcon(new java.awt.image.BufferedImage(24, 24, java.awt.image.BufferedImage.TYPE_INT_ARGB)));
        }
        ToolstripTab tab = TSFactory.createTab(
                new TSTabConfiguration(SimpleDOMUtils.read(new File(dir, "hometab.xml").toURI().toURL())), toolSet);
        JFrame frame = new JFrame("Toolstrip");
        try {
            SwingUtilities.invokeAndWait(() -> {
                toolstrip.getModel().add(tab);
                toolstrip.setCurrentTab("home");
                frame.add(toolstrip.getComponent(), BorderLayout.NORTH);
                frame.setBounds(0, 0, 900, 300);
                frame.setVisible(true);
            });
            Robot robot = new Robot();
            robot.waitForIdle();
            robot.delay(500);

            assertEquals("Home", tab.getAttribute(ToolstripTab.TITLE));
            assertEquals(2, tab.getModel().size());
            assertEquals("Code", tab.getModel().get("code").getAttribute(ToolstripSection.TITLE));
            List<AbstractButton> buttons = new ArrayList<>();
            SwingUtilities.invokeAndWait(() -> collect(tab.getComponent(), buttons));
            AbstractButton run = find(buttons, "Run");
            assertNotNull(run, "Run button shown");
            assertTrue(run.isShowing() && run instanceof TSButton);
            long galleryButtons = buttons.stream().filter(b -> b instanceof GalleryButton && b.isShowing()).count();
            assertEquals(3, galleryButtons, "gallery shows its three items");

            click(robot, run);
            assertEquals("run", fRun.poll(5, TimeUnit.SECONDS));
            AbstractButton stairs = buttons.stream().filter(b -> b instanceof GalleryButton
                    && "stairs".equalsIgnoreCase((String) b.getAction().getValue(Action.NAME))).findFirst().orElse(null);
            assertNotNull(stairs);
            click(robot, stairs);
            assertEquals("stairs", fRun.poll(5, TimeUnit.SECONDS));

            // The gallery's popup: its view buttons show their images, so they can be clicked.
            click(robot, buttons.stream().filter(b -> b.getClass().getSimpleName().equals("MoreButton")).findFirst().get());
            Component listView = waitFor(frame, "Gallery_List_View_Button");
            SwingUtilities.invokeAndWait(() -> assertTrue(listView.getWidth() > 0 && listView.getHeight() > 0,
                    "list view button has a size: " + listView.getSize()));
        } finally {
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }

    @Test
    void aToolAddedInCodeWithoutItsToolSetComesFromTheTabsToolSet() throws Exception {
        new DefaultToolstrip();
        TSToolSet toolSet = new TSToolSet(new TSToolSetContents(SimpleDOMUtils.read(new File("examples/toolstrip/tools.xml").toURI().toURL())));
        toolSet.configureAndAdd("stop", new AbstractAction("stop") {
            @Override
            public void actionPerformed(ActionEvent e) {
            }
        });
        TSTabConfiguration configuration = new TSTabConfiguration("code", "Code");
        configuration.addSection("run", "Run");
        configuration.addTool("run", new TSTabConfiguration.ToolParameters("stop"));
        ToolstripTab[] tab = new ToolstripTab[1];
        SwingUtilities.invokeAndWait(() -> tab[0] = TSFactory.createTab(configuration, toolSet));
        assertEquals(1, tab[0].getModel().size(), "the section shows its tool");
    }

    @Test
    void checkBoxAndRadioToolsFollowTheirActionsAndTakeKeyTips(@TempDir File dir) throws Exception {
        Map<String, MJAbstractAction> actions = new HashMap<>();
        JFrame frame = showOptions(dir, actions);
        try {
            Robot robot = new Robot();
            List<AbstractButton> buttons = new ArrayList<>();
            SwingUtilities.invokeAndWait(() -> collect(frame.getContentPane(), buttons));
            AbstractButton autoscale = find(buttons, "Autoscale");
            assertNotNull(autoscale, "the check box shows its label without the mnemonic mark");
            SwingUtilities.invokeAndWait(() -> actions.get("autoscale").setSelected(true));
            SwingUtilities.invokeAndWait(() -> assertTrue(autoscale.isSelected(), "the box follows its action"));
            click(robot, autoscale);
            assertEquals("autoscale", fRun.poll(5, TimeUnit.SECONDS));
            assertFalse(actions.get("autoscale").isSelected(), "the action sees the box cleared");

            // Its key tip, as the host's key tip manager reads and types it, ticks it again.
            SwingUtilities.invokeAndWait(() -> {
                MnemonicsProvider provider = ((MnemonicsManagerImpl) MnemonicsManagers.get()).getProviders(frame).get(0);
                Mnemonic tab = provider.getMnemonics(new MnemonicPath()).getMnemonics().get(0);
                Mnemonic tip = provider.getMnemonics(new MnemonicPath(List.of(tab))).getMnemonics().stream()
                        .filter(m -> "u".equals(m.getMnemonic())).findFirst().orElseThrow();
                provider.select(new MnemonicPath(List.of(tab, tip)));
            });
            assertEquals("autoscale", fRun.poll(5, TimeUnit.SECONDS));
            assertTrue(actions.get("autoscale").isSelected());

            click(robot, find(buttons, "Inches"));
            assertEquals("inches", fRun.poll(5, TimeUnit.SECONDS));
            click(robot, find(buttons, "Points"));
            assertEquals("points", fRun.poll(5, TimeUnit.SECONDS));
            SwingUtilities.invokeAndWait(() -> assertFalse(find(buttons, "Inches").isSelected(), "one radio button of the group selected"));
        } finally {
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }

    @Test
    void returnInADropDownListFiresTheHighlightedItem(@TempDir File dir) throws Exception {
        JFrame frame = showOptions(dir, new HashMap<>());
        try {
            Robot robot = new Robot();
            List<AbstractButton> buttons = new ArrayList<>();
            SwingUtilities.invokeAndWait(() -> collect(frame.getContentPane(), buttons));
            click(robot, find(buttons, "More"));
            JList<?> list = (JList<?>) waitFor(frame, "trytools:morePopupList");
            // Down until the list shows the check box item highlighted, then Return.
            for (int i = 0; i < 3 && !isGridSelected(list); i++) {
                robot.keyPress(KeyEvent.VK_DOWN);
                robot.keyRelease(KeyEvent.VK_DOWN);
                robot.waitForIdle();
            }
            assertTrue(isGridSelected(list));
            robot.keyPress(KeyEvent.VK_ENTER);
            robot.keyRelease(KeyEvent.VK_ENTER);
            assertEquals("grid", fRun.poll(5, TimeUnit.SECONDS), "Return fires the highlighted item");
            robot.waitForIdle();
            SwingUtilities.invokeAndWait(() -> {
                assertFalse(list.isShowing(), "the popup closed");
                assertTrue(((ListItem) list.getSelectedValue()).getAttributes().getAttribute(ListItem.CHECKVALUE_STATE), "ticked");
            });
        } finally {
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }

    @Test
    void returnInASplitButtonListClicksNoOtherTool(@TempDir File dir) throws Exception {
        JFrame frame = showOptions(dir, new HashMap<>());
        try {
            Robot robot = new Robot();
            List<AbstractButton> buttons = new ArrayList<>();
            SwingUtilities.invokeAndWait(() -> collect(frame.getContentPane(), buttons));
            AbstractButton save = find(buttons, "Save");
            SwingUtilities.invokeAndWait(save::requestFocusInWindow);
            waitFor(save::isFocusOwner);
            robot.keyPress(KeyEvent.VK_ENTER);
            robot.keyRelease(KeyEvent.VK_ENTER);
            JList<?> list = (JList<?>) waitFor(frame, "trytools:savePopupList");
            for (int i = 0; i < 3 && !isGridSelected(list); i++) {
                robot.keyPress(KeyEvent.VK_DOWN);
                robot.keyRelease(KeyEvent.VK_DOWN);
                robot.waitForIdle();
            }
            robot.keyPress(KeyEvent.VK_ENTER);
            assertEquals("grid", fRun.poll(5, TimeUnit.SECONDS));
            // The same Return's typed Enter, as it reaches the tool when the focus comes back to it.
            waitFor(() -> !list.isShowing());
            SwingUtilities.invokeAndWait(save::requestFocusInWindow);
            waitFor(save::isFocusOwner);
            SwingUtilities.invokeAndWait(() -> save.dispatchEvent(
                    new KeyEvent(save, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, '\n')));
            robot.keyRelease(KeyEvent.VK_ENTER);
            robot.waitForIdle();
            SwingUtilities.invokeAndWait(() -> assertEquals(null, named(frame.getRootPane(), "trytools:savePopupList"), "no list opened again"));
            assertEquals(null, fRun.poll(), "no other tool run");
        } finally {
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }

    @Test
    void aSeparatorAfterAGroupInAListFallsAfterTheGroupsLastItem(@TempDir File dir) throws Exception {
        File tools = new File(dir, "tools.xml");
        Files.writeString(tools.toPath(), "<toolset id='listtools'>"
                + "<tool id='units' type='combo_box'><child_tool id='metric'/><separator/><child_tool id='points'/></tool>"
                + "<tool id='metric' type='group' header='none'><child_tool id='mm'/><child_tool id='cm'/></tool>"
                + "<tool id='mm' type='button' label='Millimeters'/><tool id='cm' type='button' label='Centimeters'/>"
                + "<tool id='points' type='button' label='Points'/></toolset>");
        TSToolSet toolSet = new TSToolSet(new TSToolSetContents(SimpleDOMUtils.read(tools.toURI().toURL())));
        for (String id : new String[] {"mm", "cm", "points"}) {
            toolSet.configureAndAdd(id, new AbstractAction(id) {
                @Override
                public void actionPerformed(ActionEvent e) {
                }
            });
        }
        JComboBox<?>[] box = new JComboBox<?>[1];
        SwingUtilities.invokeAndWait(() -> box[0] = (JComboBox<?>) TSFactory.createComponent(
                new TSToolPath("home", "units").appendTool("units", "listtools"), toolSet));
        assertEquals(3, box[0].getItemCount());
        assertFalse(((ListItem) box[0].getItemAt(0)).getAttributes().getAttribute(ListItem.HAS_SEPARATOR), "no line inside the group");
        assertTrue(((ListItem) box[0].getItemAt(1)).getAttributes().getAttribute(ListItem.HAS_SEPARATOR), "the line follows the group");
    }

    @Test
    void aListsLargeIconStyleIsKeptWhenTheToolSetIsSavedAndReadBack(@TempDir File dir) throws Exception {
        TSToolSetContents contents = new TSToolSetContents(SimpleDOMUtils.read(new java.io.ByteArrayInputStream((
                "<toolset id='styletools'><tool id='views' type='drop_down' label='Views' style='with_large_icon'>"
                + "<child_tool id='one'/></tool><tool id='one' type='button' label='One'/></toolset>").getBytes("UTF-8"))));
        assertEquals(ListStyle.LARGE_ICON_TEXT, contents.getTool("views").getStyle());
        org.w3c.dom.Document document = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        document.appendChild(contents.toXML(document));
        File saved = new File(dir, "saved.xml");
        javax.xml.transform.TransformerFactory.newInstance().newTransformer().transform(
                new javax.xml.transform.dom.DOMSource(document), new javax.xml.transform.stream.StreamResult(saved));
        TSToolSetContents readBack = new TSToolSetContents(SimpleDOMUtils.read(saved.toURI().toURL()));
        assertEquals(ListStyle.LARGE_ICON_TEXT, readBack.getTool("views").getStyle());
    }

    @Test
    void aButtonAddedToAColumnAfterItWasLaidOutIsShown() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ColumnTSComponent column = new ColumnTSComponent(new TSButton("One"));
            column.setSize(100, 90);
            column.doLayout();
            TSButton two = new TSButton("Two");
            column.add(two);
            assertEquals(column, two.getParent(), "the second button is in the column");
            assertEquals(2, column.getComponentCount());
        });
    }

    @Test
    void upOrDownInAGalleryIconViewWithNothingSelectedChangesNothing() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            CategorizedView view = new CategorizedView(new DefaultGalleryModel(), new GalleryOptions(),
                    GalleryOptions.PopupViewType.ICON, 300, new Dimension(80, 70), new Dimension(24, 24), true, false);
            try {
                JComponent pane = (JComponent) view.getScrollPane().getViewport().getView();
                for (String key : new String[] {"up", "down"}) {
                    pane.getActionMap().get(key).actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, key));
                }
                assertEquals(null, view.getSelectionModel().getSelectedItem());
            } finally {
                view.dispose();
            }
        });
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
        boolean[] met = new boolean[1];
        for (long end = System.currentTimeMillis() + 5000; !met[0] && System.currentTimeMillis() < end; Thread.sleep(50)) {
            SwingUtilities.invokeAndWait(() -> met[0] = condition.getAsBoolean());
        }
        assertTrue(met[0]);
    }

    private static boolean isGridSelected(JList<?> list) throws Exception {
        boolean[] grid = new boolean[1];
        SwingUtilities.invokeAndWait(() -> grid[0] = list.getSelectedValue() != null
                && "grid".equals(((ListItem) list.getSelectedValue()).getName()));
        return grid[0];
    }

    /** A check box, two radio buttons of one group and a drop-down and a split button list of a button and a check box. */
    private JFrame showOptions(File dir, Map<String, MJAbstractAction> actions) throws Exception {
        File tools = new File(dir, "tools.xml");
        Files.writeString(tools.toPath(), "<toolset id='trytools'>"
                + "<tool id='autoscale' type='check_box' label='A&amp;utoscale'/>"
                + "<tool id='inches' type='radio_button' label='&amp;Inches'/>"
                + "<tool id='points' type='radio_button' label='&amp;Points'/>"
                + "<tool id='more' type='drop_down' label='More'><child_tool id='one'/><child_tool id='grid'/></tool>"
                + "<tool id='save' type='split_button' label='Save'><child_tool id='one'/><child_tool id='grid'/></tool>"
                + "<tool id='one' type='button' label='One'/><tool id='grid' type='check_box' label='Grid'/></toolset>");
        DefaultToolstrip toolstrip = new DefaultToolstrip();
        TSToolSet toolSet = new TSToolSet(new TSToolSetContents(SimpleDOMUtils.read(tools.toURI().toURL())));
        for (String id : new String[] {"autoscale", "inches", "points", "one", "grid"}) {
            MJAbstractAction action = new MJAbstractAction(id) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (id.equals("inches") || id.equals("points")) {
                        // the tool's own code keeps its group: the other one is cleared
                        actions.get(id.equals("inches") ? "points" : "inches").setSelected(false);
                    }
                    fRun.add(id);
                }
            };
            actions.put(id, action);
            toolSet.configureAndAdd(id, action);
        }
        TSTabConfiguration configuration = new TSTabConfiguration("home", "Home");
        configuration.addSection("options", "Options");
        for (String id : new String[] {"autoscale", "inches", "points"}) {
            configuration.addTool("options", new TSTabConfiguration.ToolParameters(id));
        }
        configuration.addSection("list", "List");
        configuration.addTool("list", new TSTabConfiguration.ToolParameters("more"));
        configuration.addTool("list", new TSTabConfiguration.ToolParameters("save"));
        JFrame frame = new JFrame("Toolstrip");
        SwingUtilities.invokeAndWait(() -> {
            toolstrip.getModel().add(TSFactory.createTab(configuration, toolSet));
            toolstrip.setCurrentTab("home");
            frame.add(toolstrip.getComponent(), BorderLayout.NORTH);
            frame.setBounds(0, 0, 600, 300);
            frame.setVisible(true);
        });
        new Robot().waitForIdle();
        return frame;
    }

    private static Component waitFor(JFrame frame, String name) throws Exception {
        Component[] found = new Component[1];
        for (long end = System.currentTimeMillis() + 5000; found[0] == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            SwingUtilities.invokeAndWait(() -> found[0] = named(frame.getRootPane(), name));
        }
        assertNotNull(found[0], name + " shown");
        return found[0];
    }

    private static Component named(Container c, String name) {
        for (Component child : c.getComponents()) {
            Component hit = name.equals(child.getName()) && child.isShowing() ? child
                    : child instanceof Container ? named((Container) child, name) : null;
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    private static void click(Robot robot, Component c) throws Exception {
        Point[] p = new Point[1];
        SwingUtilities.invokeAndWait(() -> {
            p[0] = c.getLocationOnScreen();
            p[0].translate(c.getWidth() / 2, c.getHeight() / 2);
        });
        robot.mouseMove(p[0].x, p[0].y);
        robot.delay(100);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        robot.waitForIdle();
    }

    private static void collect(Container c, List<AbstractButton> out) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton) {
                out.add((AbstractButton) child);
            }
            if (child instanceof Container) {
                collect((Container) child, out);
            }
        }
    }

    private static AbstractButton find(List<AbstractButton> buttons, String text) {
        return buttons.stream().filter(b -> text.equals(b.getText())).findFirst().orElse(null);
    }
}
