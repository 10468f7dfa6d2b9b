package com.fenvoria.monitoringfloat.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 开关变量对话框
 */
public class SwitchDialog {
    private AlertDialog.Builder mBuilder;

    /**
     * The click listener receives the index of the tapped item. Each show() builds and shows a new
     * dialog from the same builder, with the item at initChoose checked.
     */
    public SwitchDialog(Context context, String title, String [] item, int initChoose, final DialogInterface.OnClickListener onClickListener){
        mBuilder=new AlertDialog.Builder(context);
        mBuilder.setTitle(title);
        mBuilder.setSingleChoiceItems(item, initChoose, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onClickListener.onClick(dialog, which);
                dialog.dismiss();
            }
        });
    }

    public void show(){
        mBuilder.show();
    }

}
