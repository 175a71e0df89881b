/*
 * Persists the user profile, login flag, push setting, search history, game IDs, first-run flag
 * and language in a private SharedPreferences file named by SP_NAME. Every instance opens that
 * same file, so values written through one instance are read back through any other. Each setter
 * opens its own editor and commits before returning. Getters fall back to fixed defaults when a
 * key is absent: empty strings, 0, false, 1 for IsFirst and 1 for the language. LoginOut wipes
 * every key in the file, not only the login data.
 */
package com.talvanix.models;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

//本地数据存储
public class UserLocalStore {

    public static final String SP_NAME = "userDetails";
    /**
     * Static and never written to the preferences file: it lives only in memory, is shared by all
     * instances, and starts again as an empty string whenever the class is loaded in a new
     * process.
     */
    public static String CurrentChannelID ="";
    SharedPreferences userLocalDatabase;


    public UserLocalStore(Context context){
        // MODE_PRIVATE limits the file to this app; the Context is used only to open it and is not
        // kept.
        userLocalDatabase = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public void setPushMessage(boolean IsPush){
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putBoolean("isPush", IsPush);
        // commit writes synchronously and returns only once the write is done; its boolean result
        // is not checked here or in the other setters.
        spEditor.commit();
    }

    public boolean getPushMessage(){
        // Push stays off until setPushMessage has stored a value.
        return userLocalDatabase.getBoolean("isPush", false);
    }

    public void SetSearchHistory(ArrayList<String> searchHistory) {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        // ArrayList.toString() gives "[a, b]"; GetSearchHistory reads it back as JSON, which only
        // works while entries need no quoting, otherwise parsing fails.
        spEditor.putString("SerchHistory", searchHistory.toString());
        spEditor.commit();
    }

    public ArrayList<String> GetSearchHistory(){
        // A missing key yields an empty string, which the check below turns into an empty list
        // without any parsing.
        String res = userLocalDatabase.getString("SerchHistory", "");
        ArrayList<String> result = new ArrayList<>();
        JSONArray jsonArray = null;
        try {
            if (!res.equals("")) {
                jsonArray = new JSONArray(res);
                for (int i = 0; i < jsonArray.length(); i++) {
                    result.add(jsonArray.getString(i));
                }
            }
        } catch (JSONException e) {
            // A parse failure is only printed; the method still returns the list with the entries
            // added before the failure, which is none when the stored text itself cannot be
            // parsed.
            e.printStackTrace();
        }
        return result;
    }

    public void SetUserGame(String GameID){
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        // The GameID string is stored whole under one key; this class does not split or check it.
        spEditor.putString("GameIDs", GameID);
        spEditor.commit();
    }

    public String GetUserGame(){
        return userLocalDatabase.getString("GameIDs", "");
    }

    /**
     * Writes the same key that storeUserData uses for the nickname, so getUserData returns
     * whichever was written last; storeUserSign, storeUserAddress, storeUserGender and
     * storeUserBirthday work the same way for summary, address, sex and birthday.
     */
    public void storeUserNickName(String NickName){
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putString("nickname", NickName);
        spEditor.commit();
    }
    public void storeUserSign(String PersonalSign){
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putString("summary", PersonalSign);
        spEditor.commit();
    }
    public void storeUserAddress(String address){
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putString("address", address);
        spEditor.commit();
    }
    public void storeUserGender(int gendernum){
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        // Sex is kept as an int, and getUserData reads it back with a default of 0.
        spEditor.putInt("sex", gendernum);
        spEditor.commit();
    }

    public void storeUserBirthday(String Birthday){
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putString("birthday", Birthday);
        spEditor.commit();
    }



    /**
     * Writes all fifteen profile fields through one editor and one commit, so they are saved
     * together rather than one by one.
     */
    public void storeUserData(UserInfo userInfo){
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putString("token", userInfo.getToken());
        spEditor.putString("dev_platform", userInfo.getDev_platform());
        spEditor.putString("udid",userInfo.getUdid());
        spEditor.putString("devip", userInfo.getDevip());
        spEditor.putString("uid",userInfo.getUid());
        spEditor.putString("sct",userInfo.getSct());
        spEditor.putString("ctime", userInfo.getCtime());
        spEditor.putString("name",userInfo.getName());
        spEditor.putString("nickname", userInfo.getNickname());
        spEditor.putInt("sex",userInfo.getSex());
        spEditor.putString("sid",userInfo.getSid());
        spEditor.putString("summary", userInfo.getSummary());
        spEditor.putString("url",userInfo.getUrl());
        spEditor.putString("birthday",userInfo.getBirthday());
        spEditor.putString("address",userInfo.getAddress());
        spEditor.commit();
    }

    public UserInfo getUserData()
    {
        // Absent keys fall back to empty strings and sex 0, so after LoginOut this returns a
        // UserInfo whose fields are all empty or zero, never a null object.
        UserInfo userInfo= new UserInfo();

        String token = userLocalDatabase.getString("token", "");
        String dev_platform = userLocalDatabase.getString("dev_platform", "");
        String udid = userLocalDatabase.getString("udid", "");
        String devip = userLocalDatabase.getString("devip", "");
        String uid = userLocalDatabase.getString("uid", "");
        String sct = userLocalDatabase.getString("sct", "");
        String ctime = userLocalDatabase.getString("ctime", "");
        String name = userLocalDatabase.getString("name", "");
        String nickname = userLocalDatabase.getString("nickname", "");
        int sex = userLocalDatabase.getInt("sex", 0);
        String sid = userLocalDatabase.getString("sid", "");
        String summary = userLocalDatabase.getString("summary", "");
        String url = userLocalDatabase.getString("url", "");

        userInfo.setToken(token);
        userInfo.setDev_platform(dev_platform);
        userInfo.setUdid(udid);
        userInfo.setDevip(devip);
        userInfo.setUid(uid);
        userInfo.setSct(sct);
        userInfo.setCtime(ctime);
        userInfo.setName(name);
        userInfo.setNickname(nickname);
        userInfo.setSex(sex);
        userInfo.setSid(sid);
        userInfo.setSummary(summary);
        userInfo.setUrl(url);
        // Birthday and address are read inline with the same empty-string default as the fields
        // above.
        userInfo.setBirthday(userLocalDatabase.getString("birthday", ""));
        userInfo.setAddress(userLocalDatabase.getString("address", ""));
        return  userInfo;
    }

    public void LoginOut(){
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        // clear removes every key in the file, including isPush, the search history, GameIDs,
        // IsFirst and SysLanguage, so those return to their read defaults after logout.
        spEditor.clear();
        spEditor.commit();
    }

    public void setLoginIn(boolean login){
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putBoolean("loggedIn", login);
        spEditor.commit();
    }

    public boolean getLogin(){
        // Reads as logged out until setLoginIn(true) has been stored.
        return userLocalDatabase.getBoolean("loggedIn", false);
    }


    //是否第一次
    public void setIsFirst(int IsFirst){
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putInt("IsFirst", IsFirst);
        spEditor.commit();
    }
    public int getIsFirst(){

        // Defaults to 1, so a fresh install, or the state right after LoginOut, reads as 1 until
        // setIsFirst stores another value.
        return userLocalDatabase.getInt("IsFirst", 1);
    }

    public void SetLanguage(int LanID){
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putInt("SysLanguage", LanID);
        spEditor.commit();
    }
    public int GetLanguage(){
        // A stored 0 and a missing key both come back as 1; for example, after LoginOut this
        // returns 1. Any other stored value, including a negative one, is returned unchanged.
        int c = userLocalDatabase.getInt("SysLanguage", 0);
        if(c==0){
            c = 1;
        }
        return  c;
    }


}
