package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.JobManagerMetrics;
import com.mathworks.toolbox.distcomp.mjs.Logger;
import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;
import com.mathworks.toolbox.distcomp.mjs.auth.InvalidPasswordException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.util.i18n.I18nRuntimeException;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.PartialResultException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.net.ssl.SSLHandshakeException;

/**
 * Class that communicates with an LDAP server to check whether a set of provided credentials are valid.
 * Configurable using a set of java properties provided as a <code>Map&lt;String, String&gt;</code>. Required
 * properties include the url of the LDAP server and details of the user search.
 */
public class LDAPPasswordChecker implements PasswordChecker
{
    private final String fURL;
    private final String fSecurityPrincipalFormat;
    private final String fUsernameToken;
    private final String fUserFilter;
    private final String fUserFilterSearchBase;
    private final Map<String, String> fEnvironment;

    private static final String NAMING_CONTEXTS = "namingContexts";

    /**
     * Constructor with LDAP server details.
     * 
     * @param url
     *            The url of the LDAP server to query e.g. <code>ldap://localhost:389</code>.
     * @param securityPrincipalFormat
     *            The way that user names are formed in the LDAP server as a format string e.g.
     *            <code>cn=%0%,dc=example,dc=com</code> for the example user
     *            <code>mworker</code>.
     * @param usernameToken
     *            The string to replace with the actual username when querying the LDAP server.
     * @param userFilter
     *            The (optional) search filter for users e.g. <code>(&(objectClass=person))</code>.
     * @param userFilterSearchBase
     *            The (optional) search base for user search e.g. <code>cn=User,dc=example,dc=com</code>.
     * @param environment
     *            Any extra environment arguments to pass into the {@link InitialDirContext}.
     */
    public LDAPPasswordChecker(String url, String securityPrincipalFormat, String usernameToken,
                                String userFilter, String userFilterSearchBase, Map<String, String> environment)
    {
        fURL = url;
        fSecurityPrincipalFormat = securityPrincipalFormat;
        fUsernameToken = usernameToken;
        fUserFilter = userFilter;
        fUserFilterSearchBase = userFilterSearchBase;
        // Copied, so later changes to the caller's map do not alter the environment used for
        // binds.
        fEnvironment = new LinkedHashMap<>(environment);
    }

