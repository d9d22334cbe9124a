/*
 * A DialogFragment that builds an AlertDialog entirely from its arguments Bundle. The setters
 * write into that Bundle, so they must run after newInstance and before the dialog is shown,
 * because onCreateDialog reads the values back there. The hosting activity must implement
 * PermissionDialogListener. onAttach binds it, and button clicks, programmatic cancels and "learn
 * more" taps are forwarded to it until onDetach clears it. At most one extra view is added: "don't
 * ask again" wins over "learn more", which wins over the inline rationale. The checkbox writes its
 * state back into the arguments, which is where isDontAskAgain reads it.
 */
package com.garrobex.runtimepermissions;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garrobex.concierge.R;

/**
 * Permission dialog with a message, up to two buttons and an optional
 * "don't ask again", "learn more" or inline rationale section.
 */
public class PermissionDialog extends DialogFragment implements DialogInterface.OnClickListener {
    /**
     * Hosts use this tag both to find an existing dialog and to show a new one.
     */
    public static final String TAG = "permission_dialog";

    @Keep
    public enum Type {
        Rationale,
        SkullAndCrossbones, ProtectionOverride
    }

    public interface PermissionDialogListener {
        void onPermissionDialogCancelled(final DialogInterface dialog);
        void onPermissionDialogButton(final DialogInterface dialog, final int button, final PermissionDialog permissionDialog);
        void onLearnMoreClicked();
    }

    /**
     * This field is non-null only between onAttach and onDetach; every callback checks it first.
     */
    private PermissionDialogListener listener;

    /**
     * Storing the type in the arguments lets it survive fragment recreation, because the framework
     * retains arguments.
     */
    public static PermissionDialog newInstance(final Type type){
        final PermissionDialog permissionDialog = new PermissionDialog();
        final Bundle args = new Bundle();
        args.putSerializable("type", type);
        permissionDialog.setArguments(args);

        return permissionDialog;
    }

    /**
     * getArguments() is non-null only for instances made by newInstance. Calling any setter on a
     * dialog constructed directly fails.
     */
    public void setMessage(final String message) {
        getArguments().putString("message", message);
    }

    public void setPositiveButtonStringId(final int stringId) {
        getArguments().putInt("positiveButtonStringId", stringId);
    }

    public void setNegativeButtonStringId(final int stringId) {
        getArguments().putInt("negativeButtonStringId", stringId);
    }

    public void setShowDontAskAgain(final boolean show) {
        getArguments().putBoolean("showDontAskAgain", show);
    }

    public void setShowLearnMore(final boolean show) {
        getArguments().putBoolean("showLearnMore", show);
    }

    public void setInlineRationale(final String rationale) {
        getArguments().putString("inlineRationale", rationale);
    }

    public Type getType() {
        return (Type)getArguments().getSerializable("type");
    }

    /**
     * This defaults to true when the checkbox was never toggled, matching its initial checked
     * state, and also when no checkbox was shown.
     */
    public boolean isDontAskAgain() {
        return getArguments().getBoolean("dontAskAgain", true);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        // The "" default makes a missing message fail the emptiness check below instead of
        // reaching fromHtml as null.
        final Spanned message = Html.fromHtml(getArguments().getString("message", ""));
        final int positiveButtonStringId = getArguments().getInt("positiveButtonStringId");
        final int negativeButtonStringId = getArguments().getInt("negativeButtonStringId");

        if (TextUtils.isEmpty(message)) {
            throw new IllegalStateException("message cannot be empty for permission dialog");
        }
        // getInt returns 0 for an absent key, so 0 means "no button"; at least one button must be
        // set.
        if (positiveButtonStringId == 0 && negativeButtonStringId == 0) {
            throw new IllegalStateException("button resource IDs cannot both be 0 for permission dialog: mPositiveButtonStringId == "
                    + String.valueOf(positiveButtonStringId) + ", mNegativeButtonStringId == " + String.valueOf(negativeButtonStringId));
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog);

        builder.setMessage(message);
        if (positiveButtonStringId != 0) {
            // Both buttons route to this fragment's onClick, which forwards the button constant to
            // the listener.
            builder.setPositiveButton(positiveButtonStringId, this);
        }
        if (negativeButtonStringId != 0) {
            builder.setNegativeButton(negativeButtonStringId, this);
        }
        final AlertDialog alertDialog = builder.create();

        final String inlineRationale = getArguments().getString("inlineRationale");

        // Only the first matching branch applies. For example, if both showDontAskAgain and
        // showLearnMore are true, only the checkbox appears.
        if (getArguments().getBoolean("showDontAskAgain")) {
            final LayoutInflater inflater = LayoutInflater.from(alertDialog.getContext());
            final View checkboxView = inflater.inflate(R.layout.apiconcierge_permission_dialog_dont_ask_again, null);
            final CheckBox dontAskAgain = (CheckBox)checkboxView.findViewById(R.id.permission_dialog_dont_ask_again_checkbox);
            // The box starts checked, and only later changes are stored, which is why
            // isDontAskAgain defaults to true.
            dontAskAgain.setChecked(true);
            dontAskAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    getArguments().putBoolean("dontAskAgain", isChecked);
                }
            });

            alertDialog.setView(checkboxView);
        } else if (getArguments().getBoolean("showLearnMore")) {
            final LayoutInflater inflater = LayoutInflater.from(alertDialog.getContext());
            final View v = inflater.inflate(R.layout.apiconcierge_permission_dialog_learn_more, null);

            final Button learnMoreButton = (Button)v.findViewById(R.id.permission_dialog_learn_more_button);
            learnMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The button can outlive the attachment, so a tap after onDetach does nothing.
                    if (listener != null) {
                        listener.onLearnMoreClicked();
                    }
                }
            });

            alertDialog.setView(v);
        } else if (!TextUtils.isEmpty(inlineRationale)) {
            final LayoutInflater inflater = LayoutInflater.from(alertDialog.getContext());
            final View v = inflater.inflate(R.layout.apiconcierge_permission_dialog_inline_rationale, null);

            final TextView inlineRationaleTextView = (TextView)v.findViewById(R.id.permission_dialog_inline_rationale_text);
            inlineRationaleTextView.setText(inlineRationale);

            alertDialog.setView(v);
        }

        // Back presses and outside touches cannot dismiss the dialog. onCancel fires only when a
        // host calls cancel() itself.
        setCancelable(false);
        return alertDialog;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onPermissionDialogCancelled(dialog);
        }
    }

    @Override
    public void onAttach(final Context activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails at attach time with a clearer
            // message, not later at the first callback.
            listener = (PermissionDialogListener) activity;
        } catch (ClassCastException cce) {
            throw new ClassCastException("hosting activity must implement PermissionDialogListener interface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int button) {
        if (listener != null) {
            // Passing the fragment lets the host read getType() and isDontAskAgain() when it
            // handles the button.
            listener.onPermissionDialogButton(dialog, button, PermissionDialog.this);
        }
    }
}
