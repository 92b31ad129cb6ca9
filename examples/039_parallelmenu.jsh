// The host's part for the desktop's Parallel menu (039 ui.desk), and no more: the desktop hands its
// Parallel menu to MLDesktopParallelMenu.populate(JMenu). The cluster profiles are read from the
// host's settings (parallel.profiles), where the engine keeps them: this puts one there with its
// job manager scheduler component (parallel.schedulercomponents.MJS), as the engine does when a
// profile is made, opens a frame with the menu, picks the profile as the
// default from the menu and prints the menu's items.
// Run (under a display): jshell -R-Dprefdir=/tmp/pmprefs -R-Djava.library.path=target/native \
//     --class-path target/classes:$(cat cp.txt) examples/039_parallelmenu.jsh
import com.mathworks.services.settings.SettingPath;
import com.mathworks.toolbox.distcomp.ui.desk.MLDesktopParallelMenu;
import com.mathworks.toolbox.distcomp.ui.profile.model.SettingsDefaultProfileName;
import javax.swing.*;

String profile = System.getProperty("profile", "MyCluster");
SettingPath node = new SettingPath("parallel", "profiles").addNode(profile);
node.addSetting("Description", "A cluster of my own");
node.addSetting("SchedulerComponent", profile + "Scheduler");
new SettingPath("parallel", "schedulercomponents", "MJS").addNode(profile + "Scheduler");

JMenu menu = new JMenu("Parallel");
JFrame frame = new JFrame("Desktop");
SwingUtilities.invokeAndWait(() -> {
    MLDesktopParallelMenu.populate(menu);
    JMenuBar bar = new JMenuBar();
    bar.add(menu);
    frame.setJMenuBar(bar);
    frame.setSize(400, 300);
    frame.setVisible(true);
});
void print(JMenu m, String indent) {
    for (int i = 0; i < m.getItemCount(); i++) {
        JMenuItem item = m.getItem(i);
        System.out.println(indent + item.getText());
        if (item instanceof JMenu) print((JMenu) item, indent + "  ");
    }
}
SwingUtilities.invokeAndWait(() -> print(menu, ""));
JMenu defaults = (JMenu) menu.getItem(0);
SwingUtilities.invokeAndWait(() -> defaults.getItem(0).doClick());
Thread.sleep(3000); // the profile analyzer asks the engine before the default is written
System.out.println("default: " + SettingsDefaultProfileName.getInstance().getDefaultProfileName());
Thread.sleep(Long.getLong("keepOpenMillis", 0L));
/exit
