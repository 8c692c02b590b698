package com.Garvevan.kinz;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

public class ExampleDialogMain extends AppCompatDialogFragment {
    private final String TAG = "1tag";
    private ExampleDialogListenerMain listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Create a new AlertDialog.Builder instance
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflate the custom layout for the dialog
        View view = getActivity().getLayoutInflater().inflate(R.layout.layout_dialog_main, null);

        // Configure the dialog
        builder.setView(view)
                .setTitle("الغاء الاعلانات")
                .setNegativeButton("الغاء",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel button clicked, do nothing
                            }
                        })
                .setPositiveButton("موافق",
                        new DialogInterface.OnClickListener() {
                            // Only the positive button calls back to the host; both buttons
                            // dismiss the dialog.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK button clicked, perform the action
                                listener.showRewardedAd();
                            }
                        });

        // Create and return the AlertDialog instance
        return builder.create();
    }

    /**
     * The host activity must implement ExampleDialogListenerMain, or attaching fails with a
     * ClassCastException. This means listener is set before any button can be pressed.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Try to cast the context to our listener interface
            listener = (ExampleDialogListenerMain) context;
        } catch (ClassCastException e) {
            // If the context doesn't implement the interface, throw an exception
            throw new ClassCastException(context.toString()
                    + "must implement ExampleDialogListener");
        }
    }

    // Define the interface that the containing activity must implement
    public interface ExampleDialogListenerMain {
        /**
         * Implemented by the host activity to show the rewarded ad once the user confirms.
         */
        void showRewardedAd();
    }
}
