/*
 * Small text badge laid over a target view. Every constructor reaches init, which stores defaults
 * (top-right, 5 dp margin, red, rounded) and a density-based text size. init then either puts a
 * FrameLayout around the target with the badge hidden on top of it, or, with no target, shows the
 * badge at once. show() and hide() switch visibility and the visible flag that isShown() returns.
 * Position, margin and background are read only inside show(), so changes made through the setters
 * appear at the next show(); the background drawable is built lazily and kept in
 * backgroundDrawable.
 */
package com.renrilor.northeastern.illinois.university.m.campuslife.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TabWidget;
import android.widget.TextView;

public class BadgeView extends TextView {
    private Context context;//本上下文
    /**
     * Static, so each new badge replaces the pair shared by every instance; show() and hide() pass
     * no animation.
     */
    private static Animation fadeInAnimation;//淡入动画
    private static Animation fadeOutAnimation;//淡出动画

    private int targetTabIndex;//目标页标号
    /**
     * After wrapping a TabWidget this holds the tab's child view at targetTabIndex, not the widget
     * itself.
     */
    private View target;//目标页
    /**
     * Set by show() and cleared by hide(); isShown() returns it instead of the view's real
     * visibility.
     */
    private boolean visible;//可视
    private int badgePosition;//位置
    private int badgeMargin;//边距
    private int badgeBackgroundColor;//徽章背景颜色
    private int badgeShape;//形状（1为矩形，其他为圆角矩形）
    /**
     * Null until the first show() that finds no background, or until setBadgeBackgroundColor
     * rebuilds it.
     */
    private ShapeDrawable backgroundDrawable;

