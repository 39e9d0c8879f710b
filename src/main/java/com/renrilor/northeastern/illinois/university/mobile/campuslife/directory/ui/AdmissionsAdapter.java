/*
 * Supplies one list row per entry of a fixed FeedEntry array for an AdmissionsScreen. getView
 * reuses or inflates a row, starts a background image load, fills two text views from the entry
 * and tags the row with it. The screen inflates rows, provides resources, is passed to each
 * ImageLoadTask and listens for row clicks. A placeholder resource id of -1 means no placeholder
 * is drawn.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.net.http.util.HttpUtil;
import com.school.model.FeedEntry;

class AdmissionsAdapter extends BaseAdapter {

    private Drawable defaultBackground;
    private FeedEntry items[];
    private int placeholderId;
    private AdmissionsScreen screen;

    public AdmissionsAdapter( AdmissionsScreen admissionsscreen, FeedEntry afeedentry[], int i )
    {
        screen = admissionsscreen;
        items = afeedentry;
        placeholderId = i;
    }
    
    private void loadImage( View view, int i )
    {
        ImageView imageview = (ImageView)view.findViewById( R.id.list_3_image_id );
        // The drawable and tag are cleared first so a recycled row does not keep the previous
        // entry's image.
        imageview.setImageDrawable( null );
        imageview.setTag( "" );
        // The entry's "image" string wins. The enclosure URL is used only when that is blank and
        // the enclosure type is blank or contains "image", so a row with neither gets no load.
        if( !HttpUtil.isBlank( items[i].getString( "image" ) ) )
            (new ImageLoadTask( screen, items[i].getString( "image" ), imageview, false, true )).start();
        else
        if( !HttpUtil.isBlank( items[i].getEnclosureUrl() ) && (HttpUtil.isBlank( items[i].getEnclosureType() ) || items[i].getEnclosureType().indexOf( "image" ) >= 0) )
            (new ImageLoadTask( screen, items[i].getEnclosureUrl(), imageview, false, true )).start();
        if( placeholderId != -1 )
        {
            // scale the placeholder bitmap to fill the image view's inner area
            Bitmap bitmap = BitmapFactory.decodeResource( screen.getResources(), placeholderId );
            android.view.ViewGroup.LayoutParams layoutparams = imageview.getLayoutParams();
            // The two scales are computed separately, so the bitmap fills the inner area without
            // keeping its aspect ratio; a 60 px wide view with 5 px padding on each side and a 25
            // px wide bitmap gives f = 50 / 25 = 2.0.
            float f = (float)(layoutparams.width - imageview.getPaddingLeft() - imageview.getPaddingRight()) / (float)bitmap.getWidth();
            float f1 = (float)(layoutparams.height - imageview.getPaddingTop() - imageview.getPaddingBottom()) / (float)bitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale( f, f1 );
            imageview.setImageMatrix( matrix );
            imageview.setImageBitmap( bitmap );
            imageview.setVisibility( View.VISIBLE );
        }
    }
    
    private boolean isSelectable( int position )
    {
        return true;
    }
    
    private void bindText( View view, int i )
    {
        TextView textview = (TextView)view.findViewById( R.id.list_item_3_text1_id );
        textview.setText( items[i].getString( "name" ) );
        textview.setTextSize( 12F );
        TextView textview1 = (TextView)view.findViewById( R.id.list_item_3_text2_id );
        textview1.setVisibility( View.VISIBLE );
        textview1.setText( items[i].getTitle() );
    }

    public int getCount()
    {
        // A null array counts as empty, so the list shows no rows.
        return items != null ? items.length : 0;
    }

    public Object getItem( int i )
    {
        return items != null ? items[i] : null;
    }

    public long getItemId( int i )
    {
        return (long)i;
    }

    public View getView( int i, View view, ViewGroup viewgroup )
    {
        if( view == null )
        {
            // A recycled view already has the screen as its click listener, so the listener is set
            // only on inflation.
            view = screen.getLayoutInflater().inflate( R.layout.widget_list_item_3, null );
            view.setOnClickListener( screen );
            if( defaultBackground == null )
                defaultBackground = view.getBackground();
        }
        if( !isSelectable( i ) )
        {
            view.setBackgroundColor( 0 );
            view.setOnClickListener( null );
        }
        loadImage( view, i );
        bindText( view, i );
        // The tag lets code that receives the clicked row read its FeedEntry through getTag.
        view.setTag( items[i] );
        return view;
    }

    public int getViewTypeCount()
    {
        return 1;
    }
}
