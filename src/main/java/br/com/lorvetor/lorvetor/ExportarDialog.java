/*
 * Shows a single-choice dialog with two export options and reports the chosen index to the hosting
 * activity when OK is pressed. The host is captured in onAttach, so it must implement
 * ExportarDialogListener before the buttons can call back. The list listener only records the
 * index in choice. Nothing is reported until the positive button fires, and Cancel just dismisses
 * the dialog.
 */
package br.com.lorvetor.lorvetor;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Dialog que permite ao usuário escolher que tipo de exportação deseja performar.
 * Uma exportação envolve geração de um arquivo CSV contendo informações do repositório local e, opcionalmente,
 * o envio do arquivo por e-mail.
 */
public class ExportarDialog extends DialogFragment {
    /**
     * Set from the host activity in onAttach; the OK handler calls it.
     */
    ExportarDialogListener mListener;
    /**
     * Starts at 0 to match the item preselected in setSingleChoiceItems, so pressing OK without
     * touching the list reports 0.
     */
    int choice = 0;

    public interface ExportarDialogListener {
        void onDialogPositiveClick(int choice);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (ExportarDialogListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with a message naming the host activity that lacks the listener interface.
            throw new ClassCastException(activity.toString() + " must implement ExportarDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Item order defines the reported indices: 0 for export_all and 1 for export_not_yet,
        // which MainActivity's switch relies on.
        final CharSequence[] items = {getString(R.string.export_all), getString(R.string.export_not_yet)};
        builder.setTitle(getString(R.string.export_csv))
                .setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        choice = i;
                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.onDialogPositiveClick(choice);

                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        return builder.create();
    }

}
