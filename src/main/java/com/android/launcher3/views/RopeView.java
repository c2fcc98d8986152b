/*
 * Shows a rope that the user drags downward; pulling it far enough calls the OnRopeActionListener,
 * and while untouched it repeats a lift-and-bounce animation. Touch handling moves the view by
 * changing its top margin through a small state machine kept in mState: a press arms it, a later
 * move past 10 px and 100 ms starts dragging with the gum image, and a release hands off to a
 * runnable that steps the margin to a rest offset before stopScrolling restores the plain rope at
 * margin 0. The idle cycle is posted on an instance handler, the release stepping on a static one.
 * Becoming hidden, or the launcher showing all apps or overview, clears animations and resets
 * dragging.
 */
package com.android.launcher3.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.CommonLauncher;
import android.util.TypedValue;
import android.util.tracking.TrackingHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;

import tmanager.ThemeManager;

/**
 * This class controls the logic for the rope: pulling it down notifies the listener,
 * and while idle it periodically plays a bounce animation.
 */
public class RopeView extends FrameLayout
{
    /**
     * Minimum downward travel in pixels from the press point before a move does anything; upward
     * moves and moves of 10 px or less are ignored.
     */
    private static final int minMove = 10;
    /**
     * Milliseconds that must pass after the press before dragging can start, even if the finger
     * has already moved far enough.
     */
    private static final int SCROLL_DELAY_TIME = 100;
    /**
     * Reference values for a rope image 287 px tall; the constructor scales the text size and the
     * step speed by the actual rope height over this one.
     */
    private static final int ORIGINAL_ROPE_TEXT_SIZE = 92;
    private static final int ORIGINAL_ROPE_HEIGHT = 287;
    private static final int ORIGINAL_ANIMATION_SPEED = 10;

    private BitmapDrawable gumRope;
    private BitmapDrawable rope;

    /**
     * Offset that both the drag and the release animation measure against; computed once in the
     * constructor from the two image heights.
     */
    private int mRopeHeightDif = 0;
    /**
     * Pixels the margin moves per 10 ms step of the release animation.
     */
    private int mAnimationSpeed;

    private int heightGumRope;

    /**
     * Static, so one handler drives the release stepping for every RopeView instance.
     */
    private static Handler mHandler = new Handler();

    /**
     * IDLE goes to PREPARE_SCROLLING on a press, then to SCROLLING once the move threshold and
     * delay are met; a release picks one of the ANIMATING states, and stopScrolling returns to
     * IDLE.
     */
    private enum STATE
    {
        IDLE, PREPARE_SCROLLING, SCROLLING, ANIMATING_TO_TOP, ANIMATING_TO_BOTTOM
    };

    private STATE mState = STATE.IDLE;
    /**
     * Raw screen Y of the press, compared with later moves for the 10 px threshold.
     */
    private int onDownY = 0;

    private OnRopeActionListener mOnRopeActionListener;
    private long mScrollStartTime;
    /**
     * Finger raw Y minus the top margin at the moment dragging began, so later margins follow the
     * finger by the same distance.
     */
    private int mYDelta;

    private Launcher mLauncher;

    private TranslateAnimation animationBounce;
    private TranslateAnimation animationToTop;

    public RopeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // The cast requires this view to be inflated with a Launcher as its context; any other
        // context throws ClassCastException.
        mLauncher = (Launcher)context;
        LauncherAppState app = LauncherAppState.getInstance();
        final int cellW = app.getDynamicGrid().getDeviceProfileIconSize();

        gumRope = (BitmapDrawable) ThemeManager.getInstance(context).getThemeDrawable("gum_rop");
        // All later sizes come from the heights of the bitmaps returned by scaleImageOnWidth at
        // the icon size, so they vary with the device.
        gumRope = CommonLauncher.scaleImageOnWidth(mLauncher, gumRope, cellW);
        heightGumRope = gumRope.getBitmap().getHeight();

        rope = (BitmapDrawable) ThemeManager.getInstance(context).getThemeDrawable("rope");
        rope = CommonLauncher.scaleImageOnWidth(mLauncher, rope, cellW);

        int heightRope = rope.getBitmap().getHeight();


