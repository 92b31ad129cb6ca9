// New file name dialog: plays the host, and no more. The host asks the dialog for a new name of a
// file whose name is no valid identifier; type a name (one with '/' is refused) and Save.
//   jshell --class-path target/classes:$(cat cp.txt) examples/007_newfilename.jsh
var file = new java.io.File(System.getProperty("java.io.tmpdir"), "my-file.m");
var chosen = new java.util.concurrent.CompletableFuture<java.io.File>();
javax.swing.SwingUtilities.invokeLater(() -> chosen.complete(
    com.mathworks.mlwidgets.dialog.SpecifyNewFilenameDialog.getNewFilenameForBadFilename(file, "Save As", null)));
System.out.println("new file: " + chosen.get());
/exit
