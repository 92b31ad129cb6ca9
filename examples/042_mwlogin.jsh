// The cluster's sign-in (042 mwlogin): a cluster that needs an online licence asks the user to sign
// in before it hands the login token on. The dialog asks to continue; the sign-in service is a
// stand-in that always refuses, so validate() gives no user/token pair.
import com.mathworks.toolbox.distcomp.mwlogin.*;

UserTokenPair pair = new LoginTokenValidation(true).validate();
System.out.println("signed in: " + (pair == null ? "no (refused)" : pair.getUserName()));
/exit
