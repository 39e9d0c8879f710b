/*
 * Loads the shopping cart for an EnrollmentScreen as one step of its load chain. onPreExecute
 * turns on the screen's progress and empties AppState.shoppingCart. onPostExecute turns progress
 * off, stores a non-empty result, updates the cart count and then starts the enrollments load. A
 * null progress update shows an error dialog.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.ShoppingCartTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

import java.util.ArrayList;
import java.util.List;

public class EnrollmentCartLoadTask extends ShoppingCartTask {

    private EnrollmentScreen screen;
    private boolean forceRefresh;
    /**
     * Static, so instances share it, and a new error dialog opens only when the previous one is
     * not showing.
     */
    private static Dialog dialog;

    public EnrollmentCartLoadTask( EnrollmentScreen enrollmentscreen, String s, String s1, boolean flag )
    {
        super(s, s1, flag);
        screen = enrollmentscreen;
        forceRefresh = flag;
    }
    
    protected void onClassesLoaded( List list )
    {
        if( !screen.isFinishing() )
        {
            screen.updateProgress( false );
            // The result is copied into a new ArrayList, so the cart does not share the task's
            // list; a null or empty result leaves the cart as cleared.
            if( list != null && list.size() > 0 )
                AppState.shoppingCart = new ArrayList(list);
            screen.updateShoppingCartCount();
            screen.loadEnrollments();
        }
    }
    
    protected void onPostExecute( Object obj )
    {
        onClassesLoaded( (List)obj );
    }
    
    protected void onPreExecute()
    {
        screen.updateProgress( true );
        AppState.shoppingCart.clear();
    }
    
    protected void onProgressUpdate( Object aobj[] )
    {
        if( aobj == null && !screen.isFinishing() )
            if( dialog == null || !dialog.isShowing() )
            {
                dialog = DialogFactory.createMessageDialog( screen, screen.getString( R.string.unable_class_msg ), screen.getString( R.string.close ), null,
                                         null );
                dialog.setOnDismissListener( screen );
                dialog.show();
            }
    }
}
