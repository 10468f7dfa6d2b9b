/*
 * CPU-and-memory overlay built on Float_Base with autoRefresh on, so once shown the base class
 * calls updateDisplay every refreshTime seconds. CPU load comes from two successive samples of the
 * first line of /proc/stat: getUsage shifts the previous sample into the t1 fields and reads a new
 * one into t2, and updateDisplay turns the difference into a percentage. Memory is shown either as
 * available bytes from ActivityManager or as available memory as a percentage of the MemTotal read
 * once from /proc/meminfo.
 */
package com.fenvoria.monitoringfloat.float_window;

import android.app.ActivityManager;
import android.content.Context;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvoria.monitoringfloat.R;
import com.fenvoria.monitoringfloat.activity.MainActivity;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class Float_CpuMemory extends Float_Base {
    public final static int contentType_onlyCPU = 0;
    public final static int contentType_onlyMemory = 1;
    public final static int contentType_cpuAndMemory = 2;
    public final static int memoryShowType_Size = 0;
    public final static int memoryShowType_percent = 1;

    private TextView tv_cpuUsed;
    private TextView tv_memory;
    private View viewBar;
    private ActivityManager activityManager;
    private long totalMemory;

    private int contentType, memoryShowType;
    /**
     * Cumulative CPU ticks from /proc/stat, where t1 is the previous sample and t2 the latest.
     */
    private long total_t1, total_t2, idle_t1, idle_t2;

    public Float_CpuMemory(Context context) {
        super(context, R.layout.float_cpumemory, R.id.cpuMemory_layout, "cpuMemory", true);

        tv_cpuUsed = (TextView) findViewById(R.id.tv_cpuUsed);
        tv_memory = (TextView) findViewById(R.id.tv_memory);
        viewBar = findViewById(R.id.viewBar);

        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);//用于获取内存信息

        contentType = sp.getInt(floatFlag + "_contentType", contentType_onlyMemory);
        // updateContentType calls updateDisplay before memoryShowType and totalMemory are loaded.
        // At that point memoryShowType is still 0, which takes the size branch rather than
        // dividing by totalMemory.
        updateContentType(contentType);
        memoryShowType = sp.getInt(floatFlag + "_memoryShowType", memoryShowType_Size);

        int color = sp.getInt(floatFlag + "_textColor", getResources().getColor(R.color.acqTextColor));
        setTextColor(color);

        int size = sp.getInt(floatFlag + "_textSize", MainActivity.acqTextSize);
        setTextSize(size);

        // This sample becomes the baseline for the first timed refresh.
        getUsage();
        totalMemory = getTotalMemory();
    }

    @Override
    public void updateDisplay() {
        getUsage();
        long total = total_t2 - total_t1;
        long idle = idle_t2 - idle_t1;

        // Two reads within one tick count no time, and the CPU text stays as it was.
        if (contentType != contentType_onlyMemory && total > 0) {
            // Example: if total ticks rose by 200 and idle ticks by 150, this gives 100 * 50 / 200
            // = 25%.
            int cpuUsed = (int) (100 * (total - idle) / total);

            if (cpuUsed >= 0)
                tv_cpuUsed.setText(cpuUsed + "%");
        }

        if (contentType != contentType_onlyCPU) {
            if (memoryShowType == memoryShowType_Size) {
                tv_memory.setText(Formatter.formatFileSize(getContext(), getAvailableMemory()));//格式化内存数据为合适显示单位
            } else if (memoryShowType == memoryShowType_percent) {
                // This is the available share, not the used share: 1.5 GB free out of 3 GB shows
                // 50%.
                int memory = (int) (100 * getAvailableMemory() / totalMemory);
                tv_memory.setText(memory + "%");
            }
        }
    }

    public void setTextColor(int color) {
        tv_cpuUsed.setTextColor(color);
        tv_memory.setTextColor(color);
        viewBar.setBackgroundColor(color);
    }

    public void setTextSize(int size) {
        tv_cpuUsed.setTextSize(size);
        tv_memory.setTextSize(size);

        ViewGroup.LayoutParams lp = viewBar.getLayoutParams();
        lp.height = (int) (size * 1.2);
        viewBar.setLayoutParams(lp);
    }

    private void getUsage() {
        String line;
        try {
            FileReader fileReader;
            fileReader = new FileReader("/proc/stat");


            BufferedReader br = new BufferedReader(fileReader, 8192);

            line = br.readLine();

            br.close();

            String[] cpuInfos = line.split("\\s+");

            // Shifting before reading means each call compares against the previous call, however
            // much time has passed between them.
            total_t1 = total_t2;
            idle_t1 = idle_t2;
            // On the aggregate cpu line, field 0 is the label "cpu" and field 4 is idle time;
            // every field after the label is added into the total.
            idle_t2 = Long.valueOf(cpuInfos[4]);
            total_t2 = 0;

            for (int i = 1; i < cpuInfos.length; i++) {
                total_t2 += Long.valueOf(cpuInfos[i].trim());
            }

        } catch (IOException e) {
            // Any IOException arises before the shift above, so both samples keep their previous
            // values.
            e.printStackTrace();
        }
    }

    public long getAvailableMemory() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);

        return mi.availMem;
    }

    private long getTotalMemory() {
        String memInfoPath = "/proc/meminfo";// 系统内存信息文件
        String firstLine;
        String[] memInfos;
        long initial_memory = 0;

        try {
            FileReader fileReader = new FileReader(memInfoPath);
            BufferedReader bufferedReader = new BufferedReader(
                    fileReader, 8192);
            firstLine = bufferedReader.readLine();// 读取meminfo第一行，系统总内存大小

            memInfos = firstLine.split("\\s+");

            // Example: "MemTotal: 2048000 kB" gives field 1 = 2048000, and multiplying by 1024
            // gives 2097152000 bytes. On a read failure, 0 is returned.
            initial_memory = Integer.parseInt(memInfos[1]) * 1024L;// 获得系统总内存，单位是KB，乘以1024转换为Byte

            bufferedReader.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return initial_memory;
    }

    public void updateContentType(int type) {
        this.contentType = type;

        if (type == contentType_onlyCPU) {//Only cpu
            tv_memory.setVisibility(View.GONE);
        } else {
            tv_memory.setVisibility(View.VISIBLE);
        }

        if (type == contentType_onlyMemory) {//Only memory
            tv_cpuUsed.setVisibility(View.GONE);
        } else {
            tv_cpuUsed.setVisibility(View.VISIBLE);
        }

        if (type == contentType_cpuAndMemory) {//memory and cpu
            viewBar.setVisibility(View.VISIBLE);
        } else {
            viewBar.setVisibility(View.GONE);
        }
        // Refreshes immediately so newly shown fields are not blank until the next tick.
        updateDisplay();    //强制刷新
    }

    public void updateMemoryShowType(int type) {
        memoryShowType = type;
        // Redraws at once in the new format.
        updateDisplay();
    }
}
