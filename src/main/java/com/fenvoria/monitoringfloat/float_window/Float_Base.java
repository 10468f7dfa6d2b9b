/*
 * Base for a small monitor overlay: a LinearLayout added to the WindowManager. Its position is
 * kept as fractions of display width and height, so it returns to the same relative spot after
 * rotation. The constructor inflates the subclass layout, reads the fractions and the refresh
 * interval from the "config" preferences under keys prefixed with floatFlag, and builds the window
 * parameters from the static flags in FloatWindowService. show adds the window and, when
 * autoRefresh is set, starts a Handler loop that calls the subclass's updateDisplay every
 * refreshTime seconds; dismiss removes the window and stops the loop. Touches drag the window, and
 * the fractions are saved on release; when enabled, a double tap broadcasts a close request.
 */
package com.fenvoria.monitoringfloat.float_window;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.fenvoria.monitoringfloat.R;
import com.fenvoria.monitoringfloat.service.FloatWindowService;

/**
 * 悬浮窗口模板 用于
 * dragInStatusBar
 * dragStatus
 * doubleClickToClose
 * xy
 * updateDisplay
 */
public abstract class Float_Base extends LinearLayout {

    protected Context context;
    /**
     * Prefix of every preference key and of the double-tap broadcast actions; for example,
     * "cpuMemory" gives "cpuMemory_x" and "action_cpuMemory_statusChanged".
     */
    protected String floatFlag;     //每个悬浮窗口的flag
    protected View layoutView;
    protected WindowManager windowManager;
    protected WindowManager.LayoutParams floatParams = new WindowManager.LayoutParams();
    protected SharedPreferences sp;
    protected SharedPreferences.Editor editor;

    /**
     * Seconds between refreshes, multiplied by 1000 when posted.
     */
    protected int refreshTime;  //刷新间隔
    protected boolean autoRefresh; //是否刷新

    private Handler mHandler;
    protected boolean showing = false;  //windownManager 是否显示悬浮窗
    private Runnable mRunnable; //用于实现定时刷新

    /**
     * Fractions of display width and height in the range 0..1, restored here and persisted only on
     * ACTION_UP.
     */
    protected float x, y;   //悬浮窗口x, y的比例  以适配不同屏幕
    private float xInScreen, yInScreen, xDownInScreen, yDownInScreen, xInView, yInView; //用于拖动悬浮窗口     保存触摸点坐标
    private boolean doubleClick = false;    //是否双击以关闭悬浮窗口
    private long lastClickTime = 0;         //判断两次连击间隔时间

    public Float_Base(Context context, int layoutID, int LinearLayoutID, String floatFlag, boolean autoRefresh) {
        super(context);
        this.context = context;
        this.floatFlag = floatFlag;
        this.autoRefresh = autoRefresh;

        //加载视图及布局
        LayoutInflater.from(context).inflate(layoutID, this);//加载视图
        layoutView = findViewById(LinearLayoutID); //加载布局

        //windowManager及参数的初始化
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);//获取WindowManager

        //获取Application本地存储器SharedPreferences对象
        sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        editor = sp.edit();

        //初始化统一参数   xy  开屏位置    刷新时间   刷新频率   背景色
        x = sp.getFloat(floatFlag + "_x", 1f);
        // With the defaults of 1 for x and 0 for y, a first run puts the window's x at the full
        // display width and y at the top.
        y = sp.getFloat(floatFlag + "_y", 0f);

        if (autoRefresh)
            refreshTime = sp.getInt(floatFlag + "_refreshTime", 2);

        // The colour key has no floatFlag prefix, so every window built from this class reads the
        // same stored colour.
        int color = sp.getInt("bgFrameColor", getResources().getColor(R.color.acqBgFrameColor));
        updateBgFrameColor(color);

        //以下为参数表初始化···········································


        if (FloatWindowService.dragInStatusBarStatus)
            floatParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;  //type参数 显然必须的
        else
            floatParams.type = WindowManager.LayoutParams.TYPE_PHONE;  //type参数 显然必须的

        floatParams.format = PixelFormat.RGBA_8888;  //这个可有可无 使用默认的参数即可 不出问题
        floatParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; //悬浮窗口不能获得焦点  具体的触摸事件在onTouchEvent中返回true

        // NOT_TOUCH_MODAL lets touches outside the window reach other apps while this window still
        // receives its own touches, which the dragging in onTouchEvent depends on.
        if (FloatWindowService.dragStatus)
            floatParams.flags = floatParams.flags | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        else
            floatParams.flags = floatParams.flags | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;  //触摸事件穿过悬浮窗口  以使得悬浮窗口无法拖动

        if (FloatWindowService.dragInStatusBarStatus) {
            floatParams.flags = floatParams.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;   //扩展悬浮窗口可拖动区域到 0，0
        }

