/*
 * Decodes protobuf-encoded SPF calls for a SecurityModule and encodes its replies. createSession
 * and closeSession each parse the first data element of the input payload as their argument
 * message, call the module inside ProtobufMethodInvoker.invoke under the method's name, and build
 * the reply with ProtobufResultBuilder. Separately, stored credential protobufs are turned into
 * provider objects: hashed credentials are parsed and converted as they are, while encrypted ones
 * are first decrypted by the module using their session ID and salt and then parsed by credential
 * type. Each decrypted buffer is zeroed once its credential has been built.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.CredentialRole;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.LoginTokenCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.NontransferableCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.PlainCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.SerializableCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.WebLicenseCredentials;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.PackageInfo;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.crypto.SecurityModule;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.crypto.SecurityModuleAdaptor;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.crypto.ServerSecurityConfig;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.crypto.SimpleMultiUserCredentialProvider;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.crypto.UserCredentialsProvider;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.ClientSecurityConfigConverter;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.HashedCredentialsConverter;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.ServerSecurityConfigConverter;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.UUIDConverter;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.UserIdentityConverter;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.WebLicenseCredentialsConverter;
import com.mathworks.toolbox.distcomp.proto.Client;
import com.mathworks.toolbox.distcomp.proto.Security;
import com.mathworks.toolbox.distcomp.spf.InputPayload;
import com.mathworks.toolbox.distcomp.spf.OutputPayload;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

/**
 * Job manager side adaptor that handles protobuf encoded SPF invocations for a SecurityModule.
 */
public final class ProtobufSecurityModuleAdaptor implements SecurityModuleAdaptor {
    private final SecurityModule fSecurityModule;

    public ProtobufSecurityModuleAdaptor(final SecurityModule securityModule) {
        fSecurityModule = securityModule;
    }

    /**
     * Logs at CONFIG level, then passes destruction on to the wrapped module.
     */
    public void destroy() {
        PackageInfo.LOGGER.log(Level.CONFIG, "Destroying ProtobufSPFSecurityAdaptor");
        fSecurityModule.destroy();
    }

    @Override
    public OutputPayload createSession(final InputPayload inputPayload) {
        // Parsing, the module call and result building all run inside the lambda, so a parse error
        // or module failure is raised within the code handed to ProtobufMethodInvoker rather than
        // from this method directly.
        return ProtobufMethodInvoker.invoke("createSession", () -> {
            // Only the first data element is read as the argument message; any further elements of
            // the payload are ignored.
            final Client.CreateSessionArgs createSessionArgs = Client.CreateSessionArgs.parseFrom(inputPayload.getData()[0].get());

            final Security.ClientSecurityConfig clientSecurityConfig = createSessionArgs.getClientConfig();

            final ServerSecurityConfig serverConfig = fSecurityModule.createSession(ClientSecurityConfigConverter.fromProto(clientSecurityConfig));

            // The reply is a CreateSessionReturn carrying the module's server config converted
            // back to protobuf.
            return ProtobufResultBuilder.createResult(Client.CreateSessionReturn.newBuilder()
                    .setServerConfig(ServerSecurityConfigConverter.toProto(serverConfig))
                    .build());
        });
    }

    @Override
    public OutputPayload closeSession(final InputPayload inputPayload) {
        return ProtobufMethodInvoker.invoke("closeSession", () -> {
            final Client.CloseSessionArgs closeSessionArgs = Client.CloseSessionArgs.parseFrom(inputPayload.getData()[0].get());
            fSecurityModule.closeSession(UUIDConverter.fromProto(closeSessionArgs.getSessionID()));
            // Closing a session has no return value, so the reply holds no result message.
            return ProtobufResultBuilder.createEmptyResult();
        });
    }

    /**
     * Each stored entry carries its hashed credentials as a nested byte string that is parsed
     * separately. An entry that fails to parse is logged at WARNING and skipped, so the provider
     * may hold fewer entries than the store, and an empty store yields an empty provider.
     */
    SimpleMultiUserCredentialProvider adaptAuthenticationStore(final Security.AuthenticationStore authenticationStore) {
        final SimpleMultiUserCredentialProvider simpleMultiUserCredentialProvider = new SimpleMultiUserCredentialProvider();
        for (final Security.SerialisedHashedCredential hashedCredential : authenticationStore.getCredentialsList()) {
            try {
                simpleMultiUserCredentialProvider.putCredentials(HashedCredentialsConverter.convertFromProto(Security.HashedCredentials.parseFrom(hashedCredential.getHashedCredentials())));
            } catch (InvalidProtocolBufferException e) {
                PackageInfo.LOGGER.log(Level.WARNING, "Failed to deserialise hashed credential");
            }
        }
        return simpleMultiUserCredentialProvider;
    }

