/*
 * Draws a transcript as a rounded, translucent caption box that shows up to two wrapped lines at a
 * time and advances through them in step with playback. setText triggers a layout pass, and
 * onMeasure splits the text into lines that fit the available width and pairs them, joined by a
 * newline, into the lines list. A reaction of type 1 with a positive duration sets playing and
 * starts a Timer whose ticks post an invalidate to the UI thread; types 2 and 3 stop it, as does
 * detaching from the window. onDraw picks the entry to show from the elapsed fraction of the
 * duration, so a tick only needs to trigger a redraw. startTimer does nothing until a measure pass
 * has filled lines.
 */
package com.lorrera.app.video.views;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.lorrera.app.Logger;
import com.lorrera.app.R;
import com.lorrera.app.utils.DisplayUtils;
import com.lorrera.app.utils.StringUtils;
import com.lorrera.app.video.ReactionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RollingTranscriptView extends View implements ReactionListener {

  /**
   * Non-null while ticks are scheduled; startTimer does nothing while one exists, so a second
   * start needs a stop first.
   */
  private Timer timer;
  private StringBuilder lineBuilder = new StringBuilder();
  /**
   * Each entry is one or two wrapped lines joined by a newline; pendingLines is scratch space used
   * only while measuring.
   */
  private List<String> lines = new ArrayList<>();
  private List<String> pendingLines = new ArrayList<>();
  /**
   * Set in onMeasure and used by onDraw to place both baselines and size the background box.
   */
  private int lineHeight;
  private TextPaint textPaint = new TextPaint();
  private Paint backgroundPaint = new Paint();
  private Rect textBounds = new Rect();
  private RectF backgroundRect = new RectF();
  /**
   * Wall-clock milliseconds at which playback position zero would have occurred; zero until a
   * timer is started.
   */
  private long startTime;
  private long duration;
  private int padding;

  public RollingTranscriptView(Context context) {
    this(context, null);
  }

  public RollingTranscriptView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Lines are rebuilt only in the next onMeasure; blank text leaves the old lines in place, but
   * onDraw then draws nothing.
   */
  public void setText(String text) {
    this.text = text;
    requestLayout();
  }

  private String text;

  public RollingTranscriptView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    textPaint.setAntiAlias(true);
    textPaint.setColor(ContextCompat.getColor(context, R.color.white));
    textPaint.setTextAlign(Paint.Align.CENTER);
    textPaint.setTypeface(getTypeface());
    backgroundPaint.setColor(getResources().getColor(R.color.black_alpha30));
    TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.RollingTranscriptView);
    // Reads the first attribute of the styleable as the text size, defaulting to 14dp converted to
    // pixels.
    float textSize = attributes.getDimension(0, DisplayUtils.dpToPx(context, 14));
    attributes.recycle();
    textPaint.setTextSize(textSize);
    padding = DisplayUtils.dpToPx(getContext(), 5);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Called first so that getMeasuredWidth below holds the width offered by the parent, which
    // bounds the wrapping.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int lineWidth = 0;
    if (StringUtils.isNotBlank(text)) {
      lineBuilder.setLength(0);
      pendingLines.clear();
      lines.clear();
      // Newlines are removed without a space in their place, so wrapping depends only on the
      // spaces.
      String[] words = text.replaceAll("\n", "").split(" ");
      textPaint.getTextBounds(text, 0, text.length(), textBounds);
      // Starting line height is the full text's bounds height plus 10 pixels; a taller overflowing
      // candidate below can raise it.
      lineHeight = textBounds.height() + 10;
      for (String word : words) {
        String line = lineBuilder.toString() + " " + word;
        textPaint.getTextBounds(line, 0, line.length(), textBounds);
        // The candidate overflows the width less padding on both sides, e.g. 200 px wide with 5 px
        // padding leaves 190 px, so the builder so far becomes a line and this word starts the
        // next one.
        if (textBounds.right > getMeasuredWidth() - 2 * padding) {
          if (textBounds.height() > lineHeight) {
            lineHeight = textBounds.height();
          }

          String newLine = lineBuilder.toString();
          pendingLines.add(newLine.trim());
          lineBuilder.setLength(0);
          lineBuilder.append(word);
        } else {
          // Tracks the right edge of the widest candidate that fitted, which becomes the measured
          // content width.
          lineWidth = textBounds.right > lineWidth ? textBounds.right : lineWidth;
          lineBuilder.append(" ").append(word);
        }
      }

      String newLine = lineBuilder.toString().trim();
      if (StringUtils.isNotBlank(newLine)) {
        pendingLines.add(newLine);
      }

      // Pairs lines two at a time, e.g. five lines give "L1\nL2", "L3\nL4" and then "L5" alone
      // below.
      while (pendingLines.size() > 1) {
        lines.add(pendingLines.remove(0) + "\n" + pendingLines.remove(0));
      }

      if (!pendingLines.isEmpty()) {
        lines.add(pendingLines.remove(0));
      }
    }

    // Falls back to the parent-given width when nothing was measured, such as for blank text.
    int width = lineWidth == 0 ? getMeasuredWidth() : lineWidth;
    // Height always leaves room for two lines, e.g. lineHeight 30 and padding 5 give 30 * 2 + 10 =
    // 70.
    setMeasuredDimension(width + (padding * 2), lineHeight * 2 + (padding * 2));
  }

  public void startTimer(long audioPosition, long duration) {
    // Requires a prior measure pass, since an empty lines list means nothing is scheduled.
    if (timer == null && lines.size() > 0) {
      timer = new Timer();
      TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
          // The Timer runs on its own thread, so the redraw is posted to the view's UI thread,
          // where invalidate must be called.
          post(new Runnable() {
            @Override
            public void run() {
              // A tick can still arrive after a stop reaction, so the playing flag suppresses the
              // redraw then.
              if (playing) {
                invalidate();
              }
            }
          });
        }
      };
      // Backdating by the audio position makes now minus startTime equal the current playback
      // position.
      this.startTime = System.currentTimeMillis() - audioPosition;
      this.duration = duration;
      invalidate();
      // Each entry gets an equal slice of the duration. For example, 9000 ms over 3 entries is
      // 3000 ms. At position 4000 the first tick comes after 3000 - 4000 % 3000 = 2000 ms, then one
      // every 3000 ms.
      long millisecondsForText = this.duration / (long) lines.size();
      long schedulePosition = millisecondsForText - audioPosition % millisecondsForText;
      // java.util.Timer rejects a negative delay, a negative absolute time or a period of zero or
      // less, so scheduling happens only when all three checks pass.
      if (schedulePosition >= 0L && schedulePosition + System.currentTimeMillis() >= 0L && millisecondsForText > 0L) timer.schedule(timerTask, schedulePosition, millisecondsForText);
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (StringUtils.isNotBlank(text) && !lines.isEmpty()) {
      long now = System.currentTimeMillis();
      int radius = DisplayUtils.dpToPx(getContext(), 6);
      // Elapsed fraction of the duration, e.g. 4500 ms into 9000 ms with 3 entries gives 0.5 * 3 =
      // 1, the second entry; before any timer start, startTime is zero and the first entry shows.
      float percentageComplete = startTime > 0L ? (float) (now - startTime) / (float) duration : 0;
      int currentLineIndex = (int) (percentageComplete * lines.size());
      // Clamps past the end to the last entry and below zero to the first.
      currentLineIndex = Math.max(0, Math.min(currentLineIndex, lines.size() - 1));
      String line = lines.get(currentLineIndex);
      String[] splitText = line.split("\n");
      String firstLine = splitText[0];
      // A single-line entry draws an empty second line.
      String secondLine = splitText.length > 1 ? splitText[1] : "";

      // The box covers one line height for a single-line entry and two otherwise, plus padding
      // above and below.
      backgroundRect.set(0, 0, getMeasuredWidth(), (secondLine.isEmpty() ? lineHeight : lineHeight * 2) + padding * 2);
      canvas.drawRoundRect(backgroundRect, radius, radius, backgroundPaint);

      // The paint is center aligned, so x is the view's horizontal middle; the baselines sit one
      // and two line heights down, offset by half the padding.
      canvas.drawText(firstLine, 0, firstLine.length(), getWidth() / 2, padding / 2 + lineHeight, textPaint);
      canvas.drawText(secondLine, 0, secondLine.length(), getWidth() / 2, padding / 2 + (lineHeight * 2), textPaint);
    }
  }

  @Nullable
  private Typeface getTypeface() {
    // Returns null if the asset cannot be loaded, and the failure is logged instead of thrown.
    Typeface typeface = null;
    try {
      AssetManager assetManager = getContext().getAssets();
      String fontPath = getContext().getString(R.string.font_bold);
      typeface = Typeface.createFromAsset(assetManager, fontPath);

    } catch (Exception e) {
      Logger.error("Could not get typeface", e);
    }
    return typeface;
  }

  /**
   * Cancelling and nulling lets a later startTimer create a fresh Timer.
   */
  private void stopTimer() {
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Stops ticks from posting redraws to a view that is no longer attached.
    stopTimer();
  }

  /**
   * Written by onReaction and read by each posted tick before redrawing.
   */
  private boolean playing;

  @Override
  public void onReaction(String privateId, int reactionType, long audioPosition, long duration) {
    // Type 1 starts the rolling display only with a positive duration; types 2 and 3 stop it, and
    // any other type is ignored.
    switch (reactionType) {
      case 1:
        if (duration > 0) {
          playing = true;
          startTimer(audioPosition, duration);
        }
        break;
      case 2:
      case 3:
        playing = false;
        stopTimer();
        break;
      default:
        break;
    }
  }
}
