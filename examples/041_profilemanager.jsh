// The host's part for the cluster profile manager (041 ui.profile), and no more: the desktop's
// Parallel menu opens it with ProfileManagerUI.showDialog(). The manager asks the engine (its
// stand-in) for the profiles and lists them; this prints what the table lists and the default.
// Run (under a display): jshell -R-Dprefdir=/tmp/pmprefs -R-Djava.library.path=target/native \
//     --class-path target/classes:$(cat cp.txt) examples/041_profilemanager.jsh
import com.mathworks.toolbox.distcomp.ui.profile.ProfileManagerUI;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileManager;
import javax.swing.*;
import java.awt.*;

JTable table(Component c) {
    if (c instanceof JTable) return (JTable) c;
    if (c instanceof Container) for (Component k : ((Container) c).getComponents()) { JTable t = table(k); if (t != null) return t; }
    return null;
}

ProfileManagerUI.showDialog();
Thread.sleep(8000);
SwingUtilities.invokeAndWait(() -> {
    JTable t = table(ProfileManagerUI.getProfileManagerUI());
    for (int r = 0; r < t.getRowCount(); r++) System.out.println("profile: " + t.getValueAt(r, 0));
});
System.out.println("default: " + ProfileManager.Provider.INSTANCE.getProfileManager().getDefaultProfileName());
Thread.sleep(Long.getLong("keepOpenMillis", 0L));
/exit