        // Example: a scaled rope 574 px tall gives ratio 2.0, text size 184 and speed 20; with a
        // gum image 800 px tall the offset is 800 - 574 + 184 = 410.
        double ratio = (double)heightRope/ORIGINAL_ROPE_HEIGHT;
        int scaledRopeTextSize = (int)(ORIGINAL_ROPE_TEXT_SIZE * ratio);
        mRopeHeightDif = heightGumRope - heightRope + scaledRopeTextSize;
        mAnimationSpeed = (int)(ORIGINAL_ANIMATION_SPEED * ratio);


        setupRopeAnimation();
    }


    @Override
    protected void onVisibilityChanged(View changedView, int visibility)
    {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE && !mLauncher.isAllAppsVisible()
                && !mLauncher.getWorkspace().isInOverviewMode())
        {
            // Removing first keeps repeated visibility events from stacking several pending
            // starts.
            handler.removeCallbacks(startAnimationRunnable);
            handler.postDelayed(startAnimationRunnable, 5000);
        }
        else
        {
            // Hidden or covered: stop the idle animation and drop any drag back to IDLE at margin
            // 0.
            clearAnimation();
            stopScrolling();
        }

        invalidate();
    }

    public void setOnRopeActionListener(OnRopeActionListener onRopeActionListener)
    {
        mOnRopeActionListener = onRopeActionListener;
    }

    // posted with a 5 second delay; starts the idle animation if the workspace is showing
    private Handler handler = new Handler();
    final Runnable startAnimationRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Conditions are checked again because launcher state can change during the 5 s wait.
            if (getVisibility() == View.VISIBLE && mLauncher != null
                    && !mLauncher.isAllAppsVisible()
                    && mLauncher.getWorkspace() != null
                    && !mLauncher.getWorkspace().isInOverviewMode())
            {
                startAnimation(animationToTop);
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) getLayoutParams();
        // Raw screen Y is used because the view itself moves as its margin changes, which would
        // shift view-relative coordinates.
        int y = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
                // A press during a release animation is ignored, since mState is not IDLE then.
                if (mState == STATE.IDLE)
                {
                    TrackingHelper.ropeTouchEvent(getContext());
                    prepareScrolling();
                    onDownY = y;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (y - onDownY > minMove)
                {
                    // Any qualifying move stops the idle bounce, even before dragging has started.
                    clearAnimation();
                    if (mState == STATE.PREPARE_SCROLLING)
                    {
                        long diff = System.currentTimeMillis()
                                - mScrollStartTime;
                        // Before 100 ms have passed the state stays PREPARE_SCROLLING and the next
                        // move checks again.
                        if (SCROLL_DELAY_TIME < diff)
                        {
                            // Read before startScrolling changes the margin, so it captures the
                            // margin from before the drag.
                            mYDelta = y - lParams.topMargin;
                            startScrolling();
                        }
                    }
                    else if (mState == STATE.SCROLLING)
                    {
                        // Simplifies to y - mYDelta > dif / 2. With dif 410 and a start margin of
                        // 0, a finger 100 px below where dragging began sets the margin to -310,
                        // and passing 205 px fires the listener and resets the rope.
                        if ((y - mYDelta) - mRopeHeightDif > (-mRopeHeightDif / 2))
                        {
                            notifyListener();
                            stopScrolling();
                        }
                        else
                        {
                            lParams.topMargin = y - mYDelta - mRopeHeightDif;
                            setLayoutParams(lParams);
                        }
                    }
                }
                break;

            // A cancelled gesture, taken over by a parent, ends as a release does.
            case MotionEvent.ACTION_CANCEL:
            // Both release states step the margin to -mRopeHeightDif: a margin above it moves up,
            // one at or below it moves down.
            case MotionEvent.ACTION_UP:
                if (mState == STATE.SCROLLING)
                {
                    int topMargin = lParams.topMargin;
                    if (topMargin > -mRopeHeightDif)
                    {
                        mState = STATE.ANIMATING_TO_TOP;
                    }
                    else
                    {
                        mState = STATE.ANIMATING_TO_BOTTOM;
                    }
                    mHandler.post(mAnimationRunnable);
                }
                else if (mState == STATE.PREPARE_SCROLLING)
                {
                    // A press that never became a drag just replays the idle animation at once.
                    mState = STATE.IDLE;
                    if (getVisibility() == View.VISIBLE)
                    {
                        startAnimation(animationToTop);
                    }
                }

                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                break;

            case MotionEvent.ACTION_POINTER_UP:
                break;
        }
        invalidate();
        // Every event is consumed so the view keeps receiving the moves and release of the
        // gesture.
        return true;
    }

    // prepares to start scrolling by setting the new status
    private void prepareScrolling()
    {
        mScrollStartTime = System.currentTimeMillis();
        mState = STATE.PREPARE_SCROLLING;
    }

    // starts the scrolling of the rope view by swiping and sets background and its top margin
    private void startScrolling()
    {
        mState = STATE.SCROLLING;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        setBackground(gumRope);
        layoutParams.topMargin = -heightGumRope;
    }

    // stops scrolling and sets the background
    private void stopScrolling()
    {
        mState = STATE.IDLE;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();

        // Layout params can be null when the view has no parent, which the visibility callback may
        // hit.
        if (layoutParams != null)
        {
            layoutParams.topMargin = 0;
            setBackground(rope);
        }
    }

    private void notifyListener()
    {
        // Tracking is recorded only when a listener is set.
        if (mOnRopeActionListener != null)
        {
            TrackingHelper.ropeOpenAllAppsEvent(getContext());
            mOnRopeActionListener.onRopeAction();
        }
    }

    // moves the rope step by step back to its resting position after the user lets go
    private Runnable mAnimationRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) getLayoutParams();
            int topMargin = lParams.topMargin;
            int dy = 0;
            boolean shouldAnimate = true;

            if (mState == STATE.ANIMATING_TO_TOP)
            {
                dy = -mAnimationSpeed;
                if (topMargin + dy < -mRopeHeightDif)
                {
                    // Clamps the last step so the margin lands exactly on -mRopeHeightDif. With
                    // dif 410 and speed 20 from -300, five steps reach -400, then one 10 px step
                    // ends at -410.
                    dy = -mRopeHeightDif - topMargin;
                }

                // Reaching the rest offset ends the loop after this final step is applied.
                if (topMargin + dy <= -mRopeHeightDif)
                {
                    shouldAnimate = false;
                }
            }
            else if(mState == STATE.ANIMATING_TO_BOTTOM)
            {
                dy = mAnimationSpeed;
                if (topMargin + dy > -mRopeHeightDif)
                {
                    // Same clamp from the other side, so the margin never passes the rest offset.
                    dy = -mRopeHeightDif - topMargin;
                }

                if (topMargin + dy >= -mRopeHeightDif)
                {
                    shouldAnimate = false;
                }
            }

            lParams.topMargin += dy;
            setLayoutParams(lParams);
            invalidate();
            if (shouldAnimate)
            {
                // About one step per 10 ms until the offset is reached.
                mHandler.postDelayed(mAnimationRunnable, 10);
            }
            else
            {
                if (getVisibility() == View.VISIBLE)
                {
                    startAnimation(animationToTop);
                }
                // After the margin settles, stopScrolling jumps it to 0 and restores the plain
                // rope image.
                stopScrolling();
            }
        }

    };

    /**
     * The idle cycle works like this: animationToTop lifts the rope 35 dp in 400 ms. Its end
     * starts animationBounce, which drops it back with a bounce over 2 s. That end then
     * schedules the next cycle 5 s later. Each step runs only while the view is visible.
     */
    private void setupRopeAnimation()
    {
        // 35 dp converted to pixels for the screen density, for example 70 px at density 2.0.
        float dimQuarterHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35,
                getResources().getDisplayMetrics());

        // Starts 35 dp up and ends at the resting position, matching where animationToTop stops.
        animationBounce = new TranslateAnimation(0, 0, -dimQuarterHeight, 0);
        animationBounce.setDuration(2000);
        // The bounce interpolator makes the drop overshoot and settle instead of gliding.
        animationBounce.setInterpolator(getContext(),
                android.R.anim.bounce_interpolator);
        animationBounce.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                if (getVisibility() == View.VISIBLE)
                {
                    // Removal first keeps at most one pending cycle start.
                    handler.removeCallbacks(startAnimationRunnable);
                    handler.postDelayed(startAnimationRunnable, 5000);
                }
            }
        });


        animationToTop = new TranslateAnimation(0, 0, 0,
                -dimQuarterHeight);
        animationToTop.setDuration(400);
        animationToTop.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Chains straight into the drop only while visible, so a hidden rope stops its
                // cycle here.
                if (getVisibility() == View.VISIBLE)
                {
                    startAnimation(animationBounce);
                }
            }
        });
    }

    /**
     * onRopeAction runs on the thread delivering touch events, once for each drag that crosses the
     * threshold.
     */
    public interface OnRopeActionListener
    {
        public void onRopeAction();
    }
}
