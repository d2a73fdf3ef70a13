/*
 * Static helpers for the UI, for checking input and network state, and a split that never fails on
 * null. HasanApplication parses session and profile data through that split. The connectivity
 * check reads the application context from HasanApplication, and a toast is shown only on failure.
 */
package com.elderex.hasantravels.util;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.widget.TextView;
import android.widget.Toast;

import com.elderex.hasantravels.HasanApplication;
import com.elderex.hasantravels.views.custom.ToastHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    /**
     * Android's baseline is 160 dpi. Example: at 480 dpi the factor is 3, so 10 dp gives 30 px.
     */
    public static float dpToPx(float dp, Context context){
        return dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    public static SpannableStringBuilder createRedText(String text){
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.RED);
        SpannableStringBuilder ssbuilder = new SpannableStringBuilder(text);
        // The span covers the whole text; flag value 0 uses the default span behaviour.
        ssbuilder.setSpan(fcs, 0, text.length(), 0);
        return ssbuilder;
    }
    private static void showNoInternetToast(Context context, boolean isNetworkAvailable) {
        if (!isNetworkAvailable)
            ToastHelper.getInstance().showToast(context, "No Internet Connection", Toast.LENGTH_LONG);
    }

    public static void setViewBackground(TextView textView, Context context, int backgroundDrawable){
        // setBackground exists only from Jelly Bean on; older versions need the deprecated
        // setBackgroundDrawable.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN){
            textView.setBackgroundDrawable(context.getResources().getDrawable(backgroundDrawable));
        }else{
            textView.setBackground(ContextCompat.getDrawable(context, backgroundDrawable));
        }
    }

    /**
     * Sorts a copy of the entries, then clears the map and reinserts them, so the map's insertion
     * order follows the value order. Collections.sort is stable, so entries with equal values keep
     * their former relative order. The map must be mutable.
     */
    public static <K, V> void sortMapByValue(LinkedHashMap<K, V> map, final Comparator<? super V> comparator){
        List<Map.Entry<K, V>> entries = new ArrayList<>(map.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<K, V>>() {
            @Override
            public int compare(Map.Entry<K, V> o1, Map.Entry<K, V> o2) {
                return comparator.compare(o1.getValue(), o2.getValue());
            }
        });
        map.clear();
        for (Map.Entry<K, V> entry : entries){
            map.put(entry.getKey(), entry.getValue());
        }
    }

    private static boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) HasanApplication.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // A null result means there is no default network.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
       }

    /**
     * The passed context is used only for the toast; the check itself uses the application
     * context.
     */
    public static boolean checkInternet(Context context) {
        boolean isConnected = isNetworkConnected();
        showNoInternetToast(context, isConnected);
        return isConnected;
    }

    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Example with "dd/MM/yyyy": "1/02/2020" parses but formats back as "01/02/2020", which
     * differs, so the date is rejected. Unparseable text returns false through the caught
     * exception.
     */
    public static boolean isValidDate(String format, String date) {
        Date parsedDate = null;

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
            parsedDate = sdf.parse(date);
            // Reject dates the lenient parser accepted but normalised to another value
            if (!date.equals(sdf.format(parsedDate))){
                parsedDate = null;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parsedDate != null;
    }

    /**
     * Needs at least two fields and a first field of "0". Example: "0|ok" passes, while a bare "0"
     * or "1|err" fails.
     */
    public static boolean isResponseOk(String[] split) {
        return !(split.length <= 1 || split[0] == null)
                && split[0].equalsIgnoreCase("0");
    }

    public static String getAndroidId(Context context){
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null or empty ANDROID_ID becomes "", so callers never receive null.
        if (TextUtils.isEmpty(androidId)){
            androidId = "";
        }
        return androidId;
    }

    public static boolean isValidMobile(String phone) {
        boolean flag = false;
        // The optional group also matches "", but the prefix check then fails, so an empty number
        // is invalid. Example: "9876543210" passes, and "6123456789" fails on its first digit.
        Pattern pattern = Pattern.compile("^([0-9]{10})?$");
        Matcher matcher = pattern.matcher(phone);
        if (matcher.matches()) {
            flag = phone.startsWith("7") || phone.startsWith("8") || phone.startsWith("9");
        }
        return flag;
    }

    /**
     * True only when the birth date is strictly earlier than this moment eighteen years ago.
     * Unlike isValidDate, parsing here uses the device locale. A parse failure returns false.
     */
    public static boolean isOlderThan18(String format, String date){
        boolean flag = false;
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        try {
            Date birthDate = sdf.parse(date);
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.YEAR, -18);
            if (birthDate.before(cal.getTime())){
                flag = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * A null source or null delimiter gives an empty array. The delimiter is a regex, and the
     * limit -1 keeps trailing empty fields: "a|b|" gives three elements, and "" gives one empty
     * element, so callers check the length before indexing.
     */
    public static String[] splitString(String source, String delimiter){
        String[] out;
        if (source == null)
            out = new String[]{};
        else if (delimiter == null)
            out = new String[]{};
        else
            out = source.split(delimiter, -1);
        return out;
    }
}
