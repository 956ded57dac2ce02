/*
 * Builds a non-cancelable dialog that asks for an output file name and lets the user pick audio
 * format, bitrate and sample rate from resource arrays. newInstance packs the caller's mode flag,
 * positive-button text and base file name into fragment arguments, and onCreateDialog reads them
 * back when building the view. The choices reach the caller only through the OutputDialogListener
 * installed with initOutPutDialogListener, which both buttons dereference without a null check, so
 * it has to be set before the dialog is shown.
 */
package com.zalretra.audioeditor.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zalretra.audioeditor.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OutputDialogFragment extends DialogFragment {


    /**
     * Receives the result of both buttons; stays null until initOutPutDialogListener is called.
     */
    OutputDialogListener outputDialogListener;


    /**
     * Notifies the listener before dismissing, so the caller learns of the cancel while the dialog
     * is still attached.
     */
    private void onCancelButtonClicked(DialogInterface dialogInterface, int which) {
        outputDialogListener.onOutPutDialogCanceled();
        dialogInterface.dismiss();
    }

    /**
     * Arguments survive fragment re-creation, unlike constructor parameters; the keys "flag",
     * "okBtn" and "fileName" must match the reads in onCreateDialog.
     */
    public static OutputDialogFragment newInstance(String flag, String okBtnText, String fName) {
        OutputDialogFragment dialogFragment = new OutputDialogFragment();
        Bundle args = new Bundle();
        args.putString("flag", flag);
        args.putString("okBtn", okBtnText);
        args.putString("fileName", fName);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    public void initOutPutDialogListener(OutputDialogListener outPutDialogListener) {
        this.outputDialogListener = outPutDialogListener;
    }


    @SuppressLint("SetTextI18n")
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        String positive = getArguments().getString("okBtn");


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.enter_file_name);
        View rootView = LayoutInflater.from(getActivity())
                .inflate(R.layout.file_name_dialog, null, false);
        builder.setView(rootView);
        // With cancel disabled, back and outside taps don't close the dialog, so the user has to
        // go through one of the two buttons and the listener always hears the outcome.
        builder.setCancelable(false);


        final EditText etFileName = rootView.findViewById(R.id.fileNameText);
        final Spinner spAudioFormat = rootView.findViewById(R.id.formatSpinner);
        final Spinner sBitSpinner = rootView.findViewById(R.id.bitrateSpinner);
        final Spinner sRateSpinner = rootView.findViewById(R.id.sampleRateSpinner);
        final CheckBox bitCkBox = rootView.findViewById(R.id.bitrateCheckBox);
        final LinearLayout bitrateLayout = rootView.findViewById(R.id.bitRateLayout);
        final LinearLayout formatLayout = rootView.findViewById(R.id.formatLinear);


        // Cutting needs no format selection
        if (getArguments().getString("flag").equals("cut")){
            formatLayout.setVisibility(View.GONE);
        }

        // The bitrate row starts hidden and is only revealed by the checkbox listener below.
        bitrateLayout.setVisibility(View.GONE);

        /*
         Asked the user to customise the Bitrate
         By Checking On The CheckBox
         */

        bitCkBox.setVisibility(View.GONE);
        // INVISIBLE, unlike GONE, keeps the row's space reserved when unchecked, so the layout
        // doesn't collapse back.
        bitCkBox.setOnCheckedChangeListener((buttonView, isChecked) ->
                bitrateLayout.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE));

        // Pattern gives month, day, year, 12-hour hour, minute, second and milliseconds joined by
        // underscores; no AM/PM marker is included.
        final SimpleDateFormat sdf = new SimpleDateFormat("MM_dd_yyyy_hh_mm_ss_SS");


        // The suggested name is the passed base name, a space, then the timestamp, so repeated
        // exports get distinct default names.
        etFileName.setText(getArguments().getString("fileName"
        ) + " " + sdf.format(new Date()));

        String[] arrAudioFormats = getResources().getStringArray(R.array.audio_format);
        String arrBitRate[] = getResources().getStringArray(R.array.bitrate_array);
        String sampleRate[] = getResources().getStringArray(R.array.sample_rate_array);

        // Each spinner uses the same array that is later indexed by its selected position, so the
        // picked string always comes from the array that was shown.
        ArrayAdapter bitAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_text, arrBitRate);
        ArrayAdapter sampAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_text, sampleRate);
        ArrayAdapter formatAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_text, arrAudioFormats);


        spAudioFormat.setAdapter(formatAdapter);
        sBitSpinner.setAdapter(bitAdapter);
        sRateSpinner.setAdapter(sampAdapter);

        builder.setNegativeButton(R.string.cancel, (dialog, which) -> onCancelButtonClicked(dialog, which));

        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A name that is empty after trimming sets an error on the field and skips the
                // listener call.
                if (etFileName.getText().toString().trim().equals("")) {


                    etFileName.setError("File Name is Empty");

                } else {
                    // The format spinner is read even when its row is hidden for "cut"; it then
                    // yields its current selection, the first entry unless changed.
                    outputDialogListener.onOutPutDialogClosed(etFileName.getText().toString().trim(),
                            spAudioFormat.getSelectedItem().toString(),
                            bitCkBox.isChecked(),
                            arrBitRate[sBitSpinner.getSelectedItemPosition()],
                            sampleRate[sRateSpinner.getSelectedItemPosition()].replace(" Hz", "")
                    );

                    dialog.dismiss();

                }
                dialog.dismiss();

            }
        });
        return builder.create();
    }


    /**
     * Implemented by the caller to receive the trimmed name, format text, checkbox state, bitrate
     * string and unit-free sample rate, or the cancel notice.
     */
    public interface OutputDialogListener {
        void onOutPutDialogClosed(String fileName,
                                  String audioFormat,
                                  boolean useDefaultBitRate,
                                  String defaultBitRate,
                                  String defaultSampleRate
        );

        void onOutPutDialogCanceled();
    }

}
