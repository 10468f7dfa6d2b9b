/*
 * Provides the settings screen for three floating monitor windows (battery/time, network traffic,
 * CPU/memory) and the options they share. onCreate loads saved values from the private "config"
 * preferences into switches and value labels, starts FloatWindowService if it is not found among
 * running services, and registers a receiver. Each switch toggle or dialog choice commits the new
 * value and also sends a broadcast with its own action and an extra, such as "status", "color",
 * "size", "type" or "time". MyReceiver turns the three double-click-to-close actions back into
 * switch changes, and onCheckedChanged then handles them like user toggles. The switch listeners
 * are bound before initView runs, so a setChecked call there that changes a switch's state goes
 * through onCheckedChanged.
 */
package com.fenvoria.monitoringfloat.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.fenvoria.monitoringfloat.R;
import com.fenvoria.monitoringfloat.dialog.SizeChangedDialog;
import com.fenvoria.monitoringfloat.dialog.SwitchDialog;
import com.fenvoria.monitoringfloat.float_window.Float_BatteryTime;
import com.fenvoria.monitoringfloat.float_window.Float_CpuMemory;
import com.fenvoria.monitoringfloat.service.FloatWindowService;

import java.util.List;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

/**
 * Acts as its own click and checked-change listener. Both callbacks dispatch by comparing the
 * source view to the bound fields by identity, so a new control needs a field, a findViewById, a
 * listener binding and its own branch.
 */
