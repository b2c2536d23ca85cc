/*
 * A Moshi adapter factory, plugged into Logger's Moshi instance, that catches lists, sets, maps,
 * views, weak references, activities and animators. Any other type yields null, so Moshi falls
 * through to its other factories. The returned adapter writes lists and sets as JSON arrays and
 * maps as JSON objects. For each element it looks up an adapter by runtime class. Every other
 * caught value becomes its string form, which keeps logging from reflecting over view or activity
 * fields. Reading JSON is not supported: fromJson returns null.
 */
package com.lorrera.app;

import android.animation.Animator;
import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ViewSkippingAdapterFactory implements JsonAdapter.Factory {

    @Override
    @Nullable
    public JsonAdapter<?> create(@NonNull Type type, @NonNull Set<? extends Annotation> annotations, @NonNull Moshi moshi) {
        // Uses the raw class so generic types such as List<String> still match the List check.
        Class<?> rawType = Types.getRawType(type);

        boolean isView = View.class.isAssignableFrom(rawType)
                || WeakReference.class.isAssignableFrom(rawType) || Activity.class.isAssignableFrom(rawType);
        boolean isCollection = List.class.isAssignableFrom(rawType) || Set.class.isAssignableFrom(rawType);
        boolean isMap = Map.class.isAssignableFrom(rawType);
        boolean isArray = Array.class.isAssignableFrom(rawType);
        boolean isAnimator = Animator.class.isAssignableFrom(rawType);

        // One adapter class serves all matched categories; toJson picks the branch at write time
        // from the value's runtime type.
        return (isCollection || isMap || isArray || isView || isAnimator) ? new CollectionJsonAdapter(moshi) : null;
    }

    /**
     * A JSON adapter used for logging that writes lists, sets and maps element by element and any other value as
     * its string representation.
     */
    private static class CollectionJsonAdapter extends JsonAdapter<Object> {
        /**
         * Kept to fetch adapters for elements, so nested collections come back through this
         * factory.
         */
        private final Moshi moshi;

        CollectionJsonAdapter(Moshi moshi) {
            this.moshi = moshi;
        }

        @Override
        @Nullable
        public Object fromJson(@NonNull JsonReader reader) throws IOException {
            // not needed for logging.
            return null;
        }

        @Override
        public void toJson(@NonNull JsonWriter writer, @Nullable Object value) throws IOException {
            // An element's adapter is looked up from its runtime class, not the declared element
            // type.
            if (value instanceof List) {
                final List listValue = (List) value;
                writer.beginArray();
                for (Object o2 : listValue) {
                    moshi.adapter((Type) o2.getClass()).toJson(writer, o2);
                }
                writer.endArray();
            }
            else if (value instanceof Set) {
                final Set setValue = (Set) value;
                writer.beginArray();
                for (Object o2 : setValue) {
                    moshi.adapter((Type) o2.getClass()).toJson(writer, o2);
                }
                writer.endArray();
            }
            else if (value instanceof Array) {
                writer.beginArray();
                final int len = Array.getLength(value);
                for (int i = 0; i < len; i++) {
                    Object arrValue = Array.get(value, i);
                    moshi.adapter((Type) arrValue.getClass()).toJson(writer, value);
                }
                writer.endArray();
            }
            else if (value instanceof java.util.Map) {
                final java.util.Map mapValue = (java.util.Map) value;
                writer.beginObject();
                for (Object key : mapValue.keySet()) {
                    Object value1 = mapValue.get(key);
                    JsonAdapter adapter = moshi.adapter((Type) value1.getClass());
                    // Keys are written via toString, so an Integer key 5 becomes the JSON name
                    // "5".
                    writer.name(key.toString());
                    adapter.toJson(writer, value1);
                }
                writer.endObject();
            }
            else {
                // Views, activities, weak references and animators end here and are written as
                // their String.valueOf text.
                final String stringValue = String.valueOf(value);
                writer.value(stringValue);
            }
        }
    }
}
