/*
 * Keeps the app's saved settings and cached server data in one private SharedPreferences file,
 * reached through a lazily created singleton. The constructor opens the file and stores it in a
 * static field, so getInstance must run once before any accessor, and SoftApplication.instance
 * must already be set by then. Each setter writes one key: flags and plain strings directly, beans
 * as JSON through GsonUtils, and whole server responses as raw text that is parsed on read so that
 * only their data part is returned. Most getters give false, 0, an empty string or null when a key
 * is absent or empty.
 */
package com.obsavia.myf2.framework.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obsavia.myf2.application.SoftApplication;
import com.obsavia.myf2.auth.bean.IsAuthedInfo;
import com.obsavia.myf2.fillbaseinfo.bean.CityInfo;
import com.obsavia.myf2.homepage.home.bean.CommonConfigInfo;
import com.obsavia.myf2.homepage.home.bean.HomeApplianceBean;
import com.obsavia.myf2.homepage.home.bean.MessageConfigInfo;
import com.obsavia.myf2.homepage.home.bean.NewMessageInfo;
import com.obsavia.myf2.usercenter.bean.UserInfo;
import com.obsavia.myf2.utils.GsonUtils;

public class AppPreferences {
    /**
     * Created on the first getInstance call; the synchronized getter keeps two threads from each
     * building an instance.
     */
    private static AppPreferences instance = null;

    public static synchronized AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    /**
     * getBaseUrl runs while the edit is still pending, and the editor changes nothing until apply,
     * so it reads the old URL; apply then writes in the background.
     */
    public void clearKeepingBaseUrl() {
        // The base URL is the host's setting, not the user's data, so it outlives the wipe.
        AppPreferences.preferences.edit().clear().putString("baseUrl", getBaseUrl()).apply();
    }

    public void setActiveCitys(String data) {
        // commit writes synchronously and returns a boolean, which this setter and the other
        // commit setters ignore.
        preferences.edit().putString("activeCitys", data).commit();
    }

    public String getActiveCitys() {
        return preferences.getString("activeCitys", "");
    }

    /**
     * A null bean is stored as an empty string, which getUserInfo turns back into null.
     */
    public void setUserInfo(UserInfo.DataBean dataBean) {
        String jsonStr = "";
        if (dataBean != null) {
            jsonStr = GsonUtils.toJson(dataBean);
        }
        preferences.edit().putString("userinfo", jsonStr).commit();
    }

    public UserInfo.DataBean getUserInfo() {
        String jsonStr = preferences.getString("userinfo", "");
        if (!TextUtils.isEmpty(jsonStr)) {
            return GsonUtils.fromJson(jsonStr, UserInfo.DataBean.class);
        }
        return null;
    }


    public void setFirstRun(boolean isFristRun) {
        preferences.edit().putBoolean("isFristRun", isFristRun).commit();
    }

    public boolean isFirstRun() {
        // Reads false until setFirstRun has stored a value.
        return preferences.getBoolean("isFristRun", false);
    }


    public void setInitFacePlus(boolean isInitFacePlus) {
        preferences.edit().putBoolean("isInitFacePlus", isInitFacePlus).commit();
    }

    public boolean isInitFacePlus() {
        return preferences.getBoolean("isInitFacePlus", false);
    }

    public void setInitIDCardPlus(boolean isInitIDCardPlus) {
        preferences.edit().putBoolean("isInitIDCardPlus", isInitIDCardPlus).commit();
    }

    public boolean isInitIDCardPlus() {
        return preferences.getBoolean("isInitIDCardPlus", false);
    }

    public void setGesture(boolean gesture) {
        preferences.edit().putBoolean("gesture", gesture).commit();
    }

    public boolean isGesture() {
        return preferences.getBoolean("gesture", false);
    }

    /**
     * Generic string slot under any key the caller picks; getString returns an empty string for a
     * missing key.
     */
    public void setString(String tag, String jsonStr) {
        preferences.edit().putString(tag, jsonStr).commit();
    }

    public String getString(String tag) {
        return preferences.getString(tag, "");
    }