    /**
     * Method to check new username/password credentials against the existing user database.
     * 
     * @param userIdentity
     *            <code>UserIdentity</code> object that contains the <code>String</code> username.
     * @param passwordData
     *            {@link Erasable} wrapping the password
     * @throws InvalidPasswordException
     */
    @Override
    public void checkPassword(UserIdentity userIdentity, Erasable passwordData) throws InvalidPasswordException
    {
        // Don't allow login attempts with no password
        String password = String.valueOf(passwordData.toCharArray());
        // An empty password is rejected before any bind. LDAP servers can treat a bind with an
        // empty password as an unauthenticated bind that succeeds, which would prove nothing about
        // the user.
        if (password.isEmpty())
        {
            JobManagerMetrics.recordLDAPAuthenticationFailure( userIdentity.getSimpleUsername() );
            throw new InvalidPasswordException(userIdentity, true, true);
        }

        try
        {
            // A new Hashtable is built per call, as InitialDirContext requires. The entries put
            // below override the same keys from fEnvironment.
            final Hashtable<String, String> environment = new Hashtable<>(fEnvironment);
            environment.put(javax.naming.Context.PROVIDER_URL, fURL);
            // This uses DN escaping, not filter escaping, because the principal is a distinguished
            // name. Every occurrence of fUsernameToken is replaced, so "a,b" yields "a\,b".
            final String escapedUsername = escapeLDAPUsername(userIdentity.getSimpleUsername());
            environment.put(javax.naming.Context.SECURITY_PRINCIPAL, fSecurityPrincipalFormat.replace(fUsernameToken, escapedUsername));
            environment.put(javax.naming.Context.SECURITY_CREDENTIALS, password);

            // The bind performed here is the password check. Wrong credentials surface as
            // AuthenticationException.
            DirContext context = new InitialDirContext(environment);
            try
            {
                // The search runs on the user's own bound context, so it sees only entries that
                // user can read.
                if (!isWithinUserFilter(userIdentity, fUserFilter, fUsernameToken, fUserFilterSearchBase, context))
                {
                    JobManagerMetrics.recordUnauthorizedUserRegistration( userIdentity.getSimpleUsername() );
                    throw new InvalidPasswordException(userIdentity, true, true);
                }
            }
            finally
            {
                // The context is closed on both the accept and reject paths.
                context.close();
            }
            // Success is recorded only after both the bind and the filter check pass.
            JobManagerMetrics.recordLDAPAuthentication( userIdentity.getSimpleUsername() );
        }
        catch (AuthenticationException e)
        {
            // AuthenticationException is a NamingException subclass, so this handler must stay
            // ahead of the general one.
            Logger.log(DistcompLevel.ONE, this, "Invalid username '" + userIdentity.getSimpleUsername() + "' or password", e);
            JobManagerMetrics.recordLDAPAuthenticationFailure(userIdentity.getSimpleUsername());
            throw new InvalidPasswordException(userIdentity, true, true);
        }
        catch (NamingException e)
        {
            Logger.log(DistcompLevel.ONE, this, "LDAP server authentication failed", e);
            // The root cause decides the error type. An unknown host, a socket failure or a
            // malformed URL becomes a connect error, and a malformed URL counts whatever the outer
            // type. A TLS handshake failure is reported separately, and anything else becomes a
            // general server error.
            Throwable rootCause = e.getRootCause();
            if ((e instanceof CommunicationException && rootCause instanceof UnknownHostException)
                || (e instanceof CommunicationException && rootCause instanceof SocketException)
                    || (rootCause instanceof MalformedURLException))
            {
                throw new LDAPServerConnectException(e);
            }
            else if (e instanceof CommunicationException && rootCause instanceof  SSLHandshakeException )
            {
                throw new LDAPServerSSLHandshakeException(e);
            }
            else
            {
                throw new LDAPServerAuthenticationException(e);
            }
        }
    }

    @Override
    public String toString()
    {
        return "LDAPPasswordChecker [" + fURL + "]";
    }

    private static boolean isWithinUserFilter(UserIdentity username,
                                                String userFilter, String fUsernameToken, String userFilterSearchBase,
                                                DirContext context) throws NamingException, InvalidPasswordException
    {
        // With no filter configured, any successful bind is accepted.
        if (userFilter == null || userFilter.isEmpty())
        {
            return true;
        }

        Set<String> namingContexts = null;
        if (userFilterSearchBase != null && !userFilterSearchBase.isEmpty())
        {
            namingContexts = Collections.singleton(userFilterSearchBase);
        }
        else
        {
            namingContexts = new HashSet<>();
            // No search base given, so search all naming contexts listed by the directory root
            Attributes rootDSEAttributes = context.getAttributes("", new String[] {NAMING_CONTEXTS});
            Attribute namingContextAttr = rootDSEAttributes.get(NAMING_CONTEXTS);
            for (int i = 0; namingContextAttr != null && i < namingContextAttr.size(); ++i)
            {
                Object attrContext = namingContextAttr.get(i);
                // Values that are not strings are skipped.
                if (attrContext instanceof String)
                {
                    namingContexts.add((String) attrContext);
                }
            }
        }

        SearchControls searchControls = new SearchControls();
        // Subtree scope matches users at any depth below each base.
        searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        // Filter escaping differs from DN escaping. For example, "a*b" becomes "a\2ab", so a
        // wildcard in a name cannot match other entries.
        final String escapedUsername = escapeLDAPFilterValue(username.getSimpleUsername());
        final String substitutedUserFilter = userFilter.replace(fUsernameToken, escapedUsername);
        for (String namingContext : namingContexts)
        {
            try
            {
                NamingEnumeration<SearchResult> users =
                        context.search(namingContext,
                                       substitutedUserFilter,
                                       searchControls);
                try
                {
                    // One match in any context is enough, so the unordered HashSet iteration does not
                    // change the result.
                    if ( users.hasMore() ) 
                    {
                        return true;
                    }
                }
                finally
                {
                    users.close();
                }
            }
            catch (PartialResultException e)
            {
                // Partial results in this naming context; carry on with the next one
            }
        }

        // Reached when nothing matched, including when no naming contexts were found.
        return false;
    }

