/*
 * Shows a dialog that asks whether to share the app, with its body from layout_dialog_share_app,
 * an Arabic title, and cancel and share buttons. The hosting context must implement
 * ShareAppDialogListener. onAttach stores it, and only the share button calls its onShareApp;
 * cancel just closes the dialog.
 */
package com.Garvevan.kinz;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

public class ShareAppDialog extends AppCompatDialogFragment {
    private ShareAppDialogListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The root is null because the AlertDialog supplies the container for the custom view.
        View dialogView = inflater.inflate(R.layout.layout_dialog_share_app, null);

        builder.setView(dialogView)
                .setTitle("مشاركة التطبيق")
                .setNegativeButton("الغاء", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton("مشاركة", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onShareApp();
                    }
                });

        return builder.create();
    }

    public interface ShareAppDialogListener {
        void onShareApp();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails here, when the dialog attaches, with
        // a message that names the context, rather than later on the share tap.
        try {
            this.listener = (ShareAppDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "must implement ShareAppDialogListener");
        }
    }
}
