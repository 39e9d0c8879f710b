package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.ImageLoadTask;

public class AvatarLoadTask extends ImageLoadTask {

	private static Drawable defaultAvatar;
	private ImageView imageView;
	private String url;
	private ImageView.ScaleType scaleType;
	
	/**
	 * The view's tag records the url it was last asked to show. A later task on the same recycled
	 * view overwrites the tag. Requested size comes from the layout params, which may be the
	 * negative MATCH_PARENT or WRAP_CONTENT values.
	 */
	public AvatarLoadTask(Context ctx,String url,ImageView imageView,boolean preloaded,boolean discard) {
		super(ctx, url,imageView.getLayoutParams().width,imageView.getLayoutParams().height,preloaded,discard);
		this.imageView  = imageView;
		this.url = url;
		this.imageView.setTag(url);
		this.scaleType = imageView.getScaleType();
		// The default avatar is static and is reloaded on every construction.
		defaultAvatar = ctx.getResources().getDrawable(R.drawable.avatar);
	}
	
	
	protected void showBitmap(Bitmap bitmap)
	{
		
		// A bitmap for a url the view no longer shows is ignored. The default avatar is set only
		// when avatars are shown.
		if(bitmap!=null && imageView.getTag().equals(url))
		{
			final ImageView img = imageView;
			img.setImageBitmap(bitmap);
			img.setVisibility(View.VISIBLE);
		}else
		{	
			if(CoursesDetailScreen.isAvatarShown())
			{
				imageView.setImageDrawable(defaultAvatar);
			}
		}
	}

	@Override
	protected void onImageLoaded(Object o) {
		showBitmap((Bitmap)o);
	}
}