        floatParams.gravity = Gravity.LEFT | Gravity.TOP; //悬浮窗口显示位置为 左上

        floatParams.width = layoutView.getLayoutParams().width;   //悬浮窗口宽度
        floatParams.height = layoutView.getLayoutParams().height; //悬浮窗口高度

        // Example: on a 1080-pixel-wide display, an x of 0.25 gives floatParams.x 270.
        floatParams.x = (int) (windowManager.getDefaultDisplay().getWidth() * x);   //距离窗口左端的x方向距离   <!!!>窗口的x参数并非是到屏幕的左端   而是距离悬浮窗口默认原始位置的距离
        floatParams.y = (int) (windowManager.getDefaultDisplay().getHeight() * y);

        //定时刷新
        if (autoRefresh) {
            // The runnable reposts itself after each run and reads the refreshTime field every
            // time. It is started only by show or setRefreshTime.
            mHandler = new Handler();
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    updateDisplay();
                    mHandler.postDelayed(this, refreshTime * 1000);
                }
            };
        }

    }

    /**
     * Only the fractions change here; floatParams is recomputed from them by orientationChanged.
     */
    protected void setXY(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * 显示悬浮窗口
     */

    public void show() {
        windowManager.addView(this, floatParams);
        // showing decides whether dismiss, orientationChanged and updateDragStatus touch the
        // window manager at all.
        showing = true;

        if (autoRefresh)
            mHandler.post(mRunnable);
    }

    /**
     * 关闭悬浮窗口
     */
    public void dismiss() {
        // removeView runs only while the window is shown, but pending refreshes are cancelled
        // either way.
        if (showing)
            windowManager.removeView(this);
        showing = false;

        if (autoRefresh)
            mHandler.removeCallbacks(mRunnable);  //取消定时刷新任务
    }

    public abstract void updateDisplay();

    /**
     * 定时刷新悬浮窗口
     * @param refreshTime   刷新间隔时间
     */
    public void setRefreshTime(int refreshTime) {
        // Without autoRefresh the call does nothing, since mHandler was never created.
        if (autoRefresh) {
            this.refreshTime = refreshTime;

            // Removing the old runnable first keeps a single refresh chain; otherwise each call
            // would add another loop.
            if (mRunnable != null)
                mHandler.removeCallbacks(mRunnable);  //取消定时刷新任务

            mRunnable = new Runnable() {
                @Override
                public void run() {
                    updateDisplay();
                    mHandler.postDelayed(this, Float_Base.this.refreshTime * 1000);
                }
            };

            // Posted with no delay, so the display updates at once and then every refreshTime
            // seconds (for example, 3 gives 3000 ms). This also starts the loop when the window is
            // not shown.
            mHandler.post(mRunnable);
        }
    }

    /**
     * 移动悬浮窗口
     */
    protected void updateViewPosition() {
        int screenWidth = windowManager.getDefaultDisplay().getWidth();     //屏幕宽度
        int screenHeight = windowManager.getDefaultDisplay().getHeight();   //屏幕高度

        // The window's top-left is the finger's raw position minus the finger's offset inside the
        // view, which keeps the grabbed point under the finger.
        floatParams.x = (int) (xInScreen - xInView);   //悬浮窗口的x y 坐标是到默认原始位置的距离
        floatParams.y = (int) (yInScreen - yInView);


        //保持悬浮窗口在屏幕内
        if (floatParams.y < 0) floatParams.y = 0;
        // Only y is clamped. Example: display height 1920, window height 60 and a computed y of
        // 1900 give y 1860.
        if (floatParams.y > screenHeight - floatParams.height)
            floatParams.y = screenHeight - floatParams.height;

        //更新悬浮窗口位置
        windowManager.updateViewLayout(this, floatParams);

        //存储x y 以适应不同屏幕
        this.x = (float) floatParams.x / screenWidth;
        // Example: x 540 on a 1080-wide display is stored as 0.5.
        this.y = (float) floatParams.y / screenHeight;
    }

    /**
     * Reapplies the stored fractions to the current display size; for example, x 0.5 becomes 960
     * on a 1920-wide display. The window manager is updated only while the window is shown.
     */
    public void orientationChanged() {
        floatParams.x = (int) (x * windowManager.getDefaultDisplay().getWidth());
        floatParams.y = (int) (y * windowManager.getDefaultDisplay().getHeight());

        if (showing) {
            windowManager.updateViewLayout(this, floatParams);
        }
    }

    /**
     * 改变dragStatus dragInStatusBarStatus 的变量参数
     * @param dragInStatusBarStatus_last 改变状态前的dragInStatusBarStatus
     */
    public void updateDragStatus(int dragInStatusBarStatus_last) {
        // Flags are rebuilt from scratch exactly as in the constructor. A
        // dragInStatusBarStatus_last of 0 moves y down by statusBarHeight and 1 moves it up,
        // matching the statusBarHeight offset that ACTION_MOVE applies to raw y when status-bar
        // dragging is off. A value of -1 means only the drag flag changed, so type and y stay the
        // same and a layout update is enough. Any other value changes the type but not y.
        floatParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; //悬浮窗口不能获得焦点  具体的触摸事件在onTouchEvent中返回true

        //以下为改变floatParams.flags
        if (FloatWindowService.dragStatus)
            floatParams.flags = floatParams.flags | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        else
            floatParams.flags = floatParams.flags | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;  //触摸事件穿过悬浮窗口  以使得悬浮窗口无法拖动

        if (FloatWindowService.dragInStatusBarStatus) {
            floatParams.flags = floatParams.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;   //扩展悬浮窗口可拖动区域到 0，0
        }
        //以上为改变floatParams.flags


        //改变y参数值
        if (dragInStatusBarStatus_last == 0)
            floatParams.y = floatParams.y + FloatWindowService.statusBarHeight;
        else if (dragInStatusBarStatus_last == 1)
            floatParams.y = floatParams.y - FloatWindowService.statusBarHeight;

        //改变type参数
        if (dragInStatusBarStatus_last != -1) {
            if (FloatWindowService.dragInStatusBarStatus)
                floatParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;  //type参数 显然必须的
            else
                floatParams.type = WindowManager.LayoutParams.TYPE_PHONE;  //type参数 显然必须的
        }

        //更新悬浮窗口
        if (showing) {
            if (dragInStatusBarStatus_last == -1)
                windowManager.updateViewLayout(this, floatParams);
            else {
                // Whenever the type may have changed, the window is removed and added again so it
                // is created with the new type.
                windowManager.removeView(this);
                windowManager.addView(this, floatParams);
            }
        }
    }

    /**
     * 触摸悬浮窗口时的触摸事件    实现拖动和双击事件
     * @param event：弹起事件、按下事件、移动事件、和其他手势事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With dragging off, the window is NOT_TOUCHABLE, and any event that still arrives is
        // consumed without action.
        if (FloatWindowService.dragStatus) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    xInView = event.getX();          //触摸点到悬浮窗口左边的距离
                    yInView = event.getY();          //触摸点到悬浮窗口上边的距离
                    xDownInScreen = event.getRawX(); //getRawX是到屏幕(包括任务栏)左上角的距离，getX是到悬浮窗口左上角的距离
                    yDownInScreen = event.getRawY();
                    break;
                // The fractions are saved on every release, including plain taps.
                case MotionEvent.ACTION_UP:
                    //保存x y
                    editor.putFloat(floatFlag + "_x", x);
                    editor.putFloat(floatFlag + "_y", y);
                    editor.commit();

                    //判断是否双击以关闭悬浮窗口
                    if (FloatWindowService.doubleClickToCloseStatus) {
                        // A tap counts only if the release point exactly equals the press point,
                        // so any movement starts no double tap. A second tap within 1000 ms closes
                        // the window: taps at 0 and 700 ms close it, while taps at 0 and 1200 ms
                        // make the second tap the new first one.
                        if (xDownInScreen == event.getRawX() && yDownInScreen == event.getRawY()) {
                            if (doubleClick && System.currentTimeMillis() - lastClickTime < 1000) {
                                // The window does not remove itself here; it only announces the
                                // close and stores its status as false.
                                Intent intent = new Intent("action_" + floatFlag + "_doubleClickToClose");
                                context.sendBroadcast(intent);     //双击动作通知

                                doubleClick = false;
                                Intent intent1 = new Intent("action_" + floatFlag + "_statusChanged");
                                intent1.putExtra("status", false);
                                context.sendBroadcast(intent1);    //状态通知

                                editor.putBoolean(floatFlag + "_status", false); //状态Save
                                editor.commit();
                            } else {
                                doubleClick = true;
                                lastClickTime = System.currentTimeMillis();
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    xInScreen = event.getRawX();

                    //根据dragInStatusBarStatus的状态  y参数会有变化  不清楚具体原因
                    if (FloatWindowService.dragInStatusBarStatus)
                        yInScreen = event.getRawY();
                    else
                        yInScreen = event.getRawY() - FloatWindowService.statusBarHeight;

                    // The statusBarHeight offset applied to y above matches the shift
                    // updateDragStatus makes when the status-bar setting changes.
                    updateViewPosition();
                    break;
            }
        }

        return true;
    }

    public void updateBgFrameColor(int color) {
        layoutView.setBackgroundColor(color);
    }

}
