package com.mathworks.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.inject.AbstractModule;
import com.mathworks.instutil.LicenseNumberProvider;
import com.mathworks.instutil.PlatformImpl;
import com.mathworks.wizard.model.AbstractFolder;
import com.mathworks.wizard.model.FolderAccessException;
import com.mathworks.wizard.model.Model;
import com.mathworks.wizard.model.SwitchImpl;
import com.mathworks.wizard.resources.WizardComponentName;
import com.mathworks.wizard.ui.panels.PanelStepBuilder;
import com.mathworks.wizard.workflow.AbstractSimpleWorkflow;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A workflow of folder selection and confirmation; Next, Back, Next, Finish gives SUCCESS. */
class WizardLauncherTest {

    @Test
    void folderThenConfirmationFinishesWithSuccess(@TempDir Path root) throws Exception {
        final File install = root.resolve("install").toFile();
        install.mkdirs();
        final AbstractFolder folder = new AbstractFolder() {
            private String path = install.getPath();
            protected void set(String p) { path = p; }
            protected void create(String p) throws FolderAccessException { new File(p).mkdirs(); }
            protected long getSpaceRequired(String p) { return 1; }
            public String getPath() { return path; }
            public String getDefaultPath() { return install.getPath(); }
        };
        ExitHandler handler = WizardLauncher.start(new String[] {"-root", root.toString()}, new AbstractModule() {
            protected void configure() {
                bind(Workflow.class).toInstance(new AbstractSimpleWorkflow() {
                    protected void construct(PanelStepBuilder steps) {
                        addStep(steps.buildFolderSelectionStep(folder));
                        addStep(steps.buildConfirmationStep("Folder: " + folder.getPath()));
                    }
                });
            }
        });
        click(WizardComponentName.NEXT_BUTTON);
        click(WizardComponentName.BACK_BUTTON);
        click(WizardComponentName.NEXT_BUTTON);
        click(WizardComponentName.FINISH_BUTTON);
        assertEquals(ExitStatus.SUCCESS, handler.getExitStatus());
    }

    @Test
    void fileInstallationKeyShorterThanTheFormatIsRefused(@TempDir Path root) throws Exception {
        final SwitchImpl hasFik = new SwitchImpl();
        ExitHandler handler = WizardLauncher.start(new String[] {"-root", root.toString()}, new AbstractModule() {
            protected void configure() {
                bind(Workflow.class).toInstance(new AbstractSimpleWorkflow() {
                    protected void construct(PanelStepBuilder steps) {
                        addStep(steps.buildFikStep(hasFik));
                        addStep(steps.buildConfirmationStep("key given"));
                    }
                });
            }
        });
        click(WizardComponentName.FIK_RB1);
        Component[] field = new Component[1];
        AbstractButton[] next = new AbstractButton[1];
        SwingUtilities.invokeAndWait(() -> {
            for (Frame f : Frame.getFrames()) {
                if (!f.isShowing()) continue;
                field[0] = find(f, WizardComponentName.FIK_TEXTFIELD.toString());
                next[0] = (AbstractButton) find(f, WizardComponentName.NEXT_BUTTON.toString());
            }
        });
        SwingUtilities.invokeAndWait(() -> ((JTextComponent) field[0]).setText("12345-67890-12345-6"));
        assertFalse(next[0].isEnabled(), "a 19-character key is refused");
        SwingUtilities.invokeAndWait(() -> ((JTextComponent) field[0]).setText("12345-67890-12345-67"));
        assertTrue(next[0].isEnabled());
        click(WizardComponentName.NEXT_BUTTON);
        click(WizardComponentName.FINISH_BUTTON);
        assertEquals(ExitStatus.SUCCESS, handler.getExitStatus());
        assertTrue(hasFik.getValue());
    }

