/*
 * Keeps the login session for the whole app in the default SharedPreferences, and works out ids,
 * balance and profile objects from the '|' delimited strings stored there. Callers store the
 * session id, transaction type, login name, balance and raw profile string through the setters.
 * The getters parse those strings again on every call through Utils.splitString. The transaction
 * type ("4", "5" or the default "6") decides which session field holds the customer or agent id.
 * fetchAgentBalance sends that agent id in a SOAP request, and clearSession resets every stored
 * value and drops the cached profiles.
 */
package com.elderex.hasantravels;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.elderex.hasantravels.util.Utils;
import com.elderex.hasantravels.model.item.BookingItem;
import com.elderex.hasantravels.model.entity.City;
import com.elderex.hasantravels.model.data.BranchProfile;
import com.elderex.hasantravels.model.data.UserProfile;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class HasanApplication extends Application {
    /**
     * Cached results of buildAgentProfile and buildUserProfile; each build call replaces them, and
     * clearSession sets them back to null.
     */
    private BranchProfile agentProfile;
    private UserProfile userProfile;
    /**
     * Assigned in onCreate, so getInstance returns null until the platform has created the
     * Application object.
     */
    private static HasanApplication instance;
    public static synchronized HasanApplication getInstance() {
        return instance;
    }

    /**
     * apply() writes to disk in the background but updates the in-memory preferences at once, so a
     * following getTransType in the same process already sees the new value.
     */
    public void setTransType(String type){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        preferences.edit().putString("KEY_TRANS_TYPE", type).apply();
    }

    /**
     * Falls back to "6" both when the key is absent and when an empty value was stored. In the
     * empty case "6" is also written back, so later reads find it directly. Other methods compare
     * the result with "4" and "5".
     */
    public String getTransType(){
        String transType;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        transType = preferences.getString("KEY_TRANS_TYPE", "6");
        if (TextUtils.isEmpty(transType)) {
            transType = "6";
            setTransType(transType);
        }

        return transType;
    }

    public void setSessionId(String sessionId){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        preferences.edit().putString("KEY_SESSION_ID", sessionId).apply();
    }

    /**
     * Empty before login and after clearSession. Other methods read '|' fields 1, 4 and 5 of this
     * value.
     */
    public String getSessionId(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return preferences.getString("KEY_SESSION_ID", "");
    }

    public void setLoginName(String loginName){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        preferences.edit().putString("KEY_LOGIN_NAME", loginName).apply();
    }

    public String getLoginName(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return preferences.getString("KEY_LOGIN_NAME", "");
    }

    public void setAccountBalance(String accountBalance){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        preferences.edit().putString("KEY_ACCNT_BALANCE", accountBalance).apply();
    }

    public String getAccountBalance(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // An unlimited account reports "UNLIMITED" whatever balance was stored.
        return isUnlimited() ? "UNLIMITED" : preferences.getString("KEY_ACCNT_BALANCE", "");
    }

    public boolean isUnlimited() {
        // The fifth session field marks accounts without a balance limit
        String split[] = Utils.splitString(getSessionId(), "\\|");
        // Example: "s|1|x|y|Unlimited plan" gives split[4] = "Unlimited plan", which contains
        // "unlimited" once lowercased, so the result is true. A session with only four fields
        // fails the length check and returns false.
        return split.length > 4
                && !TextUtils.isEmpty(split[4])
                && split[4].toLowerCase().contains("unlimited");
    }

    /**
     * Only the raw string is stored; getProfileName, getProfileId and both build methods parse it
     * again each time they run.
     */
    public void setProfile(String profileString){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        preferences.edit().putString("KEY_PROFILE", profileString).apply();
    }

    /**
     * Sends the id from getAgentId as "AgentID" and returns the primitive reply as text. The HTTP
     * call blocks, so it has to run off the main thread, where Android rejects network access. A
     * SOAP fault or any exception returns "". This includes a ClassCastException when the reply is
     * not a primitive. An empty result therefore stands for both failure and an empty reply.
     */
    public String fetchAgentBalance(){
        String balanceResponse;
        SoapObject request = new SoapObject("http://tempuri.org/", "WebAgentQuodaService");
        request.addProperty("AgentID", getAgentId());
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Sets ksoap2 to the .NET style of encoding, where parameters are written in the request's
        // namespace.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE transport = new HttpTransportSE(getString(R.string.app_service_url));
        try {
            transport.call(getString(R.string.soapAction) + "WebAgentQuodaService",envelope);
            if (envelope.bodyIn instanceof SoapFault) {
                balanceResponse = "";
            }else {
                SoapPrimitive soapResult = (SoapPrimitive) envelope.getResponse();
                balanceResponse = soapResult.toString();
            }
        }catch (Exception e) {
            Log.i("WS Error->", e.toString());
            balanceResponse = "";
        }

        return balanceResponse;
    }

    /**
     * Returns the second '~' field of the first '|' section. Example: "7~X|..." gives "X". An
     * empty profile splits into one empty string, so tempSplit has length 1 and "" is returned.
     */
    public String getProfileName(){
        String name = "";
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String profileString = preferences.getString("KEY_PROFILE", "");
        String split[] = Utils.splitString(profileString, "\\|");
        if (split.length > 0){
            String tempSplit[] = Utils.splitString(split[0], "~");
            if (tempSplit.length > 1){
                name = tempSplit[1];
            }
        }
        return name;
    }

    /**
     * Only transaction type "5" yields an id: the first '~' field of the first section, e.g.
     * "12~X|..." gives "12". Every other type returns "".
     */
    public String getProfileId(){
        String userID = "";
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String profileString = preferences.getString("KEY_PROFILE", "");
        if (getTransType().equalsIgnoreCase("5")){
            String split[] = Utils.splitString(profileString, "\\|");
            if (split.length > 0){
                String tempSplit[] = Utils.splitString(split[0], "~");
                if (tempSplit.length > 0){
                    userID = tempSplit[0];
                }
            }
        }

        return userID;
    }

    /**
     * Builds a new UserProfile on every call and caches it in userProfile. The detail fields are
     * read in the order name, address, city, pincode, mobile, email, date of birth, gender, state
     * id. A missing trailing field leaves its setter uncalled.
     */
    public UserProfile buildUserProfile(){

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String profileString = preferences.getString("KEY_PROFILE", "");


        userProfile = new UserProfile();

        // Stored profile: details|states|cities; fields split by '~', list entries by '^'
        String split[] = Utils.splitString(profileString, "\\|");
        if (split.length > 0){
            String userDetails[] = Utils.splitString(split[0],"~");

               // With an empty stored profile, userDetails is a single empty string, so the name
               // becomes "" and no other detail is set.
               if (userDetails.length>0)
                   userProfile.setName(userDetails[0]);
               if (userDetails.length > 1)
                   userProfile.setAddress(userDetails[1]);
               if (userDetails.length > 2)
                   userProfile.setCity(userDetails[2]);
               if (userDetails.length > 3)
                   userProfile.setPincode(userDetails[3]);
               if (userDetails.length > 4)
                   userProfile.setMobileNo(userDetails[4]);
               if (userDetails.length > 5)
                   userProfile.setEmail(userDetails[5]);
               if (userDetails.length > 6)
                   userProfile.setDateOfBirth(userDetails[6]);
               if (userDetails.length > 7)
                   userProfile.setGender(userDetails[7]);
                if (userDetails.length > 8)
                    userProfile.setStateId(userDetails[8]);

        }
        ArrayList<City> states = new ArrayList<>();
        if (split.length > 1){
            // The delimiters are escaped because split takes a regex, where '^' is an anchor and
            // '|' means alternation.
            String[] statesArray = Utils.splitString(split[1], "\\^");
            for (String stateEntry : statesArray) {
                // Empty entries, such as the one after a trailing '^', are skipped. Example:
                // "3~A^^4~B^" yields two states.
                if (!TextUtils.isEmpty(stateEntry)) {
                    City state = new City();
                    String[] partsArray = Utils.splitString(stateEntry, "~");
                    // An entry without '~' sets only the id; an entry "5~" sets the id "5" and the
                    // name "".
                    if (partsArray.length > 0) {
                        state.setId(partsArray[0]);
                    }
                    if (partsArray.length > 1) {
                        state.setName(partsArray[1]);
                    }
                    states.add(state);
                }
            }
           }

        // The states and cities lists are set even when empty, so a profile without those sections
        // still receives an empty list.
        userProfile.setStates(states);

        ArrayList<BookingItem> cities = new ArrayList<>();
        // Cities use the same "id~name" entry format as states.
        if (split.length > 2){
            String[] citiesArray = Utils.splitString(split[2], "\\^");
            for (String cityEntry : citiesArray) {
                if (!TextUtils.isEmpty(cityEntry)) {
                    BookingItem city = new BookingItem();
                    String[] partsArray = Utils.splitString(cityEntry, "~");
                    if (partsArray.length > 0) {
                        city.setId(partsArray[0]);
                    }
                    if (partsArray.length > 1) {
                        city.setName(partsArray[1]);
                    }
                    cities.add(city);
                }
            }
        }


        userProfile.setCities(cities);

        return userProfile;
    }

    /**
     * Reads the same sections as buildUserProfile. Here the detail fields map to branch id, branch
     * name, two address lines, city id, pincode, telephone, mobile, email, state id and detail10.
     * The result is cached in agentProfile.
     */
    public BranchProfile buildAgentProfile(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String profileString = preferences.getString("KEY_PROFILE", "");

        agentProfile = new BranchProfile();
        // Stored profile: details|states|cities; fields split by '~', list entries by '^'
        String split[] = Utils.splitString(profileString, "\\|");

        if (split.length > 0){
            String agentDetails[] = Utils.splitString(split[0],"~");
            if (agentDetails.length > 0)
                agentProfile.setBranchId(agentDetails[0]);
            if (agentDetails.length > 1)
                agentProfile.setBranchName(agentDetails[1]);
            if (agentDetails.length > 2)
                agentProfile.setAddress1(agentDetails[2]) ;
            if (agentDetails.length > 3)
                agentProfile.setAddress2(agentDetails[3]) ;
            if (agentDetails.length>4)
                agentProfile.setCityId(agentDetails[4]);
            if (agentDetails.length > 5)
                agentProfile.setPincode(agentDetails[5]);
            if (agentDetails.length > 6)
                agentProfile.setTelephone(agentDetails[6]) ;
            if (agentDetails.length > 7)
                agentProfile.setMobileNo(agentDetails[7]);
            if (agentDetails.length > 8)
                agentProfile.setEmail(agentDetails[8]);
            if (agentDetails.length > 9)
                agentProfile.setStateId(agentDetails[9]);
            if (agentDetails.length > 10)
                agentProfile.setDetail10(agentDetails[10]);
        }
        ArrayList<City> states = new ArrayList<>();
        // States and cities are parsed the same way as in buildUserProfile: blank entries are
        // skipped and a missing name stays unset.
        if (split.length > 1){
            String[] statesArray = Utils.splitString(split[1], "\\^");
            for (String stateEntry : statesArray) {
                if (!TextUtils.isEmpty(stateEntry)) {
                    City state = new City();
                    String[] partsArray = Utils.splitString(stateEntry, "~");
                    if (partsArray.length > 0) {
                        state.setId(partsArray[0]);
                    }
                    if (partsArray.length > 1) {
                        state.setName(partsArray[1]);
                    }
                    states.add(state);
                }
            }
        }

        agentProfile.setStates(states);

        ArrayList<BookingItem> cities = new ArrayList<>();
        if (split.length > 2){
            String[] citiesArray = Utils.splitString(split[2], "\\^");
            for (String cityEntry : citiesArray) {
                if (!TextUtils.isEmpty(cityEntry)) {
                    BookingItem city = new BookingItem();
                    String[] partsArray = Utils.splitString(cityEntry, "~");
                    if (partsArray.length > 0) {
                        city.setId(partsArray[0]);
                    }
                    if (partsArray.length > 1) {
                        city.setName(partsArray[1]);
                    }
                    cities.add(city);
                }
            }
        }

        agentProfile.setCities(cities);

        return agentProfile;
    }


    /**
     * Defaults to "0", not "". Type "4" reads field 5, so "s|a|b|c|d|99" gives "99". Type "5"
     * reads field 1, so "s|12" gives "12". Any other type, or an empty session, gives "0".
     */
    public String getCustomerId(){
        String customerId = "0";
        String sessionId = getSessionId();
        if (!TextUtils.isEmpty(sessionId)) {
            String split[] = Utils.splitString(sessionId, "\\|");
            if (getTransType().equalsIgnoreCase("4")){
                if (split.length > 5){
                    customerId = split[5];
                }
            }else if(getTransType().equalsIgnoreCase("5")){
                if (split.length > 1){
                    customerId = split[1];
                }
            }
        }

        return customerId;
    }

    /**
     * Type "4" takes session field 1, or "" when the session is empty or too short. Every other
     * type delegates to getCustomerId, so it yields "0" rather than "" when nothing matches.
     * Example: type "5" with "s|12" gives "12".
     */
    public String getAgentId(){
        String agentId;
        String sessionId = getSessionId();
        if (getTransType().equalsIgnoreCase("4")){
            if (!TextUtils.isEmpty(sessionId)) {
                String split[] = Utils.splitString(sessionId, "\\|");
                if (getTransType().equalsIgnoreCase("4") && split.length > 1){
                    agentId = split[1];
                }else {
                    agentId = "";
                }
            }else {
                agentId = "";
            }
        }else {
            agentId = getCustomerId();
        }

        return agentId;

    }

    /**
     * Resets the stored values to the same defaults their getters fall back to, including
     * transaction type "6", and drops the cached profiles.
     */
    public void clearSession(){
        setSessionId("");
        setTransType("6");
        setProfile("");
        setLoginName("");
        setAccountBalance("");
        agentProfile = null;
        userProfile = null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Publishes the singleton before any activity runs; Utils.isNetworkConnected relies on it
        // through getInstance.
        instance = this;
    }
}
