/*
 * A dialog whose content is whatever layout is passed in the "layout_id" argument; that layout
 * must contain views with ids dialog_sure and dialog_cancel. Either click dismisses first and then
 * reports the layout id, so one listener can tell several dialogs apart.
 */
package com.calsatix.app.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calsatix.app.R;

/**
 * A confirm dialog showing the layout in argument "layout_id", whose sure and cancel buttons
 * close it and tell the listener with that layout id.
 */
public class Dialog_Confirm extends DialogFragment {

    public interface onDialogClickListener {
        void onDialogSureClick(int layout_id);

        void onDialogCancelClick(int layout_id);
    }

    private onDialogClickListener dialogClickListener;

    public void setDialogClickListener(onDialogClickListener dialogClickListener) {
        this.dialogClickListener = dialogClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments holding "layout_id" must be set before the dialog is shown; the id is final so
        // both click handlers can report it.
        final int layout_id = getArguments().getInt("layout_id");
        View view = inflater.inflate(layout_id, container, false);
        view.findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The null check lets the dialog be shown with no listener, in which case a click
                // only closes it.
                if (dialogClickListener != null) {
                    dialogClickListener.onDialogSureClick(layout_id);
                }
            }
        });
        view.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (dialogClickListener != null) {
                    dialogClickListener.onDialogCancelClick(layout_id);
                }
            }
        });
        return view;
    }
}
