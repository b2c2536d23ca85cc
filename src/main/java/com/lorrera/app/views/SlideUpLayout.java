/*
 * A container whose content slides up from below its bottom edge while a backdrop view fades in,
 * and slides back down while the backdrop fades out; tapping the backdrop hides it.
 * onFinishInflate binds the views and sizes a navigation-bar spacer when the hosting activity
 * draws under a visible navigation bar. show() waits for the first layout if the content has no
 * height yet, because the slide positions come from measured heights and are cached in the reveal
 * and remove animators on first use. When the slide down ends, the layout becomes invisible and
 * the HideListener delegate, if set, is told.
 */
package com.lorrera.app.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrera.app.R;
import com.lorrera.app.StatusBarActivity;
import com.lorrera.app.utils.DisplayUtils;

public class SlideUpLayout extends RelativeLayout {

  @BindView(R.id.content)
  ViewGroup contentView;
  @BindView(R.id.empty_view)
  View      emptyView;
  @BindView(R.id.nav_bar_background)
  View navBarBackground;

  private ObjectAnimator revealAnimator;
  private ObjectAnimator removeAnimator;
  private HideListener delegate;
  /**
   * Set at the start of the show animation and cleared at the start of the hide animation, not
   * when either finishes.
   */
  private boolean shown;

  public SlideUpLayout(Context context) {
    this(context, null);
  }

  public SlideUpLayout(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SlideUpLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    ButterKnife.bind(this);

    // The spacer takes the navigation bar height only when all three checks pass; otherwise it
    // keeps its layout height, which the slide end position still subtracts.
    if (getContext() instanceof StatusBarActivity
        && ((StatusBarActivity) getContext()).drawsUnderNavigationBar()
        && DisplayUtils.isNavigationBarVisible(getContext())) {
      int navigationBarHeight = DisplayUtils.getNavigationBarHeight(getContext());
      ViewGroup.LayoutParams params = navBarBackground.getLayoutParams();
      params.height = navigationBarHeight;
      navBarBackground.setLayoutParams(params);
    }
  }

  @OnClick(R.id.empty_view)
  void onClickEmptyView() {
    hide();
  }

  public void show() {
    // A height above zero means the content has been laid out, so its measured size can be used
    // for the slide distance.
    if (contentView.getHeight() > 0) {
      animateShow();
    } else {
      // Wait for the first layout so the content height is known before animating
      contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
          // The listener removes itself first so the animation starts once, not on every later
          // layout change.
          v.removeOnLayoutChangeListener(this);
          animateShow();
        }
      });
    }
  }

  private void animateShow() {
    shown = true;
    // Resetting alpha to 0 first makes the fade run from transparent even if the backdrop was left
    // visible, since the fade reads the current alpha as its start.
    emptyView.setAlpha(0);
    setVisibility(VISIBLE);
    AnimatorSet set = new AnimatorSet();
    set.playTogether(getRevealAnimator(), ObjectAnimator.ofFloat(emptyView, "alpha", emptyView.getAlpha(), 1));
    set.setDuration(200);
    set.setInterpolator(new AccelerateInterpolator());
    set.start();
  }

  public void hide() {
    shown = false;
    AnimatorSet set = new AnimatorSet();
    // The fade starts from the current alpha, so hiding during a show fades out from wherever the
    // backdrop had reached.
    set.playTogether(getRemoveAnimator(), ObjectAnimator.ofFloat(emptyView, "alpha", emptyView.getAlpha(), 0));
    set.setDuration(100);
    set.setInterpolator(new AccelerateInterpolator());
    set.start();
  }

  public boolean isContentShown() {
    return shown;
  }

  private ObjectAnimator getRevealAnimator() {
    if (revealAnimator == null) {
      // The content ends with its bottom resting on the spacer. Example: layout 1000 px, content
      // 400 px, spacer 48 px gives endY 552, so content y animates from 1000 to 552. The value is
      // computed once, so later size changes do not move it.
      int endY = (getMeasuredHeight() - contentView.getMeasuredHeight()) - navBarBackground.getMeasuredHeight();
      revealAnimator = ObjectAnimator.ofFloat(contentView, "y", getMeasuredHeight(), endY);
    }

    return revealAnimator;
  }

  private ObjectAnimator getRemoveAnimator() {
    if (removeAnimator == null) {
      // Uses the same end position as the reveal, reversed. The listener is attached only when the
      // animator is first created, so it is never added twice.
      int endY = (getMeasuredHeight() - contentView.getMeasuredHeight()) - navBarBackground.getMeasuredHeight();
      removeAnimator = ObjectAnimator.ofFloat(contentView, "y", endY, getMeasuredHeight());
      removeAnimator.addListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
          // Invisible rather than gone, so the layout keeps its size for later slide calculations.
          hideView();
          if (delegate != null) {
            delegate.onSlideUpHidden();
          }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
      });
    }

    return removeAnimator;
  }

  public void hideView() {
    setVisibility(INVISIBLE);
  }

  public void setDelegate(HideListener listener) {
    this.delegate = listener;
  }

  public View inflateIntoContent(@LayoutRes int layout) {
    // The content view is passed as parent so the inflated view's own layout params are resolved
    // against it, but it is not attached; it is added next with full width, wrapped height and
    // bottom gravity.
    View view = LayoutInflater.from(getContext()).inflate(layout, contentView, false);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.WRAP_CONTENT);
    params.gravity = Gravity.BOTTOM;
    contentView.addView(view, params);
    return view;
  }

  /**
   * Called when the slide-down animation ends, after the layout has been made invisible.
   */
  public interface HideListener {
    void onSlideUpHidden();
  }

}
