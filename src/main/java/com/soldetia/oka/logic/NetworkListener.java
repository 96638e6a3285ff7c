/*
 * Keeps the shared GlobalVar.isNetworkConnected flag, which RequestFactory's post methods check,
 * in step with each connectivity broadcast.
 */
package com.soldetia.oka.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.soldetia.oka.util.GlobalVar;
import com.soldetia.oka.util.LogX;

public class NetworkListener extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network counts as disconnected. Otherwise the active network's isConnected
        // decides the flag.
        GlobalVar.isNetworkConnected = activeNetInfo == null ? false : activeNetInfo.isConnected();
        LogX.print("NetWork changed: " + GlobalVar.isNetworkConnected);


    }

}
