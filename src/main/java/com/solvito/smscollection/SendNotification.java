/*
 * Posts one status notification for a scheduled SMS send, showing the contact's photo, number,
 * name and send status, and removes it again. The public notify loads the photo, styles the text
 * and builds the notification, then hands it to the private overload, which posts it under a fixed
 * tag and id. Because the tag and id never change, each call replaces the previous notification,
 * and cancel clears that same slot.
 */
package com.solvito.smscollection;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class SendNotification {

    /**
     * Used by both posting and cancelling; together with id 0 it names the single slot this class
     * uses.
     */
    private static final String NOTIFICATION_TAG = "SMS";

    public static void notify(final Context context, final String ticker, final String number, final String name, final String photo, final String status) {

        // Default large icon, kept when photo is empty or when opening the photo stream fails.
        Bitmap picture = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_action_contact_white);

        // photo must not be null; an empty string skips loading.
        if (!photo.equals(""))
        try {
            InputStream is = context.getContentResolver().openInputStream(Uri.parse(photo));
            picture = BitmapFactory.decodeStream(is);
            is.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        SpannableStringBuilder contact = new SpannableStringBuilder();
        contact.append(number);
        // The span is set before the name is appended, so only the number is white: for number
        // "123" it covers 0 to 3, and " Ann" stays unstyled.
        contact.setSpan(new ForegroundColorSpan(Color.WHITE), 0, contact.length(), 0);
        contact.append(" "+name);

        // Tapping the notification opens ShedulesActivity, and auto-cancel then removes it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Отправка по расписанию")
                .setContentText(contact)
                .setSubText("Статус: "+status)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setLargeIcon(picture)
                .setTicker(ticker)
                .setContentIntent(PendingIntent.getActivity(context, 0,
                        new Intent(context, ShedulesActivity.class), PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true);

        notify(context, builder.build());
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static void notify(final Context context, final Notification notification) {
        final NotificationManager nm = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Older platforms have no tagged notify, so the tag's hash code serves as the id; cancel
        // mirrors this branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            nm.notify(NOTIFICATION_TAG, 0, notification);
        } else {
            nm.notify(NOTIFICATION_TAG.hashCode(), notification);
        }
    }
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public static void cancel(final Context context) {
        final NotificationManager nm = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            nm.cancel(NOTIFICATION_TAG, 0);
        } else {
            nm.cancel(NOTIFICATION_TAG.hashCode());
        }
    }
}
