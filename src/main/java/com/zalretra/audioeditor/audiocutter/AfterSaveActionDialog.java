/*
 * Offers three follow-up actions after a save; the tapped button's view id is placed in arg1 of
 * the caller's Message, sent to its target handler, and the dialog then dismisses itself.
 */
package com.zalretra.audioeditor.audiocutter;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.zalretra.audioeditor.R;

public class AfterSaveActionDialog extends AlertDialog {
    private Message mResponse;

    public AfterSaveActionDialog(Context context, Message response) {
        super(context);
        this.setTitle(R.string.alert_title_success);
        mResponse = response;
    }

    private void onMakeDefaultClick(View v){
        this.closeAndSendResult(R.id.button_make_default);
    }

    private void onChooseContactClick(View v){
        this.closeAndSendResult(R.id.button_choose_contact);
    }

    /**
     * The receiver tells the choices apart by comparing arg1 with R.id.button_make_default,
     * button_choose_contact or button_do_nothing.
     */
    private void closeAndSendResult(final int response){
        this.mResponse.arg1 = response;
        this.mResponse.sendToTarget();

        this.dismiss();
    }

    private void onDoNothingClick(View v){
        this.closeAndSendResult(R.id.button_do_nothing);
    }

    /**
     * The argument is ignored and replaced with the inflated after_save_action layout, so the
     * buttons exist only once a caller invokes setView.
     */
    @Override
    public void setView(View view) {
        view = LayoutInflater.from(this.getContext()).inflate(R.layout.after_save_action, null, false);

        view.findViewById(R.id.button_make_default)
                .setOnClickListener(this::onMakeDefaultClick);
        view.findViewById(R.id.button_choose_contact)
                .setOnClickListener(this::onChooseContactClick);
        view.findViewById(R.id.button_do_nothing)
                .setOnClickListener(this::onDoNothingClick);
        super.setView(view);
    }
}
