// The cluster's embedded sign-in (039 mwlogin), as the host calls it: the message service is started,
// and a dialog over the host's window shows the sign-in page at -R-Durl in the embedded browser. The
// vendor's sign-in service is not rebuilt: its stand-in (host.SignInService) shows a sign-in form and
// refuses every sign-in, and the dialog shows the refusal; no user and token come on the login channel,
// so closing the dialog gives no user/token pair.
//   java -cp target/classes host.SignInService 8080 &
//   jshell -R-Djava.library.path=target/native -R-Durl=http://127.0.0.1:8080/login --class-path target/classes:$(cat cp.txt) examples/039_mwlogin.jsh
import com.mathworks.connector.message_service.api.JniMessageServiceAdaptor;
import com.mathworks.connector.message_service.impl.JniMessageServiceAdaptorImpl;
import com.mathworks.toolbox.distcomp.mwlogin.*;
import javax.swing.*;

host.HostConnector.load();
JniMessageServiceAdaptor.setImpl(new JniMessageServiceAdaptorImpl());
JniMessageServiceAdaptor.start();
JFrame frame = new JFrame("Host");
SwingUtilities.invokeAndWait(() -> { frame.setSize(1000, 700); frame.setVisible(true); });
UserTokenPair pair = new EmbeddedLoginTokenValidation(System.getProperty("url"), "Sign In",
        new LoginParentProvider(frame)).showWebDialog().get();
System.out.println("signed in: " + (pair == null ? "no" : pair.getUserName()));
System.exit(0);
