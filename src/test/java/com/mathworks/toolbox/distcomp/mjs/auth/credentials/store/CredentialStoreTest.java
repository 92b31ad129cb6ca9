package com.mathworks.toolbox.distcomp.mjs.auth.credentials.store;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.DigestAlgorithm;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.PlainCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model.RememberChoice;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The credential store keeps and returns each user's credentials; a user it does not hold is refused. */
class CredentialStoreTest {

    private static PlainCredentials password(final String user, final String password) {
        return new PlainCredentials(new UserIdentity(user), new Erasable(password.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void keepsAndReturnsEachUsersCredentials() throws Exception {
        final MultiUserCredentialStore<PlainCredentials> store = new MultiUserCredentialStore<>();
        store.putCredentials(password("alice", "a-secret"));
        store.putCredentials(password("bob", "b-secret"));

        assertArrayEquals("a-secret".getBytes(StandardCharsets.UTF_8),
                          store.getCredentials(new UserIdentity("alice")).getPassword().get());
        assertThrows(NoCredentialsException.class, () -> store.getCredentials(new UserIdentity("carol")));

        store.putCredentials(password("carol", "c-secret"), null);
        assertFalse(store.containsUser(new UserIdentity("carol")));
        store.putCredentials(password("carol", "c-secret"), RememberChoice.SESSION);
        assertTrue(store.containsUser(new UserIdentity("carol")));
    }

    @Test
    void aSingleUserStoreKeepsOnlyTheLastUser() throws Exception {
        final SingleUserCredentialStore<PlainCredentials> store = new SingleUserCredentialStore<>(password("alice", "a"));
        store.putCredentials(password("bob", "b"));
        assertFalse(store.containsUser(new UserIdentity("alice")));
        assertTrue(store.containsUser(new UserIdentity("bob")));
    }

    @Test
    void theFactoryHandsOutOneStorePerRootCertificate() {
        final CredentialStoreFactory factory = new CredentialStoreFactory(false);
        assertSame(factory.createCredentialStore("root-1"), factory.createCredentialStore("root-1"));
        assertFalse(factory.createCredentialStore("root-1") == factory.createCredentialStore("root-2"));
    }

    @Test
    void aRememberedTokenReadsBackFromDiskWithTheSameHash(@TempDir final Path dir) throws Exception {
        final AuthenticationToken leadingZero = new AuthenticationToken(new UserIdentity("alice"),
                new Erasable(new byte[] {0x00, 0x12, 0x34}), DigestAlgorithm.SHA256);
        final AuthenticationToken highBit = new AuthenticationToken(new UserIdentity("bob"),
                new Erasable(new byte[] {(byte) 0x9a, 0x01}), DigestAlgorithm.SHA256);
        final MultiUserPersistentCredentialStore store = new MultiUserPersistentCredentialStore("tokens", dir.toFile());
        store.putCredentials(leadingZero, RememberChoice.ALWAYS);
        store.putCredentials(highBit, RememberChoice.ALWAYS);

        final MultiUserPersistentCredentialStore reread = new MultiUserPersistentCredentialStore("tokens", dir.toFile());
        assertEquals(leadingZero, reread.getCredentials(new UserIdentity("alice")));
        assertEquals(highBit, reread.getCredentials(new UserIdentity("bob")));
    }

    @Test
    void aSessionTokenReplacesTheUsersRememberedOne(@TempDir final Path dir) throws Exception {
        final AuthenticationToken remembered = new AuthenticationToken(new UserIdentity("alice"),
                new Erasable(new byte[] {0x12, 0x34}), DigestAlgorithm.SHA256);
        final AuthenticationToken session = new AuthenticationToken(new UserIdentity("alice"),
                new Erasable(new byte[] {0x56, 0x78}), DigestAlgorithm.SHA256);
        final MultiUserPersistentCredentialStore store = new MultiUserPersistentCredentialStore("tokens", dir.toFile());
        store.putCredentials(remembered, RememberChoice.ALWAYS);
        store.putCredentials(session, RememberChoice.SESSION);

        assertEquals(session, store.getCredentials(new UserIdentity("alice")));
    }

    @Test
    void aPlainPutDropsTheDeadlineOfTheValueItReplaces() {
        final long[] now = {1000000};
        final ExpiryHashMap<String, String> map = new ExpiryHashMap<>(() -> now[0]);
        map.put("alice", "temporary", 300);
        map.put("alice", "kept");
        now[0] += 301000;

        assertEquals("kept", map.get("alice"));
    }

    @Test
    void aLineWithABadHashIsSkippedAndTheRestStillLoad(@TempDir final Path dir) throws Exception {
        final AuthenticationToken alice = new AuthenticationToken(new UserIdentity("alice"),
                new Erasable(new byte[] {0x12, 0x34}), DigestAlgorithm.SHA256);
        final String line = alice.serializeToString();
        Files.write(dir.resolve("tokens"), List.of("zz" + line.substring(line.indexOf('=')), line), StandardCharsets.UTF_16LE);

        final MultiUserPersistentCredentialStore store = new MultiUserPersistentCredentialStore("tokens", dir.toFile());
        assertEquals(alice, store.getCredentials(new UserIdentity("alice")));
    }
}
