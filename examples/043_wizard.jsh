// The host's part for the installation wizard framework (043_mathworks), and no more: the
// product's launcher hands WizardLauncher its workflow (here: the trials welcome, folder selection, licence
// number, the two-step verification code, the options, confirmation, the product configuration notes, then the
// install agent's final page), then
// waits for the exit handler's result.
// Run: xvfb-run -a jshell -R-Dhost.root=/tmp/wizroot --class-path target/classes:$(cat cp.txt) examples/043_wizard.jsh
import com.google.inject.AbstractModule;
import com.mathworks.instutil.LicenseNumberProvider;
import com.mathworks.instutil.PlatformImpl;
import com.mathworks.wizard.*;
import com.mathworks.wizard.model.*;
import com.mathworks.wizard.ui.panels.PanelStepBuilder;
import com.mathworks.wizard.workflow.AbstractSimpleWorkflow;
import java.io.File;

String root = System.getProperty("host.root", "/tmp/wizroot");
new File(root).mkdirs();

class InstallFolder extends AbstractFolder {
    private String path = new File(root, "install").getPath();
    protected void set(String scrubbedPath) { path = scrubbedPath; }
    protected void create(String scrubbedPath) throws FolderAccessException {
        if (!new File(scrubbedPath).mkdirs()) throw new FolderAccessException("cannot create " + scrubbedPath);
    }
    protected long getSpaceRequired(String scrubbedPath) { return 1; } // MB, as the free space is given
    public String getPath() { return path; }
    public String getDefaultPath() { return new File(root, "install").getPath(); }
}
InstallFolder folder = new InstallFolder();

class LicenseNumber implements LicenseNumberProvider {
    private String number = "";
    public String getLicenseNumber() { return number; }
    public void setLicenseNumber(String licenseNumber) { number = licenseNumber; }
}
LicenseNumber number = new LicenseNumber();

class Value<T> implements Model<T> {
    private T value;
    Value(T value) { this.value = value; }
    public T get() { return value; }
    public void set(T value) { this.value = value; }
}
Value<String> build = new Value<>("1");
Value<String> sentTo = new Value<>("A verification code was sent to the account's phone.");
Value<String> code = new Value<>("");
Value<File> destination = new Value<>(new File(root, "install"));

class FolderThenConfirm extends AbstractSimpleWorkflow {
    protected void construct(PanelStepBuilder steps) {
        addStep(steps.buildTrialsWelcomePanelStep(java.util.List.of("Trial product A", "Trial product B")));
        addStep(steps.buildFolderSelectionStep(folder));
        addStep(steps.buildLicenseNumberStep(number));
        addStep(steps.build2SVStep("Installer", new PlatformImpl(), build, sentTo, code));
        addStep(steps.buildMacInstallationOptionsStep());
        addStep(steps.buildConfirmationStep("Install into the folder chosen on the folder page."));
        addStep(steps.buildNotesStep("Restart the computer after the install."));
        addStep(steps.buildInstallAgentFinalPanel("Installed in the folder chosen on the folder page.", destination));
    }
}

ExitHandler handler = WizardLauncher.start(new String[] {"-root", root}, new AbstractModule() {
    protected void configure() { bind(Workflow.class).toInstance(new FolderThenConfirm()); }
});
System.out.println("wizard exit status: " + handler.getExitStatus() + ", folder " + folder.getPath()
    + ", licence number " + number.getLicenseNumber() + ", verification code " + code.get());
/exit
