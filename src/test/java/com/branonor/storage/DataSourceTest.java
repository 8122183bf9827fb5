/*
 * Runs one account round trip against two DataSource backends in turn, the plug-in's own source
 * and an H2DataSource built on the same plug-in, and expects both to behave alike. Each call
 * returns a future that is joined at once. Names match in any case and are stored lower-cased,
 * while the real name keeps its case. Updates and deletion report false once the account is gone.
 */
package com.branonor.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branonor.TestServer;
import com.branonor.model.UserAccount;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataSourceTest {

    @Test
    void bothBackendsKeepAccountsByLowerCasedName(@TempDir Path dir) throws Exception {
        try (TestServer s = new TestServer(dir)) {
            DataSource h2 = new H2DataSource(s.plugin());
            h2.initialize();
            for (DataSource source : List.of(s.plugin().getDataSource(), h2)) {
                assertTrue(source.saveAccount(new UserAccount("Bob", "Bob", "hash", "1.2.3.4", 1, 2)).join());
                // A second save under the same name in another case must be refused, so the first
                // record stays as saved.
                assertFalse(source.saveAccount(new UserAccount("bob", "bob", "other", "", 0, 0)).join());
                UserAccount account = source.getAccount("BOB").join();
                // The longs 1L and 2L are needed because List.equals compares the boxed Long
                // values from the getters, and Integer 1 never equals Long 1.
                assertEquals(List.of("bob", "Bob", "hash", "1.2.3.4", 1L, 2L), List.of(account.getName(),
                        account.getRealName(), account.getPasswordHash(), account.getIp(), account.getLastLogin(),
                        account.getRegistrationDate()));

                assertTrue(source.updatePassword("bOb", "new").join());
                assertTrue(source.updateSession("bob", "5.6.7.8", 9).join());
                account = source.getAccount("bob").join();
                assertEquals(List.of("new", "5.6.7.8", 9L), List.of(account.getPasswordHash(), account.getIp(), account.getLastLogin()));
                // One account, so each backend must start empty and the refused save added
                // nothing.
                assertEquals(1, source.getRegisteredCount().join());

                assertTrue(source.deleteAccount("Bob").join());
                assertFalse(source.isRegistered("bob").join());
                assertNull(source.getAccount("bob").join());
                assertFalse(source.updatePassword("bob", "x").join());
                assertFalse(source.updateSession("bob", "", 0).join());
                assertFalse(source.deleteAccount("bob").join());
                assertEquals(0, source.getRegisteredCount().join());
            }
            h2.shutdown();
        }
    }
}
