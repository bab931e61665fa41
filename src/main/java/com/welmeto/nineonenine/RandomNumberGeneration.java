/*
 * Creates a random 15-digit number string and stores it under key "imei" in the shared preferences
 * file; GetRandomNumber reads it back. GenerateNumber must have run at least once, or readers get
 * the empty string.
 */
package com.welmeto.nineonenine;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

public class RandomNumberGeneration  {

    public static final String PREFS_NAME = "UnoPointGeoPosition";

    public static void GenerateNumber(Context thiscontext) {
        SharedPreferences settings = thiscontext.getSharedPreferences(RandomNumberGeneration.PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        try {
            Random r = new Random();
            long randomLong;
            // The remainder lies strictly between -10^13 and 10^13. Adding 520000000000000 gives a
            // value from 510000000000001 to 529999999999999. Each call overwrites the previous
            // value.
            randomLong = r.nextLong() % 10000000000000L + 520000000000000L;
            editor.putString("imei", String.valueOf(randomLong));
            editor.commit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static String GetRandomNumber(Context thiscontext) {
        SharedPreferences settings = thiscontext.getSharedPreferences(RandomNumberGeneration.PREFS_NAME, 0);
        return settings.getString("imei","");
    }
}
