package com.fenvoria.monitoringfloat.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 开关变量对话框
 */
public class SwitchDialog {
    private AlertDialog.Builder mBuiler;

    /**
     * The click listener receives the index of the tapped item. Each show() builds and shows a new
     * dialog from the same builder.
     */
    public SwitchDialog(Context context, String title, String [] item, int initChoose, DialogInterface.OnClickListener onClickListener){
        mBuiler=new AlertDialog.Builder(context);
        mBuiler.setTitle(title);
        mBuiler.setItems(item, onClickListener);
    }

    public void show(){
        mBuiler.show();
    }

}
