package com.github.shadowsocks.database;

import android.net.Uri;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the shadowsocks core library's server profile: what an ss:// share link holds.
 */
public class Profile {
    public long id;
    public String name;
    public String host;
    public int remotePort;
    public String method;
    public String password;

    public long getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private static final Pattern LINK = Pattern.compile("ss://[^\\s\"'<>]+");
        /**
         * A path or query after the port, where a SIP002 link names its plugin, is matched here
         * and then dropped, so no profile parsed by this stub carries a plugin, whereas the
         * library keeps it on the profile.
         */
        private static final Pattern BODY = Pattern.compile("(.+?):(.*)@\\[?(.+?)]?:(\\d+)(?:[/?].*)?");

        private Companion() {
        }

        /**
         * Every ss:// link in the text that parses, in both forms: ss://base64(method:password)
         * @host:port#name and ss://base64(method:password@host:port)#name. feature is unused here.
         */
        public List<Profile> findAllUrls(CharSequence text, Profile feature) {
            List<Profile> profiles = new ArrayList<>();
            Matcher links = LINK.matcher(text == null ? "" : text);
            while (links.find()) {
                Uri uri = Uri.parse(links.group());
                String body = uri.getEncodedSchemeSpecificPart().substring(2);
                int at = body.lastIndexOf('@');
                String userInfo = at < 0 ? null : body.substring(0, at);
                body = at < 0 ? decode(body)
                        : (userInfo.contains(":") ? Uri.decode(userInfo) : decode(userInfo)) + body.substring(at);
                Matcher m = BODY.matcher(body);
                if (!m.matches()) continue;
                Profile profile = new Profile();
                profile.method = m.group(1);
                profile.password = m.group(2);
                profile.host = m.group(3);
                profile.remotePort = Integer.parseInt(m.group(4));
                profile.name = uri.getFragment();
                profiles.add(profile);
            }
            return profiles;
        }

        private static String decode(String base64) {
            try {
                byte[] bytes = Base64.decode(base64.replace('+', '-').replace('/', '_'), Base64.URL_SAFE);
                return new String(bytes, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return "";
            }
        }
    }
}