public class MainActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Text size used for the battery/time, traffic and CPU/memory size labels and size dialogs
     * whenever the matching *_textSize key is absent.
     */
    public static final int acqTextSize = 15;

    // 是否可拖动
    private Switch sw_dragStatus;
    // 是否只能拖放在通知栏
    private Switch sw_dragInStatusBarStatus;
    // 是否开机自启动
    private Switch sw_boot;
    // 关于说明
    private Button btn_about;
    // 悬浮窗无法显示帮助
    private Button btn_cannotShowFloat;
    // 悬浮窗样式选项
    private LinearLayout btn_bgFrameColor;
    /**
     * Shows the frame color as "#" plus the uppercase hex of the stored ARGB int, for example
     * 0xFF336699 is shown as #FF336699.
     */
    private TextView tv_bgFrameColor;
    // 双击可关闭状态
    private Switch sw_doubleClickToClose;
    // 时间电量监控状态
    private Switch sw_batteryTimeStatus;
    // 时间电量设置部分
    private LinearLayout batteryTime_setting;
    /**
     * Each btn_/tv_ pair below is a clickable row and the label showing its current value. The row
     * opens a dialog in onClick, and that dialog's callback rewrites the label after committing.
     */
    private LinearLayout btn_batteryTimeColor;
    private TextView tv_batteryTimeColor;
    private LinearLayout btn_batteryTimeSize;
    private TextView tv_batteryTimeSize;
    private LinearLayout btn_batteryTimeContent;
    private TextView tv_batteryTimeContent;
    private LinearLayout btn_batteryTime_timeBase;
    private TextView tv_batteryTime_timeBase;
    // 网速监控状态
    private Switch sw_trafficStatus;
    // 网速监控部分
    private LinearLayout traffic_setting;
    // 网速隐藏状态
    private Switch sw_trafficHideStatus;
    // 显示流量使用状态
    private Switch sw_trafficShowUsed;
    // 已使用流量清零按钮
    private LinearLayout btn_usedTrafficClear;
    // 网速字体颜色
    private LinearLayout btn_trafficColor;
    private TextView tv_trafficColor;
    // 网速字体大小
    private LinearLayout btn_trafficSize;
    private TextView tv_trafficSize;
    // 网速刷新时间
    private LinearLayout btn_trafficRefreshTime;
    /**
     * Shows the stored refresh period in whole seconds followed by the localized seconds string,
     * for example "2" plus that string when nothing is saved.
     */
    private TextView tv_trafficRefreshTime;

    // CPU_内存监控状态
    private Switch sw_cpuMemoryStatus;
    // CPU_内存监控部分
    private LinearLayout cpuMemory_setting;
    // 显示内容
    private LinearLayout btn_cpuMemoryContent;
    /**
     * Label for cpuMemory_contentType. initView leaves it as laid out if the stored value equals
     * none of the three Float_CpuMemory content constants.
     */
    private TextView tv_cpuMemoryContent;
    // 内存显示类型
    private LinearLayout btn_cpuMemoryMemoryShowType;
    /**
     * Label for cpuMemory_memoryShowType. A stored value equal to neither memoryShowType constant
     * leaves its text unchanged.
     */
    private TextView tv_cpuMemoryMemoryShowType;
    // 字体颜色
    private LinearLayout btn_cpuMemoryColor;
    private TextView tv_cpuMemoryColor;
    // 字体大小
    private LinearLayout btn_cpuMemorySize;
    private TextView tv_cpuMemorySize;
    // 刷新时间
    private LinearLayout btn_cpuMemoryRefreshTime;
    private TextView tv_cpuMemoryRefreshTime;

    /**
     * Opened once in onCreate. initView and every dialog read through it, so a dialog preselects
     * the last committed value and not the text currently in a label.
     */
    private SharedPreferences sp;
    /**
     * A single editor is shared by all callbacks. Each change is committed right after its put,
     * and commit writes synchronously on the calling thread, which here is the UI thread.
     */
    private SharedPreferences.Editor editor;

    /**
     * Kept so onDestroy unregisters the same instance that onCreate registered.
     */
    private MyReceiver myReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The casts assume activity_main declares each id with the matching widget type. A
        // mismatch throws ClassCastException during onCreate.
        sw_dragStatus = (Switch) this.findViewById(R.id.sw_dragStatus);
        sw_dragInStatusBarStatus = (Switch) this.findViewById(R.id.sw_dragInStatusBarStatus);
        sw_boot = (Switch) this.findViewById(R.id.sw_boot);
        btn_about = (Button) this.findViewById(R.id.btn_about);
        btn_cannotShowFloat = (Button) this.findViewById(R.id.btn_cannotShowFloat);
        btn_bgFrameColor = (LinearLayout) this.findViewById(R.id.btn_bgFrameColor);
        sw_doubleClickToClose = (Switch) this.findViewById(R.id.sw_doubleClickToClose);
        tv_bgFrameColor = (TextView) this.findViewById(R.id.tv_bgFrameColor);
        sw_batteryTimeStatus = (Switch) this.findViewById(R.id.sw_batteryTimeStatus);
        batteryTime_setting = (LinearLayout) this.findViewById(R.id.batteryTime_setting);
        btn_batteryTimeColor = (LinearLayout) this.findViewById(R.id.btn_batteryTimeColor);
        tv_batteryTimeColor = (TextView) this.findViewById(R.id.tv_batteryTimeColor);
        btn_batteryTimeSize = (LinearLayout) this.findViewById(R.id.btn_batteryTimeSize);
        tv_batteryTimeSize = (TextView) this.findViewById(R.id.tv_batteryTimeSize);
        btn_batteryTimeContent = (LinearLayout) this.findViewById(R.id.btn_batteryTimeContent);
        tv_batteryTimeContent = (TextView) this.findViewById(R.id.tv_batteryTimeContent);
        btn_batteryTime_timeBase = (LinearLayout) this.findViewById(R.id.btn_batteryTime_timeBase);
        tv_batteryTime_timeBase = (TextView) this.findViewById(R.id.tv_batteryTime_timeBase);
        sw_trafficStatus = (Switch) this.findViewById(R.id.sw_trafficStatus);
        traffic_setting = (LinearLayout) this.findViewById(R.id.traffic_setting);
        sw_trafficHideStatus = (Switch) this.findViewById(R.id.sw_trafficHideStatus);
        sw_trafficShowUsed = (Switch) this.findViewById(R.id.sw_trafficShowUsed);
        btn_usedTrafficClear = (LinearLayout) this.findViewById(R.id.btn_usedTrafficClear);
        btn_trafficColor = (LinearLayout) this.findViewById(R.id.btn_trafficColor);
        tv_trafficColor = (TextView) this.findViewById(R.id.tv_trafficColor);
        btn_trafficSize = (LinearLayout) this.findViewById(R.id.btn_trafficSize);
        tv_trafficSize = (TextView) this.findViewById(R.id.tv_trafficSize);
        btn_trafficRefreshTime = (LinearLayout) this.findViewById(R.id.btn_trafficRefreshTime);
        tv_trafficRefreshTime = (TextView) this.findViewById(R.id.tv_trafficRefreshTime);
        sw_cpuMemoryStatus = (Switch) this.findViewById(R.id.sw_cpuMemoryStatus);
        cpuMemory_setting = (LinearLayout) this.findViewById(R.id.cpuMemory_setting);
        btn_cpuMemoryContent = (LinearLayout) this.findViewById(R.id.btn_cpuMemoryContent);
        tv_cpuMemoryContent = (TextView) this.findViewById(R.id.tv_cpuMemoryContent);
        btn_cpuMemoryMemoryShowType = (LinearLayout) this.findViewById(R.id.btn_cpuMemoryMemoryShowType);
        tv_cpuMemoryMemoryShowType = (TextView) this.findViewById(R.id.tv_cpuMemoryMemoryShowType);
        btn_cpuMemoryColor = (LinearLayout) this.findViewById(R.id.btn_cpuMemoryColor);
        tv_cpuMemoryColor = (TextView) this.findViewById(R.id.tv_cpuMemoryColor);
        btn_cpuMemorySize = (LinearLayout) this.findViewById(R.id.btn_cpuMemorySize);
        tv_cpuMemorySize = (TextView) this.findViewById(R.id.tv_cpuMemorySize);
        btn_cpuMemoryRefreshTime = (LinearLayout) this.findViewById(R.id.btn_cpuMemoryRefreshTime);
        tv_cpuMemoryRefreshTime = (TextView) this.findViewById(R.id.tv_cpuMemoryRefreshTime);

        // Listeners are bound before initView. Any setChecked there that changes a switch's state
        // calls onCheckedChanged, which rebroadcasts and recommits the value just read.
        sw_dragStatus.setOnCheckedChangeListener(this);
        sw_dragInStatusBarStatus.setOnCheckedChangeListener(this);
        sw_boot.setOnCheckedChangeListener(this);
        btn_about.setOnClickListener(this);
        btn_cannotShowFloat.setOnClickListener(this);
        sw_doubleClickToClose.setOnCheckedChangeListener(this);
        btn_bgFrameColor.setOnClickListener(this);
        sw_batteryTimeStatus.setOnCheckedChangeListener(this);
        btn_batteryTimeColor.setOnClickListener(this);
        btn_batteryTimeSize.setOnClickListener(this);
        btn_batteryTimeContent.setOnClickListener(this);
        btn_batteryTime_timeBase.setOnClickListener(this);
        sw_trafficStatus.setOnCheckedChangeListener(this);
        sw_trafficHideStatus.setOnCheckedChangeListener(this);
        sw_trafficShowUsed.setOnCheckedChangeListener(this);
        btn_usedTrafficClear.setOnClickListener(this);
        btn_trafficColor.setOnClickListener(this);
        btn_trafficSize.setOnClickListener(this);
        btn_trafficRefreshTime.setOnClickListener(this);
        sw_cpuMemoryStatus.setOnCheckedChangeListener(this);
        btn_cpuMemoryContent.setOnClickListener(this);
        btn_cpuMemoryMemoryShowType.setOnClickListener(this);
        btn_cpuMemoryColor.setOnClickListener(this);
        btn_cpuMemorySize.setOnClickListener(this);
        btn_cpuMemoryRefreshTime.setOnClickListener(this);

        // All keys used in this class live in this app-private "config" file.
        sp = this.getSharedPreferences("config", MODE_PRIVATE);
        editor = sp.edit();
        // initView needs sp assigned and every view field bound, so it has to stay after both
        // blocks above.
        initView();

        //启动悬浮窗服务
        if (isServiceWork("service.FloatWindowService") == false) {
            // autoDestroy is cleared before the start request. The argument is package-relative:
            // isServiceWork prefixes it with com.fenvoria.monitoringfloat to give the service's
            // full class name.
            FloatWindowService.autoDestroy = false;
            this.startService(new Intent(this, FloatWindowService.class));
        }

        //注册广播
        IntentFilter intentFilter = new IntentFilter();
        // MyReceiver maps each of these three actions to one window's status switch.
        intentFilter.addAction("action_batteryTime_doubleClickToClose");
        intentFilter.addAction("action_traffic_doubleClickToClose");
        intentFilter.addAction("action_cpuMemory_doubleClickToClose");
        myReceiver = new MyReceiver();
        // Registered for the activity's whole lifetime, not just while it is visible, so switch
        // states keep following these actions until onDestroy.
        MainActivity.this.registerReceiver(myReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. Unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        this.unregisterReceiver(myReceiver);
        // The service is stopped only when it is listed as running and
        // FloatWindowService.floatWindowNum is 0. With any other count it keeps running after this
        // screen is gone.
        if (isServiceWork("service.FloatWindowService") && FloatWindowService.floatWindowNum == 0)
            this.stopService(new Intent(this, FloatWindowService.class));
    }

    // 初始化界面
    private void initView() {
        // Each key is read with the same default that the matching dialog in onClick uses to
        // preselect: dragStatus true, dragInStatusBarStatus false, boot true, doubleClickToClose
        // false.
        sw_dragStatus.setChecked(sp.getBoolean("dragStatus", true));
        sw_dragInStatusBarStatus.setChecked(sp.getBoolean("dragInStatusBarStatus", false));
        sw_boot.setChecked(sp.getBoolean("boot", true));
        sw_doubleClickToClose.setChecked(sp.getBoolean("doubleClickToClose", false));
        // toHexString prints the signed ARGB int as unsigned. For example, -16777216 (0xFF000000)
        // becomes "ff000000" and is shown as #FF000000. Leading zeros are not padded, so a color
        // with alpha 0 shows fewer than eight digits.
        String str = Integer.toHexString(sp.getInt("bgFrameColor", this.getResources().getColor(R.color.acqBgFrameColor)));
        str = str.toUpperCase();
        tv_bgFrameColor.setText("#" + str);
        // Only the off case is handled here. When the status is on, the group keeps its layout
        // visibility, and a later toggle sets it through onCheckedChanged.
        boolean batteryTime_status = sp.getBoolean("batteryTime_status", false);
        sw_batteryTimeStatus.setChecked(batteryTime_status);
        if (batteryTime_status == false)
            batteryTime_setting.setVisibility(View.GONE);
        str = Integer.toHexString(sp.getInt("batteryTime_textColor", this.getResources().getColor(R.color.acqTextColor)));
        str = str.toUpperCase();
        tv_batteryTimeColor.setText("#" + str);
        // An absent size falls back to acqTextSize, so the label reads 15.
        tv_batteryTimeSize.setText("" + sp.getInt("batteryTime_textSize", acqTextSize));
        // The default is contentType_batteryAndTime, the same value the content dialog preselects.
        // A stored value matching no case leaves the label as laid out.
        switch (sp.getInt("batteryTime_contentType", Float_BatteryTime.contentType_batteryAndTime)) {
            case Float_BatteryTime.contentType_onlyTime:
                tv_batteryTimeContent.setText(this.getText(R.string.onlyTime));
                break;
            case Float_BatteryTime.contentType_onlyBattery:
                tv_batteryTimeContent.setText(this.getText(R.string.onlyBattery));
                break;
            case Float_BatteryTime.contentType_batteryAndTime:
                tv_batteryTimeContent.setText(this.getText(R.string.batteryAndTime));
                break;
        }
        // The time base is stored as a boolean rather than an index. true, which is also the
        // default, selects the 24-hour label.
        if (sp.getBoolean("batteryTime_twentyFourBase", true))
            tv_batteryTime_timeBase.setText(this.getText(R.string.twentyFourBase));
        else
            tv_batteryTime_timeBase.setText(this.getText(R.string.twelveBase));
        boolean traffic_status = sp.getBoolean("traffic_status", false);
        sw_trafficStatus.setChecked(traffic_status);
        if (traffic_status == false)
            traffic_setting.setVisibility(View.GONE);
        // Both traffic display flags default to true, unlike the three status switches, which
        // default to false.
        sw_trafficHideStatus.setChecked(sp.getBoolean("traffic_hideStatus", true));
        sw_trafficShowUsed.setChecked(sp.getBoolean("traffic_showTrafficUsed", true));
        str = Integer.toHexString(sp.getInt("traffic_textColor", this.getResources().getColor(R.color.acqTextColor)));
        str = str.toUpperCase();
        tv_trafficColor.setText("#" + str);
        tv_trafficSize.setText("" + sp.getInt("traffic_textSize", acqTextSize));
        // The label joins the stored seconds with the localized unit. With nothing stored it shows
        // 2 followed by the seconds string.
        tv_trafficRefreshTime.setText(sp.getInt("traffic_refreshTime", 2) + this.getText(R.string.second).toString());
        boolean cpuMemory_status = sp.getBoolean("cpuMemory_status", false);
        sw_cpuMemoryStatus.setChecked(cpuMemory_status);
        if (cpuMemory_status == false)
            cpuMemory_setting.setVisibility(View.GONE);
        // The default is contentType_onlyMemory, the same value the CPU/memory content dialog
        // preselects.
        int cpuMemory_contentType = sp.getInt("cpuMemory_contentType", Float_CpuMemory.contentType_onlyMemory);
        if (cpuMemory_contentType == Float_CpuMemory.contentType_cpuAndMemory)
            tv_cpuMemoryContent.setText(this.getText(R.string.cpuAndMemory));
        else if (cpuMemory_contentType == Float_CpuMemory.contentType_onlyCPU)
            tv_cpuMemoryContent.setText(this.getText(R.string.onlyCpu));
        else if (cpuMemory_contentType == Float_CpuMemory.contentType_onlyMemory)
            tv_cpuMemoryContent.setText(this.getText(R.string.onlyMemory));
        // The default is memoryShowType_Size, shown with the available-memory string.
        int cpuMemory_memoryShowType = sp.getInt("cpuMemory_memoryShowType", Float_CpuMemory.memoryShowType_Size);
        if (cpuMemory_memoryShowType == Float_CpuMemory.memoryShowType_Size)
            tv_cpuMemoryMemoryShowType.setText(this.getText(R.string.availableMemory));
        else if (cpuMemory_memoryShowType == Float_CpuMemory.memoryShowType_percent)
            tv_cpuMemoryMemoryShowType.setText(this.getText(R.string.usedPercent));
        str = Integer.toHexString(sp.getInt("cpuMemory_textColor", this.getResources().getColor(R.color.acqTextColor)));
        str = str.toUpperCase();
        tv_cpuMemoryColor.setText("#" + str);
        tv_cpuMemorySize.setText("" + sp.getInt("cpuMemory_textSize", acqTextSize));
        tv_cpuMemoryRefreshTime.setText(sp.getInt("cpuMemory_refreshTime", 2) + this.getText(R.string.second).toString());
    }

    @Override
    public void onClick(View v) {
        // A view that matches none of the branches falls through all of them, and the click does
        // nothing.
        if (v == btn_about) {
            this.startActivity(new Intent(this, AboutActivity.class));
        } else if (v == btn_cannotShowFloat) {
            this.startActivity(new Intent(this, CannotShowActivity.class));
        } else if (v == btn_bgFrameColor) {
            // The picker opens on the saved color, or on acqBgFrameColor when none is saved.
            // Enabling the alpha slider and hex field lets the stored int carry transparency.
            ColorPickerDialog colorPickerDialog = new ColorPickerDialog(this, sp.getInt("bgFrameColor", getResources().getColor(R.color.acqBgFrameColor)));
            //控件的设置
            colorPickerDialog.setAlphaSliderVisible(true);
            colorPickerDialog.setHexValueEnabled(true);
            colorPickerDialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                @Override
                public void onColorChanged(int color) {
                    // Each color change is broadcast first with the full ARGB int under "color",
                    // then committed, then shown in the label.
                    Intent intent = new Intent("action_bgFrameColorChanged");
                    intent.putExtra("color", color);
                    MainActivity.this.sendBroadcast(intent);
                    // 将背景颜色保存下来
                    editor.putInt("bgFrameColor", color);
                    editor.commit();
                    String str = Integer.toHexString(color);
                    str = str.toUpperCase();
                    tv_bgFrameColor.setText("#" + str);
                }
            });
            colorPickerDialog.show();
        } else if (v == btn_batteryTimeColor) {
            // Same flow as the frame color, using the batteryTime_textColor key and the
            // acqTextColor default.
            ColorPickerDialog colorPickerDialog = new ColorPickerDialog(this, sp.getInt("batteryTime_textColor", getResources().getColor(R.color.acqTextColor)));
            //控件的设置
            colorPickerDialog.setAlphaSliderVisible(true);
            colorPickerDialog.setHexValueEnabled(true);
            colorPickerDialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                @Override
                public void onColorChanged(int color) {
                    Intent intent = new Intent("action_batteryTime_textColorChanged");
                    intent.putExtra("color", color);
                    MainActivity.this.sendBroadcast(intent);
                    // 将字体颜色保存下来
                    editor.putInt("batteryTime_textColor", color);
                    editor.commit();
                    String str = Integer.toHexString(color);
                    str = str.toUpperCase();
                    tv_batteryTimeColor.setText("#" + str);
                }
            });
            colorPickerDialog.show();
        } else if (v == btn_batteryTimeSize) {
            // The dialog gets 5, 50, the saved size (default acqTextSize) and a title.
            // onProgressChanged only broadcasts and relabels, and the size reaches preferences
            // only through onStopTrackingTouch.
            SizeChangedDialog dialog = new SizeChangedDialog(this, 5, 50, sp.getInt("batteryTime_textSize", acqTextSize), this.getText(R.string.changedTextSize).toString(), new SizeChangedDialog.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int size) {
                    Intent intent = new Intent("action_batteryTime_textSizeChanged");
                    intent.putExtra("size", size);
                    MainActivity.this.sendBroadcast(intent);
                    tv_batteryTimeSize.setText("" + size);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar, int size) {
                    editor.putInt("batteryTime_textSize", size);
                    editor.commit();
                }
            });
            dialog.show();
        } else if (v == btn_batteryTimeContent) {
            // The item order fixes the indices: 0 is onlyTime, 1 is onlyBattery and 2 is
            // batteryAndTime. The chosen index is saved as batteryTime_contentType, and initView
            // decodes it with the Float_BatteryTime constants, so the label after a restart agrees
            // only while those constants equal these positions.
            String[] item = {this.getText(R.string.onlyTime).toString(), this.getText(R.string.onlyBattery).toString(), this.getText(R.string.batteryAndTime).toString()};
            SwitchDialog dialog = new SwitchDialog(this, this.getText(R.string.content).toString(), item, sp.getInt("batteryTime_contentType", Float_BatteryTime.contentType_batteryAndTime), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent("action_batteryTime_contentChanged");
                    // The raw index is sent under "type", so receivers get the same code that is
                    // stored.
                    intent.putExtra("type", which);
                    MainActivity.this.sendBroadcast(intent);
                    editor.putInt("batteryTime_contentType", which);
                    editor.commit();
                    if (which == 0)
                        tv_batteryTimeContent.setText(MainActivity.this.getText(R.string.onlyTime));
                    else if (which == 1)
                        tv_batteryTimeContent.setText(MainActivity.this.getText(R.string.onlyBattery));
                    else if (which == 2)
                        tv_batteryTimeContent.setText(MainActivity.this.getText(R.string.batteryAndTime));
                }
            });
            dialog.show();
        } else if (v == btn_batteryTime_timeBase) {
            // Preselection converts the stored boolean to an index: true gives 1 (24-hour), false
            // gives 0 (12-hour).
            String[] item = {this.getText(R.string.twelveBase).toString(), this.getText(R.string.twentyFourBase).toString()};
            // 选项顺序为12小时制、24小时制
            SwitchDialog dialog = new SwitchDialog(this, this.getText(R.string.timeBase).toString(), item, sp.getBoolean("batteryTime_twentyFourBase", true) ? 1 : 0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent("action_batteryTIme_timeBaseChanged");
                    // which == 1 is both sent as "twentyFourBase" and stored, so picking item 0
                    // saves false.
                    intent.putExtra("twentyFourBase", which == 1);
                    MainActivity.this.sendBroadcast(intent);
                    editor.putBoolean("batteryTime_twentyFourBase", which == 1);
                    editor.commit();
                    tv_batteryTime_timeBase.setText(which == 0 ? MainActivity.this.getText(R.string.twelveBase) : MainActivity.this.getText(R.string.twentyFourBase));
                }
            });
            dialog.show();
        } else if (v == btn_usedTrafficClear) {
            // Only the positive button clears. The negative case and any other which value do
            // nothing.
            DialogInterface.OnClickListener dialogOnclickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // This broadcast carries no extras. Removing the key instead of
                            // writing 0 makes later reads of it return the reader's default.
                            Intent intent = new Intent("action_traffic_usedTrafficClear");
                            MainActivity.this.sendBroadcast(intent);
                            editor.remove("traffic_usedTrafficSize");
                            editor.commit();
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                }
            };

            // One listener serves both buttons and tells them apart by which.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(this.getText(R.string.tip));
            builder.setMessage(this.getText(R.string.determineClear));
            builder.setPositiveButton(this.getText(R.string.yes), dialogOnclickListener);
            builder.setNegativeButton(this.getText(R.string.no), dialogOnclickListener);
            builder.create().show();
        } else if (v == btn_trafficColor) {
            // Same color flow as above, using the traffic_textColor key.
            ColorPickerDialog colorPickerDialog = new ColorPickerDialog(this, sp.getInt("traffic_textColor", getResources().getColor(R.color.acqTextColor)));
            //控件的设置
            colorPickerDialog.setAlphaSliderVisible(true);
            colorPickerDialog.setHexValueEnabled(true);
            colorPickerDialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                @Override
                public void onColorChanged(int color) {
                    Intent intent = new Intent("action_traffic_textColorChanged");
                    intent.putExtra("color", color);
                    MainActivity.this.sendBroadcast(intent);
                    // 将字体颜色保存下来
                    editor.putInt("traffic_textColor", color);
                    editor.commit();
                    String str = Integer.toHexString(color);
                    str = str.toUpperCase();
                    tv_trafficColor.setText("#" + str);
                }
            });
            colorPickerDialog.show();
        } else if (v == btn_trafficSize) {
            // Same pattern as the battery/time size: it updates live while dragging and saves
            // traffic_textSize only when tracking stops.
            SizeChangedDialog dialog = new SizeChangedDialog(this, 5, 50, sp.getInt("traffic_textSize", acqTextSize), this.getText(R.string.changedTextSize).toString(), new SizeChangedDialog.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int size) {
                    Intent intent = new Intent("action_traffic_textSizeChanged");
                    intent.putExtra("size", size);
                    MainActivity.this.sendBroadcast(intent);
                    tv_trafficSize.setText("" + size);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar, int size) {
                    editor.putInt("traffic_textSize", size);
                    editor.commit();
                }
            });
            dialog.show();
        } else if (v == btn_trafficRefreshTime) {
            // Declared final because the anonymous listener captures it to rebuild the label.
            final String secondStr = this.getText(R.string.second).toString();
            // The list is fixed at 1 to 5 seconds. With the default of 2 the dialog opens on index
            // 1.
            String[] item = {"1" + secondStr, "2" + secondStr, "3" + secondStr, "4" + secondStr, "5" + secondStr};
            // 保存的是秒数，选项下标为秒数减一
            SwitchDialog dialog = new SwitchDialog(this, this.getText(R.string.refreshTime).toString(), item, sp.getInt("traffic_refreshTime", 2) - 1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Converts the index back to seconds. For example, the third item (which 2)
                    // broadcasts and saves 3.
                    int time = which + 1;
                    Intent intent = new Intent("action_traffic_refreshTimeChanged");
                    intent.putExtra("time", time);
                    MainActivity.this.sendBroadcast(intent);
                    editor.putInt("traffic_refreshTime", time);
                    editor.commit();
                    tv_trafficRefreshTime.setText(time + secondStr);
                }
            });
            dialog.show();
        } else if (v == btn_cpuMemoryContent) {
            String[] item = {this.getText(R.string.onlyCpu).toString(), this.getText(R.string.onlyMemory).toString(), this.getText(R.string.cpuAndMemory).toString()};
            // The index is stored unchanged as cpuMemory_contentType, so the item order defines
            // the codes. When nothing is saved, item 1 is preselected, as initView shows it.
            SwitchDialog dialog = new SwitchDialog(this, this.getText(R.string.content).toString(), item, sp.getInt("cpuMemory_contentType", Float_CpuMemory.contentType_onlyMemory), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Same broadcast-then-commit flow as battery/time content, with the index sent
                    // under "type".
                    Intent intent = new Intent("action_cpuMemory_contentChanged");
                    intent.putExtra("type", which);
                    MainActivity.this.sendBroadcast(intent);
                    editor.putInt("cpuMemory_contentType", which);
                    editor.commit();
                    if (which == 0)
                        tv_cpuMemoryContent.setText(MainActivity.this.getText(R.string.onlyCpu));
                    else if (which == 1)
                        tv_cpuMemoryContent.setText(MainActivity.this.getText(R.string.onlyMemory));
                    else if (which == 2)
                        tv_cpuMemoryContent.setText(MainActivity.this.getText(R.string.cpuAndMemory));
                }
            });
            dialog.show();
        } else if (v == btn_cpuMemoryMemoryShowType) {
            // Index 0 is available memory and index 1 is used percent. The index is stored as
            // cpuMemory_memoryShowType and decoded in initView with the Float_CpuMemory
            // memoryShowType constants, so the label after a restart agrees only while those
            // constants equal these positions.
            String[] item = {this.getText(R.string.availableMemory).toString(), this.getText(R.string.usedPercent).toString()};
            SwitchDialog dialog = new SwitchDialog(this, this.getText(R.string.content).toString(), item, sp.getInt("cpuMemory_memoryShowType", Float_CpuMemory.memoryShowType_Size), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent("action_cpuMemory_memoryShowChanged");
                    intent.putExtra("type", which);
                    MainActivity.this.sendBroadcast(intent);
                    editor.putInt("cpuMemory_memoryShowType", which);
                    editor.commit();
                    if (which == 0)
                        tv_cpuMemoryMemoryShowType.setText(MainActivity.this.getText(R.string.availableMemory));
                    else if (which == 1)
                        tv_cpuMemoryMemoryShowType.setText(MainActivity.this.getText(R.string.usedPercent));
                }
            });

            dialog.show();
        } else if (v == btn_cpuMemoryColor) {
            // Same color flow as above, using the cpuMemory_textColor key.
            ColorPickerDialog colorPickerDialog = new ColorPickerDialog(this, sp.getInt("cpuMemory_textColor", getResources().getColor(R.color.acqTextColor)));
            //控件的设置
            colorPickerDialog.setAlphaSliderVisible(true);
            colorPickerDialog.setHexValueEnabled(true);
            colorPickerDialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                @Override
                public void onColorChanged(int color) {
                    Intent intent = new Intent("action_cpuMemory_textColorChanged");
                    intent.putExtra("color", color);
                    MainActivity.this.sendBroadcast(intent);
                    // 将字体颜色保存下来
                    editor.putInt("cpuMemory_textColor", color);
                    editor.commit();
                    String str = Integer.toHexString(color);
                    str = str.toUpperCase();
                    tv_cpuMemoryColor.setText("#" + str);
                }
            });
            colorPickerDialog.show();
        } else if (v == btn_cpuMemorySize) {
            // The size shows live while dragging and is saved under cpuMemory_textSize only when
            // tracking stops.
            SizeChangedDialog dialog = new SizeChangedDialog(this, 5, 50, sp.getInt("cpuMemory_textSize", acqTextSize), this.getText(R.string.changedTextSize).toString(), new SizeChangedDialog.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int size) {
                    Intent intent = new Intent("action_cpuMemory_textSizeChanged");
                    intent.putExtra("size", size);
                    MainActivity.this.sendBroadcast(intent);
                    tv_cpuMemorySize.setText("" + size);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar, int size) {
                    editor.putInt("cpuMemory_textSize", size);
                    editor.commit();
                }
            });
            dialog.show();
        } else if (v == btn_cpuMemoryRefreshTime) {
            final String secondStr = this.getText(R.string.second).toString();
            String[] item = {"1" + secondStr, "2" + secondStr, "3" + secondStr, "4" + secondStr, "5" + secondStr};
            // 保存的是秒数，选项下标为秒数减一
            SwitchDialog dialog = new SwitchDialog(this, this.getText(R.string.refreshTime).toString(), item, sp.getInt("cpuMemory_refreshTime", 2) - 1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Index to seconds as in the traffic dialog. For example, which 4 stores and
                    // broadcasts 5.
                    int time = which + 1;
                    Intent intent = new Intent("action_cpuMemory_refreshTimeChanged");
                    intent.putExtra("time", time);
                    MainActivity.this.sendBroadcast(intent);
                    editor.putInt("cpuMemory_refreshTime", time);
                    editor.commit();
                    tv_cpuMemoryRefreshTime.setText(time + secondStr);
                }
            });

            dialog.show();
        }
    }

    /**
     * Reports whether a service whose class name is "com.fenvoria.monitoringfloat." plus mySvrName
     * appears among the first 100 running services. The full class name must match exactly. On
     * Android 8.0 and later, getRunningServices lists only this app's own services.
     */
    public boolean isServiceWork(String mySvrName) {
        boolean isWork = false;
        // Plain concatenation, so the argument must include the subpackage, for example
        // "service.FloatWindowService".
        String serviceName = "com.fenvoria.monitoringfloat." + mySvrName;
        ActivityManager myManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> myList = myManager.getRunningServices(100);
        // An empty list answers false at once. Otherwise the loop ends at the first exact match or
        // runs through the whole list.
        if (myList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < myList.size(); i++) {
            // getClassName returns the fully qualified name, so a service with the same simple
            // name in another package does not match.
            String mName = myList.get(i).service.getClassName();
            if (mName.equals(serviceName)) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Dispatches by identity like onClick. Every branch except sw_boot broadcasts; sw_boot
        // only stores its flag.
        if (buttonView == sw_dragStatus) {
            Intent intent = new Intent("action_dragStatusChanged");
            intent.putExtra("status", isChecked);
            this.sendBroadcast(intent);
            editor.putBoolean("dragStatus", isChecked);
            editor.commit();
            // Turning dragging off also forces double-click-to-close off: the switch is unchecked,
            // an off broadcast is sent and false is stored. If that switch was on,
            // setChecked(false) first re-enters this method through its own branch.
            if (isChecked == false) {
                sw_doubleClickToClose.setChecked(false);
                Intent intent2 = new Intent("action_doubleClickToCloseStatusChanged");
                intent2.putExtra("status", false);
                this.sendBroadcast(intent2);
                // isChecked is false inside this branch, so false is what gets stored.
                editor.putBoolean("doubleClickToClose", isChecked);
                editor.commit();
            }
        } else if (buttonView == sw_dragInStatusBarStatus) {
            Intent intent = new Intent("action_dragInStatusBarStatusChanged");
            intent.putExtra("status", isChecked);
            this.sendBroadcast(intent);
            editor.putBoolean("dragInStatusBarStatus", isChecked);
            editor.commit();
        } else if (buttonView == sw_boot) {
            editor.putBoolean("boot", isChecked);
            editor.commit();
        } else if (buttonView == sw_doubleClickToClose) {
            Intent intent = new Intent("action_doubleClickToCloseStatusChanged");
            intent.putExtra("status", isChecked);
            this.sendBroadcast(intent);
            editor.putBoolean("doubleClickToClose", isChecked);
            editor.commit();
        } else if (buttonView == sw_batteryTimeStatus) {
            Intent intent = new Intent("action_batteryTime_statusChanged");
            intent.putExtra("status", isChecked);
            this.sendBroadcast(intent);
            // The settings group follows the switch, so a window's options can be reached only
            // while its status is on.
            if (isChecked == true)
                batteryTime_setting.setVisibility(View.VISIBLE);
            else
                batteryTime_setting.setVisibility(View.GONE);
            editor.putBoolean("batteryTime_status", isChecked);
            editor.commit();
        } else if (buttonView == sw_trafficStatus) {
            Intent intent = new Intent("action_traffic_statusChanged");
            intent.putExtra("status", isChecked);
            this.sendBroadcast(intent);
            // Same show-or-hide rule as the battery/time group, applied to the traffic settings.
            if (isChecked == true)
                traffic_setting.setVisibility(View.VISIBLE);
            else
                traffic_setting.setVisibility(View.GONE);
            editor.putBoolean("traffic_status", isChecked);
            editor.commit();
        } else if (buttonView == sw_trafficHideStatus) {
            Intent intent = new Intent("action_traffic_hideStatusChanged");
            intent.putExtra("status", isChecked);
            this.sendBroadcast(intent);
            editor.putBoolean("traffic_hideStatus", isChecked);
            editor.commit();
        } else if (buttonView == sw_trafficShowUsed) {
            Intent intent = new Intent("action_traffic_showTrafficUesd");
            intent.putExtra("status", isChecked);
            this.sendBroadcast(intent);
            editor.putBoolean("traffic_showTrafficUsed", isChecked);
            editor.commit();
        } else if (buttonView == sw_cpuMemoryStatus) {
            Intent intent = new Intent("action_cpuMemory_statusChanged");
            intent.putExtra("status", isChecked);
            this.sendBroadcast(intent);
            // Same show-or-hide rule, applied to the CPU/memory settings.
            if (isChecked == true)
                cpuMemory_setting.setVisibility(View.VISIBLE);
            else
                cpuMemory_setting.setVisibility(View.GONE);
            editor.putBoolean("cpuMemory_status", isChecked);
            editor.commit();
        }
    }

    /**
     * A non-static inner receiver so it can reach the switches. It only unchecks them, which
     * leaves broadcasting, hiding the group and storing false to onCheckedChanged.
     */
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents reach this receiver only through the filter built in onCreate, so the action
            // is one of these three.
            switch (intent.getAction()) {
                case "action_batteryTime_doubleClickToClose":
                    // If the switch is already off, setChecked(false) changes nothing and no
                    // listener call follows.
                    sw_batteryTimeStatus.setChecked(false);
                    break;
                case "action_traffic_doubleClickToClose":
                    sw_trafficStatus.setChecked(false);
                    break;
                case "action_cpuMemory_doubleClickToClose":
                    sw_cpuMemoryStatus.setChecked(false);
                    break;
            }
        }

    }
}
