/*
 * Pops up an AlertDialog holding a SeekBar and a number label for choosing an integer between
 * minSize and maxSize. Each change is forwarded to the caller's listener as the absolute size, not
 * the bar position: the SeekBar runs from 0 to maxSize - minSize, and minSize is added back on
 * every change. show and dismiss act on the inner AlertDialog rather than on the Dialog this class
 * extends.
 */
package com.fenvoria.monitoringfloat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvoria.monitoringfloat.R;

/**
 * 用于修改控件尺寸时对话框显示
 */
public class SizeChangedDialog extends Dialog implements SeekBar.OnSeekBarChangeListener {
    private int maxSize, minSize, size;
    private TextView tv_textSize;
    private SeekBar seekBar;
    private Dialog dialog;

    private OnSeekBarChangeListener mListener;


    /**
     * 重写SeekBar.OnSeekBarChangeListener    隐藏了fromUser参数
     */
    public interface OnSeekBarChangeListener {
        /**
         * progress here is the absolute size, already offset by minSize.
         */
        void onProgressChanged(SeekBar seekBar, int progress);

        void onStopTrackingTouch(SeekBar seekBar, int progress);
    }


    /**
     * @param minSize     最小尺寸
     * @param maxSize     最大尺寸
     * @param progress    传入的进度
     * @param title       对话框标题
     * @param listener    SeekBar Listener
     */
    public SizeChangedDialog(Context context, int minSize, int maxSize, int progress, String title, OnSeekBarChangeListener listener) {
        super(context);
        mListener = listener;
        this.maxSize = maxSize;
        this.minSize = minSize;
        size = progress;

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_sizechanged, null);
        tv_textSize = (TextView) view.findViewById(R.id.tv_textSize);
        seekBar = (SeekBar) view.findViewById(R.id.seekBar);

        tv_textSize.setText(progress + "");
        // Example: minSize 10, maxSize 30 and progress 14 give a bar of 0..20 positioned at 4;
        // moving it to 7 reports 17.
        seekBar.setMax(maxSize - minSize);
        seekBar.setProgress(progress - minSize);

        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(context.getResources().getText(R.string.yes), null)//右下角文字按钮   没有实际功能
                .create();

        // The listener is attached after the initial setProgress, so the starting position does
        // not trigger a callback.
        seekBar.setOnSeekBarChangeListener(this);
    }

    //以下方法用于显示和关闭对话框

    @Override
    public void show() {
        dialog.show();
    }

    @Override
    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        size = minSize + progress;
        // mListener is called without a null check, so a listener must be set before the user
        // moves the bar.
        mListener.onProgressChanged(seekBar, size);
        tv_textSize.setText(size + "");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mListener.onStopTrackingTouch(seekBar, size);

    }

    //设置OnSeekBarChangeListener监听器   以供外界获取数据
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.mListener = listener;
    }
}
