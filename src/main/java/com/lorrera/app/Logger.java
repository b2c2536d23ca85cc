package com.lorrera.app;

import android.support.annotation.NonNull;
import android.util.Log;

import com.lorrera.app.api.DateConverter;
import com.lorrera.app.api.FileConverter;
import com.lorrera.app.models.HelpfulAdapterFactory;
import com.lorrera.app.utils.StringUtils;
import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

/**
 * Centralizes logging-related concerns.
 */
public class Logger {

    private final static String TAG = "helpful";

    private static final char ESC_CHAR = 0x1B;

    /**
     * Compile-time constant. While it is false, every public logging method returns before any
     * formatting, so parameters are never turned into JSON. Setting it to true turns on all of
     * that work.
     */
    private static final boolean enabled = false;

    /**
     * Used only to render parameters that are not null, Boolean, Number, CharSequence or
     * Throwable. Moshi consults added factories in the order they are added, so
     * ViewSkippingAdapterFactory is asked only after the three adapters before it decline a type.
     */
    private final static Moshi moshi =
            new Moshi.Builder()
            .add(HelpfulAdapterFactory.create())
            .add(new DateConverter())
            .add(new FileConverter())
            .add(new ViewSkippingAdapterFactory())
            .build();


    /**
     * A null message is dropped. Parameters fill "{}" placeholders from left to right.
     */
    public static void info(String message, Object... passedParams) {
        if (message == null)
            return;

        if (!enabled) {
            return;
        }

        Log.i(TAG, fillPlaceholders(message, passedParams));
    }

    public static void info(String message) {
        // With no parameters the count check expects zero placeholders, so a message that contains
        // "{}" is logged unchanged.
        info(message, new Object[0]);
    }

    /**
     * Same as {@link #info(String, Object...)} but prepends the message with a colored prefix derived from the
     * object being logged; color is derived from identityHashCode of the object. Also prefixes the message with
     * the type of the object and the identityHashCode.
     *
     * @param o the object to color the prefix of the log by, this object will dictate the colors of messages logged
     *          about it.
     */
    public static void infoObject(Object o, String message, Object... passedParams) {
        // A null object still gets logged, with a plain "NULL: " prefix and no color.
        if (o == null) {
            info("NULL: " + message, passedParams);
        }
        else {
            info(formatMessage(o, message), passedParams);
        }
    }

    public static void debug(String message, Object... passedParams) {
        if (message == null)
            return;

        if (!enabled) {
            return;
        }

        Log.d(TAG, fillPlaceholders(message, passedParams));
    }

    public static void debug(String message) {
        debug(message, new Object[0]);
    }

    public static void warn(String message) {
        warn(message, new Object[0]);
    }

    /**
     * Nothing is logged when the Throwable is null, even if a message is given.
     */
    public static void error(String message, Throwable e) {
        if (e == null)
            return;

        if (!enabled) {
            return;
        }

        logError(message, e);
    }

    public static void warn(String message, Object... passedParams) {
        if (message == null)
            return;

        if (!enabled) {
            return;
        }

        Log.w(TAG, fillPlaceholders(message, passedParams));
    }

    public static void trace(String message, Object... passedParams) {
        if (message == null)
            return;

        if (!enabled) {
            return;
        }

        Log.v(TAG, fillPlaceholders(message, passedParams));
    }

    /**
     * Same as {@link #debug(String, Object...)} but prepends the message with a colored prefix derived from the
     * object being logged; color is derived from identityHashCode of the object. Also prefixes the message with
     * the type of the object and the identityHashCode.
     *
     * @param o the object to color the prefix of the log by, this object will dictate the colors of messages logged
     *          about it.
     */
    public static void debugObject(Object o, String message, Object... passedParams) {
        if (o == null) {
            debug("NULL:" + message, passedParams);
        }
        else {
            debug(formatMessage(o, message), passedParams);
        }
    }

    /**
     * Builds "<color>Type@identityHash: message<reset>". A CharSequence is shown as its own text,
     * a Class by its simple name, and anything else by its runtime class's simple name.
     * Placeholders are filled afterwards, over this whole string.
     */
    public static String formatMessage(Object o, String message) {
        int idHashCode = System.identityHashCode(o);
        String prefix = ansiColorPrefix(idHashCode);
        String type = o instanceof CharSequence
                      ? String.valueOf(o)
                      : (o instanceof Class)
                        ? ((Class) o).getSimpleName()
                        : o.getClass().getSimpleName();

        return prefix + type + "@" + idHashCode + ": " + message + ansiResetCode();
    }

