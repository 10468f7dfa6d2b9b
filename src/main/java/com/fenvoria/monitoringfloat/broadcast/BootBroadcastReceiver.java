/*
 * On any broadcast it receives, reads the "boot" flag from the shared "config" preferences and
 * starts FloatWindowService when it is set. A missing flag counts as true, so the service starts
 * unless false has been stored.
 */
package com.fenvoria.monitoringfloat.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.fenvoria.monitoringfloat.service.FloatWindowService;

/**
 * 开机广播接收    用于接收开机广播  并启动服务
 */
public class BootBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        boolean boot = sp.getBoolean("boot",true);
        if(boot) {
            context.startService(new Intent(context, FloatWindowService.class));
        }
    }
}
