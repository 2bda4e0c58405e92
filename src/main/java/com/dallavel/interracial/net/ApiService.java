package com.dallavel.interracial.net;

import com.dallavel.interracial.model.City;
import com.dallavel.interracial.model.Country;
import com.dallavel.interracial.model.MessageInfo_1;
import com.dallavel.interracial.model.NotificationInfo;
import com.dallavel.interracial.model.OrderInfo;
import com.dallavel.interracial.model.State;
import com.dallavel.interracial.model.UserInfo;
import com.dallavel.interracial.model.UserInfo_1;
import com.dallavel.interracial.model.VIPInfo;
import com.dallavel.interracial.model.VerifyInfo;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface ApiService {


    @FormUrlEncoded
    @POST("api/v2/checkEmail")
    Call<Result<Void>> CheckEmail(
            @Field("email") String email
    );

    @Multipart
    @POST("api/v3/register")
    Call<Result<UserInfo>> CreateUser(
            @Part MultipartBody.Part email,
            @Part MultipartBody.Part password,
            @Query("name") String name,

            @Part("ethnicity") int ethnicity,
            @Part("gender") int gender,
            @Query("birthday") String birthday,
            @Part("location") int location,
            @Part("locationType") int locationType,
            @Part("orientation") int orientation,

            @Part("white") int white,
            @Part("black") int black,
            @Part("asian") int asian,
            @Part("middleEastern") int middleEastern,
            @Part("hispanicLatin") int hispanicLatin,
            @Part("nativeAmerican") int nativeAmerican,
            @Part("pacificIslander") int pacificIslander,
            @Part("india") int india,
            @Part("other") int other,

            @Query("declaration") String declaration,

            @Part MultipartBody.Part photo1,
            @Part MultipartBody.Part photo2,
            @Part MultipartBody.Part photo3,
            @Part MultipartBody.Part photo4,

            @Query("avatar") String avatar
    );

    @FormUrlEncoded
    @POST("api/v2/setFilters")
    Call<Result<Void>> SetUserFilters(
            @Field("male") int male,
            @Field("female") int female,
            @Field("couple") int couple,
            @Field("straight") int straight,
            @Field("lesbian") int lesbian,
            @Field("gay") int gay,
            @Field("bisexual") int bisexual,

            @Field("white") int white,
            @Field("black") int black,
            @Field("asian") int asian,
            @Field("middleEastern") int middleEastern,
            @Field("hispanicLatin") int hispanicLatin,
            @Field("nativeAmerican") int nativeAmerican,
            @Field("pacificIslander") int pacificIslander,
            @Field("india") int india,
            @Field("other") int other,

            @Field("location") int location,
            @Field("locationType") int locationType,
            @Field("minAge") int minAge,
            @Field("maxAge") int maxAge
    );

    @GET("api/deleteProfile")
    Call<Result<Void>> DeleteUserProfile();

    @FormUrlEncoded
    @POST("api/login")
    Call<Result<UserInfo>> UserLogin(
            @Field("email") String email,
            @Field("password") String password
    );

    @FormUrlEncoded
    @POST("api/hideProfile")
    Call<Result<Void>> HideProfile(
            @Field("hide") int hide
    );

    @GET("api/list")
    Call<Result<UserInfo_1>> GetMainUserInfoList(
            @Query("page") int page,
            @Query("pageSize") int pageSize
    );

    @GET("api/userInfo")
    Call<Result<UserInfo>> GetUserInfoById(
            @Query("userId") int userId
    );

    @GET("api/v3/getMessageList")
    Call<Result<MessageInfo_1>> QueryMessageInfoList(
            @Query("page") int page,
            @Query("pageSize") int pageSize
    );

    @GET("api/v3/getMessageDetail")
    Call<Result<MessageInfo_1>> QueryMessageInfoListByUser(
            @Query("userId") int userId,
            @Query("page") int page,
            @Query("pageSize") int pageSize
    );

    @GET("api/v3/likeMeList")
    Call<Result<UserInfo_1>> QueryLikeMeUserInfoList(
            @Query("page") int page,
            @Query("pageSize") int pageSize
    );

    @GET("api/v3/meLikeList")
    Call<Result<UserInfo_1>> QueryILikeUserInfoList(
            @Query("page") int page,
            @Query("pageSize") int pageSize
    );

    @GET("api/v2/selfInfo")
    Call<Result<UserInfo>> GetUserInfo();

    @FormUrlEncoded
    @POST("api/sendMessage")
    Call<Result<Void>> LikeUser(
            @Field("toUserId") int toUserId,
            @Field("type") int type
    );

    @FormUrlEncoded
    @POST("api/black")
    Call<Result<Void>> BlockUser(
            @Field("userId") int userId
    );

    @FormUrlEncoded
    @POST("api/report")
    Call<Result<Void>> ReportUser(
            @Field("userId") int userId
    );

    @GET("api/getCountry")
    Call<Result<List<Country>>> GetListCountry();

    @GET("api/getState")
    Call<Result<List<State>>> GetListState(
            @Query("country_id") int countryId
    );

    @GET("api/getCity")
    Call<Result<List<City>>> GetListCity(
            @Query("country_id") int countryId,
            @Query("state_id") int stateId
    );

    @Multipart
    @POST("api/v3/sendMessage")
    Call<Result<Void>> sendMessage_Photo(
            @Query("toUserId") int toUserId,
            @Query("type") int type,
            @Part MultipartBody.Part fileListParts
    );

    @FormUrlEncoded
    @POST("api/v3/sendMessage")
    Call<Result<Void>> sendMessage_Text(
            @Field("toUserId") int toUserId,
            @Field("type") int type,
            @Field("content") String content
    );

    @FormUrlEncoded
    @POST("api/updateEthnicity")
    Call<Result<Void>> UpdateEthnicity(
            @Field("white") int white,
            @Field("black") int black,
            @Field("capoid") int capoid,
            @Field("asian") int asian,
            @Field("australoid") int australoid,
            @Field("declaration") String declaration
    );

    @Multipart
    @POST("api/setImages")
    Call<Result<Void>> UpdateUserPhoto(
            @Part MultipartBody.Part photo1,
            @Part MultipartBody.Part photo2,
            @Part MultipartBody.Part photo3,
            @Part MultipartBody.Part photo4,

            @Query("avatar") String avatar,
            @Query("update_image") String update_image
    );

    @FormUrlEncoded
    @POST("api/improveInformation")
    Call<Result<Void>> EditProfile(
            @Field("gender") int gender,
            @Field("ethnicity") int ethnicity,
            @Field("birthday") String birthday,
            @Field("location") int location,
            @Field("locationType") int locationType,
            @Field("orientation") int orientation
    );

    @FormUrlEncoded
    @POST("api/resetPassword")
    Call<Result<Void>> ChangePassword(
            @Field("currentPassword") String currentPassword,
            @Field("password") String password
    );

    @FormUrlEncoded
    @POST("api/resetEmail")
    Call<Result<Void>> ChangeEmail(
            @Field("email") String email,
            @Field("password") String password
    );

    @GET("api/setting")
    Call<Result<NotificationInfo>> GetUserSetting();

    @FormUrlEncoded
    @POST("api/setting")
    Call<Result<Void>> SetUserSetting(
            @Field("push") int push,
            @Field("email") int email
    );

    @Multipart
    @POST("api/applyCertification")
    Call<Result<Void>> ApplyCertification(@Part MultipartBody.Part photo);

    @FormUrlEncoded
    @POST("api/googleOrder")
    Call<Result<Void>> VerifyGooglePay(
            @Field("productId") String productId,
            @Field("purchaseToken") String purchaseToken
    );

    @FormUrlEncoded
    @POST("api/googleCreateOrder")
    Call<Result<OrderInfo>> RequestPay(
            @Field("token") String token,
            @Field("productId") String productId
    );

    @GET("api/getVerifyPhoto")
    Call<Result<VerifyInfo>> GetVerifyPhoto();

    @GET("api/getGoogleProductId")
    Call<Result<List<String>>> GetVIPLevel(@Query("token") String token);

    @GET("api/getLastUserOrder")
    Call<Result<VIPInfo>> GetVIPInfo(@Query("token") String token);
}