    /**
     * Writes an empty string rather than removing the key, so getString afterwards returns the
     * same as for a key never set.
     */
    public void clearString(String tag) {
        preferences.edit().putString(tag, "").commit();
    }

    // Resets the counter and the stored string kept under the current user id.
    public void resetUserState() {
        // With user id "42" this zeroes the int under "42SUFFIX" and blanks the string under "42";
        // the two keys differ, so both values can share one id.
        setIntBySuffix(getInstance().getUserId(), 0);
        clearString(getInstance().getUserId());
    }

    /**
     * Appends "SUFFIX" to the tag before storing, so int values stay apart from strings saved
     * under the same tag; the getter returns 0 for an unset key.
     */
    public void setIntBySuffix(String tag, int value) {
        preferences.edit().putInt(tag + "SUFFIX", value).commit();
    }

    public Integer getIntBySuffix(String tag) {
        return preferences.getInt(tag + "SUFFIX", 0);
    }


    public void setToken(String token) {
        preferences.edit().putString("token", token).commit();
    }

    public String getToken() {
        return preferences.getString("token", "");
    }

    /**
     * False both when no token was saved and when an empty one was.
     */
    public boolean hasToken() {
        return !TextUtils.isEmpty(getToken());
    }

    public void setUsers(String value) {
        preferences.edit().putString("users", value).commit();
    }

    public String getUsers() {
        return preferences.getString("users", "");
    }

    /**
     * Saves the raw response text; getCityList parses it as a CityInfo and returns only its data
     * field.
     */
    public void setCityList(String data) {
        preferences.edit().putString("citylist", data).apply();
    }



    /**
     * Null when nothing is stored, when parsing yields no bean, or when the bean's data is null.
     */
    public CityInfo.DataBean getCityList() {
        String str = preferences.getString("citylist", "");
        if (!TextUtils.isEmpty(str)) {
            CityInfo bean = GsonUtils.fromJson(str, CityInfo.class);
            if (bean != null) {
                return bean.data;
            }
        }
        return null;
    }

    public void setRefreshTime(String data) {
        preferences.edit().putString("refreshTime", data).commit();
    }

    public String getRefreshTime() {
        return preferences.getString("refreshTime", "");
    }


    public void setAuthed(IsAuthedInfo.DataBean isAuthed) {
        String jsonStr = GsonUtils.toJson(isAuthed);
        preferences.edit().putString("isAuthed", jsonStr).commit();
    }

    public IsAuthedInfo.DataBean getAuthed() {
        String isAuthed = preferences.getString("isAuthed", "");
        if (!TextUtils.isEmpty(isAuthed)) {
            return GsonUtils.fromJson(isAuthed, IsAuthedInfo.DataBean.class);
        }
        return null;
    }

    /**
     * Static, though assigned by the instance constructor; it stays null until getInstance first
     * runs.
     */
    private static SharedPreferences preferences;

    private AppPreferences() {
        // MODE_PRIVATE limits the APPLICATION_SP file to this app; a null SoftApplication.instance
        // here throws a NullPointerException.
        preferences = SoftApplication.instance.getSharedPreferences("APPLICATION_SP", Context.MODE_PRIVATE);
    }


    /**
     * apply updates the in-memory copy at once and writes to disk in the background, so a later
     * read in this process already sees the new text.
     */
    public void setCommonConfig(String commonConfig) {
        preferences.edit().putString("commonConfig", commonConfig).apply();
    }

    /**
     * Same parse-then-unwrap path as getCityList, here with CommonConfigInfo; getMessageConfig
     * follows it with MessageConfigInfo.
     */
    public CommonConfigInfo.DataBean getCommonConfig(){
        String str = preferences.getString("commonConfig", "");
        if (!TextUtils.isEmpty(str)) {
            CommonConfigInfo bean = GsonUtils.fromJson(str, CommonConfigInfo.class);
            if (bean != null) {
                return bean.data;
            }
        }
        return null;
    }

    public void setMessageConfig(String messageConfig) {
        preferences.edit().putString("messageConfig", messageConfig).apply();
    }