    /**
     * Unlike the hashed store, a decryption or parse failure here propagates and aborts the whole
     * conversion. Entries of an unrecognised type come back as null and are skipped.
     */
    public UserCredentialsProvider adaptCredentialStore(final Security.CredentialStore credentialStore) throws MJSException, InvalidProtocolBufferException {
        final UserCredentialsProvider userCredentialsProvider = new UserCredentialsProvider();
        for (final Security.EncryptedCredentials encryptedCredentials : credentialStore.getCredentialsList()) {
            final DecryptedCredentials decryptedCredentials = adaptEncryptedCredentials(encryptedCredentials);
            if (decryptedCredentials != null) {
                userCredentialsProvider.putCredentials(decryptedCredentials.getCredentialRole(), decryptedCredentials.getCredentials());
            }
        }
        return userCredentialsProvider;
    }

    private DecryptedCredentials adaptEncryptedCredentials(final Security.EncryptedCredentials encryptedCredentials)
            throws MJSException, InvalidProtocolBufferException {
        final ByteString encryptedBytes = encryptedCredentials.getEncryptedCredentials();
        final UUID sessionId = UUIDConverter.fromProto(encryptedCredentials.getSessionID());
        final ByteString salt = encryptedCredentials.getSaltBytes();
        final UserIdentity userIdentity = UserIdentityConverter.fromProto(encryptedCredentials.getUser());
        // The module decrypts the ciphertext with the entry's salt and session ID; any
        // MJSException it throws leaves this method before the try block is entered.
        final byte[] decryptedBytes = fSecurityModule.decrypt(encryptedBytes.toByteArray(), salt.toByteArray(), sessionId);
        // The finally block zeroes the decrypted buffer on every exit: a built credential, a null
        // for an unknown type, or a parse exception.
        try {
            switch (encryptedCredentials.getType()) {
                case PASSWORD:
                    return new DecryptedCredentials(buildPlainCredentials(decryptedBytes, userIdentity), CredentialRole.PASSWORD);
                case ENVIRONMENT_VARIABLES:
                    return new DecryptedCredentials(buildEnvironmentVariablesCredentials(decryptedBytes, userIdentity), CredentialRole.ENVIRONMENT_VARIABLES);
                case LOGIN_TOKEN:
                    return new DecryptedCredentials(buildLoginTokenCredentials(decryptedBytes, userIdentity), CredentialRole.LOGIN_TOKEN);
                case WEB_LICENSE_INFO:
                    return new DecryptedCredentials(buildWebLicenseCredentials(decryptedBytes, userIdentity), CredentialRole.WEB_LICENSE_INFO);
                // An unrecognised credential type yields null, even though its bytes were already
                // decrypted; adaptCredentialStore skips such entries.
                default:
                    return null;
            }
        } finally {
            Arrays.fill(decryptedBytes, (byte)0);
        }
    }

    /**
     * Parses the decrypted bytes as WebLicenseCredentials and converts them together with the
     * entry's user identity.
     */
    private WebLicenseCredentials buildWebLicenseCredentials(final byte[] decryptedBytes, final UserIdentity userIdentity) throws InvalidProtocolBufferException {
        final Security.WebLicenseCredentials protoWebLicenseCreds = Security.WebLicenseCredentials.parseFrom(decryptedBytes);
        return WebLicenseCredentialsConverter.convertFromProto(protoWebLicenseCreds, userIdentity);
    }

    /**
     * Parses the decrypted bytes as LoginTokenCredentials and keeps only the login token, paired
     * with the user identity.
     */
    private LoginTokenCredentials buildLoginTokenCredentials(final byte[] decryptedBytes, final UserIdentity userIdentity) throws InvalidProtocolBufferException {
        final Security.LoginTokenCredentials protoCredentials = Security.LoginTokenCredentials.parseFrom(decryptedBytes);
        return new LoginTokenCredentials(userIdentity, protoCredentials.getLoginToken());
    }



    /**
     * Parses the decrypted bytes as an EnvironmentVariables message and copies its name-to-value
     * map into a new HashMap before building the credentials.
     */
    private SerializableCredentials buildEnvironmentVariablesCredentials(final byte[] decryptedBytes, final UserIdentity userIdentity) throws InvalidProtocolBufferException {
        final Security.EnvironmentVariables environmentVariables = Security.EnvironmentVariables.parseFrom(decryptedBytes);
        final HashMap<String, String> environmentVariableMap = new HashMap<>(environmentVariables.getValuesMap());

        return new SerializableCredentials(userIdentity, environmentVariableMap);

    }

    /**
     * Unlike the other credential types, the decrypted bytes are not parsed as a protobuf; they
     * are wrapped directly as the password.
     */
    private PlainCredentials buildPlainCredentials(final byte[] decryptedBytes, final UserIdentity userIdentity) throws InvalidProtocolBufferException {
        final Erasable password = new Erasable(decryptedBytes);
        return new PlainCredentials(userIdentity, password);
    }

    /**
     * Pairs a built credential with its role, so adaptCredentialStore can store each one under the
     * matching role.
     */
    private static final class DecryptedCredentials {
        private final NontransferableCredentials fCredentials;
        private final CredentialRole fCredentialRole;

        private DecryptedCredentials(final NontransferableCredentials credentials,
                                     final CredentialRole credentialRole) {
            fCredentials = credentials;
            fCredentialRole = credentialRole;
        }

        private NontransferableCredentials getCredentials() {
            return fCredentials;
        }

        private CredentialRole getCredentialRole() {
            return fCredentialRole;
        }
    }
}