    /**
     * Fills in the place holders in the given {@code pattern} with the given {@code passedParams}.
     * Each placeholder to be filled in is marked by "{}", and will be matched in order with the passed params.
     * <p>Example: The pattern {@literal "Plus {} is {}"} given {@literal [1, 2]} would be formatted into {@literal "Plus 1 is 2"}</p>
     *
     * @param pattern the pattern
     * @param passedParams the params to fill in the pattern with
     * @return the pattern filled with the params
     */
    private static String fillPlaceholders(final String pattern, Object[] passedParams) {
        // On a count mismatch the raw pattern is returned. The trace call below goes through this
        // same method, so its message must keep exactly two "{}" for its two arguments. Otherwise
        // it mismatches again and calls itself without end.
        if(countPlaceholders(pattern) != passedParams.length) {
            trace("!!! Mismatch between given params and occurrences of - Found: {}, but was given {} params",
                    countPlaceholders(pattern), passedParams.length);
            return pattern;
        }

        String processedMessage = pattern;
        for(Object currentObject : passedParams) {
            String currentObjectStringVal;

            if(currentObject == null)
                currentObjectStringVal = "null";
            else if (currentObject instanceof Boolean)
                currentObjectStringVal = (Boolean) currentObject ? "true" : "false";
            else if(currentObject instanceof Number || currentObject instanceof CharSequence)
                currentObjectStringVal = String.valueOf(currentObject);
            else if (currentObject instanceof Throwable)
                continue;
            else {
                try {
                    // IllegalArgumentException, raised when no adapter fits the type, falls back
                    // to toString(). StackOverflowError is an Error, not an Exception, so it needs
                    // its own catch to cover object graphs that recurse too deeply.
                    currentObjectStringVal = moshi.adapter((Type) currentObject.getClass()).lenient().nullSafe().toJson(currentObject);
                }
                catch (IllegalArgumentException e) {
                    currentObjectStringVal = currentObject.toString();
                }
                catch (StackOverflowError e) {
                    warn("Failed to jsonify a {} object because {}", currentObject.getClass().getName(), e.getMessage());
                    currentObjectStringVal = "{FAILED_TO_JSONIFY}";
                }
                catch (Exception e) {
                    error("Failed to log", e);
                    currentObjectStringVal = "{FAILED_TO_JSONIFY}";
                }
            }

            // quoteReplacement keeps "$" and "\" in the value literal. Without it, replaceFirst
            // would read them as group references or escapes.
            processedMessage = processedMessage.replaceFirst("\\{\\}", Matcher.quoteReplacement(currentObjectStringVal));
        }

        return processedMessage;
    }

    /**
     * Counts non-overlapping "{}" occurrences. For example, "{}{}" gives 2 and "{{}}" gives 1.
     * Callers have already rejected a null pattern.
     */
    public static int countPlaceholders(final String pattern) {
        int from = 0;
        int count = 0;
        while(from != -1) {
            from = pattern.indexOf("{}", from);
            if(from == -1)
                return count;

            count++;
            from = from + "{}".length();
        }
        return count;
    }

    /**
     * Calculates a 256 color ANSI value to color your prefix based on the given int. Prefixes any log with a distinguishable color
     * so you can track which is which during interleaving logs.
     *
     * @param hashcode the int to use to derive the color
     * @return the ANSI escape code
     */
    private static String ansiColorPrefix(int hashcode) {
        // The low 8 bits pick a 256-color index from 0 to 255. For example, 0x321 gives 33, which
        // is reserved. Shifting gives 0x32 = 50, also reserved, then 0x3 = 3, which is used. The
        // loop ends because a positive value shifts down to 0. A value of zero or below is never
        // shifted, and anything still reserved falls back to 1.
        int ansiColorCode = hashcode & 0xFF;
        // reserved colors are skipped by shifting further bits of the hash code in
        while (isReservedColor(ansiColorCode) && hashcode > 0) {
            hashcode = hashcode >> 4;
            ansiColorCode = hashcode & 0xFF;
        }
        ansiColorCode = isReservedColor(ansiColorCode) ? 0x01 : ansiColorCode;
        return ansiColorCode(ansiColorCode, false);
    }

