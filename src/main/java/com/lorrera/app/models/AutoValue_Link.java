package com.lorrera.app.models;

import com.squareup.b.h;
import com.squareup.b.l;
import com.squareup.b.r;
import com.squareup.b.u;

import java.io.IOException;

/**
 * Link with optional unfurl metadata, converted to and from JSON by the nested adapter.
 */
final class AutoValue_Link extends $AutoValue_Link {

  AutoValue_Link(
      String url,
      String unfurlUrlType,
      String unfurlSiteName,
      String unfurlTitle,
      String unfurlDescription,
      String unfurlImageUrl,
      String unfurlIconType,
      String unfurlIconUrl) {
    super(url, unfurlUrlType, unfurlSiteName, unfurlTitle, unfurlDescription, unfurlImageUrl, unfurlIconType, unfurlIconUrl);
  }

  public static final class MoshiJsonAdapter extends h<Link> {

    /**
     * Order matters: the index returned for a key is its position here, and the switch cases in
     * fromJson follow it.
     */
    private static final String[] NAMES = {"url", "unfurlUrlType", "unfurlSiteName", "unfurlTitle", "unfurlDescription", "unfurlImageUrl", "unfurlIconType", "unfurlIconUrl"};
    private static final l.a_2 OPTIONS = l.a_2.a(NAMES);

    private final h<String> urlAdapter;
    private final h<String> unfurlUrlTypeAdapter;
    private final h<String> unfurlSiteNameAdapter;
    private final h<String> unfurlTitleAdapter;
    private final h<String> unfurlDescriptionAdapter;
    private final h<String> unfurlImageUrlAdapter;
    private final h<String> unfurlIconTypeAdapter;
    private final h<String> unfurlIconUrlAdapter;

    public MoshiJsonAdapter(u moshi) {
      this.urlAdapter = moshi.a(String.class);
      this.unfurlUrlTypeAdapter = moshi.a(String.class);
      this.unfurlSiteNameAdapter = moshi.a(String.class);
      this.unfurlTitleAdapter = moshi.a(String.class);
      this.unfurlDescriptionAdapter = moshi.a(String.class);
      this.unfurlImageUrlAdapter = moshi.a(String.class);
      this.unfurlIconTypeAdapter = moshi.a(String.class);
      this.unfurlIconUrlAdapter = moshi.a(String.class);
    }

    @Override
    public Link fromJson(l reader) throws IOException {
      reader.e();
      // Fields whose keys are absent stay null; a repeated key keeps its last value.
      String url = null;
      String unfurlUrlType = null;
      String unfurlSiteName = null;
      String unfurlTitle = null;
      String unfurlDescription = null;
      String unfurlImageUrl = null;
      String unfurlIconType = null;
      String unfurlIconUrl = null;
      while (reader.g()) {
        switch (reader.a(OPTIONS)) {
	  case 0:
            url = this.urlAdapter.fromJson(reader);
            break;
          case 1:
            unfurlUrlType = this.unfurlUrlTypeAdapter.fromJson(reader);
            break;
          case 2:
            unfurlSiteName = this.unfurlSiteNameAdapter.fromJson(reader);
            break;
          case 3:
            unfurlTitle = this.unfurlTitleAdapter.fromJson(reader);
            break;
          case 4:
            unfurlDescription = this.unfurlDescriptionAdapter.fromJson(reader);
            break;
          case 5:
            unfurlImageUrl = this.unfurlImageUrlAdapter.fromJson(reader);
            break;
          case 6:
            unfurlIconType = this.unfurlIconTypeAdapter.fromJson(reader);
            break;
          case 7:
            unfurlIconUrl = this.unfurlIconUrlAdapter.fromJson(reader);
            break;
          // Keys outside NAMES do not fail the read; their value is skipped and reading continues.
          case -1:
            // Unknown name, skip it.
            reader.i();
            reader.p();
            break;
        }
      }
      reader.f();
      return new AutoValue_Link(
        url,
        unfurlUrlType,
        unfurlSiteName,
        unfurlTitle,
        unfurlDescription,
        unfurlImageUrl,
        unfurlIconType,
        unfurlIconUrl);
    }

    @Override
    public void toJson(r writer, Link value) throws IOException {
      writer.c();
      // url is written unconditionally. Every unfurl field below is left out when null, and it
      // then reads back as null.
      writer.b("url");
      this.urlAdapter.toJson(writer, value.url());
      if (value.unfurlUrlType() != null) {
        writer.b("unfurlUrlType");
        this.unfurlUrlTypeAdapter.toJson(writer, value.unfurlUrlType());
      }
      if (value.unfurlSiteName() != null) {
        writer.b("unfurlSiteName");
        this.unfurlSiteNameAdapter.toJson(writer, value.unfurlSiteName());
      }
      if (value.unfurlTitle() != null) {
        writer.b("unfurlTitle");
        this.unfurlTitleAdapter.toJson(writer, value.unfurlTitle());
      }
      if (value.unfurlDescription() != null) {
        writer.b("unfurlDescription");
        this.unfurlDescriptionAdapter.toJson(writer, value.unfurlDescription());
      }
      if (value.unfurlImageUrl() != null) {
        writer.b("unfurlImageUrl");
        this.unfurlImageUrlAdapter.toJson(writer, value.unfurlImageUrl());
      }
      if (value.unfurlIconType() != null) {
        writer.b("unfurlIconType");
        this.unfurlIconTypeAdapter.toJson(writer, value.unfurlIconType());
      }
      if (value.unfurlIconUrl() != null) {
        writer.b("unfurlIconUrl");
        this.unfurlIconUrlAdapter.toJson(writer, value.unfurlIconUrl());
      }
      writer.d();
    }
  }

}
