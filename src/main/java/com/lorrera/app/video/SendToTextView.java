/*
 * Recipient entry field built on a token autocomplete text view: each chosen RecipientItem appears
 * as an inflated chip showing its display name. The font comes from an XML attribute or from a
 * default string resource. deleteTrailingToken lets callers remove the text typed after the last
 * token.
 */
package com.lorrera.app.video;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrera.app.R;
import com.lorrera.app.video.recipient.RecipientGroup;
import com.lorrera.app.video.recipient.RecipientItem;
import com.lorrera.app.utils.StringUtils;
import com.lorrera.app.views.TypefaceCache;

public class SendToTextView extends com.tokenautocomplete.TokenCompleteTextView<RecipientItem> {

  @Override
  protected View getViewForObject(RecipientItem object) {
    return createView(object);
  }

  /**
   * Turns free typed text into a token object by way of findRecipient, which returns null here.
   */
  @Override
  protected RecipientItem defaultObject(String text) {
    return findRecipient(text);
  }

  public SendToTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.setCustomFont(attrs);
  }

  protected View createView(RecipientItem item) {
    LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflating against the parent without attaching gives the chip the parent's layout parameters
    // while leaving its placement to the token view.
    ViewGroup view = (ViewGroup) layoutInflater.inflate(R.layout.employee_token, (ViewGroup) this.getParent(), false);
    TextView tv = (TextView) view.findViewById(R.id.employee_text);

    // Groups with a blank or whitespace-only name show "Group"; other items show their display
    // name unchanged.
    if (item instanceof RecipientGroup) {
      String groupName = item.getDisplayName();
      if (StringUtils.isNullOrEmpty(groupName.trim())) {
        tv.setText("Group");
      } else {
        tv.setText(groupName);
      }
    } else {
      tv.setText(item.getDisplayName());
    }
    
    return view;
  }

  protected RecipientItem findRecipient(String text) {
    return null;
  }

  public void deleteTrailingToken() {
    Editable text = this.getText();
    int end = text.length();
    // Removes the last currentCompletionText().length() characters. For example, with a length of
    // 20 and currentCompletionText() of length 6, characters 14 to 20 are removed.
    int start = end - this.currentCompletionText().length();
    text.replace(start, end, "");
  }

  private void setCustomFont(AttributeSet attrs) {
    final TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.SendToTextView);

    // Index 0 is the first attribute of the SendToTextView styleable; the array must be recycled
    // once read.
    final String customFont = array.getString(0);
    applyFont(customFont);

    array.recycle();
  }

  /**
   * A null or empty font name falls back to the regular font string resource. In both cases the
   * typeface is loaded through TypefaceCache, and the method returns true in every case.
   */
  public boolean applyFont(String customFont) {
    if (StringUtils.isNullOrEmpty(customFont)) {
      customFont = getResources().getString(R.string.font_regular);
      Typeface tf = TypefaceCache.loadTypeface(getContext(), customFont);
      this.setTypeface(tf);
    } else {
      Typeface tf = TypefaceCache.loadTypeface(getContext(), customFont);
      this.setTypeface(tf);
    }
    return true;
  }
}
