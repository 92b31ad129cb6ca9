// The host's preferences dialog, and no more, for an add-on's preference panel (114 EditingConfig,
// FontConfig, ExecutionConfig; 115 GeneralConfig, CanvasConfig, EditorConfig, FigureConfig,
// WorldConfig; 136 GeneralConfig): it builds the panel (createPrefsPanel), lets it ask the engine
// for its values (initPrefsPanel) and on OK commits the changes (commitPrefsChanges(true)); the
// engine stand-in keeps getpref/setpref in engine.prf in the preference folder (-Dprefdir).
// Run: xvfb-run -a -s "-screen 0 1280x1024x24" jshell -R-Dprefdir=/tmp/prefs -R-Dpanel=com.mathworks.toolbox.sl3d.preferences.GeneralConfig -R-Dseconds=60 --class-path target/classes:$(cat cp.txt) examples/114_preferences.jsh
import com.mathworks.jmi.*;
NativeMatlab.startEngine(false);
Class<?> panel = Class.forName(System.getProperty("panel", "com.mathworks.toolbox.simulink.preferences.EditingConfig"));
javax.swing.JFrame[] frame = new javax.swing.JFrame[1];
java.awt.EventQueue.invokeAndWait(() -> {
    try {
        frame[0] = new javax.swing.JFrame("Preferences: " + panel.getSimpleName());
        frame[0].add((java.awt.Component) panel.getMethod("createPrefsPanel").invoke(null));
        javax.swing.JButton ok = new javax.swing.JButton("OK");
        ok.addActionListener(e -> {
            try { panel.getMethod("commitPrefsChanges", boolean.class).invoke(null, true); } catch (Exception x) { x.printStackTrace(); }
            frame[0].dispose();
        });
        frame[0].add(ok, java.awt.BorderLayout.SOUTH);
        frame[0].pack();
        frame[0].setVisible(true);
        panel.getMethod("initPrefsPanel").invoke(null);
    } catch (Exception x) { x.printStackTrace(); }
});
Thread.sleep(Long.getLong("seconds", 5) * 1000);
/exit
