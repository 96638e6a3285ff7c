/*
 * Handles push broadcasts from the JPush SDK. For a received notification, the extra JSON either
 * triggers a logout broadcast or is saved as a NotifyMsg row and then announced to the rest of the
 * app by broadcast. Opening a notification starts the message screen. The msgDao field is injected
 * by the subclass that AndroidAnnotations generates for this receiver, so it is available only
 * when that subclass is the registered receiver.
 */
package com.soldetia.oka.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.soldetia.oka.MessageActivity_;
import com.soldetia.oka.db.DataHelper;
import com.soldetia.oka.db.NotifyMsg;
import com.soldetia.oka.util.LogX;

import java.util.Date;

import org.androidannotations.annotations.EReceiver;
import org.androidannotations.annotations.OrmLiteDao;
import org.json.JSONException;
import org.json.JSONObject;

@EReceiver
public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "MyReceiver";
    @OrmLiteDao(helper = DataHelper.class, model = NotifyMsg.class)
    public RuntimeExceptionDao<NotifyMsg, Integer> msgDao;
    Context mContext;
    String code = "";
    String sendTime = "";
    String msgId = "";
    String qkId = "";
    String type = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        Bundle bundle = intent.getExtras();
        Log.d(TAG, "onReceive - " + intent.getAction());

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            // registration broadcasts need no handling

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            // Custom in-app messages are only logged; nothing is stored or broadcast for them.
            LogX.print("收到了消息。消息内容是：" + bundle.getString(JPushInterface.EXTRA_MESSAGE));

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            LogX.print("收到了通知。消息内容是：" + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            try {
                // The notification's extra data must be a JSON object string. If parsing or any
                // required key read below fails, the JSONException catch drops the notification
                // without storing or broadcasting anything.
                JSONObject obj = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                LogX.print("收到了通知。消息Extra是：" + bundle.getString(JPushInterface.EXTRA_EXTRA));
                NotifyMsg msg = new NotifyMsg();
                // type -1 means the account was logged out remotely
                if (obj.getInt("type") == -1) {
                    Intent logoutIntent = new Intent("com.soldetia.logout");
                    context.sendBroadcast(logoutIntent);
                } else {
                    // The keys id, from, msg, to, type, title and date are all required, because
                    // getInt, getString and getLong throw when a key is missing. date is taken as
                    // epoch milliseconds, so a value of 0 becomes 1970-01-01 UTC. resumeApplyId is
                    // the only optional key.
                    msg.setId(obj.getInt("id"));
                    msg.setFrom(obj.getInt("from"));
                    msg.setMsg(obj.getString("msg"));
                    msg.setTo(obj.getInt("to"));
                    msg.setType(obj.getInt("type"));
                    msg.setTitle(obj.getString("title"));
                    msg.setIndate(new Date(obj.getLong("date")));
                    if (obj.has("resumeApplyId")) {
                        msg.setResumeApplyId(obj.getInt("resumeApplyId"));
                    }
                    // createIfNotExists first looks up a row with the message's id and inserts
                    // only if none is found, so a notification delivered twice is stored once. The
                    // newMsg broadcast below is still sent both times.
                    msgDao.createIfNotExists(msg);
                    context.sendBroadcast(new Intent("com.soldetia.newMsg"));
                    // A title containing either of the two keywords also sends a refresh
                    // broadcast, in addition to the newMsg one.
                    if (msg.getTitle().contains("入职") || msg.getTitle().contains("离职")) {
                        context.sendBroadcast(new Intent("com.soldetia.refresh"));
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();

            }

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Intent i = new Intent(context, MessageActivity_.class);
            // Starting an activity from a receiver's context, which is not an activity, requires
            // FLAG_ACTIVITY_NEW_TASK.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);


        } else {
            Log.d(TAG, "Unhandled intent - " + intent.getAction());
        }
    }


}
