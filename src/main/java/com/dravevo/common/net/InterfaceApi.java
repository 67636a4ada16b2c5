/*
 * Declares the Retrofit endpoints that HttpMethods calls through its two proxies. Every method is
 * a POST whose arguments go out as form fields or multipart parts. The return type follows the
 * proxy: JSONObject for the JSON-converter proxy, FrequentContacts or CollectionData for the Gson
 * one. Fixed paths begin with a slash, so Retrofit resolves them against the host root of the base
 * URL and drops any path the base URL carries.
 */
package com.dravevo.common.net;

import com.dravevo.model.CollectionData;
import com.dravevo.model.FrequentContacts;

import io.reactivex.Flowable;

import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Url;

public interface InterfaceApi {

  @FormUrlEncoded
  @POST("/v2/changepwd")
  Flowable<JSONObject> modifyPassword(@Field("uuid") String uuid, @Field("password") String password);

  @FormUrlEncoded
  @POST("/v2/position")
  Flowable<JSONObject> sendLocation(@Field("deviceId") String deviceId,
                                    @Field("position") String position);

  /**
   * did carries departmentId and name carries groupName.
   */
  @FormUrlEncoded
  @POST("/V2/addGroupByDepId")
  Flowable<JSONObject> addGroupByDepId(@Field("did") String departmentId,
                                       @Field("uuid") String uuid,
                                       @Field("cid") String cid,
                                       @Field("name") String groupName);

  @FormUrlEncoded
  @POST("/v2/checkApkVersion")
  Flowable<JSONObject> checkUpdate(@Field("companyId") String companyId);

  @FormUrlEncoded
  @POST("/v2/checkIn")
  Flowable<JSONObject> checkIn(@Field("beaconUuid") String beaconUuid,
                               @Field("beaconMajor") String major,
                               @Field("beaconMinor") String minor,
                               @Field("companyId") String compangID,
                               @Field("username") String username);

  @FormUrlEncoded
  @POST("/v2/group")
  Flowable<JSONObject> fetchGroupById(@Field("gid") String gid);

  /**
   * Typed as FrequentContacts, so HttpMethods calls it on the Gson proxy.
   */
  @FormUrlEncoded
  @POST("/departmentmembers")
  Flowable<FrequentContacts> fetchDepartment(@Field("id") String id,
                                             @Field("companyId") String companyID);

  @FormUrlEncoded
  @POST
  Flowable<JSONObject> fetchIMContacts(@Url String url, @FieldMap Map<String, String> fm);

  @FormUrlEncoded
  @POST
  Flowable<JSONObject> retrievePassword(@Url String url, @FieldMap Map<String, String> fm);

  /**
   * The group ID is sent as the id form field.
   */
  @FormUrlEncoded
  @POST("/v2/groups")
  Flowable<JSONObject> reFetchGroupInfo(@Field("id") String groupID);

  @FormUrlEncoded
  @POST("/all")
  Flowable<FrequentContacts> fetchContactsList(@Field("companyId") String companyId,
                                               @Field("uuid") String uuid,
                                               @Field("password") String password);

  @FormUrlEncoded
  @POST("/v2/getToken")
  Flowable<JSONObject> reFetchToken(@Field("uuid") String uuid);

  /**
   * The parameter named phoneNumber is sent as uuid and method is sent as byWhich.
   */
  @FormUrlEncoded
  @POST("/v2/getCode")
  Flowable<JSONObject> fetchReCaptcha(@Field("uuid") String phoneNumber, @Field("byWhich") String method);

  @FormUrlEncoded
  @POST("/v2/addgroup")
  Flowable<JSONObject> addIMGroupMembers(@Field("id") String uuids,
                                         @Field("name") String gID,
                                         @Field("cids") String cid);

  @FormUrlEncoded
  @POST("/v2/joingroup")
  Flowable<JSONObject> makeIMGroup(@Field("cids") String partUUID, @Field("gid") String masterUUID);