    /**
     * Escape a value for use inside an LDAP search filter (RFC 4515).
     *
     * @param input  value to place in the filter
     * @return escaped filter value
     */
    private static String escapeLDAPFilterValue(final String input)
    {
        // Each of the five filter metacharacters becomes a backslash followed by two hex digits,
        // and every other character is copied. For example, "(x)" becomes "\28x\29".
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < input.length(); i++)
        {
            char current = input.charAt(i);
            switch (current)
            {
                case '\\':
                    builder.append("\\5c");
                    break;
                case '*':
                    builder.append("\\2a");
                    break;
                case '(':
                    builder.append("\\28");
                    break;
                case ')':
                    builder.append("\\29");
                    break;
                case '\0':
                    builder.append("\\00");
                    break;
                default:
                    builder.append(current);
            }
        }
        return builder.toString();
    }

    /**
     * Escape an LDAP username by prefixing the following special characters with '\':
     * <p>
     * <ul>
     * <li>Space ( ) at the beginning or end of a user name
     * <li>Number sign (#) anywhere in the username
     * <li>Backslash (\) anywhere in the username
     * <li>Plus sign (+) anywhere in the username
     * <li>Comma (,) anywhere in the username
     * <li>Semicolon (;) anywhere in the username
     * <li>Equal sign (=) anywhere in the username
     * <li>Greater than (>) anywhere in the username
     * <li>Less than (<) anywhere in the username
     * <li>Double quote (") anywhere in the username
     * </ul>
     * 
     * @param input  LDAP username
     * @return escaped LDAP username
     */
    public static String escapeLDAPUsername(final String input)
    {
        StringBuilder builder = new StringBuilder();

        // The backslash is in this set, so existing backslashes get escaped too: "a\b" becomes
        // "a\\b".
        final String specialCharacters = "\\#+<>,;=\"";
        for (int i = 0; i < input.length(); i++)
        {
            char current = input.charAt(i);
            boolean needsEscape = false;

            // Spaces are escaped only at the ends: " ab " becomes "\ ab\ ". A single " " meets
            // both conditions but is escaped once.
            if (current == ' ' && (i == 0 || i == input.length() - 1))
            {
                // A space at the beginning or end of the search term
                needsEscape = true;
            }
            else if (specialCharacters.contains(String.valueOf(current)))
            {
                // One of the special characters
                needsEscape = true;
            }

            if (needsEscape)
            {
                builder.append("\\");
            }

            builder.append(current);
        }

        return builder.toString();
    }

    /**
     * Error type indicating that an LDAP server was not found at the provided location.
     */
    private static final class LDAPServerConnectException extends I18nRuntimeException
    {
        private static final long serialVersionUID = 0L;

        LDAPServerConnectException(final Throwable rootCause)
        {
            super(new mjs.LDAPServerConnectFailed(rootCause.toString()), rootCause);
            // The metric is recorded on construction, so every instance counts, whether or not it
            // is thrown.
            JobManagerMetrics.recordNetworkError( getClass() );
        }
    }

        /**
         * Error type indicating that there was an error in the ssl connection.
         */
        private static final class LDAPServerSSLHandshakeException extends I18nRuntimeException
        {
            private static final long serialVersionUID = 0L;

            LDAPServerSSLHandshakeException(final Throwable rootCause)
            {
                super(new mjs.LDAPServerSSLHandshakeFailed(rootCause.toString()), rootCause);
                JobManagerMetrics.recordNetworkError( getClass() );
            }
        }

    /**
     * Error type indicating that authentication against the LDAP server failed.
     */
    private static final class LDAPServerAuthenticationException extends I18nRuntimeException
    {
        private static final long serialVersionUID = 0L;

        LDAPServerAuthenticationException(final Throwable rootCause)
        {
            super(new mjs.LDAPServerAuthenticationFailed(rootCause.toString()), rootCause);
            JobManagerMetrics.recordNetworkError( getClass() );
        }
    }
}