    private static boolean isReservedColor(int ansiColorCode) {
        // Codes never used as prefix colors: 0, 16–20, 232–235, 7, 11, 14, 15, and the listed
        // green ranges. Changing a range changes which colors objects can get.
        boolean grayscale = ansiColorCode == 0 || (ansiColorCode >= 232 && ansiColorCode <= 235) || (ansiColorCode >= 0x10 && ansiColorCode <= 0x14);
        Set<Integer> reservedColorCodes = new HashSet<>();
        reservedColorCodes.addAll(Arrays.asList(7, 11, 14, 15));
        boolean onReservedList = reservedColorCodes.contains(ansiColorCode);

        boolean inGreens = ((ansiColorCode >= 30 && ansiColorCode <= 51) || (ansiColorCode >= 0x4D && ansiColorCode <= 0x57)) ||
                                    ((ansiColorCode >= 0x71 && ansiColorCode <= 0x7B) || (ansiColorCode >= 0x9A && ansiColorCode <= 0x9F)) ||
                                    ((ansiColorCode >= 0xBC && ansiColorCode <= 0xC3) || (ansiColorCode >= 0xE2 && ansiColorCode <= 0xE7)) ||
                                    ((ansiColorCode >= 0xFA && ansiColorCode <= 0x100));

        return grayscale || onReservedList || inGreens;
    }

    /**
     * Utility method for coloring any text.
     *
     * @param ansiColorCode the ANSI 256 color code
     * @param bold whether the reverse-video attribute (7) should be added
     * @return the escape sequence needed to use the ansiColorCode
     */
    @NonNull
    public static String ansiColorCode(int ansiColorCode, boolean bold) {
        // Produces ESC[38;5;<n>m, a 256-color foreground. For example, 33 gives ESC[38;5;33m. With
        // bold set, the 7 attribute is placed first: ESC[7;38;5;33m.
        StringBuilder builder = new StringBuilder();
        builder.append(ESC_CHAR).append("[");
        if (bold) {
            builder.append("7;");
        }
        builder.append("38;5;").append(ansiColorCode).append("m");
        String colorePrefix = builder.toString();
        return colorePrefix;
    }

    @NonNull
    public static String ansiResetCode() {
        // Clears all attributes, so the color does not spill into the following log lines.
        return "" + ESC_CHAR + "[0m";
    }

    private static void logError(@NonNull String message, @NonNull Throwable e) {
        String errorBody = extractErrorBody(e);
        // The HTTP error body is appended only when it is not blank.
        String errorToReport = StringUtils.isNotBlank(errorBody) ? message + ". ErrorBody: " + errorBody : message;
        Log.e(TAG, errorToReport, e);
    }

    @NonNull
    public static String extractErrorBody(Throwable e) {
        String errorBody = null;
        if (e instanceof HttpException) {
            try {
                HttpException httpEx = (HttpException) e;
                ResponseBody responseBody = httpEx.response().errorBody();
                if (responseBody != null)
                    errorBody = responseBody.string();
            }
            catch (IOException ex) {
                // The IOException is not an HttpException, so this nested call cannot come back
                // into this branch.
                Logger.error("Failed to extract error body", ex);
            }
        }
        return StringUtils.defaultIfEmpty(errorBody, "");
    }

    public static void reportEvent(@NonNull String eventName, @NonNull HashMap<String, Object> map) {
    }

    public static void reportError(@NonNull final String message, @NonNull Throwable t) {
        HashMap<String, Object> params = new HashMap<>();
        putStackTrace(message, t, params);
    }

    public static void putStackTrace(@NonNull final String message, @NonNull Throwable t, @NonNull HashMap<String, Object> params) {
        params.put("stacktrace", stackTraceToString(t));
    }

    /**
     * Writes t.toString() and then one frame per line. Causes and suppressed exceptions are not
     * included.
     */
    public static String stackTraceToString(@NonNull Throwable t) {
        StringBuilder builder = new StringBuilder();
        builder.append(t.toString()).append("\n");
        for (StackTraceElement element : t.getStackTrace()) {
            builder.append(element.toString()).append("\n");
        }
        return builder.toString();
    }


    /**
     * Logs the given message prefixed with the type and identity of the given object.
     *
     * @param object the object the message is about
     * @param tag the message to log
     */
    public static void logObject(Object object, String tag) {
        // The tag is passed as the message with no parameters, so any "{}" in it is left as-is.
        Logger.debugObject(object, tag);
    }
}