    public MessageConfigInfo.DataBean getMessageConfig(){
        String str = preferences.getString("messageConfig", "");
        if (!TextUtils.isEmpty(str)) {
            MessageConfigInfo bean = GsonUtils.fromJson(str, MessageConfigInfo.class);
            if (bean != null) {
                return bean.data;
            }
        }
        return null;
    }


    public void setBaseUrl(String baseUrl){
        preferences.edit().putString("baseUrl",baseUrl).commit();
    }

    /**
     * Empty when unset; OkHttpRequestBuilder.url then uses its built-in API base instead.
     */
    public String getBaseUrl(){
        return preferences.getString("baseUrl","");
    }

    public void setNewMessageInfo(NewMessageInfo.DataBean data){
        String jsonStr = GsonUtils.toJson(data);
        preferences.edit().putString("newMessageInfo",jsonStr).commit();
    }

    public NewMessageInfo.DataBean getNewMessageInfo(){
        String jsonStr = preferences.getString("newMessageInfo","");

        if (!TextUtils.isEmpty(jsonStr)){
            return GsonUtils.fromJson(jsonStr, NewMessageInfo.DataBean.class);
        }

        return  null;
    }

    public void setUserId(String userId){
        preferences.edit().putString("userId",userId).commit();
    }

    /**
     * Empty when unset; resetUserState uses this value as the key for its reset.
     */
    public String getUserId(){
        return preferences.getString("userId","");
    }

    public void setReadFromLocal(boolean isReadFromLocal){
        preferences.edit().putBoolean("isReadFromLocal",isReadFromLocal).commit();
    }

    public boolean isReadFromLocal(){
        return preferences.getBoolean("isReadFromLocal",false);
    }

    public void setCityFromLocal(boolean isCityFromLocal){
        preferences.edit().putBoolean("isCityFromLocal",isCityFromLocal).commit();
    }

    public boolean isCityFromLocal(){
        return preferences.getBoolean("isCityFromLocal",false);
    }

    public void setMessageInfoFromLocal(boolean isMessageInfoFromLocal){
        preferences.edit().putBoolean("isMessageInfoFromLocal",isMessageInfoFromLocal).commit();
    }

    public boolean isMessageInfoFromLocal(){
        return preferences.getBoolean("isMessageInfoFromLocal",false);
    }

    public void setFromDajiadian(boolean isFromDajiadian){
        preferences.edit().putBoolean("isFromDajiadian",isFromDajiadian).commit();
    }

    public boolean isFromDajiadian(){
        return preferences.getBoolean("isFromDajiadian",false);
    }


    public void setSaveFirstInstallFlag(boolean saveFirstInstallFlag) {
        preferences.edit().putBoolean("saveFirstInstallFlag", saveFirstInstallFlag).commit();
    }

    public boolean isSaveFirstInstallFlag() {
        return preferences.getBoolean("saveFirstInstallFlag", false);
    }


    public void setHomePageRes(HomeApplianceBean.DataEntity homePageRes) {
        String str = GsonUtils.toJson(homePageRes);
        preferences.edit().putString("saveHomePageRes", str).apply();
    }

    /**
     * Unlike the other bean getters, this passes the stored text straight to GsonUtils, including
     * the empty default when nothing was saved.
     */
    public HomeApplianceBean.DataEntity getHomePageRes() {
        String str = preferences.getString("saveHomePageRes", "");
        return GsonUtils.fromJson(str, HomeApplianceBean.DataEntity.class);
    }


    public void setApkInstalling(boolean apkInstalling) {
        preferences.edit().putBoolean("apkInstalling", apkInstalling).commit();
    }

    /**
     * Stores a time in milliseconds; getLastKeyBackEvent reads 0 until one is set.
     */
    public void setLastKeyBackEvent(long millis){
        preferences.edit().putLong("saveLastKeyBackEvent",millis).commit();
    }

    public long getLastKeyBackEvent(){
        return preferences.getLong("saveLastKeyBackEvent",0);
    }
}
