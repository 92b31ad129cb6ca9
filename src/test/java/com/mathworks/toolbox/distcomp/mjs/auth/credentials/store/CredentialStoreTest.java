package com.mathworks.toolbox.distcomp.mjs.auth.credentials.store;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.PlainCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model.RememberChoice;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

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
}
