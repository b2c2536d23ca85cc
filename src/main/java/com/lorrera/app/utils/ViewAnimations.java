/*
 * Drives one-off view animations. Position jumps and slides go through ViewPropertyAnimator, and
 * fades use both Animation and AnimatorSet. Snackbars get room for long messages, and expand,
 * collapse and animateHeight resize a view by rewriting its layout height each frame. Callers
 * learn of completion only through the listeners they pass in; nothing here keeps state between
 * calls.
 */
package com.lorrera.app.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.lorrera.app.R;
import com.lorrera.app.views.AnimationEndListener;

import java.util.ArrayList;
import java.util.List;

public class ViewAnimations
{
	/**
	 * Line limit given to snackbar text so long messages wrap instead of being cut off.
	 */
	public static final int MAX_LINES = 10;

	/**
	 * Moves the view to targetY at once, then on that jump's end animates y back to 0 over
	 * duration. Because y is absolute within the parent, the view ends at the parent's top edge,
	 * not where it started. The caller's listener only hears the return.
	 */
	public static void bounceY(final View view, final long duration, final int targetY,
							   final Animator.AnimatorListener listener)
	{
		//jerk down
		view.animate().y(targetY).setDuration(0).setListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				//bounce back up
				view.animate().y(0).setDuration(duration).setListener(listener).start();
			}
		}).start();
	}

	public static void animateY(final View view, final long duration, final int targetY,
								final Animator.AnimatorListener listener)
	{
		view.animate().y(targetY).setDuration(duration).setListener(listener).start();
	}

	/**
	 * Same two-step jump and return as bounceY on the x axis, ending at x 0.
	 */
	public static void bounceX(final View view, final long duration, final int targetX,
							   final Animator.AnimatorListener listener)
	{
		//jerk sideways
		view.animate().x(targetX).setDuration(0).setListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				//bounce back
				view.animate().x(0).setDuration(duration).setListener(listener).start();
			}
		}).start();
	}

	public static void animateX(final View view, final long duration, final int targetX,
								final Animator.AnimatorListener listener)
	{
		view.animate().x(targetX).setDuration(duration).setListener(listener).start();
	}

	/**
	 * There is no start() call; a ViewPropertyAnimator starts itself on the next frame.
	 */
	public static void animateYTo(final View view, final long duration, final float targetY,
								  final Animator.AnimatorListener listener)
	{
		view.animate().y(targetY).setDuration(duration).setListener(listener);
	}

	public static void animateTranslationY(final View view, final float translationY,
										   final long duration,
										   final Animator.AnimatorListener listener)
	{
		view.animate().translationY(translationY).setDuration(duration)
				.setListener(listener);
	}

	public static void fadeAlpha(View view, float from, float to, long duration,
								 Animation.AnimationListener listener)
	{
		AlphaAnimation fadeIn = new AlphaAnimation(from, to);
		fadeIn.setDuration(duration);
		fadeIn.setAnimationListener(listener);
		view.startAnimation(fadeIn);
	}

	/**
	 * Animates each non-null view's alpha to 1 for VISIBLE and to 0 for any other visibility. When
	 * showing, views are made transparent and visible at the start. When hiding, the final
	 * visibility such as GONE is applied only at the end, so the fade stays visible.
	 */
	public static void fadeViews(final List<View> views, final int visibility,
								 long duration)
	{
		List<Animator> animList = new ArrayList<>(views.size());
		final float alpha = visibility == View.VISIBLE ? 1.0f : 0.0f;

		for (View v : views)
		{
			if (v != null)
			{
				animList.add(ObjectAnimator.ofFloat(v, "alpha", alpha));
			}
		}

		AnimatorSet anim = new AnimatorSet();
		anim.playTogether(animList);
		anim.addListener(new AnimationEndListener()
		{
			@Override
			public void onAnimationStart(final Animator animation)
			{
				if (visibility == View.VISIBLE)
				{
					for (View v : views)
					{
						if (v != null)
						{
							v.setAlpha(0.0f);
							v.setVisibility(visibility);
						}
					}
				}
			}

			@Override
			public void onAnimationEnd(final Animator a)
			{
				for (View v : views)
				{
					if (v != null)
					{
						v.setVisibility(visibility);
					}
				}
			}
		});
		anim.setDuration(duration);
		anim.start();
	}

	// -1 is the short snackbar duration
	public static void showShortSnackbar(View view, String message){
		Snackbar snackbar = Snackbar
				.make(view, message, -1);
		TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
		textView.setMaxLines(MAX_LINES);
		snackbar.show();
	}

	// 0 is the long snackbar duration
	public static void showLongSnackbar(View view, String message){
		Snackbar snackbar = Snackbar
				.make(view, message, 0);
		TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
		textView.setMaxLines(MAX_LINES);
		snackbar.show();
	}

	/**
	 * Measures the wrapped height, then grows the view linearly from 1px to that height. On the
	 * last frame it switches to WRAP_CONTENT so later content changes can resize the view. For
	 * example, 300px at density 3 takes 100ms.
	 */
	public static void expand(final View view)
	{
		view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		final int targetHeight = view.getMeasuredHeight();

		view.getLayoutParams().height = 1;
		view.setVisibility(View.VISIBLE);
		Animation a = new Animation()
		{
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t)
			{
				view.getLayoutParams().height =
						interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT
								: (int) (targetHeight * interpolatedTime);
				view.requestLayout();
			}

			@Override
			public boolean willChangeBounds()
			{
				return true;
			}
		};

		// Expansion speed of 1dp/ms
		a.setDuration((int) (targetHeight / view.getContext().getResources().getDisplayMetrics().density));
		view.startAnimation(a);
	}

	/**
	 * Shrinks from the measured height toward zero and sets GONE on the last frame. The layout
	 * height stays at its last value, which expand overwrites before it runs. Duration follows the
	 * same px/density rule as expand.
	 */
	public static void collapse(final View view)
	{
		final int initialHeight = view.getMeasuredHeight();

		Animation a = new Animation()
		{
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t)
			{
				if (interpolatedTime == 1)
				{
					view.setVisibility(View.GONE);
				}
				else
				{
					view.getLayoutParams().height = initialHeight - (int) (initialHeight
							* interpolatedTime);
					view.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds()
			{
				return true;
			}
		};

		// Collapse speed of 1dp/ms
		a.setDuration((int) (initialHeight / view.getContext().getResources().getDisplayMetrics().density));
		view.startAnimation(a);
	}

	/**
	 * Interpolates linearly from the current height, e.g. going from 100px to 300px gives 200px
	 * halfway; duration is in milliseconds.
	 */
	public static void animateHeight(int targetHeight, int duration, final View view)
	{
		final float startHeight = view.getHeight();

		Animation a = new Animation()
		{
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t)
			{
				view.getLayoutParams().height = (int) (
						startHeight + (targetHeight - startHeight) * interpolatedTime);
				view.requestLayout();
			}
		};

		a.setDuration(duration);
		view.startAnimation(a);
	}
}
