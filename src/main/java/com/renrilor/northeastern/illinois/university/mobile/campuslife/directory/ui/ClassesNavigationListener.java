/*
 * On the positive button of ClassesScreen.dialog2, adds to the cart in add mode; otherwise it
 * starts a swap when either swap flag is set. The negative button only closes the dialog. In every
 * case the shared dialog is dismissed and its reference cleared.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.DialogInterface;

class ClassesNavigationListener
   implements android.content.DialogInterface.OnClickListener
{

    ClassesNavigationListener(ClassesScreen classesscreen)
    {
        screen = classesscreen;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        if(dialoginterface.equals(ClassesScreen.dialog2))
        {
            ClassesScreen.dialog2.dismiss();
            switch(i)
            {
            // -1 is BUTTON_POSITIVE and -2 is BUTTON_NEGATIVE.
            case -1:
            	if(screen.isAddMode) {
					screen.addToCart();
				} else {
					if(screen.isSwapShoppingCart || screen.isSwapSearch) {
						screen.startSwap();
					}
				}
            	break;
            	
            case -2:
                break;

            }
            ClassesScreen.dialog2 = null;
        }
    }

    final ClassesScreen screen;
}
