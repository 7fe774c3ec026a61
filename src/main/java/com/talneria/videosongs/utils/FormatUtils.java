package com.talneria.videosongs.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;

import talneria.com.kishorekumarhitsongs.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class FormatUtils {

    /**
     * Counts below 1000 stay whole; larger ones are cut, not rounded, to one decimal of the
     * largest unit, e.g. 1550 gives "1.5K" and 2000000 gives "2M".
     */
    public static String formatCount(long count) {
        if (count < 1000) {
            return String.valueOf(count);
        }
        // log10 gives the digit count less one, so dividing by 3 picks the unit: 1550 gives 3.19 /
        // 3, unit 1 (K); 2000000 gives 6.3 / 3, unit 2 (M).
        int unit = (int) (Math.log10(count) / 3);
        // The optional digit drops a trailing zero, so 2000000 gives "2M", not "2.0M".
        DecimalFormat format = new DecimalFormat("0.#");
        format.setRoundingMode(RoundingMode.DOWN);
        // Unit 1 picks K and unit 6 picks E; the largest long has 19 digits, so the unit never
        // passes 6.
        return format.format(count / Math.pow(1000, unit)) + "KMGTPE".charAt(unit - 1);
    }

    /**
     * The server's dates are "yyyy-MM-dd HH:mm:ss" in the phone's time zone; a date that does not
     * parse gives 0.
     */
    public static long parseDateMillis(String dateTime) {
        try {
            // A new SimpleDateFormat on each call, as the class is not thread-safe. parse reads
            // from the start and ignores any text after the date.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dateTime).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    public static AdRequest getAdRequest(Context context) {
        return new AdRequest.Builder().build();
    }

    /**
     * Tells the user when the phone has no network, and returns whether it has one.
     */
    public static boolean checkConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // A network that exists but is not connected counts as none.
        boolean connected = network != null && network.isConnected();
        if (!connected) {
            Toast.makeText(context, R.string.no_internet, Toast.LENGTH_SHORT).show();
        }
        return connected;
    }
}
