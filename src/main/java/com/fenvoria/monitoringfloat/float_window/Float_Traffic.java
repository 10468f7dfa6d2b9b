/*
 * Shows a floating window with the current network speed and, optionally, the mobile data used so
 * far. Each updateDisplay call reads the device's total sent plus received bytes from
 * TrafficStats. It divides the change since the last reading by refreshTime, and when on mobile
 * data it adds the change to a running total stored in preferences. The window removes itself from
 * the window manager when there is no connection or, with auto-hide on, after a stretch with no
 * traffic, and re-adds itself when traffic returns. getNetType is read once at construction; later
 * network changes arrive through updateNetType.
 */
package com.fenvoria.monitoringfloat.float_window;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvoria.monitoringfloat.R;
import com.fenvoria.monitoringfloat.activity.MainActivity;

/**
 * 显示网速悬浮窗
 */

public class Float_Traffic extends Float_Base {
    /* content内容类型 */
    public static final int contentType_showTrafficUsed = 0;                //显示已使用流量
    /**
     * The two content types decide whether the used-data text and the divider bar are visible, as
     * set in updateContentType.
     */
    public static final int contentType_notShowTrafficUsed = 1;             //不显示已使用流量

    /* 网络类型 */
    public static final int netType_noConnect = -1;
    /**
     * getNetType returns only -1, 1 or 2, because a cmnet mobile connection is also mapped to
     * netType_net.
     */
    public static final int netType_wifi = 1;
    public static final int netType_net = 2;

    private TextView tv_speed, tv_trafficUsedSize;      //显示速度、已使用流量
    private View viewBar;       //分界线
    private boolean autoHide;   //自动隐藏打开状态
    private int netType;        //当前网络类型
    /**
     * Starts false, matching a window that is on screen; hideView and showView check it so each
     * removes or adds the view at most once in a row.
     */
    private boolean hide;       //隐藏状态记录

    /**
     * Byte total across all interfaces at the previous reading; both the speed and the used-data
     * increment are the difference from it.
     */
    private long data_last;     //上次记载的流量

    /**
     * Stops growing once it reaches maxNoTrafficTime, so it cannot overflow while the link stays
     * idle.
     */
    private int noTrafficTime = 0;      //无流量的累计时间
    /**
     * Counted in the same units as refreshTime and compared with noTrafficTime. The window hides
     * once idle time reaches this value.
     */
    private final int maxNoTrafficTime = 20;    //无流量累计达到此时间时，应隐藏
    private ConnectivityManager mConnectivityManager;
    private int contentType;

    public Float_Traffic(Context context){
        super(context, R.layout.float_traffic, R.id.traffic_layout, "traffic", true);

        tv_speed = (TextView)findViewById(R.id.tv_speed);
        tv_trafficUsedSize = (TextView)findViewById(R.id.tv_trafficUsedSize);
        viewBar = findViewById(R.id.viewBar);

        mConnectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Text colour and size come from preferences keyed by floatFlag, falling back to the app's
        // defaults.
        int color = sp.getInt(floatFlag + "_textColor", getResources().getColor(R.color.acqTextColor));
        setTextColor(color);
        int size = sp.getInt(floatFlag + "_textSize", MainActivity.acqTextSize);
        setTextSize(size);

        autoHide = sp.getBoolean(floatFlag + "_hideStatus", true);
        // Stored as a boolean but kept in memory as one of the two content-type constants.
        contentType = sp.getBoolean(floatFlag + "_showTrafficUsed", false) == true ? contentType_showTrafficUsed : contentType_notShowTrafficUsed;
        // The baseline is taken first, so the redraw in updateContentType measures no traffic.
        initUpAndDownData();
        updateContentType(contentType);

        // netType is assigned only after the first updateDisplay above, which therefore ran with
        // the default 0: that counts as connected but not mobile, so nothing was added to the
        // stored usage.
        netType = getNetType();
    }

    @Override
    public void updateDisplay() {
        /* 没连接网络 */
        if(netType == netType_noConnect){
            hideView();
        }
        else{
            // Re-adds the window if the previous tick hid it, unless auto-hide keeps it hidden
            // until traffic comes back.
            if(noTrafficTime < maxNoTrafficTime || autoHide == false)
                showView();
            long usedTrafficSize = getUsedTrafficSize();
            long data = TrafficStats.getTotalTxBytes() + TrafficStats.getTotalRxBytes();
            /* 手机net 需要记录使用情况 */
            if(netType > netType_wifi){
                // Only mobile data (netType_net, value 2) adds to the stored total, which is
                // written back to preferences on each such tick.
                usedTrafficSize += data - data_last;
                saveUsedTrafficSize(usedTrafficSize);
            }
            // Example: 3072 new bytes with refreshTime 2 gives 1536, shown as "1.5K/s".
            // refreshTime must be nonzero here; the service forwards only values above zero.
            long speed = (data - data_last) / refreshTime;
            data_last = data;
            /* 长时间无流量时自动隐藏 */
            if(speed == 0){
                // Example with refreshTime 3: the count goes 0, 3, … 18, 21 and then stops
                // growing; at 21 the window hides if auto-hide is on.
                if(noTrafficTime < maxNoTrafficTime){
                    noTrafficTime += refreshTime;
                }
            }
            else{
                noTrafficTime = 0;
                // Any traffic resets the idle count and brings a hidden window back, even with
                // auto-hide on.
                showView();
            }
            if(noTrafficTime >= maxNoTrafficTime && autoHide == true){
                hideView();
            }
            // While hidden the text is left as it was, but the baseline and stored usage still
            // advance.
            if(hide == false){
                tv_speed.setText(toFormatSize(speed));
                if(contentType == contentType_showTrafficUsed){
                    tv_trafficUsedSize.setText(Formatter.formatFileSize(getContext(), usedTrafficSize));
                }
            }
        }
    }

