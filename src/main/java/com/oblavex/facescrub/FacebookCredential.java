package com.oblavex.facescrub;

import java.util.Map;

import com.oblavex.ChangeUpException;
import com.oblavex.Credentials;

import lombok.SneakyThrows;

/**
 * Contains credentials (i.e. userId) of the currently logged in facebook account.
 */
public class FacebookCredential extends Credentials {
    private final Map<String, String> cookies;
    private final String userId;

    /**
     * The user id comes from this cookie and is used in activity-log URLs.
     */
    private final String userIdKey = "c_user";

    /**
     * @throws ChangeUpException if fail to deterime userId.
     */
    @SneakyThrows
    public FacebookCredential(final Map<String, String> cookies) {
        this.cookies = cookies;
        userId = cookies.get(userIdKey);

        // A missing c_user cookie fails construction; @SneakyThrows lets this checked exception
        // escape undeclared.
        if(userId == null) {
            throw new ChangeUpException("CredentialImpl() parsing failure #userId");
        }
    }

    public Map<String, String> getCookies() {
        return cookies;
    }

    public String getUserId() {
        return userId;
    }
}
