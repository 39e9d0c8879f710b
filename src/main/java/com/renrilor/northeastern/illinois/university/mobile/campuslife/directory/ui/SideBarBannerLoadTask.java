/*
 * Loads a banner image into a target view. On phones the image is scaled to the requested size; on
 * tablets it is set as loaded.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.ImageLoadTask;

class SideBarBannerLoadTask extends ImageLoadTask {
		final SideBarActivity activity;
		private View target;
		/**
		 * The target size, 270 by 70 unless the second constructor is given other values.
		 */
		private int width;
		private int height;
		
		public SideBarBannerLoadTask(SideBarActivity activity, Context context, String imageUrl, View target) {
			// The default size of 270 by 70 is passed to ImageLoadTask and also kept for scaling.
			super(context, imageUrl, 270, 70, false, false);
			this.activity = activity;
			this.target = target;
			width = 270;
			height = 70;
		}
		
		public SideBarBannerLoadTask(SideBarActivity activity, Context context, String imageUrl, View target, int width, int height) {
			super(context, imageUrl, width, height, false, false);
			this.activity = activity;
			this.target = target;
			
			this.width = width;
			this.height = height;
		}
		
		protected void setBitmap(Bitmap image) {
			// A null image, or a target that is not an ImageView, leaves the target unchanged.
			if(image != null && target instanceof ImageView) {
				// Phones get a copy scaled to width by height with filtering; tablets get the
				// image as loaded.
				if (!DeviceUtils.isTablet(activity)) {
					((ImageView)target).setImageBitmap(Bitmap.createScaledBitmap(image, width, height, true));
				} else {
					((ImageView)target).setImageBitmap(image);
				}
		    	
		    } 
		}

		
		@Override
		protected void onImageLoaded(Object result) {
			setBitmap((Bitmap)result);
		}
	}