    public BadgeView(Context context) {
        this(context, (AttributeSet) null, android.R.attr.textViewStyle);
    }
    public BadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }
    public BadgeView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, null, 0);
    }
    /**
     * target may be null, and tabIndex is used only when target is a TabWidget.
     */
    public BadgeView(Context context, AttributeSet attrs, int defStyle, View target, int tabIndex) {
        super(context, attrs, defStyle);
        init(context, target, tabIndex);
    }
    /**
     * Badges target as a plain view, or tab 0 if it is a TabWidget, starting hidden.
     */
    public BadgeView(Context context, View target) {
        this(context, null, android.R.attr.textViewStyle, target, 0);
    }

    /**
     * //把dip换算成像素。
     */
    private int dipToPixels(int dip) {
        Resources r = getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());
        // Truncates, so 5 dp at density 1.5 gives 7.5 and becomes 7 px.
        int pixels = (int) px;
        return pixels;
    }

    private void applyLayoutParams(int width, int height)
    {
        // Any non-positive size becomes WRAP_CONTENT, so MATCH_PARENT (-1) also ends up wrapping.
        width = (width <= 0) ? ViewGroup.LayoutParams.WRAP_CONTENT : width;
        height = (height <= 0) ? ViewGroup.LayoutParams.WRAP_CONTENT : height;

        FrameLayout.LayoutParams lp =
                new FrameLayout.LayoutParams(width, height);

        // Codes 1-4 are the corners, 5 the centre, 6 and 7 the middle of the left and right edges;
        // margin goes only on the sides touching the chosen edges. Any other code leaves gravity
        // and margins at their defaults.
        switch (badgePosition) {
            case 6:
                lp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                lp.setMargins(badgeMargin, 0, 0, 0);//左侧居中
                break;
            case 7:
                lp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                lp.setMargins(0, 0, badgeMargin, 0);//右侧

                break;
            case 3:

                lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
                lp.setMargins(badgeMargin, 0, 0, badgeMargin);//左下角
                break;
            case 4:
                lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                lp.setMargins(0, 0, badgeMargin, badgeMargin);//右下角
                break;
            case 1:
                lp.gravity = Gravity.TOP | Gravity.LEFT;
                lp.setMargins(badgeMargin, badgeMargin, 0, 0);//左上角
                break;
            case 2:
                lp.gravity = Gravity.TOP | Gravity.RIGHT;
                lp.setMargins(0, badgeMargin, badgeMargin, 0);//右上角
                break;

            case 5:
                lp.gravity = Gravity.CENTER;
                lp.setMargins(0, 0, 0, 0);//居中
                break;

        }

        setLayoutParams(lp);//设置布局参数
    }

    /**
     * //初始化输入参数
     */
    private void init(Context context, View target, int tabIndex)//初始化输入参数
    {
        this.context = context;
        this.target = target;
        this.targetTabIndex = tabIndex;

        // apply defaults
        badgePosition = 2;//默认位置（右上角）
        badgeMargin = dipToPixels(5);
        badgeBackgroundColor = 0xFFFF0000;//徽章背景颜色
        badgeShape = 2;//徽章形状（圆角矩形）

        int paddingPixels = dipToPixels(8);
        setPadding(paddingPixels, 0, paddingPixels, 0);
        setTextColor(Color.WHITE);//文字颜色为白色
        // Zero means the density is not in getSize's table, so the inherited text size is kept;
        // setTextSize(int) treats the value as sp.
        int textSize = getSize();
        if (textSize > 0) {
            setTextSize(textSize);
        }

        fadeInAnimation = new AlphaAnimation(0, 1);                             //新建淡入动画
        fadeInAnimation.setInterpolator(new DecelerateInterpolator());
        fadeInAnimation.setDuration(200);

        fadeOutAnimation = new AlphaAnimation(1, 0);                            //新建淡出动画
        fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
        fadeOutAnimation.setDuration(200);

        // Start hidden; the no-target branch below calls show() straight away.
        visible = false;

        if (this.target != null) {


            wrapTarget(this.target);//输入参数包装目标

        }
        else
        {

            this.show();

        }

    }

    private void wrapTarget(View target)//包装目标
    {
        // Read before removal so the container can take the target's exact slot and layout params.
        ViewGroup.LayoutParams lp = target.getLayoutParams();//布局参数
        ViewParent parent = target.getParent();//父目标
        FrameLayout container = new FrameLayout(context);                    //新建框架布局

        if (target instanceof TabWidget)//判断目标是否为TabWidget
        {

            // The tab view at targetTabIndex must be a ViewGroup; the container fills it and the
            // badge sits inside.
            this.target = ((TabWidget) target).getChildTabViewAt(targetTabIndex);                //tabwidget标签

            ((ViewGroup) this.target).addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            this.setVisibility(View.GONE);

            container.addView(this);

        }
        else                               //被包装的视图是普通视图
        {

            // The target must already have a ViewGroup parent; a null parent fails at
            // indexOfChild.
            ViewGroup group = (ViewGroup) parent;

            int index = group.indexOfChild(target);

            // The container goes back at the same index, so sibling order is unchanged.
            group.removeView(target);
            group.addView(container, index, lp);

            // Target is added before the badge, so FrameLayout draws the badge on top of it.
            container.addView(target);

            this.setVisibility(View.GONE);

            container.addView(this);

            group.invalidate();

        }
    }
    /**
     * //以动画渐渐出现的方式显示
     */
    private void showWithAnimation(boolean animate, Animation anim)
    {
        // A background set from outside is kept; only a view with no background gets the default
        // drawable.
        if(this.getBackground()==null)
        {
            if (backgroundDrawable == null) {
                backgroundDrawable = getDefaultBackground();
            }
            setBackgroundDrawable(backgroundDrawable);//部件内容背景
        }
        // Layout params are rebuilt on every show, so position and margin changes made since then
        // take effect.
        applyLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (animate) {
            this.startAnimation(anim);
        }
        this.setVisibility(View.VISIBLE);

        visible = true;

    }
    public static boolean isTablet(Context context)//判断平板
    {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Width in dp for the current orientation, e.g. 1200 px at density 2 is 600 dp.
        float densityPixels = dm.widthPixels / dm.density;//宽度像素/显示密度
        // Needs both a large-or-bigger screen layout and a width of at least 600 dp.
        return ((context.getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE) && (densityPixels >= 600);

    }

    /**
     * //以动画渐渐消失的方式隐藏
     */
    private void hideWithAnimation(boolean animate, Animation anim)
    {

        // The badge goes GONE before the animation starts.
        this.setVisibility(View.GONE);
        if (animate) {
            this.startAnimation(anim);
        }
        visible = false;

    }

    private ShapeDrawable getDefaultBackground()//获取默认背景
    {

        int r = dipToPixels(12);//半径
        // Eight values are the x/y radii of the four corners, all 12 dp.
        float[] outerR = new float[] { r, r, r, r, r, r, r, r };

        RectShape s = null;

        // Shape is read only here, so setBadgeBackground affects only a drawable built later.
        if (badgeShape == 1) {
            s = new RectShape();//矩形
        } else {
            s = new RoundRectShape(outerR, null, null);
        }

        ShapeDrawable sd = new ShapeDrawable(s);
        sd.getPaint().setColor(badgeBackgroundColor);//获取徽章背景颜色
        return sd;

    }
    //按屏幕密度获取文字大小
    private int getSize()
    {
        float scale = getResources().getDisplayMetrics().density;
        // Exact float comparisons: a density such as 2.625 matches no branch and yields 0. At 2, 3
        // and 4 the tablet test picks the size, e.g. density 3 gives 30 on a tablet and 15
        // otherwise.
        if (scale == 0.75)
            return 8;
        else if (scale == 1 || scale == 1.5)
            return 10;
        else if (scale == 2 && !isTablet(context))
            return 15;
        else if (scale == 2 && isTablet(context))
            return 20;
        else if (scale == 3 && isTablet(context))
            return 30;
        else if (scale == 3 && !isTablet(context))
            return 15;
        else if (scale == 4 && isTablet(context))
            return 35;
        else if (scale == 4 && !isTablet(context))
            return 20;
        return 0;
    }

    /**
     * Applies the current position, margin and background, then makes the badge visible.
     */
    public void show()
    {
        showWithAnimation(false, null);                             //不采用渐变动画

    }

    public void hide()
    {
        hideWithAnimation(false, null);                             //不采用渐变动画

    }

    public int getBadgeBackgroundColor()               //获得徽章背景颜色
    {
        return badgeBackgroundColor;                        //返回徽章背景颜色
    }

    //以下函数为get/set函数
    public int getBadgeMargin()
    {
        return badgeMargin;
    }

    public int getBadgePosition()
    {
        return badgePosition;
    }

    public View getTarget()
    {
        return target;
    }

    /**
     * Reports only the flag from show()/hide() and ignores whether ancestors are visible.
     */
    @Override
    public boolean isShown()
    {
        return visible;
    }

    /**
     * Stores the shape code (1 for rectangle); it changes the look only when the drawable is next
     * built, by setBadgeBackgroundColor or a first show().
     */
    public void setBadgeBackground(int shape)
    {
        badgeShape = shape;
    }

    public void setBadgeBackgroundColor(int badgeColor)
    {
        badgeBackgroundColor = badgeColor;
        // The rebuilt drawable replaces the default one if that is installed; otherwise a show()
        // installs it while the view has no background.
        ShapeDrawable oldDrawable = backgroundDrawable;
        backgroundDrawable = getDefaultBackground();
        if (oldDrawable != null && getBackground() == oldDrawable) {
            setBackgroundDrawable(backgroundDrawable);
        }
    }

    /**
     * Margin in pixels, used by the next show().
     */
    public void setBadgeMargin(int badgeMargin)
    {
        this.badgeMargin = badgeMargin;
    }

    /**
     * Takes a code from 1 to 7 as mapped in applyLayoutParams; takes effect on the next show().
     */
    public void setBadgePosition(int layoutPosition)
    {
        badgePosition = layoutPosition;
    }
}
