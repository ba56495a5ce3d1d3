package com.github.shadowsocks.database;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for the shadowsocks core library's profile store: in memory, ids from 1 up. */
public final class ProfileManager {
    public static final ProfileManager INSTANCE = new ProfileManager();

    private final Map<Long, Profile> profiles = new HashMap<>();

    private ProfileManager() {
    }

    public synchronized Profile createProfile(Profile profile) throws SQLException {
        profile.id = profiles.size() + 1;
        profiles.put(profile.id, profile);
        return profile;
    }

    public synchronized Profile getProfile(long id) {
        return profiles.get(id);
    }
}
