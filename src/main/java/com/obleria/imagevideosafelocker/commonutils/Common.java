/*
 * Static helpers that read device state through Android services: account names shaped like e-mail
 * addresses, a screen-size class taken from the smallest width in dp, and whether an active
 * network is connected. logI passes a line straight to the info log, and none of the methods keeps
 * state between calls.
 */
package com.obleria.imagevideosafelocker.commonutils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.util.Patterns;

import java.util.ArrayList;

public class Common {

    /** The device accounts' names that are e-mail addresses, each once. */
    public static ArrayList<String> getConfiguredAccounts(Context context) {
        ArrayList<String> mails = new ArrayList<String>();
        for (Account account : AccountManager.get(context).getAccounts()) {
            // The contains check drops repeated names and keeps the order in which each name was
            // first seen.
            if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches() && !mails.contains(account.name)) {
                mails.add(account.name);
            }
        }
        return mails;
    }

    /** 1 phone, 2 seven-inch tablet, 3 ten-inch tablet, by the screen's smallest width. */
    public static int getDeviceModel(Context context) {
        int smallestWidth = context.getResources().getConfiguration().smallestScreenWidthDp;
        // Example: a smallestScreenWidthDp of 800 gives 3 and 600 gives 2, because the checks run
        // from widest down; 411 gives 1.
        if (smallestWidth >= 720) {
            return 3;
        } else if (smallestWidth >= 600) {
            return 2;
        }
        return 1;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the info is null, which counts as unavailable instead of
        // throwing.
        return info != null && info.isConnected();
    }

    public static void logI(String tag, String msg) {
        Log.i(tag, msg);
    }
}
