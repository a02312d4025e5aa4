package com.example.iland.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.iland.R;

/**
 * 通用对话框。
 */
public class DialogManager {

    /** 删除对话框：确认 */
    public static final int DIALOG_DELETE_YES = 101;
    /** 删除对话框：取消 */
    private static final int DIALOG_DELETE_NO = 102;

    public interface OnDialogClickListener {
        void onDialogClick(int viewId);
    }

    /**
     * 删除确认对话框(未显示，由调用者show())。点确认回调101，点取消回调102，然后关闭。
     */
    public static Dialog DeleteDialog(Context context, final OnDialogClickListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_logout_app, null);
        TextView txtvContent = (TextView) view.findViewById(R.id.txtv_dialog_logout);
        Button btnOK = (Button) view.findViewById(R.id.btn_logout_yes);
        Button btnCancel = (Button) view.findViewById(R.id.btn_logout_no);
        txtvContent.setText("确定要删除吗？");

        final Dialog dialog = new Dialog(context, R.style.myDialog);
        dialog.setContentView(view);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onDialogClick(DIALOG_DELETE_YES);
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onDialogClick(DIALOG_DELETE_NO);
                }
            }
        });
        return dialog;
    }
}
