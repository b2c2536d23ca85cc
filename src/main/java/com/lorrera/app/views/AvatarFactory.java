/*
 * Builds avatar images for a user in one of three shapes and caches each one. The three public
 * creators pass a Shape to createAvatar. createAvatar looks the user up through
 * HelpfulApplication. It then picks a background drawable from the array for that shape and
 * returns the cached Avatar if one exists. On a cache miss it builds a new Avatar through
 * buildAvatar and stores it.
 */
package com.lorrera.app.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.LruCache;

import com.lorrera.app.HelpfulApplication;
import com.lorrera.app.R;
import com.lorrera.app.avatar.Avatar;
import com.lorrera.app.models.Employee;
import com.lorrera.app.utils.ContactUtils;
import com.lorrera.app.utils.MiscUtils;

public class AvatarFactory {
  /**
   * Holds up to 50 avatars. LruCache counts each entry as 1 by default and evicts the least
   * recently used entry when the limit is reached.
   */
  private static final LruCache<String, Avatar> avatarCache = new LruCache<>(50);
  /**
   * The three arrays are read with the same drawableIdx, which runs from 0 to 7, so each array
   * must keep at least eight entries.
   */
  private static int[] circleDrawables = new int[]{
      R.drawable.directory_colour_01_circle,
      R.drawable.directory_colour_02_circle,
      R.drawable.directory_colour_03_circle,
      R.drawable.directory_colour_04_circle,
      R.drawable.directory_colour_05_circle,
      R.drawable.directory_colour_06_circle,
      R.drawable.directory_colour_07_circle,
      R.drawable.directory_colour_08_circle
  };
  private static int[] squareDrawables = new int[]{
      R.drawable.directory_colour_01,
      R.drawable.directory_colour_02,
      R.drawable.directory_colour_03,
      R.drawable.directory_colour_04,
      R.drawable.directory_colour_05,
      R.drawable.directory_colour_06,
      R.drawable.directory_colour_07,
      R.drawable.directory_colour_08
  };
  private static int[] roundedDrawables = new int[]{
      R.drawable.directory_colour_01_rounded,
      R.drawable.directory_colour_02_rounded,
      R.drawable.directory_colour_03_rounded,
      R.drawable.directory_colour_04_rounded,
      R.drawable.directory_colour_05_rounded,
      R.drawable.directory_colour_06_rounded,
      R.drawable.directory_colour_07_rounded,
      R.drawable.directory_colour_08_rounded
  };

  /**
   * The three creators differ only in the Shape they pass. o must not be null, because its
   * toString() becomes part of the cache key.
   */
  public static Avatar createRoundedAvatar(@NonNull Context context, Object o, @NonNull String user) {
    return createAvatar(context, o, user, Shape.ROUNDEDRECT);
  }

  public static Avatar createRectAvatar(@NonNull Context context, Object o, @NonNull String user) {
    return createAvatar(context, o, user, Shape.RECT);
  }

  public static Avatar createCircleAvatar(@NonNull Context context, Object o, @NonNull String user) {
    return createAvatar(context, o, user, Shape.CIRCLE);
  }

  private static Avatar createAvatar(@NonNull Context context, Object o, @NonNull String user, Shape shape) {
    String contact_name = "", key;
    Avatar avatar;
    Employee employee = HelpfulApplication.getEmployee(user);
    // the user's hash picks one of the eight background colours
    int drawableIdx = (int) (Math.abs(user.hashCode()) % 8), color = 0;
    // A user with no Employee record gets a colour seeded from the user string and empty initials.
    if (employee == null) {
      color = MiscUtils.seedColor(user);
    } else {
      contact_name = ContactUtils.getInitials(employee);
      color = employee.getColour();
    }
    // For example, user "ana", shape CIRCLE and an o whose string is "42" give the key
    // "anaCIRCLE:42". A user can therefore have a separate entry for each shape.
    key = user + shape.name() + ":" + o.toString();

    // On a cache hit the stored Avatar is returned as it is. The colour and initials computed
    // above are used only when an avatar has to be built.
    avatar = avatarCache.get(key);
    if (avatar == null) {
      Drawable d;
      // RECT keeps the square drawable. For example, a hash whose absolute value is 13 gives 13 %
      // 8 = 5, which is the sixth entry.
      int drawableResource = squareDrawables[drawableIdx];
      if (shape == Shape.CIRCLE) {
        drawableResource = circleDrawables[drawableIdx];
      } else if (shape == Shape.ROUNDEDRECT) {
        drawableResource = roundedDrawables[drawableIdx];
      }
      d = ContextCompat.getDrawable(context, drawableResource);
      // Only circles get a border.
      avatar = buildAvatar(context, contact_name, color, shape == Shape.CIRCLE, d);
      avatarCache.put(key, avatar);
    }

    return avatar;
  }

  /**
   * Builds one avatar with font size 0 and a border width of 2 or 0. The text is the initials in
   * upper case. The typeface may be null if TypefaceCache could not load the font.
   */
  @NonNull
  private static Avatar buildAvatar(@NonNull Context context,
                                    @NonNull String contact_name,
                                    @android.support.annotation.ColorInt int color,
                                    boolean showBorder,
                                    Drawable d) {
    return new Avatar.Builder()
        .typeface(TypefaceCache.loadTypeface(context, context.getString(R.string.font_regular)))
        .fontSize(0)
        .borderWidth(showBorder ? 2 : 0)
        .text(contact_name.toUpperCase())
        .color(color)
        .background(d)
        .build();
  }

  /**
   * The constant's name() goes into the cache key, so renaming a constant changes its keys.
   */
  private enum Shape {
    RECT, ROUNDEDRECT, CIRCLE
  }

}
