package com.EvdaDor.Pro;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Collapses or expands a view by animating its LinearLayout bottom margin, and scrolls the
 * enclosing ScrollView by the same amount on each frame.
 */
public class ExpandAnimation extends Animation
{
	private int mMarginStart, mMarginEnd;
	private boolean mIsVisibleAfter = false;

	private boolean mWasEndedAlready = false;

	private View mAnimatedView;
	private LinearLayout.LayoutParams mViewLayoutParams;

	public ExpandAnimation(View view, int bottomMarginSize, int duration) {
		this(view, bottomMarginSize, duration, false);
	}

	public ExpandAnimation(View view, int bottomMarginSize, int duration, boolean shouldAnimateAlpha)
	{
		// Set the duration for the animation (in ms)
		setDuration(duration);
		// Draws the animated content beneath other content.
		setZAdjustment(Animation.ZORDER_BOTTOM);

		// Hold the reference to the view
		mAnimatedView = view;
		// The view's parent must be a LinearLayout, or this cast throws ClassCastException.
		mViewLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();

		// Decide whether to hide the view after it's visible, or to show it after being hidden
		mIsVisibleAfter = (view.getVisibility() == View.VISIBLE);

		// Set the margins start / end, determining if we're rolling-up the control or rolling-down
		mMarginStart = (view.getVisibility() == View.VISIBLE ? 0 : bottomMarginSize);
		// A visible view moves from margin 0 to minus its height (height 120 gives 0 to -120). A
		// hidden view moves from bottomMarginSize to 0. The height is read now, so a view not yet
		// laid out reports 0 and does not move.
		mMarginEnd = (mMarginStart == 0 ? -view.getHeight() : 0);

		// Remember the original visibility, then make the view visible for the animation
		int originalVisibility = view.getVisibility();
		// The view is shown so the margin change can be seen. A view that started visible is set
		// GONE again when the animation ends.
		view.setVisibility(View.VISIBLE);

		// Set the initial margin
		Log.i("Error?", "MarginStart: " + mMarginStart + ":" + mViewLayoutParams.bottomMargin + "; Thing: " + (view.getVisibility() == View.VISIBLE));
		mViewLayoutParams.bottomMargin = mMarginStart;
		mAnimatedView.requestLayout();
		
		// Animate button textviews pretty
		if(shouldAnimateAlpha)
		{
			// Both branches cast to ViewGroup, so the view must be one.
			for(int i=0; i<((ViewGroup) view).getChildCount(); i++)
			{
				final View nextChild = ((ViewGroup) view).getChildAt(i);
				// Children fade over a fixed 500 ms, whatever the duration of this animation.
				if(originalVisibility == View.VISIBLE)
				{
					AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f); 
					alphaAnim.setAnimationListener(new AnimationListener() {
					    @Override public void onAnimationStart(Animation animation) { }
					    @Override public void onAnimationEnd(Animation animation) { nextChild.setVisibility(View.GONE); }
					    @Override public void onAnimationRepeat(Animation animation) { }
					});
					
					alphaAnim.setDuration(500L);
					nextChild.startAnimation(alphaAnim);
				}
				else
				{
					AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f); 
					alphaAnim.setDuration(500L);
					alphaAnim.setAnimationListener(new AnimationListener() {
					    @Override public void onAnimationStart(Animation animation) { nextChild.setVisibility(View.VISIBLE); }
					    @Override public void onAnimationEnd(Animation animation) { }
					    @Override public void onAnimationRepeat(Animation animation) { }
					});
					
					nextChild.startAnimation(alphaAnim);
				}
				
			}
		}
		else
		{	
			for(int i=0; i<((ViewGroup) view).getChildCount(); i++)
				((ViewGroup) view).getChildAt(i).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) 
	{
		super.applyTransformation(interpolatedTime, t);

		if (interpolatedTime < 1.0f) 
		{
			int oldBottomMargin = mViewLayoutParams.bottomMargin;

			// Calculating the new bottom margin, and setting it
			int amountTranslated = (int) ((mMarginEnd - mMarginStart) * interpolatedTime);
			mViewLayoutParams.bottomMargin = mMarginStart + amountTranslated;

			// Invalidating the layout, making us seeing the changes we made
			mAnimatedView.requestLayout();

			// The scroll delta is this frame's margin change, so the ScrollView follows the edge.
			// The view's grandparent must be a ScrollView.
			((ScrollView) mAnimatedView.getParent().getParent()).smoothScrollBy(0, mViewLayoutParams.bottomMargin - oldBottomMargin);
		} 
		else if( !mWasEndedAlready) 
		{
			// This block runs once at completion; mWasEndedAlready keeps later calls at time 1
			// from applying it again.
			mViewLayoutParams.bottomMargin = mMarginEnd;
			mAnimatedView.requestLayout();

			if (mIsVisibleAfter) 
				mAnimatedView.setVisibility(View.GONE);

			mWasEndedAlready = true;
		}
	}
}
