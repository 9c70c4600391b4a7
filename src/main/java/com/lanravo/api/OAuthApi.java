package com.lanravo.api;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * The anonymous sign-in: the device UUID and a generated password are traded for a grant.
 */
public interface OAuthApi {

    @FormUrlEncoded
    @POST("/oauth/token")
    void anonymousGrant(@Field("grant_type") String grantType, @Field("username") String deviceUuid,
                        @Field("password") String password, Callback<Grant> callback);

    class Grant {
        public String accessToken;
        public String tokenType;
        public int expiresIn;
    }
}