    @Test
    void licenseNumberPageNeedsNonBlankTextAndStoresItTrimmed(@TempDir Path root) throws Exception {
        final String[] stored = {""};
        final LicenseNumberProvider number = new LicenseNumberProvider() {
            public String getLicenseNumber() { return stored[0]; }
            public void setLicenseNumber(String n) { stored[0] = n; }
        };
        ExitHandler handler = WizardLauncher.start(new String[] {"-root", root.toString()}, new AbstractModule() {
            protected void configure() {
                bind(Workflow.class).toInstance(new AbstractSimpleWorkflow() {
                    protected void construct(PanelStepBuilder steps) {
                        addStep(steps.buildLicenseNumberStep(number));
                        addStep(steps.buildConfirmationStep("licence number given"));
                    }
                });
            }
        });
        Component[] field = new Component[1];
        AbstractButton[] next = new AbstractButton[1];
        for (int i = 0; i < 100 && field[0] == null; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                for (Frame f : Frame.getFrames()) {
                    if (!f.isShowing()) continue;
                    field[0] = find(f, WizardComponentName.LICENSE_TEXTFIELD.toString());
                    next[0] = (AbstractButton) find(f, WizardComponentName.NEXT_BUTTON.toString());
                }
            });
        }
        assertNotNull(field[0], "licence number page not shown");
        // A newer page with no help key has no Help button.
        SwingUtilities.invokeAndWait(() -> assertNull(find(SwingUtilities.getWindowAncestor(field[0]), WizardComponentName.HELP_BUTTON.toString())));
        assertFalse(next[0].isEnabled(), "an empty number is refused");
        SwingUtilities.invokeAndWait(() -> ((JTextComponent) field[0]).setText("  "));
        assertFalse(next[0].isEnabled(), "a blank number is refused");
        SwingUtilities.invokeAndWait(() -> ((JTextComponent) field[0]).setText(" 12 "));
        assertTrue(next[0].isEnabled());
        click(WizardComponentName.NEXT_BUTTON);
        click(WizardComponentName.FINISH_BUTTON);
        assertEquals(ExitStatus.SUCCESS, handler.getExitStatus());
        assertEquals("12", stored[0]);
    }

    @Test
    void twoStepVerificationPageNeedsACodeAndStoresItTrimmed(@TempDir Path root) throws Exception {
        final String[] code = {""};
        final Model<String> codeModel = new Model<String>() {
            public String get() { return code[0]; }
            public void set(String value) { code[0] = value; }
        };
        final Model<String> text = new Model<String>() {
            public String get() { return "A code was sent."; }
            public void set(String value) { }
        };
        ExitHandler handler = WizardLauncher.start(new String[] {"-root", root.toString()}, new AbstractModule() {
            protected void configure() {
                bind(Workflow.class).toInstance(new AbstractSimpleWorkflow() {
                    protected void construct(PanelStepBuilder steps) {
                        addStep(steps.build2SVStep("Installer", new PlatformImpl(), text, text, codeModel));
                        addStep(steps.buildConfirmationStep("code given"));
                    }
                });
            }
        });
        Component[] field = new Component[1];
        AbstractButton[] next = new AbstractButton[1];
        for (int i = 0; i < 100 && field[0] == null; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                for (Frame f : Frame.getFrames()) {
                    if (!f.isShowing()) continue;
                    field[0] = find(f, WizardComponentName.TWO_SV_TEXTFIELD.toString());
                    next[0] = (AbstractButton) find(f, WizardComponentName.NEXT_BUTTON.toString());
                }
            });
        }
        assertNotNull(field[0], "verification code page not shown");
        assertFalse(next[0].isEnabled(), "no code, no Next");
        SwingUtilities.invokeAndWait(() -> ((JTextComponent) field[0]).setText(" 654321 "));
        assertTrue(next[0].isEnabled());
        click(WizardComponentName.NEXT_BUTTON);
        click(WizardComponentName.FINISH_BUTTON);
        assertEquals(ExitStatus.SUCCESS, handler.getExitStatus());
        assertEquals("654321", code[0]);
    }

    @Test
    void compatibilityErrorPageOnlyLetsTheUserGoBack(@TempDir Path root) throws Exception {
        final SwitchImpl hasFik = new SwitchImpl();
        ExitHandler handler = WizardLauncher.start(new String[] {"-root", root.toString()}, new AbstractModule() {
            protected void configure() {
                bind(Workflow.class).toInstance(new AbstractSimpleWorkflow() {
                    protected void construct(PanelStepBuilder steps) {
                        addStep(steps.buildFikStep(hasFik));
                        addStep(steps.createCompatibilityErrorPanelStep("R1"));
                    }
                });
            }
        });
        click(WizardComponentName.FIK_RB2);
        click(WizardComponentName.NEXT_BUTTON);
        Component[] error = new Component[1];
        AbstractButton[] next = new AbstractButton[1];
        for (int i = 0; i < 100 && error[0] == null; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                for (Frame f : Frame.getFrames()) {
                    if (!f.isShowing()) continue;
                    error[0] = find(f, WizardComponentName.COMPATIBILITY_ERROR_PANEL.toString());
                    next[0] = (AbstractButton) find(f, WizardComponentName.FINISH_BUTTON.toString());
                }
            });
        }
        assertNotNull(error[0], "compatibility error page not shown");
        assertTrue(((JTextComponent) error[0]).getText().contains(new PlatformImpl().getArchString()));
        assertFalse(next[0].isEnabled(), "no way forward");
        click(WizardComponentName.BACK_BUTTON);
        click(WizardComponentName.FIK_RB1);
        SwingUtilities.invokeAndWait(() -> { for (Frame f : Frame.getFrames()) f.dispose(); });
    }

    @Test
    void trialsWelcomePageListsTheTrialsAndHasNoWayBack(@TempDir Path root) throws Exception {
        ExitHandler handler = WizardLauncher.start(new String[] {"-root", root.toString()}, new AbstractModule() {
            protected void configure() {
                bind(Workflow.class).toInstance(new AbstractSimpleWorkflow() {
                    protected void construct(PanelStepBuilder steps) {
                        addStep(steps.buildTrialsWelcomePanelStep(java.util.List.of("Alpha", "Beta")));
                    }
                });
            }
        });
        Component[] shown = new Component[3];
        for (int i = 0; i < 100 && shown[2] == null; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                for (Frame f : Frame.getFrames()) {
                    if (!f.isShowing()) continue;
                    shown[0] = find(f, WizardComponentName.WELCOME_LABEL_TRIALS_TEXT.toString());
                    shown[1] = find(f, WizardComponentName.BACK_BUTTON.toString());
                    shown[2] = find(f, WizardComponentName.WELCOME_FOOTER.toString());
                }
            });
        }
        assertNotNull(shown[2], "trials welcome page not shown");
        String text = ((JTextComponent) shown[0]).getDocument().getText(0, ((JTextComponent) shown[0]).getDocument().getLength());
        assertTrue(text.contains("Alpha") && text.contains("Beta"), text);
        assertFalse(shown[1].isEnabled(), "no way back");
        click(WizardComponentName.FINISH_BUTTON);
        assertEquals(ExitStatus.SUCCESS, handler.getExitStatus());
    }

    @Test
    void emptyNotesGiveNoPageAndNotesAreShownWithNoWayBack(@TempDir Path root) throws Exception {
        WizardLauncher.start(new String[] {"-root", root.toString()}, new AbstractModule() {
            protected void configure() {
                bind(Workflow.class).toInstance(new AbstractSimpleWorkflow() {
                    protected void construct(PanelStepBuilder steps) {
                        addStep(steps.buildNotesStep(""));
                        addStep(steps.buildNotesStep("Restart the computer after the install."));
                    }
                });
            }
        });
        Component[] shown = new Component[2];
        for (int i = 0; i < 100 && shown[0] == null; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                for (Frame f : Frame.getFrames()) {
                    if (!f.isShowing()) continue;
                    shown[0] = find(f, WizardComponentName.SETUP_TEXT_PANE.toString());
                    shown[1] = find(f, WizardComponentName.BACK_BUTTON.toString());
                }
            });
        }
        assertNotNull(shown[0], "notes page not shown");
        assertTrue(((JTextComponent) shown[0]).getText().contains("Restart the computer"));
        assertFalse(shown[1].isEnabled(), "no way back");
        SwingUtilities.invokeAndWait(() -> { for (Frame f : Frame.getFrames()) f.dispose(); });
    }

    /** The footer image leaves the button row room, so Cancel and Help stand in the window. */
    @Test
    void cancelAndHelpStandInTheWindowAndCancelEndsTheWizard(@TempDir Path root) throws Exception {
        ExitHandler handler = WizardLauncher.start(new String[] {"-root", root.toString()}, new AbstractModule() {
            protected void configure() {
                bind(Workflow.class).toInstance(new AbstractSimpleWorkflow() {
                    protected void construct(PanelStepBuilder steps) {
                        addStep(steps.buildConfirmationStep("Folder: " + root));
                    }
                });
            }
        });
        AbstractButton[] buttons = new AbstractButton[2];
        for (int i = 0; i < 100 && buttons[1] == null; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                for (Frame f : Frame.getFrames()) {
                    if (!f.isShowing()) continue;
                    buttons[0] = (AbstractButton) find(f, WizardComponentName.CANCEL_BUTTON.toString());
                    buttons[1] = (AbstractButton) find(f, WizardComponentName.HELP_BUTTON.toString());
                }
            });
        }
        assertNotNull(buttons[1], "wizard not shown");
        SwingUtilities.invokeAndWait(() -> {
            for (AbstractButton b : buttons) {
                JRootPane window = SwingUtilities.getRootPane(b);
                Rectangle where = SwingUtilities.convertRectangle(b.getParent(), b.getBounds(), window);
                assertTrue(new Rectangle(window.getSize()).contains(where), b.getName() + " at " + where);
            }
        });
        SwingUtilities.invokeLater(buttons[0]::doClick);
        Window[] question = new Window[1];
        for (int i = 0; i < 100 && question[0] == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows())
                if (w.isShowing() && WizardComponentName.QUESTION_DIALOG.toString().equals(w.getName())) question[0] = w;
        }
        assertNotNull(question[0], "Cancel asks first");
        SwingUtilities.invokeAndWait(() -> ((JOptionPane) find(question[0], JOptionPane.class)).setValue(JOptionPane.YES_OPTION));
        assertEquals(ExitStatus.CANCELLED, handler.getExitStatus());
    }

    private static void click(WizardComponentName name) throws Exception {
        AbstractButton[] button = new AbstractButton[1];
        for (int i = 0; i < 100 && button[0] == null; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                for (Frame f : Frame.getFrames()) {
                    if (!f.isShowing()) continue;
                    Component c = find(f, name.toString());
                    if (c instanceof AbstractButton && c.isShowing() && c.isEnabled()) button[0] = (AbstractButton) c;
                }
            });
        }
        assertNotNull(button[0], name + " not shown");
        SwingUtilities.invokeAndWait(() -> button[0].doClick());
    }

    private static Component find(Container c, Class<?> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) return child;
            if (child instanceof Container) {
                Component found = find((Container) child, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Component find(Container c, String name) {
        for (Component child : c.getComponents()) {
            if (name.equals(child.getName())) return child;
            if (child instanceof Container) {
                Component found = find((Container) child, name);
                if (found != null) return found;
            }
        }
        return null;
    }
}
