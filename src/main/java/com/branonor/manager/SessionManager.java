/*
 * Remembers recent logins by lowercase name, with their IP and creation time, so a returning
 * player can skip login. Sessions expire a configured number of seconds after creation and, with
 * ip-check on, match only the same IP. When disabled, createSession stores nothing and
 * hasValidSession always returns false.
 */
package com.branonor.manager;

import com.branonor.SecureAuth;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SessionManager {

    private final SecureAuth plugin;
    private final boolean enabled;
    private final long timeoutMillis;
    private final boolean ipCheck;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();

    public SessionManager(SecureAuth plugin) {
        this.plugin = plugin;
        this.enabled = plugin.getConfig().getBoolean("session.enabled", true);
        // Seconds are converted to milliseconds: the default 1800 becomes 1,800,000.
        this.timeoutMillis = plugin.getConfig().getLong("session.timeout-seconds", 1800L) * 1000L;
        this.ipCheck = plugin.getConfig().getBoolean("session.ip-check", true);
    }

    /**
     * Age counts from creation and is never refreshed by a check. An age exactly equal to the
     * timeout still passes, because the comparison is strict.
     */
    public boolean hasValidSession(String name, String ip) {
        if (!enabled) return false;
        Session session = sessions.get(name.toLowerCase());
        if (session == null) return false;
        if (System.currentTimeMillis() - session.createTime > timeoutMillis) {
            // Expired or IP-mismatched sessions are deleted as they fail, so one failed check ends
            // the session.
            sessions.remove(name.toLowerCase());
            return false;
        }
        if (ipCheck && !session.ip.equals(ip)) {
            sessions.remove(name.toLowerCase());
            return false;
        }
        return true;
    }

    public void createSession(String name, String ip) {
        if (!enabled) return;
        // put replaces any earlier session for the name, which restarts its clock.
        sessions.put(name.toLowerCase(), new Session(ip, System.currentTimeMillis()));
    }

    public void removeSession(String name) {
        sessions.remove(name.toLowerCase());
    }

    public void clearAll() {
        sessions.clear();
    }

    private record Session(String ip, long createTime) {}
}