  /**
   * The boolean is sent as "true" or "false"; affirmMyUUID fills uuid and myUUID fills gid.
   */
  @FormUrlEncoded
  @POST("/v2/quitgroup")
  Flowable<JSONObject> exitIMGroup(@Field("isActive") boolean active,
                                   @Field("companyId") String companyID,
                                   @Field("uuid") String affirmMyUUID,
                                   @Field("gid") String myUUID);

  /**
   * Shares /v2/editGroup with modifyIMGroupAvatar. This form-encoded variant sends the name, and
   * the multipart one below sends the photo.
   */
  @FormUrlEncoded
  @POST("/v2/editGroup")
  Flowable<JSONObject> modifyGroupName(@Field("gid") String gid,
                                       @Field("name") String name);

  /**
   * Each map entry becomes a part, and Retrofit places its key in the form-data name; HttpMethods
   * relies on this to add a filename.
   */
  @Multipart
  @POST("/v2/editGroup")
  Flowable<JSONObject> modifyIMGroupAvatar(@PartMap Map<String, RequestBody> fields);

  @FormUrlEncoded
  @POST("/v2/showup")
  Flowable<JSONObject> processRestart(@Field("companyId") String companyID,
                                      @Field("name") String name,
                                      @Field("uuid") String myUUID);

  @Multipart
  @POST("/debug/upload")
  Flowable<JSONObject> sendLog(@PartMap Map<String, RequestBody> fields);

  @Multipart
  @POST
  Flowable<JSONObject> uploadFile(@Url String url, @PartMap Map<String, RequestBody> fields);

  /**
   * type is sent as departmentId.
   */
  @FormUrlEncoded
  @POST("/u/colleagues")
  Flowable<FrequentContacts> getColleagues(@Field("companyId") String cid,
                                           @Field("uuid") String uuid,
                                           @Field("departmentId") String type);

  @Multipart
  @POST("/v2/imgupload")
  Flowable<JSONObject> modifyPersonalAvatar(@PartMap Map<String, RequestBody> fields);

  @FormUrlEncoded
  @POST("/u/addColleague")
  Flowable<JSONObject> addColleague(@Field("uuid") String uuid,
                                    @Field("targetUuid") String targetUuid,
                                    @Field("cid") String cid);

  @FormUrlEncoded
  @POST("/u/deleteColleague")
  Flowable<JSONObject> deleteColleague(@Field("uuid") String uuid,
                                       @Field("targetUuid") String targetUuid,
                                       @Field("cid") String cid);

  @FormUrlEncoded
  @POST("/v2/getUserInfo")
  Flowable<JSONObject> getUserInfo(@Field("companyId") String companyId,
                                   @Field("uuid") String uuid);

  @FormUrlEncoded
  @POST("/v2/newQuitGroup")
  Flowable<JSONObject> newExitIMGroup(@Field("isActive") boolean active,
                                      @Field("companyId") String cid,
                                      @Field("uuids[]") String[] uuids,
                                      @Field("gid") String gid);

  @FormUrlEncoded
  @POST("/v2/addCollection")
  Flowable<JSONObject> addCollection(@Field("companyId") String cid,
                                     @Field("uuid") String uuid,
                                     @Field("item") String item);

  @FormUrlEncoded
  @POST("/v2/deleteCollection")
  Flowable<JSONObject> deleteCollection(@Field("companyId") String cid,
                                        @Field("uuid") String uuid,
                                        @Field("item") String item);

  @FormUrlEncoded
  @POST("/v2/collections")
  Flowable<CollectionData> getCollectionList(@Field("companyId") String cid,
                                             @Field("uuid") String uuid);

  /**
   * Sends a single field, sobj, carrying the caller's string unchanged apart from URL encoding.
   */
  @FormUrlEncoded
  @POST("/v2/addstatistics")
  Flowable<JSONObject> statisticData(@Field("sobj") String sObjJSONString);

  @FormUrlEncoded
  @POST("/v2/token")
  Flowable<JSONObject> getToken(@Field("osType") String osType,
                                @Field("code") String code,
                                @Field("psCode") String psCode,
                                @Field("loginName") String loginName);

  /**
   * The parameter named url carries the email address in the email field.
   */
  @FormUrlEncoded
  @POST("/v2/email")
  Flowable<JSONObject> getEmailUrl(@Field("email") String url);

}
