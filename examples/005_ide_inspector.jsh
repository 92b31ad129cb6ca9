// Older property inspector: plays its caller (the scope's property pages, the host), and no more.
// It opens on a Java object, here a button; click a value, type and press Enter, and the button
// changes. Run under a display; the script ends after a minute.
//   jshell --class-path target/classes:$(cat cp.txt) examples/005_ide_inspector.jsh
host.HostLauncher.startEngine();
var button = new javax.swing.JButton("Press me");
com.mathworks.ide.inspector.Inspector.inspectObject(button);
Thread.sleep(60000);
System.out.println("text = " + button.getText());
/exit
