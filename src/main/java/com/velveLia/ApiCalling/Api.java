/*
 * Declares the Retrofit calls to the app's backend, all of them form-encoded POSTs to the single
 * endpoint api/api.php. The action field, whose value the caller supplies, selects the operation.
 * Calls made on behalf of a user send userid, devicetoken and authtoken together. Each method only
 * builds a Call; nothing is sent until the caller executes or enqueues it, and Retrofit turns the
 * reply into the declared response type.
 */
package com.velveLia.ApiCalling;

import com.velveLia.Response.CategoryResponse;
import com.velveLia.Response.CategoryWiseMemeResponse;
import com.velveLia.Response.FAQResponse;
import com.velveLia.Response.LeaderBoardResponse;
import com.velveLia.Response.LoginResponse;
import com.velveLia.Response.PressSoundResponse;
import com.velveLia.Response.ProfileResponse;
import com.velveLia.Response.SearchResponse;
import com.velveLia.Response.SettingResponse;
import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface Api {

    /**
     * Sends no userid or authtoken; it identifies the user by emailid and the device by
     * devicetoken and playerId.
     */
    @FormUrlEncoded
    @POST("api/api.php")
    Call<LoginResponse> login(
            @Field("action") String action,
            @Field("emailid") String emailid,
            @Field("devicetoken") String devicetoken,
            @Field("playerId") String playerId,
            @Field("profile") String profile,

            @Field("name") String name
    );

    @FormUrlEncoded
    @POST("api/api.php")
    Call<LeaderBoardResponse> leaderBoard(
            @Field("action") String action,
            @Field("userid") String userid,
            @Field("devicetoken") String devicetoken,
            @Field("authtoken") String authtoken
    );

    /**
     * pressSound, daily and shareMeme take identical fields and share PressSoundResponse, so the
     * action value the caller passes is the only thing that tells them apart in the request.
     */
    @FormUrlEncoded
    @POST("api/api.php")
    Call<PressSoundResponse> pressSound(
            @Field("action") String action,
            @Field("userid") String userid,
            @Field("devicetoken") String devicetoken,
            @Field("authtoken") String authtoken
    );

    @FormUrlEncoded
    @POST("api/api.php")
    Call<PressSoundResponse> daily(
            @Field("action") String action,
            @Field("userid") String userid,
            @Field("devicetoken") String devicetoken,
            @Field("authtoken") String authtoken
    );

    @FormUrlEncoded
    @POST("api/api.php")
    Call<PressSoundResponse> shareMeme(
            @Field("action") String action,
            @Field("userid") String userid,
            @Field("devicetoken") String devicetoken,
            @Field("authtoken") String authtoken
    );

    /**
     * Same fields as the three calls above plus key, and the reply also parses into
     * PressSoundResponse.
     */
    @FormUrlEncoded
    @POST("api/api.php")
    Call<PressSoundResponse> buyVip(
            @Field("action") String action,
            @Field("userid") String userid,
            @Field("devicetoken") String devicetoken,
            @Field("authtoken") String authtoken,
            @Field("key") String key
    );


    /**
     * setting, getCategory and faq send only action, with no user or token.
     */
    @FormUrlEncoded
    @POST("api/api.php")
    Call<SettingResponse> setting(
            @Field("action") String action
    );

    @FormUrlEncoded
    @POST("api/api.php")
    Call<CategoryResponse> getCategory(
            @Field("action") String action
    );

    /**
     * Sends userid without devicetoken or authtoken, along with the category id and a cattype
     * value.
     */
    @FormUrlEncoded
    @POST("api/api.php")
    Call<CategoryWiseMemeResponse> getMeme(
            @Field("action") String action,
            @Field("categoryid") String categoryid,
            @Field("userid") String userid,
            @Field("cattype") String cattype

    );

    /**
     * Returns SearchResponse like search does, so its results have the same SearchResponse.Result
     * shape that SearchAdapter renders.
     */
    @FormUrlEncoded
    @POST("api/api.php")
    Call<SearchResponse> favoriteList(
            @Field("action") String action,
            @Field("userid") String userid,
            @Field("devicetoken") String devicetoken,
            @Field("authtoken") String authtoken
    );

    /**
     * Only action and the filter text are sent, so the results do not depend on any user.
     */
    @FormUrlEncoded
    @POST("api/api.php")
    Call<SearchResponse> search(
            @Field("action") String action,
            @Field("filter") String filter
    );

    /**
     * Response here is a type from this package, since neither it nor retrofit2.Response is
     * imported; these calls wrap a raw JsonElement instead of a typed model.
     */
    @FormUrlEncoded
    @POST("api/api.php")
    Call<Response<JsonElement>> watchAd(
            @Field("action") String action,
            @Field("userid") String userid,
            @Field("devicetoken") String devicetoken,
            @Field("authtoken") String authtoken,
            @Field("categoryid") String categoryid
    );

    /**
     * Declared with action last, unlike most calls, so positional arguments must follow this
     * order: userid, devicetoken, authtoken, action.
     */
    @FormUrlEncoded
    @POST("api/api.php")
    Call<Response<JsonElement>> removeAd(
            @Field("userid") String userid,
            @Field("devicetoken") String devicetoken,
            @Field("authtoken") String authtoken,
            @Field("action") String action
    );

    @FormUrlEncoded
    @POST("api/api.php")
    Call<FAQResponse> faq(
            @Field("action") String action
    );

    @FormUrlEncoded
    @POST("api/api.php")
    Call<Response<JsonElement>> contactUs(
            @Field("action") String action,
            @Field("userid") String userid,
            @Field("devicetoken") String devicetoken,
            @Field("authtoken") String authtoken,
            @Field("message") String message
    );

    /**
     * Another call with action first but the tokens before userid, so callers must pass
     * devicetoken, authtoken and then userid in that order.
     */
    @FormUrlEncoded
    @POST("api/api.php")
    Call<Response<JsonElement>> logout(
            @Field("action") String action,
            @Field("devicetoken") String devicetoken,
            @Field("authtoken") String authtoken,
            @Field("userid") String userid
    );

    /**
     * addFavorite and removeFavorite take identical fields including soundid and differ only in
     * the action value passed.
     */
    @FormUrlEncoded
    @POST("api/api.php")
    Call<Response<JsonElement>> addFavorite(
            @Field("action") String action,
            @Field("userid") String userid,
            @Field("devicetoken") String devicetoken,
            @Field("authtoken") String authtoken,
            @Field("soundid") String soundid
    );

    @FormUrlEncoded
    @POST("api/api.php")
    Call<Response<JsonElement>> removeFavorite(
            @Field("action") String action,
            @Field("userid") String userid,
            @Field("devicetoken") String devicetoken,
            @Field("authtoken") String authtoken,
            @Field("soundid") String soundid
    );

    /**
     * Sends only action and userid, with no tokens.
     */
    @FormUrlEncoded
    @POST("api/api.php")
    Call<ProfileResponse> getProfile(
            @Field("action") String action,
            @Field("userid") String userid
    );
}
