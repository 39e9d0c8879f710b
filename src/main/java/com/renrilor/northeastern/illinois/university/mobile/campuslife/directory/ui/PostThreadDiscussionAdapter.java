/*
 * Feeds a ListView with the discussion posts held in the owning fragment's posts list, one
 * chat-style row per post. getView reuses recycled rows and fills in the body as HTML with
 * clickable links, the author and a formatted creation date. It then picks the picture: when the
 * fragment's postAllowed flag is set, a remote image is loaded through the fragment's callbacks;
 * otherwise a locally drawn initials tile is used. Each row is tagged with its Discussion. All
 * list data is read live from the fragment, so changes show once the adapter is notified.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.school.model.Discussion;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateFormatter;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

class PostThreadDiscussionAdapter
        extends
        BaseAdapter {
    /**
     * Owner of the data; posts, postAllowed and callbacks are read from it on every call.
     */
    final PostThreadDiscussionFragment fragment;
    LayoutInflater inflater;
    View.OnClickListener clickListener;
    View.OnLongClickListener longClickListener;


    /**
     * Adapter constructor
     *
     * @param fragment      that owns the list
     * @param layoutInflate to use for creating resource XML
     */
    public PostThreadDiscussionAdapter(PostThreadDiscussionFragment fragment, LayoutInflater layoutInflate,
                                      View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        this.fragment = fragment;
        inflater = layoutInflate;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }


    /**
     * Draws the users initials and sets it on the ImageView
     *
     * @param initials
     * @param iView
     */
    private void drawInitialsTile(String initials, ImageView iView) {
        try {
            Drawable draw = fragment.getResources().getDrawable(R.drawable.count_shape);
            draw.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

            Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            draw.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            draw.draw(canvas);

            int textSize = fragment.getResources().getDimensionPixelSize(R.dimen.tile_letter_font_size);

            TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            Typeface light = Typeface.create("sans-serif-light", Typeface.NORMAL);
            paint.setTypeface(light);

            paint.setAntiAlias(true);

            int textColor = Color.WHITE;
            textColor = ThemeColors.getTextButtonFocusColor(fragment.getActivity());
            String hexColor = "#1d1d1d";
            textColor = Color.parseColor(hexColor);
            paint.setColor(textColor);

            paint.setTextSize(textSize);

            Rect boundsText = new Rect();
            paint.getTextBounds(initials, 0, initials.length(), boundsText);
            float x = 24f - paint.measureText(initials) / 2f;
            float y = boundsText.height() / 2f + 24f;
            canvas.drawText(initials, x, y, paint);

            iView.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public int getCount() {
        // A null posts list counts as empty rather than failing.
        return fragment.posts == null ? 0 : fragment.posts.size();
    }


    public Object getItem(int index) {
        return fragment.posts == null ? null : fragment.posts.get(index);
    }


    public long getItemId(int index) {
        // The id is just the position, so it changes when posts shift.
        return index;
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        // Only newly inflated rows get the click listener; recycled rows already carry it.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.widget_list_item_chatview, null);
            rowView.setOnClickListener(clickListener);
        }

        // Guards against a position past the end of posts, for example after the list shrank; in
        // that case the recycled row is returned as it was.
        if (fragment.posts != null && fragment.posts.size() > position) {
            Discussion d = (Discussion) fragment.posts.get(position);

            if (d != null) {
                TextView theTextView = (TextView) rowView.findViewById(R.id.post_discussion_detail_id);
                String body = d.getBody();
                // A blank body becomes an empty string, so Html.fromHtml always gets text.
                body = HttpUtil.isBlank(body) ? "" : body;

                Spanned text = Html.fromHtml(body);
                SpannableString split = new SpannableString(text);
                // Linkify.ALL turns web addresses, emails, phone numbers and map addresses in the
                // text into links; LinkMovementMethod then makes taps on them open.
                Linkify.addLinks(split, Linkify.ALL);
                theTextView.setText(split);
                theTextView.setMovementMethod(LinkMovementMethod.getInstance());

                TextView authorTextView = (TextView) rowView.findViewById(R.id.post_discussion_username_id);
                authorTextView.setText(d.getAuthor());

                TextView dateView = (TextView) rowView.findViewById(R.id.post_discussion_date_id);
                long createdTime = d.getCreated();

                // A zero created time means no date and gives empty text; otherwise it is
                // formatted as month, day, 12-hour time and zone.
                String createdDate = createdTime == 0l ? "" : DateFormatter.formatDate("MMM dd, hh:mm a zzz", createdTime);
                dateView.setText(createdDate);

                ImageView avatarImg = (ImageView) rowView.findViewById(R.id.list_image_id);
                // Both pictures are hidden first, so a recycled row never keeps the previous
                // post's choice of picture.
                avatarImg.setVisibility(View.GONE);

                ImageView initialsImg = (ImageView) rowView.findViewById(R.id.initials_image_id);
                initialsImg.setVisibility(View.GONE);

                if (fragment.postAllowed) {
                    avatarImg.setVisibility(View.VISIBLE);

                    // An image field starting with "http" wins. Failing that, an enclosure whose
                    // type contains "image" is used. If neither applies, the avatar view stays
                    // visible with its current drawable.
                    if (!HttpUtil.isBlank(d.getString("image")) && d.getString("image").startsWith("http")) {
                        fragment.callbacks.loadImage(d.getString("image"), avatarImg);
                    } else if (!HttpUtil.isBlank(d.getEnclosureUrl()) && !HttpUtil.isBlank(d.getEnclosureType())) {
                        if (d.getEnclosureType().indexOf("image") >= 0) {
                            fragment.callbacks.loadImage(d.getEnclosureUrl(), avatarImg);
                        }
                    }
                } else {
                    // Without postAllowed, initials are drawn when present; otherwise the plain
                    // avatar view is shown.
                    if (!HttpUtil.isBlank(d.getAuthorInitials())) {
                        initialsImg.setVisibility(View.VISIBLE);
                        drawInitialsTile(d.getAuthorInitials(), initialsImg);
                    } else {
                        avatarImg.setVisibility(View.VISIBLE);
                    }
                }

            }
            // The tag is set even when d is null, so readers of the tag must allow for null.
            rowView.setTag(d);
        }

        return rowView;
    }


    public boolean isEmpty() {
        // Always reports non-empty, so the ListView's empty view isn't shown even when there are
        // zero posts.
        return false;
    }

}
