/*
 * Click handler that shares an image URL. When its context is the image detail activity, the URL
 * comes from the current fragment's arguments; if that is blank, the static
 * ImageDetailFragment.imageUrl is used instead. With the dialog flag set, it offers email or text
 * through ShareChoiceListener; otherwise it goes straight to email. The context must be an
 * Activity for the casts to succeed.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.net.http.util.HttpUtil;

public class ShareClickListener implements View.OnClickListener{

    /**
     * Each listener keeps its own context and flag.
     */
    private boolean showDialog = true;
    Context context = null;

    public ShareClickListener(Context context, boolean showDialog){
        this.context = context;
        this.showDialog = showDialog;
    }


    @Override
    public void onClick(View view) {
        final String toSend;
        String imageUrl = null;

        // The context is cast to Activity before the type test, so a context that is not an
        // activity fails here.
        if(ImageDetailActivity.class.isInstance((Activity)context)){
            ImageDetailFragment fragment= ((ImageDetailActivity)(Activity)context).getCurrentFragment();
            if(fragment!=null){
               // A missing fragment or missing arguments leave imageUrl null, which falls through
               // to the static URL below.
               Bundle b = fragment.getArguments();
               if(b!=null){
                   imageUrl = b.getString(IntentExtras.webUrl);
               }
            }
        }

        //retrieve shareable image url.
        if(HttpUtil.isBlank(imageUrl))
            toSend = ImageDetailFragment.imageUrl;
        else
            toSend = imageUrl;

        //show user prompt
        if(showDialog) {

            // The chosen URL is captured in the choice listener now, so later changes to the
            // fragment do not affect this dialog.
            new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.share_gallery_img))
                    .setNegativeButton(context.getString(R.string.cancel), new ShareDismissClickListener(this))
                    .setItems(new String[]{context.getString(R.string.email),
                            context.getString(R.string.text_string)}, new ShareChoiceListener(this, toSend)).create().show();
        }else{
            // Without the dialog, email is the only channel used.
            ShareAppScreen.sendEmail((Activity) context,
                    context.getString(R.string.share_gallery_img),
                    toSend);
        }
    }
}
