// Property inspector: plays the host, and no more. The engine starts and its inspector services
// (the host's `inspect`) open the inspector on a Java object, here a button; its properties are
// listed, and an edit in the Value column (Enter or leaving the field) changes the button.
// Run under a display; close the inspector to end.
//   jshell --class-path target/classes:$(cat cp.txt) examples/005_inspector.jsh
host.HostLauncher.startEngine();
var button = new javax.swing.JButton("Press me");
com.mathworks.mlservices.MLInspectorServices.inspectObject(button);
Thread.sleep(3000);
while (com.mathworks.mlservices.MLInspectorServices.isInspectorOpen()) Thread.sleep(1000);
System.out.println("text = " + button.getText());
/exit