    private long getUsedTrafficSize(){
        return sp.getLong(floatFlag + "_usedTrafficSize", 0);
    }

    private void saveUsedTrafficSize(long usedTrafficSize){
        editor.putLong(floatFlag + "_usedTrafficSize", usedTrafficSize);
        editor.commit();
    }

    //隐藏View
    private void hideView(){
        if(hide == false){
            hide = true;
            showing = false;
            // hide and the base class's showing flag change together with the actual remove, so a
            // second call does nothing.
            windowManager.removeView(this);
        }
    }

    //显示View
    private void showView(){
        if(hide == true){
            hide = false;
            showing = true;
            windowManager.addView(this, floatParams);
        }
    }

    /**
     * 设置自动隐藏开关，长时间无流量时进行隐藏
     * @param status 自动隐藏状态
     */
    public void setAutoHideStatus(boolean status){
        this.autoHide = status;
    }

    /**
     * 改变刷新时间，需要重新初始化预刷新时的流量数据
     * @param refreshTime 刷新时间
     */
    @Override
    public void setRefreshTime(int refreshTime){
        super.setRefreshTime(refreshTime);
        // Resets the baseline so the first speed after the change is not the bytes of an interval
        // of the old length divided by the new time.
        initUpAndDownData();
    }

    /**
     * 初始化预刷新数据
     */
    private void initUpAndDownData(){
        data_last = TrafficStats.getTotalTxBytes() + TrafficStats.getTotalRxBytes();
    }

    /**
     * 将long类型的网速进行格式化，转化为保留一位小数的带单位网速
     * @param data 数据
     * @return 格式化好的字符串
     */
    private String toFormatSize(long data){
        // Truncates rather than rounds, by cutting the decimal text one digit after the point:
        // 1500 bytes gives 1.4648… and then "1.4K/s". Below 1024 the raw count is shown, as in
        // "512B/s".
        String str = "";
        if(data < 1024){
            str = data + "B/s";
        }
        else if(data < 1024 * 1024){
            str = data / (double)1024 + "";
            int i = str.indexOf(".");
            if(i != -1 ){
                str = str.substring(0, i + 2);
            }
            str += "K/s";
        }
        else if(data < 1024 * 1024 * 1024){
            str = data / (double)1024 / 1024 + "";
            int i = str.indexOf(".");
            if(i != -1 ){
                str = str.substring(0, i + 2);
            }
            str += "M/s";
        }
        else{
            str = data / (double)1024 / 1024 / 1024 + "";
            int i = str.indexOf(".");
            if(i != -1 ){
                str = str.substring(0, i + 2);
            }
            str += "G/s";
        }
        return str;
    }

    /**
     * 定义文本颜色
     * @param color 文本颜色
     */
    public void setTextColor(int color){
        tv_speed.setTextColor(color);
        tv_trafficUsedSize.setTextColor(color);
        viewBar.setBackgroundColor(color);
    }

    /**
     * 设置字体大小
     * @param size 字体大小
     */
    public void setTextSize(int size){
        tv_speed.setTextSize(size);
        tv_trafficUsedSize.setTextSize(size);
        ViewGroup.LayoutParams layoutParams = viewBar.getLayoutParams();
        // The divider's height follows the text size at 1.2 times, truncated: size 15 gives 18.
        layoutParams.height = (int)(size * 1.2);
        viewBar.setLayoutParams(layoutParams);
    }

    /**
     * 获得网络的类型<br/>
     * 1 为 wifi<br/>
     * 2 为 net<br/>
     * @return 网络类型
     */
    public int getNetType(){
        int netType = netType_noConnect;
        NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
        if(info!=null){
            int nType = info.getType();
            if(nType==ConnectivityManager.TYPE_MOBILE){
                String extraInfo = info.getExtraInfo();
                // extraInfo may be null; the name is lowered before comparing, so case does not
                // matter.
                if(extraInfo != null && extraInfo.toLowerCase().equals("cmnet")){
                    netType = 3;
                }
                else{
                    netType = netType_net;
                }
            }
            else if(nType==ConnectivityManager.TYPE_WIFI){
                netType = netType_wifi;
            }
            /* cmnet 也归为 net */
            if(netType == 3){
                netType = netType_net;
            }
        }
        return netType;
    }

    /**
     * 改变内容类型
     * @param contentType 内容类型
     */
    public void updateContentType(int contentType){
        this.contentType = contentType;
        if(contentType == contentType_showTrafficUsed){
            viewBar.setVisibility(View.VISIBLE);
            tv_trafficUsedSize.setVisibility(View.VISIBLE);
        }
        else if(contentType == contentType_notShowTrafficUsed){
            viewBar.setVisibility(View.GONE);
            tv_trafficUsedSize.setVisibility(View.GONE);
        }
        // Redraws at once, which also runs a full speed tick and may show or hide the window.
        updateDisplay();
    }

    /**
     * 清空已使用流量
     */
    public void usedTrafficClear(){
        editor.putLong(floatFlag + "_usedTrafficSize", 0);
        editor.commit();
        // The stored total is zeroed before the redraw so the new value shows immediately.
        updateDisplay();
    }

    /**
     * 更新网络类型，-1是无网络连接；1为wifi；2为net
     * @param netType 网络类型
     */
    public void updateNetType(int netType){
        // Only stores the value; it takes effect on the next updateDisplay.
        this.netType = netType;
    }

}
