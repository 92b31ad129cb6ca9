/*
 * Wraps an MDCSCommand as its serialized bytes plus a signature made with a shared secret, so the
 * command can travel in serialized form and be checked where it arrives. create serializes and
 * signs the command; because the wrapped command field is transient, serializing the wrapper
 * carries only the two byte arrays. On the receiving side verify must be called first: it checks
 * the signature and only then deserializes the bytes back into the command that the overridden
 * methods delegate to.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;

final class SignedMDCSCommand extends MDCSCommand  {

    private static final long serialVersionUID = 1L;

    private final byte[] fMessageBytes;
    private final byte[] fSignatureBytes;
    /**
     * Set directly by create, but null after deserialization until verify succeeds.
     */
    private transient MDCSCommand fOriginalCommand;

    private SignedMDCSCommand(final byte[] messageBytes, final byte[] signatureBytes, final MDCSCommand originalCommand) {
        fMessageBytes = messageBytes;
        fSignatureBytes = signatureBytes;
        fOriginalCommand = originalCommand;
    }

    public static SignedMDCSCommand create(final MDCSCommand command, final SharedSecretProvider provider) throws CryptoException, IOException {
        final byte[] messageBytes = convertToBytes(command);
        // Signs exactly the bytes that are stored, so verification later covers the same
        // serialized form that verify will deserialize.
        final byte[] signatureBytes = provider.get().sign(messageBytes);
        return new SignedMDCSCommand(messageBytes, signatureBytes, command);
    }

    private static byte[] convertToBytes(final Serializable obj) throws IOException {
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutput oos = new ObjectOutputStream(baos)) {
            oos.writeObject(obj);
            return baos.toByteArray();
        }
    }

    private static Object convertFromBytes(byte[] bytes) throws IOException, ClassNotFoundException {
        try (ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                ObjectInput ois = new ObjectInputStream(bais)) {
            return ois.readObject();
        }
    }

    public void verify(final SharedSecretProvider provider) throws IOException, ClassNotFoundException, FailedToVerifyMDCSCommandException {
        final boolean verify;
        try {
            // A CryptoException from loading the secret or from the check is wrapped, so callers
            // see a single verification failure type.
            verify = provider.get().verify(fMessageBytes, fSignatureBytes);
        } catch (final CryptoException e) {
            throw new FailedToVerifyMDCSCommandException(e);
        }
        if (!verify) {
            throw new FailedToVerifyMDCSCommandException();
        }
        // Only recreate the objects serialized forms if the signature verified.
        fOriginalCommand = (MDCSCommand) convertFromBytes(fMessageBytes);
    }

    @Override
    public boolean protectedOperation() {
        assertMessageVerified();
        return fOriginalCommand.protectedOperation();
    }

    @Override
    public String getPreRunDescription() {
        assertMessageVerified();
        return fOriginalCommand.getPreRunDescription();
    }

    @Override
    protected void beforeRun() throws Exception {
        assertMessageVerified();
        fOriginalCommand.beforeRun();
    }

    @Override
    public MDCSCommandResults run() throws Exception {
        assertMessageVerified();
        return fOriginalCommand.run();
    }

    @Override
    protected void afterRun() throws Exception {
        assertMessageVerified();
        fOriginalCommand.afterRun();
    }

    @Override
    public int maxTimeForRemoteTries() {
        assertMessageVerified();
        return fOriginalCommand.maxTimeForRemoteTries();
    }

    @Override
    public int timeBetweenTriesInMilliSeconds() {
        assertMessageVerified();
        return fOriginalCommand.timeBetweenTriesInMilliSeconds();
    }

    @Override
    public String toString() {
        // Falls back to a fixed label before verification, since the wrapped command is not yet
        // available.
        return (fOriginalCommand == null) ? "Signed MDCSCommand" : fOriginalCommand.toString();
    }

    private void assertMessageVerified() {
        // Java assert statements run only when assertions are enabled, so this check is skipped in
        // runs without them.
        assert fOriginalCommand != null : "Serialized MDCSCommand has not been verified before use";
    }
}
