package net.prinono.ace.vpn.model;

import com.github.shadowsocks.database.Profile;

/**
 * One server of the API's list, filled by Gson. shareCode arrives encoded and is replaced by the
 * decoded ss:// link. The profile is attached by VpnConnectionManager, not read from the JSON.
 */
public class ServerInfo {
    private String name;
    private String shareCode;
    private boolean recommend;
    private transient Profile profile;

    public String getName() {
        return name;
    }

    public String getShareCode() {
        return shareCode;
    }

    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
    }

    public boolean isRecommend() {
        return recommend;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }
}
