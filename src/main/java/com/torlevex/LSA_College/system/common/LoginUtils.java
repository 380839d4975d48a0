/*
 * Manages the app's login session and server settings on the device, keeping most values in one
 * plain shared-preferences file, the password in an encrypted preferences store, and the push
 * token in a separate "tokenFile". saveServerIpPort or restoreURL must run before any server call,
 * because initURLs builds the static URL fields that the logout and add-token background tasks
 * post to. Login state is the pair userId plus saved password; logout calls the server, then
 * clears both stores, resets cached ServerMethods lists, cookies and the image cache, and restarts
 * at LoginActivity. It also has hashing and RSA helpers for passwords, and Base64 conversion for
 * storing a profile bitmap.
 */
package com.torlevex.LSA_College.system.common;

import static com.torlevex.LSA_College.system.common.Constants.SHARED_PREFERENCES;
import static com.torlevex.LSA_College.system.common.Constants.USER_PROFILE_PIC;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Settings.Secure;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activation_verification.LoginActivity;
import com.torlevex.LSA_College.server.common.ServerConnection;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.util.common.ImageFetcher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtils {
    
    /**
     * Counts as logged in only when both a user id and a password are found; any exception, such
     * as a failure while reading the encrypted store, is reported as not logged in.
     */
    public static boolean isUserLoggedIn(Context context){
        try{
            SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCES,0);
            
            String userId = pref.getString("userId",null);
            String password = getSavedPassword(context);
            
            return (userId!=null && password != null) ? true:false;
        }catch(Exception e){
            return false;
        }
        
    }
    
    /**
     * Requires exactly four dot-separated parts; each part of at most three characters must parse
     * as an integer, so "a.1.2.3" fails at the first part.
     */
    public static boolean isValidIP(String ip){
        String[] ipParts = ip.split("[.]");
        
        //validate number of parts
        if(ipParts.length!=4)
            return  false;
        
        for(String part:ipParts){
            if(part.length()<=3){
                try{
                    Integer.parseInt(part);
                }catch(Exception e){
                    return false;
                }
            }
        }
        
        return true;
    }
    
   
    /**
     * Accepts only a string of exactly four characters that Integer.parseInt can read, so "8080"
     * passes while "80" and "65535" fail on length.
     */
    public static boolean isValidPort(String port){
        
        if(port.length()==4){
            try{
                Integer.parseInt(port);
                return true;
            }catch(Exception e){
                return false;
            }
        }
        
        return false;
    }
    
    /**
     * Returns {userId, password} whenever a user id exists, even if the password is null; returns
     * null when no user id is stored.
     */
    public static String[] getCurrentUserId(Context context){
        String[] retVal = null; 
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCES,0);
        
        if(pref!=null){
            String userId = pref.getString("userId",null);
            String password = getSavedPassword(context);
        
            if(userId!=null){
                retVal = new String[]{userId,password};
            }
        }
        
        return retVal;
    }
    
    /**
     * With a null userId nothing is written but true is still returned.
     */
    public static boolean saveLastUserCredential(Context context, String userId, String password){
        try{
            Editor pref = context.getSharedPreferences(SHARED_PREFERENCES, 0).edit();
            if (userId != null) {
                pref.putString("userId", userId);
                // The plain copy is removed so that the password is kept only in the encrypted
                // store.
                pref.remove("password");
                // If the encrypted store cannot be opened, saveSecretValue returns null and this
                // line throws; the catch then returns false before pref.commit runs, so the new
                // userId is not saved either.
                saveSecretValue(context).edit().putString("password", password).commit();
            }
            pref.commit();
            return true;
        }catch(Exception e){
            return false;
        }
    }
    /**
     * A null campusId leaves any stored value unchanged and still returns true.
     */
    public static boolean saveCampusId(Context context, String campusId){
        try{
            Editor pref = context.getSharedPreferences(SHARED_PREFERENCES, 0).edit();
            if (campusId != null) {
                pref.putString("campusId", campusId);
            }
            pref.commit();
            return true;
        }catch(Exception e){
            return false;
        }
    }

    public static String getCampusId(Context context){
       
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCES, 0);

        if (pref != null) {
            String campusId = pref.getString("campusId", null);


            if (campusId != null) {
                return campusId;
            }
        }


        return null;
    }
    /**
     * Opens or creates the encrypted preferences file "secret_shared_pref", whose key names use
     * AES256-SIV and whose values use AES256-GCM; returns null after printing the error if the key
     * or file cannot be set up.
     */
    public static SharedPreferences saveSecretValue(Context context){
        String mKeyAlias = null;
        String sharedPrefsFile = "secret_shared_pref";
        try {
            // Gets the alias of the AES-256-GCM master key in the Android keystore, creating the
            // key on first use.
            mKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
            SharedPreferences sharedPreferences = EncryptedSharedPreferences.create(sharedPrefsFile,
                    mKeyAlias,
                    context,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);

            return sharedPreferences;
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The saved user's password, kept in the encrypted preferences; null without one or without the store.
     * A password that an earlier version saved in the plain preferences is moved there first.
     */
    private static String getSavedPassword(Context context){
        SharedPreferences secret = saveSecretValue(context);
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCES, 0);
        if (secret != null && pref.getString("password", null) != null) {
            secret.edit().putString("password", pref.getString("password", null)).commit();
            // The plain key is removed only after the value has been copied, so during the move
            // the password is always in at least one store.
            pref.edit().remove("password").commit();
        }
        return secret != null ? secret.getString("password", null) : null;
    }

    /**
     * Returns the string saved by saveCookies under "cookies", or null when none is stored.
     */
    public static String getSecretKey(Context context){

        SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCES, 0);

        if (pref != null) {
            String secretKey = pref.getString("cookies", null);


            if (secretKey != null) {
                return secretKey;
            }
        }

        return null;
    }
    /**
     * Exceptions from opening the store are printed, and the method returns true in every case.
     */
    public static boolean saveInitVector(Context context, String initVector){

        SharedPreferences pref = null;
        try {
            String sharedPrefsFile = "secret_shared_pref";

            // the given value also serves as the master key alias
            pref = EncryptedSharedPreferences.create(sharedPrefsFile,
                    initVector,
                    context,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
            Editor editErncryptedSpf = pref.edit();
            if (initVector != null) {
                editErncryptedSpf.putString("campusId", initVector);
            }
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return true;
    }
    /**
     * Keeps only the first cookie of ServerConnection.cookies, turned into a string; with no
     * cookies the stored value stays as it was, and any exception is ignored.
     */
    public static void saveCookies(Context context) {
        try {
            Editor pref = context.getSharedPreferences(SHARED_PREFERENCES, 0).edit();

            if(ServerConnection.cookies != null  && ServerConnection.cookies.size() > 0)
            pref.putString("cookies", String.valueOf(ServerConnection.cookies.get(0)));

            pref.commit();
        } catch (Exception e) {

        }
    }

    public static String getCookies(Context context) {
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCES, 0);

        if (pref != null) {

            String cookies = pref.getString("cookies", null);


            if (cookies != null) {
                return cookies;
            }
        }


        return null;
    }
    /**
     * Gathers the saved server and user settings that restoreURL and the login screen need;
     * missing keys are null, except that instituteName defaults to the app name and serverVersion
     * defaults to "V2". Returns null if reading fails.
     */
    public static HashMap<String,String> getLastUserLoggedIn(Context context){
        try{
            SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCES,0);
            String serverIpPort = pref.getString("serverIpPort",null);
            String contextParam = pref.getString("context",null);
            String userId = pref.getString("userId",null);
            String password = getSavedPassword(context);
            String instituteName = pref.getString("instituteName",context.getString(R.string.app_name));
            String serverVersion = pref.getString("serverVersion","V2");
            
            HashMap<String,String> retVal = new HashMap<String,String>();
            retVal.put("userId",userId);
            retVal.put("password",password);
            retVal.put("serverIpPort",serverIpPort);
            retVal.put("instituteName",instituteName);
            retVal.put("context",contextParam);
            retVal.put("serverVersion",serverVersion);
            
            return retVal;
        }catch(Exception e){
            return null;
        }
    }

    /**
     * Signs the user out in two phases: the background step tells the server, and the post-execute
     * step clears all local session state and opens the login screen.
     */
    public static void removeUserOnLogout(final Activity activity) {
        LSAsyncTask task = new LSAsyncTask(activity, new DoAsASyncTask() {

            @Override
            public Object doInBackground(Object[] params) {

                // Without the phone-state permission the server is not contacted; the message
                // string is returned and local logout still goes ahead.
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return "TELEPHONY permission has not been granted";
                }

                ArrayList<BasicNameValuePair> listParams = new ArrayList<BasicNameValuePair>();
                listParams.add(new BasicNameValuePair("moduleId", "loginModule"));
                listParams.add(new BasicNameValuePair("operationId", "LOGOUT"));
                // ANDROID_ID tells the server which device is logging out; URL must already have
                // been built by initURLs.
                listParams.add(new BasicNameValuePair("deviceId", Secure.getString(activity.getContentResolver(), Secure.ANDROID_ID)));

                Object retVal = ServerConnection.connectToUrl(listParams, URL);

                // A JSON reply with errorFlag true becomes its message string, a parse failure
                // becomes the exception message, and any non-string reply is passed through
                // unchanged.
                if (retVal instanceof String) {
                    try {
                        JSONObject jsonRetVal = new JSONObject((String) retVal);
                        if (jsonRetVal.getBoolean("errorFlag")) {
                            return jsonRetVal.getString("message");
                        }
                        return jsonRetVal;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return e.getMessage();
                    }
                }
                return retVal;
            }

            @Override
            public void onPostExecute(Object result) {
                // The result is never inspected, so local state is cleared whether the server call
                // succeeded, failed or was skipped.
                Editor pref = activity.getSharedPreferences(SHARED_PREFERENCES, 0).edit();
                pref.remove("userId");
                pref.remove("password");
                pref.remove("campusId");
                // The password is also removed from the encrypted store, which isUserLoggedIn
                // checks; skipping this would leave the user counted as logged in.
                SharedPreferences secret = saveSecretValue(activity);
                if (secret != null) secret.edit().remove("password").commit();

                //home btn setting clses details
                ServerMethods.classesLabels = null;
                ServerMethods.shorterClassesLabels = null;
                ServerMethods.typeIds = null;
                //home btn setting inventory attendance details
                ServerMethods.periodNoIds = null;
                ServerMethods.groupIds = null;
                ServerMethods.groupIdLabels = null;
                ServerMethods.activityIds = null;
                ServerMethods.activityIdLabels = null;
                //home btn setting inventory grading details
                ServerMethods.termsIds = null;
                ServerMethods.inventoryType = null;
                ServerMethods.inventoryRowID = null;
                ServerMethods.maxMarks = null;
                ServerMethods.lockStatus = null;
                ServerMethods.isDisabled = null;
                //home btn setting inventory grading marks
                ServerMethods.testsIds = null;
                //home btn setting subject wise grading details
                ServerMethods.subjectsIds = null;
                ServerMethods.parentSubIds = null;
                ServerMethods.sexnIds = null;
                //home btn setting subject wise lesson details
                ServerMethods.classDetails = null;
                ServerMethods.classDtlChngd = null;
                //home btn setting staff schedule
                ServerMethods.staffSchedule = null;

                // GATEWAY is set to an empty string here, not null.
                GATEWAY = "";

                pref.commit();
                // Clearing the cookies and the image cache stops the next user from reusing this
                // session or seeing this user's cached images.
                ServerConnection.cookies = null;
                ImageFetcher.cache.clear();
                // OTP verification is reset, so the next login has to verify again.
                setOTPVerified(activity, false);

                Intent intent = new Intent(activity, LoginActivity.class);
                // CLEAR_TASK with NEW_TASK drops the whole back stack, so Back cannot return to
                // screens of the user who logged out.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onProgressUpdate(Object[] parameters) {

            }

            @Override
            public void onCancelled(Object result) {

            }

            @Override
            public void onCancelled() {

            }
        });
        task.execute();
    }
    
    /**
     * Updates the in-memory URLs before saving, so a failure in initURLs (for example a null
     * serverIpPort) returns false and nothing is committed.
     */
    public static boolean saveServerIpPort(Context context, String serverIpPort,String contextParam,String serverVersion){
       try{
            initURLs(serverIpPort,contextParam);
            SERVER_VERSION = serverVersion;
            
            Editor pref = context.getSharedPreferences(SHARED_PREFERENCES,0).edit();
            pref.putString("serverIpPort",serverIpPort);
            pref.putString("context",contextParam);
            // isAccountActivated reads this flag, spelled as it is here, so both places must use
            // the same key.
            pref.putBoolean("servreDetailsStored", true);
            pref.putString("serverVersion",serverVersion);
            pref.commit();
            return true;
        }catch(Exception e){
            return false;
        }
    }
    
    private static void initURLs(String serverIpPort, String contextPath) {
        if(!serverIpPort.startsWith("http")){
            serverIpPort = "http://"+ serverIpPort;
        }
        
        if(!serverIpPort.endsWith("/")){
            serverIpPort += "/";
        }
        // A null or blank context path adds nothing to the base.
        serverIpPort += contextPath != null && !contextPath.trim().equals("") ? contextPath : "";
        
        LoginUtils.URL = serverIpPort + "/MobileServlet?";
        LoginUtils.DOWNLOAD_URL = serverIpPort + "/FileDwnldServlet?";
        LoginUtils.IMAGE_URL = serverIpPort + "/FetchProfilePic?id=";
        LoginUtils.PAYMENT_URL = serverIpPort +  "/portalPayResponse.jsp?";
        LoginUtils.IP_PORT_URL = serverIpPort;

    }
    
    public static boolean saveInstName(Context context,String instName){
        try{
            Editor pref = context.getSharedPreferences(SHARED_PREFERENCES,0).edit();
            pref.putString("instituteName",instName);
            pref.commit();
            return true;
        }catch(Exception e){
            return false;
        }
    }
    /**
     * Session values held in static fields are shared by every screen and are lost when the
     * process ends; the URL fields below are rebuilt by initURLs from the saved server settings.
     */
    public static int USER_TYPE;
    public static String USER_ID;
    public static String MOBILE_NO;
    public static JSONObject modulePermissions;
    /**
     * Base address for MobileServlet requests, used by the logout and add-token tasks.
     */
    public static String URL;

    /**
     * Cleared to an empty string on logout.
     */
    public static String GATEWAY;
    public static String DOWNLOAD_URL;
    public static String IMAGE_URL;
    public static String CDN_PATH;
    public static String APP_ID = "7";
    public static String CDN_URL = "";
    public static String UPLOAD_URL = "";
    public static String USER_FULL_NAME;

    public static String USERNAME;
    public static String STAFF_WEEKLY_HOLIDAY = "";
    public static int PAYMENT_INTEGRATED;
    public static String PAYMENT_URL;
    public static int CURRENT_SESSION;
    public static String IP_PORT_URL;
    public static String EMAIL_ID;
    public static short INST_ID;
    public static String UUID;
    public static String MAJOR;
    public static String MINOR;
    public static String ROLL_NO;
    /**
     * Normalised in place by getBiometricUrl the first time one of the biometric URLs is
     * requested.
     */
    public static String BIOMETRIC_URL;
    public static JSONObject ID_ROLL_MAP;
    public static String RSAKEY;
    public static String ANDROID_VERSION;
    public static String SERVER_VERSION;

    private static String getBiometricUrl() {
        if (BIOMETRIC_URL != null) {
            if(!BIOMETRIC_URL.endsWith("/"))
                BIOMETRIC_URL += "/";
            if(!BIOMETRIC_URL.startsWith("http"))
                BIOMETRIC_URL = "http://"+BIOMETRIC_URL;
        }
        return BIOMETRIC_URL;
    }
    /**
     * Returns null when no biometric address is set; otherwise the normalised base plus
     * "attendanceRecords?".
     */
    public static String getBiometricAttendanceURL() {
       return  BIOMETRIC_URL != null ? (getBiometricUrl() + "attendanceRecords?") : null;
    }

    public static String getBiometricDevicesURL() {
        return  BIOMETRIC_URL != null ? (getBiometricUrl() + "devices") : null;
    }

    /**
     * The server keys and the OTP flag are committed first, then the asynchronous logout clears
     * the user; after this the app is treated as not activated.
     */
    public static void removeServerIP(Activity activity){
        Editor pref = activity.getSharedPreferences(SHARED_PREFERENCES,0).edit();
        pref.remove("serverIpPort");
        pref.remove("context");
        pref.remove("servreDetailsStored");
        pref.remove("isOTPVerified");
        pref.commit();
        
        removeUserOnLogout(activity);
    }
    
    /**
     * True only after saveServerIpPort has stored server details and before removeServerIP removes
     * them.
     */
    public static boolean isAccountActivated(Context context){
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCES,0);
        return pref.getBoolean("servreDetailsStored",false);
    }
    
    public static boolean isOTPVerified(Context context){
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCES,0);
        return pref.getBoolean("isOTPVerified",false);
    }
    
    public static void setOTPVerified(Context context, boolean isOTPVerified){
        Editor pref = context.getSharedPreferences(SHARED_PREFERENCES,0).edit();
        pref.putBoolean("isOTPVerified", isOTPVerified);
        pref.commit();
    }
    
    /**
     * Expects the map from getLastUserLoggedIn; serverIpPort must be non-null, or initURLs throws
     * on startsWith.
     */
    public static void restoreURL(HashMap<String, String> details){
        initURLs(details.get("serverIpPort"), details.get("context"));
        SERVER_VERSION = details.get("serverVersion");
    }
    
    /**
     * CDN_PATH must be set before this call; with CDN_PATH "cdn/" the result is "cdn/fetch/7/" and
     * "cdn/upload".
     */
    public static void initialiseCDN(){
        CDN_URL =  CDN_PATH +"fetch/"+ APP_ID +"/";
        UPLOAD_URL = CDN_PATH + "upload";
    }

    /**
     * A null bitmap returns without changing the stored picture.
     */
    public static void saveProfileBitmap(Bitmap profilePic, Context context) {
        if(profilePic == null)
            return;
        Editor pref = context.getSharedPreferences(SHARED_PREFERENCES,0).edit();
        pref.putString(USER_PROFILE_PIC, bitmapToString(profilePic));
        pref.commit();
    }

    public static Bitmap getProfileBitmap(Context context){
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCES,0);
        // The empty-string default makes stringToBitmap return null when no picture is saved.
        return stringToBitmap(pref.getString(USER_PROFILE_PIC, ""));
    }

    /**
     * Reverses bitmapToString; blank or null input gives null, and BitmapFactory also returns null
     * if the decoded bytes are not an image.
     */
    public static Bitmap stringToBitmap(String input){
        Bitmap bmp = null;
        if(input!= null &&  !input.trim().equals("")) {
            byte[] decodedBytes = android.util.Base64.decode(input.getBytes(), Base64.DEFAULT);
            bmp = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        }
        return  bmp;
    }

    /**
     * Compresses to PNG, where the quality value 100 has no effect because PNG is lossless, then
     * Base64-encodes the bytes; null input gives null.
     */
    public static String bitmapToString(Bitmap bmp){
        String encodedString = null;
        if(bmp != null){
            ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOS);
            byte[] byteArray = byteArrayOS.toByteArray();
            encodedString = android.util.Base64.encodeToString(byteArray, Base64.DEFAULT);
        }
        return encodedString;
    }

    /**
     * Inflates the layout without a parent; the caller decides where to show the view.
     */
    public static View showNoSignalView(Context context) {
        View network = View.inflate(context, R.layout.student_no_signal_dialog, null);

        return network;
    }
    public static View showNoLicenceView(Context context) {
        View licence = View.inflate(context, R.layout.student_no_licence, null);

        return licence;
    }

    /**
     * Push tokens live in their own "tokenFile" preferences, which are not cleared on logout; a
     * null or empty token leaves any earlier token in place.
     */
    public static void saveToken(Context context, String token){

        try{
            Editor pref = context.getSharedPreferences("tokenFile",0).edit();

            if (!TextUtils.isEmpty(token)) {
                pref.putString("token", token);
            }

            pref.commit();
        }catch(Exception e){

        }

    }

    /**
     * Registers the stored push token with the server only when it is exactly 36 characters long;
     * otherwise nothing is sent.
     */
    public static void addToken(final Context activity){
        String token = getToken(activity);

        if(token != null && token.length() == 36){
            // The task is given no activity, so it runs without a screen to attach to.
            LSAsyncTask task = new LSAsyncTask(null, new DoAsASyncTask() {

                @Override
                public Object doInBackground(Object... params) {

                    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        return "TELEPHONY permission has not been granted! You will not be able to receive push notifications";
                    }

                    ArrayList<BasicNameValuePair> listParams = new ArrayList<BasicNameValuePair>();
                    listParams.add(new BasicNameValuePair("moduleId", "loginModule"));
                    listParams.add(new BasicNameValuePair("operationId", "ADD_TOKEN"));
                    // The token is read again here from tokenFile rather than reused from the
                    // check above.
                    listParams.add(new BasicNameValuePair("tokenId", ""+LoginUtils.getToken(activity)));
                    listParams.add(new BasicNameValuePair("deviceId", Secure.getString(activity.getContentResolver(), Secure.ANDROID_ID)));
                    listParams.add(new BasicNameValuePair("deviceType", "4"));

                    // deviceType "4" is sent as is, and the raw server reply is only printed in
                    // onPostExecute.
                    return ServerConnection.connectToUrl(listParams, URL);
                }

                @Override
                public void onCancelled() {

                }

                @Override
                public void onPreExecute() {

                }

                @Override
                public void onProgressUpdate(Object... parameters) {

                }

                @Override
                public void onCancelled(Object result) {

                }

                @Override
                public void onPostExecute(Object result) {

                    System.out.println("Add token response: "+ result);
                }
            });
            task.execute();
        }
    }

    private static String getToken(Context context){
        SharedPreferences pref = context.getSharedPreferences("tokenFile",0);

        if(pref!=null){
            String token = pref.getString("token",null);

            if(token!=null){
                return token;
            }
        }

        return null;
    }
    /**
     * Hashes the password with SHA-1 into a hex string, then hashes that hex string joined with
     * the salt using SHA-256.
     */
    public static String encryptPassword(String password, String salt){

        return generateSaltedHash(generateSHA1Hash(password), salt);
    }

    /**
     * Two 16-byte random values give 64 hex characters, and only the first 16 are kept, so the
     * salt is 16 hex characters taken from the first 8 random bytes.
     */
    public static String generateSalt(){

        SecureRandom random=new SecureRandom();

        byte s1[]=new byte[16];
        byte s2[]=new byte[16];
        random.nextBytes(s1);
        random.nextBytes(s2);

        String s1_str=toHex(s1);
        String s2_str=toHex(s2);

        String salt= (s1_str+s2_str).substring(0, 16);

        return salt;
    }

    /**
     * Each byte gives exactly two lowercase hex digits: 0x0A becomes 10+256=266, which is "10a" in
     * hex, and dropping the first character leaves "0a".
     */
    private static String toHex(byte[] bytes){
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
        }
        return hex.toString();
    }

    /**
     * Returns 40 lowercase hex characters, or null if SHA1 is unavailable; the input is turned
     * into bytes with the platform default charset.
     */
    public static String generateSHA1Hash(String input){

        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }

        byte[] sha1hash = md.digest(input.getBytes());

        // bytes to hexa
        StringBuffer hexString = new StringBuffer();
        for (int i=0; i<sha1hash.length; i++) {
            hexString.append(Integer.toString((sha1hash[i] & 0xff) + 0x100, 16).substring(1));
        }

        return hexString.toString();

    }
    /**
     * Encrypts the password with an RSA public key whose modulus is given as a hex string and
     * whose exponent is 65537, using PKCS#1 v1.5 padding, and returns the ciphertext as hex; any
     * failure, such as a bad hex key, returns an empty string.
     */
    public static String generateRSAHash(String password, String rsaKey){

        try {
            PublicKey key = KeyFactory.getInstance("RSA").
                    generatePublic(new RSAPublicKeySpec(new BigInteger(rsaKey, 16),
                            new BigInteger("65537")));

            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE,key);
            byte[] encryptedBytes = cipher.doFinal(password.getBytes());
            // Signum 1 makes the ciphertext read as a positive number; toString(16) drops leading
            // zero bytes, so the hex can be shorter than the key length.
            BigInteger sample = new BigInteger(1, encryptedBytes);

            return sample.toString(16);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Hashes password plus salt with SHA-256 and returns lowercase hex; returns an empty string if
     * SHA-256 is unavailable.
     */
    public static String generateSaltedHash(String password, String salt){

        String hash = "";
        String saltedPass = password + salt;

        MessageDigest sha256;
        try {
            sha256 = MessageDigest.getInstance("SHA-256");
            sha256.reset();
            sha256.update(saltedPass.getBytes());
            byte[] digest = sha256.digest();
            // Signum 1 keeps the value non-negative so there is no minus sign; leading zero digits
            // are lost here and the loop below adds zeros back only until the length reaches 32.
            BigInteger hashInt = new BigInteger(1, digest);
            hash = hashInt.toString(16);

            while (hash.length() < 32 ) {
                hash = "0" + hash;
            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return hash;
    }
    
    /**
     * Stores the attendance parameters as a single name=value&amp; string.
     * @param activity
     * @param attendanceDetails
     */
    public static void saveAttendanceDetails(Context activity, List<BasicNameValuePair> attendanceDetails){
        // Names and values are added exactly as given, each pair followed by "&": [(a,1),(b,2)]
        // becomes "a=1&b=2&". An empty list stores an empty string.
        StringBuilder urlEncodedParams = new StringBuilder();
        for(BasicNameValuePair param : attendanceDetails){
            urlEncodedParams.append(param.getName()).append("=").append(param.getValue()).append("&");
        }

        Editor pref = activity.getSharedPreferences(SHARED_PREFERENCES, 0).edit();
        pref.putString("ATTENDANCE_DETAILS", urlEncodedParams.toString());
        pref.commit();
    }
    
    /**
     * Returns an empty string, not null, when nothing has been saved.
     */
    public static String getAttendanceDetails(Context activity){
        SharedPreferences pref = activity.getSharedPreferences(SHARED_PREFERENCES, 0);
        return pref.getString("ATTENDANCE_DETAILS", "");
    }
    
    public static void removeAttendanceDetails(Context activity){
        Editor pref = activity.getSharedPreferences(SHARED_PREFERENCES, 0).edit();
        pref.remove("ATTENDANCE_DETAILS");
        pref.commit();
    }
}
