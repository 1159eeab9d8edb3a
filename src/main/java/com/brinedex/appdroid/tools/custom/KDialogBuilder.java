/*
 * Builds a com.rey.material Dialog from values set through chained setters, and serves as the
 * DialogFragment.Builder that a DialogFragment calls to create its dialog and to report button
 * clicks. build(context) creates the dialog through the overridable createDialog, applies title,
 * button labels, an optional style and an optional content view, then hands the result to
 * onDialogCreated. Each of the three action callbacks dismisses the fragment. The Parcelable part
 * carries the theme, style and text fields, so the builder can be restored together with its
 * fragment.
 */
package com.brinedex.appdroid.tools.custom;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.brinedex.appdroid.R;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;

public class KDialogBuilder implements Parcelable, DialogFragment.Builder {
    /**
     * Theme resource passed to the Dialog constructor in createDialog.
     */
    protected int theme;
    /**
     * No setter sets this; it is only read from a parcel or set by a subclass, and 0 means no
     * extra style is applied.
     */
    protected int styleRes;

    protected CharSequence title;
    protected CharSequence message;

    protected CharSequence positiveButton;
    protected CharSequence negativeButton;

    /**
     * Not written to the parcel, so a builder rebuilt from a parcel has no content view.
     */
    protected View contentView;

    /**
     * Holds the dialog from the most recent build call; every call creates a new one.
     */
    protected com.rey.material.app.Dialog dialog;

    public KDialogBuilder(){
        // The no-argument form uses the light material dialog theme.
        this(R.style.Material_App_Dialog_Light);
    }

    public KDialogBuilder(int theme){
        this.theme = theme;
    }

    public KDialogBuilder setCustomView(View contentView){
        this.contentView = contentView;
        return this;
    }

    public KDialogBuilder setTitle(CharSequence title){
        this.title = title;
        return this;
    }

    public KDialogBuilder setNegativeButton(CharSequence negativeButton){
        this.negativeButton = negativeButton;
        return this;
    }

    @Override
    public Dialog build(Context context) {
        dialog = createDialog(context, theme);
        // Title and both labels are passed even when they are null.
        dialog.title(title).positiveAction(positiveButton).negativeAction(negativeButton);

        // The style is applied after the title and actions are set.
        if(styleRes != 0){
            dialog.applyStyle(styleRes);
        }

        if(contentView != null){
            // Set last so it replaces the dialog's default content.
            dialog.setContentView(contentView);
        }

        // Subclass hook that runs after style and content view are in place, so it sees the fully
        // configured dialog.
        onDialogCreated(dialog);
        return dialog;
    }

    /**
     * Override point for subclasses that need a Dialog subtype, built with the same theme.
     */
    protected Dialog createDialog(Context context, int theme){
        return new Dialog(context, theme);
    }

    protected void onDialogCreated(Dialog dialog){}

    //////////////////////////////////////////////////////////////////
    //implement default callback and destroy dialog
    @Override
    public void onDismiss(DialogInterface dialog) {}

    @Override
    public void onPositiveActionClicked(DialogFragment fragment) {
        // Clicking any action closes the hosting fragment, and with it the dialog.
        fragment.dismiss();
    }

    public KDialogBuilder setMessage(CharSequence message){
        this.message = message;
        return this;
    }

    @Override
    public void onCancel(DialogInterface dialog) {}

    @Override
    public void onNegativeActionClicked(DialogFragment fragment) {
        fragment.dismiss();
    }

    public KDialogBuilder setPositiveButton(CharSequence positiveButton){
        this.positiveButton = positiveButton;
        return this;
    }

    @Override
    public void onNeutralActionClicked(DialogFragment fragment) {
        fragment.dismiss();
    }

    //////////////////////////////////////////////////////////////////
    //implement Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    protected KDialogBuilder(Parcel source){
        // Reads must follow exactly the order writeToParcel uses: theme, styleRes, then the four
        // texts.
        theme = source.readInt();
        styleRes = source.readInt();
        // readValue returns null for a field that was written as null, so unset texts stay null
        // after restoring.
        title = (CharSequence) source.readValue(CharSequence.class.getClassLoader());
        message = (CharSequence) source.readValue(CharSequence.class.getClassLoader());
        positiveButton = (CharSequence) source.readValue(CharSequence.class.getClassLoader());
        negativeButton = (CharSequence) source.readValue(CharSequence.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(theme);
        dest.writeInt(styleRes);
        // writeValue records a type marker with each value, which lets null and non-String
        // CharSequence values come back.
        dest.writeValue(title);
        dest.writeValue(message);
        dest.writeValue(positiveButton);
        dest.writeValue(negativeButton);
    }

    /**
     * The Parcelable contract requires this static field; it rebuilds instances through the
     * protected Parcel constructor.
     */
    public static final Creator<KDialogBuilder> CREATOR = new Creator<KDialogBuilder>() {
        public KDialogBuilder createFromParcel(Parcel source) {
            return new KDialogBuilder(source);
        }
        public KDialogBuilder[] newArray(int size) {
            return new KDialogBuilder[size];
        }
    };
}
