package com.branonor.model;

/**
 * A stored account: the lower-cased name is the storage key, and the name as the player spells it
 * is kept beside it. Times are epoch milliseconds.
 */
public class UserAccount {

    private final String name;
    private final String realName;
    private final String passwordHash;
    private final String ip;
    private final long lastLogin;
    private final long registrationDate;

    public UserAccount(String name, String realName, String passwordHash, String ip, long lastLogin, long registrationDate) {
        this.name = name;
        this.realName = realName;
        this.passwordHash = passwordHash;
        this.ip = ip;
        this.lastLogin = lastLogin;
        this.registrationDate = registrationDate;
    }

    public String getName() {
        return name;
    }

    public String getRealName() {
        return realName;
    }

    public String getPasswordHash() {
        return passwordHash;
    }

    public String getIp() {
        return ip;
    }

    public long getLastLogin() {
        return lastLogin;
    }

    public long getRegistrationDate() {
        return registrationDate;
    }
}
