package com.lorrera.app.models;

import com.squareup.b.h;
import com.squareup.b.l;
import com.squareup.b.r;
import com.squareup.b.u;

import java.io.IOException;

/**
 * Reaction type with a display position; the key high_resolution_url keeps its underscore in JSON.
 */
final class AutoValue_MediaReactionType extends $AutoValue_MediaReactionType {

  AutoValue_MediaReactionType(
      String type,
      String url,
      String high_resolution_url,
      int position) {
    super(type, url, high_resolution_url, position);
  }

  public static final class MoshiJsonAdapter extends h<MediaReactionType> {

    /**
     * Cases 0 to 3 in fromJson match the positions in this array.
     */
    private static final String[] NAMES = {"type", "url", "high_resolution_url", "position"};
    private static final l.a_2 OPTIONS = l.a_2.a(NAMES);

    private final h<String> typeAdapter;
    private final h<String> urlAdapter;
    private final h<String> high_resolution_urlAdapter;
    private final h<Integer> positionAdapter;

    public MoshiJsonAdapter(u moshi) {
      this.typeAdapter = moshi.a(String.class);
      this.urlAdapter = moshi.a(String.class);
      this.high_resolution_urlAdapter = moshi.a(String.class);
      // The adapter is looked up for int.class but typed as Integer; its result is unboxed into
      // position.
      this.positionAdapter = moshi.a(int.class);
    }

    @Override
    public MediaReactionType fromJson(l reader) throws IOException {
      reader.e();
      String type = null;
      String url = null;
      String high_resolution_url = null;
      // position is a primitive, so a missing key yields 0 rather than null.
      int position = 0;
      while (reader.g()) {
        switch (reader.a(OPTIONS)) {
	  case 0:
            type = this.typeAdapter.fromJson(reader);
            break;
          case 1:
            url = this.urlAdapter.fromJson(reader);
            break;
          case 2:
            high_resolution_url = this.high_resolution_urlAdapter.fromJson(reader);
            break;
          case 3:
            position = this.positionAdapter.fromJson(reader);
            break;
          case -1:
            // Unknown name, skip it.
            reader.i();
            reader.p();
            break;
        }
      }
      reader.f();
      return new AutoValue_MediaReactionType(
        type,
        url,
        high_resolution_url,
        position);
    }

    @Override
    public void toJson(r writer, MediaReactionType value) throws IOException {
      // Every field is written unconditionally, position included.
      writer.c();
      writer.b("type");
      this.typeAdapter.toJson(writer, value.type());
      writer.b("url");
      this.urlAdapter.toJson(writer, value.url());
      writer.b("high_resolution_url");
      this.high_resolution_urlAdapter.toJson(writer, value.high_resolution_url());
      writer.b("position");
      this.positionAdapter.toJson(writer, value.position());
      writer.d();
    }
  }

}
