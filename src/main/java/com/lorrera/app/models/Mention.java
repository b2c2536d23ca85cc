/*
 * Immutable mention of a contact inside message text: the contact id, the text shown for it and
 * its Integer offset in the text. It is built by create and serialized with a generated Moshi
 * adapter.
 */
package com.lorrera.app.models;

import com.google.auto.value.AutoValue;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

@AutoValue
public abstract class Mention {

    public abstract String contactId();
    public abstract String mentionText();
    public abstract Integer textOffset();

    public static Mention create(String contactId, String mentionText, Integer textOffset) {
        return new AutoValue_Mention(contactId, mentionText, textOffset);
    }

    public static JsonAdapter<Mention> jsonAdapter(Moshi moshi) {
        return new AutoValue_Mention.MoshiJsonAdapter(moshi);
    }
}
