/*
 * Wraps the app's HTTP endpoints behind one lazily created singleton, turning each call into a
 * Retrofit Flowable and handing it to the caller's subscriber. initManagerServer must run first
 * with a non-empty base URL: it builds the two InterfaceApi proxies, one typed for JSONObject
 * responses and one decoding Gson model types, and every request method dereferences one of them.
 * Most methods route through toSubscribe, which runs the request on the IO scheduler and delivers
 * results on the Android main thread. A few subscribe directly or return the raw Flowable, so the
 * caller decides the threads. uploadFile skips Retrofit and enqueues a plain OkHttp multipart
 * call.
 */
package com.dravevo.common.net;

import android.text.TextUtils;

import com.dravevo.base.BaseSubscriberAdapter;
import com.dravevo.base.EnterBaseSubscriber;
import com.dravevo.core.net.converter.JsonConverterFactory;
import com.dravevo.core.net.EnterClient;
import com.dravevo.model.CollectionData;
import com.dravevo.model.FrequentContacts;
import com.dravevo.ui.activity.DetailContactsActivity;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.reactivestreams.Subscriber;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpMethods {

  /**
   * Proxy built with the Gson converter, used for calls typed as model classes such as
   * FrequentContacts and CollectionData; stays null until initManagerServer receives a non-empty
   * server.
   */
  private InterfaceApi mGSONConverterApi;

  /**
   * Proxy built with JsonConverterFactory, used for every call typed as JSONObject; also null
   * until initManagerServer receives a non-empty server.
   */
  private InterfaceApi mJSONConverterApi;

  /**
   * Base URL last passed to initManagerServer, stored even when empty; retrievePassword prefixes
   * it onto a relative path.
   */
  private String mManagerServer = "";

  private HttpMethods() {
  }

  /**
   * The holder class is initialized on the first call, so the instance is created lazily and the
   * same object is returned everywhere.
   */
  public static HttpMethods getInstance() {
    return SingletonHolder.INSTANCE;
  }

  /**
   * Both proxies share the manager OkHttpClient and base URL and differ only in converter. An
   * empty server still overwrites mManagerServer but builds nothing, so any proxies from an
   * earlier call stay in place. Calling again with a new URL replaces both proxies, and later
   * requests go to the new host.
   */
  public void initManagerServer(String server) {
    mManagerServer = server;
    if (!TextUtils.isEmpty(server)) {
      mJSONConverterApi = new Retrofit.Builder()
          .client(EnterClient.getInstances().getManagerClient())
          .addConverterFactory(JsonConverterFactory.create())
          .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
          .baseUrl(server)
          .build().create(InterfaceApi.class);

      mGSONConverterApi = new Retrofit.Builder()
          .client(EnterClient.getInstances().getManagerClient())
          .addConverterFactory(GsonConverterFactory.create())
          .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
          .baseUrl(server)
          .build().create(InterfaceApi.class);
    }
  }

  public String getManagerServer() {
    return mManagerServer;
  }

  public void modifyPassword(String uuid, String password, BaseSubscriberAdapter<JSONObject> subscriber) {
    Flowable<JSONObject> observable = mJSONConverterApi.modifyPassword(uuid, password);
    toSubscribe(observable, subscriber);
  }

  /**
   * A fresh BaseSubscriberAdapter is passed in, so the response reaches no caller; from the
   * caller's side the request is fire-and-forget.
   */
  public void sendLocation(String devicesID, String address) {
    Flowable<JSONObject> observable = mJSONConverterApi.sendLocation(devicesID, address);
    toSubscribe(observable, new BaseSubscriberAdapter<JSONObject>());
  }

  public void checkUpdate(String companyID, EnterBaseSubscriber subscriber) {
    Flowable<JSONObject> checkObservable = mJSONConverterApi.checkUpdate(companyID);
    toSubscribe(checkObservable, subscriber);
  }

  /**
   * compangID goes out as the companyId form field, and major and minor go out as beaconMajor and
   * beaconMinor.
   */
  public void checkIn(String beaconUuid, String major, String minor,
                      String compangID, String username, EnterBaseSubscriber subscriber) {
    Flowable<JSONObject> checkInObservable = mJSONConverterApi.checkIn(beaconUuid, major, minor, compangID, username);
    toSubscribe(checkInObservable, subscriber);
  }

  public void fetchGroupById(String gid, EnterBaseSubscriber subscriber) {
    Flowable<JSONObject> fetchGroupObservable = mJSONConverterApi.fetchGroupById(gid);
    toSubscribe(fetchGroupObservable, subscriber);
  }

  public void fetchDepartment(String id, String companyID, BaseSubscriberAdapter<FrequentContacts> subscriber) {
    Flowable<FrequentContacts> fetchDepartmentObservable = mGSONConverterApi.fetchDepartment(id, companyID);
    toSubscribe(fetchDepartmentObservable, subscriber);
  }

  public void retrievePassword(String extra, Map<String, String> fm, BaseSubscriberAdapter<JSONObject> subscriber) {
    String url = this.mManagerServer + extra;
    Flowable<JSONObject> retrievePasswordObservable = mJSONConverterApi.retrievePassword(url, fm);
    toSubscribe(retrievePasswordObservable, subscriber);
  }

  /**
   * Subscribes without toSubscribe, so no scheduler is applied. The Retrofit call runs on
   * whichever thread subscribes, and the subscriber's callbacks arrive on that thread too.
   */
  public void reFetchGroupInfo(String uuid, BaseSubscriberAdapter<JSONObject> subscriber) {
    Flowable<JSONObject> reFetchGroupObservable = mJSONConverterApi.reFetchGroupInfo(uuid);
    reFetchGroupObservable.subscribe(subscriber);
  }

  /**
   * Returns the same request as reFetchGroupInfo without subscribing. Nothing is sent until the
   * caller subscribes, and no schedulers are attached.
   */
  public Flowable<JSONObject> allGroups(String uuid) {
    return mJSONConverterApi.reFetchGroupInfo(uuid);
  }

  /**
   * The url argument is sent as the companyId form field and is not used as an address. Like
   * reFetchGroupInfo, it subscribes without any scheduler.
   */
  public void fetchContactsList(String url, String uuid, String password,
                                BaseSubscriberAdapter<FrequentContacts> subscriber) {
    Flowable<FrequentContacts> fetchContactsObservable = mGSONConverterApi.fetchContactsList(url, uuid, password);
    fetchContactsObservable.subscribe(subscriber);
  }

  /**
   * Same request as fetchContactsList, returned unsubscribed and unscheduled; url again becomes
   * the companyId field.
   */
  public Flowable<FrequentContacts> allContacts(String url, String uuid, String password) {
    return mGSONConverterApi.fetchContactsList(url, uuid, password);
  }

  public void reFetchToken(String uuid, EnterBaseSubscriber subscriber) {
    Flowable<JSONObject> reFetchTokenObservable = mJSONConverterApi.reFetchToken(uuid);
    toSubscribe(reFetchTokenObservable, subscriber);
  }

  /**
   * phoneNumber goes out as the uuid field and myUUID as byWhich.
   */
  public void fetchReCaptcha(String phoneNumber, String myUUID, EnterBaseSubscriber subscriber) {
    Flowable<JSONObject> reCaptchaObservable = mJSONConverterApi.fetchReCaptcha(phoneNumber, myUUID);
    toSubscribe(reCaptchaObservable, subscriber);
  }

  /**
   * uuids is sent as id, gID as name and cid as cids.
   */
  public void addIMGroupMembers(String uuids, String gID, String cid
      , BaseSubscriberAdapter<JSONObject> subscriber) {
    Flowable<JSONObject> imGroupMembersObservable = mJSONConverterApi.addIMGroupMembers(uuids, gID, cid);
    toSubscribe(imGroupMembersObservable, subscriber);
  }

  public void setupIMGroup(String cids, String gID, BaseSubscriberAdapter<JSONObject> subscriber) {
    Flowable<JSONObject> setupIMGroupObservable = mJSONConverterApi.makeIMGroup(cids, gID);
    toSubscribe(setupIMGroupObservable, subscriber);
  }

  /**
   * affirmMyUUID is sent as the uuid field and myUUID as gid; the boolean is sent in its text
   * form.
   */
  public void quitIMGroup(boolean active, String companyID, String affirmMyUUID, String myUUID
      , BaseSubscriberAdapter<JSONObject> subscriber) {
    Flowable<JSONObject> quitIMGroupObservable = mJSONConverterApi.exitIMGroup(
        active, companyID, affirmMyUUID, myUUID);
    toSubscribe(quitIMGroupObservable, subscriber);
  }

  public void modifyIMGroupName(String gid, String name, BaseSubscriberAdapter<JSONObject> subscriber) {
    Flowable<JSONObject> modifyIMGroupNameObservable = mJSONConverterApi.modifyGroupName(
        gid, name);
    toSubscribe(modifyIMGroupNameObservable, subscriber);
  }

  /**
   * The File is read only when the body is written, which happens on the IO thread after
   * subscription.
   */
  public void modifyIMGroupAvatar(String gID, File avatar, BaseSubscriberAdapter<JSONObject> subscriber) {
    Map<String, RequestBody> fields = new HashMap<>();
    RequestBody avatarBody = RequestBody.create(MediaType.parse("image/*"), avatar);
    RequestBody gIDBody = RequestBody.create(MediaType.parse("text/plain"), gID);
    fields.put("gid", gIDBody);
    // Retrofit wraps a part-map key in form-data; name="…", so this key adds a filename. For
    // avatar "a.png" the header becomes form-data; name="photo"; filename="a.png". Without it the
    // image part would carry no filename attribute.
    fields.put("photo\"; filename=\"" + avatar.getName() + "\"", avatarBody);
    Flowable<JSONObject> uploadFileObservable = mJSONConverterApi.modifyIMGroupAvatar(fields);
    toSubscribe(uploadFileObservable, subscriber);
  }

  /**
   * Same part layout as modifyIMGroupAvatar, but the caller's UUID goes in a uuid part instead of
   * gid, and the request is posted to the imgupload endpoint.
   */
  public void modifyPersonalAvatar(File avatar, String myUUID, BaseSubscriberAdapter<JSONObject> subscriber) {
    Map<String, RequestBody> fields = new HashMap<>();
    RequestBody avatarBody = RequestBody.create(MediaType.parse("image/*"), avatar);
    RequestBody uuidBody = RequestBody.create(MediaType.parse("text/plain"), myUUID);
    fields.put("uuid", uuidBody);
    fields.put("photo\"; filename=\"" + avatar.getName() + "\"", avatarBody);
    Flowable<JSONObject> uploadFileObservable = mJSONConverterApi.modifyPersonalAvatar(fields);
    toSubscribe(uploadFileObservable, subscriber);
  }

  public void addColleague(String myUUID, String colleagueUUID, String companyId,
                           DetailContactsActivity.AddColleagueSubscriber subscriber) {
    Flowable<JSONObject> addColleagueObservable = mJSONConverterApi.addColleague(myUUID, colleagueUUID, companyId);
    toSubscribe(addColleagueObservable, subscriber);
  }

  public void deleteColleague(String myUUID, String colleagueUUID, String cid,
                              EnterBaseSubscriber subscriber) {
    Flowable<JSONObject> deleteColleagueObservable = mJSONConverterApi.deleteColleague(myUUID, colleagueUUID, cid);
    toSubscribe(deleteColleagueObservable, subscriber);
  }

  /**
   * mobile is sent as the name field and strU as uuid. As in sendLocation, a fresh
   * BaseSubscriberAdapter receives the result.
   */
  public void processRestart(String cid, String mobile, String strU) {
    Flowable<JSONObject> observable = mJSONConverterApi.processRestart(cid, mobile, strU);
    toSubscribe(observable, new BaseSubscriberAdapter<JSONObject>());
  }

  /**
   * uid is sent as the departmentId field, and Gson parses the response into FrequentContacts.
   */
  public void getColleagues(String cid, String uuid, String uid,
                            BaseSubscriberAdapter<FrequentContacts> subscriber) {
    Flowable<FrequentContacts> getColleaguesSubscriber = mGSONConverterApi.getColleagues(cid, uuid, uid);
    toSubscribe(getColleaguesSubscriber, subscriber);
  }

  /**
   * id goes out as the uuid field.
   */
  public void getUserInfoById(String cid, String id, EnterBaseSubscriber subscriber) {
    Flowable<JSONObject> fetchGroupObservable = mJSONConverterApi.getUserInfo(cid, id);
    toSubscribe(fetchGroupObservable, subscriber);
  }

  /**
   * Retrofit expands the array into one uuids[] field per element, so {"a","b"} becomes
   * uuids[]=a&uuids[]=b; an empty array sends no uuids[] field at all.
   */
  public void newExitIMGroup(boolean active, String cid, String[] uuids, String gid,
                             BaseSubscriberAdapter<JSONObject> subscriber) {
    Flowable<JSONObject> quitIMGroupObservable = mJSONConverterApi.newExitIMGroup(active, cid,
        uuids, gid);
    toSubscribe(quitIMGroupObservable, subscriber);
  }

  public void addCollection(String cid, String uuid, String collection,
                            BaseSubscriberAdapter<JSONObject> subscriber) {
    Flowable<JSONObject> addCollectionObservable = mJSONConverterApi.addCollection(cid, uuid,
        collection);
    toSubscribe(addCollectionObservable, subscriber);
  }

  public void deleteCollection(String cid, String uuid, String collection,
                               BaseSubscriberAdapter<JSONObject> subscriber) {
    Flowable<JSONObject> delCollectionObservable = mJSONConverterApi.deleteCollection(cid, uuid,
        collection);
    toSubscribe(delCollectionObservable, subscriber);
  }

  public void getCollection(String cid, String uuid,
                            BaseSubscriberAdapter<CollectionData> subscriber) {
    Flowable<CollectionData> getCollectionObservable = mGSONConverterApi.getCollectionList(cid,
        uuid);
    toSubscribe(getCollectionObservable, subscriber);
  }

  public void statisticData(String data, BaseSubscriberAdapter<JSONObject> subscriber) {
    Flowable<JSONObject> statisticObservable = mJSONConverterApi.statisticData(data);
    toSubscribe(statisticObservable, subscriber);
  }

  /**
   * Returns the multipart debug-upload request unsubscribed; the caller builds the part map and
   * chooses the threads.
   */
  public Flowable<JSONObject> getSendLogFlowable(Map<String, RequestBody> fields) {
    return mJSONConverterApi.sendLog(fields);
  }

  /**
   * Like getSendLogFlowable, this and getEmailUrl return the request unsubscribed and without
   * schedulers.
   */
  public Flowable<JSONObject> getToken(String osType, String code, String psCode, String loginName) {
    return mJSONConverterApi.getToken(osType, code, psCode, loginName);
  }

  public Flowable<JSONObject> getEmailUrl(String email) {
    return mJSONConverterApi.getEmailUrl(email);
  }

  /**
   * Bypasses Retrofit and the manager client. It posts to the full url a multipart form with
   * convertType, htmlTitle, a fixed isDelSrc of "1", and the file under its own name. The call is
   * enqueued at once, and the Call is returned so the caller can cancel it. OkHttp invokes
   * callback on its own dispatcher thread, not the main thread.
   */
  public Call uploadFile(String url, File file, String title, String type, Callback callback) {
    RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
    RequestBody normalBody = new MultipartBody.Builder()
        .setType(MultipartBody.FORM)
        .addFormDataPart("convertType", type)
        .addFormDataPart("htmlTitle", title)
        .addFormDataPart("isDelSrc", "1")
        .addFormDataPart("file", file.getName(), fileBody)
        .build();
    Request req = new Request.Builder()
        .url(url)
        .post(normalBody)
        .build();
    // A new client is built for every upload, so the 1200-second (20-minute) connect, read and
    // write timeouts apply only here and not to the shared manager client.
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    OkHttpClient client = builder.connectTimeout(1200, TimeUnit.SECONDS)
        .readTimeout(1200, TimeUnit.SECONDS)
        .writeTimeout(1200, TimeUnit.SECONDS)
        .build();
    Call call = client.newCall(req);
    call.enqueue(callback);
    return call;
  }

  /**
   * subscribeOn moves the request onto the IO pool, and unsubscribeOn runs cancellation there too.
   * observeOn delivers onNext, onError and onComplete on the main thread, so subscribers may touch
   * views. Each subscription sends the request once.
   */
  private <T> void toSubscribe(Flowable<T> o, Subscriber<T> s) {
    o.subscribeOn(Schedulers.io())
        .unsubscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(s);
  }

  /**
   * Holding INSTANCE in a nested class defers construction until getInstance first touches it. JVM
   * class initialization runs once, so every thread sees the same instance.
   */
  private static class SingletonHolder {
    private static final HttpMethods INSTANCE = new HttpMethods();
  }
}
