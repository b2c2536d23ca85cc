package com.lorrera.app.models;

import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

abstract class $$AutoValue_Video extends $$$AutoValue_Video {
  $$AutoValue_Video(
      String id,
      String organization,
      String ownerContactId,
      String mimeType,
      String url,
      String transcodedUrl,
      String publicMediaUrl,
      String defaultThumbnail,
      String gifAnim,
      boolean publicAccessWithinOrg,
      DateTime createDate,
      DateTime messageCreateDate,
      Transcript transcript,
      List<String> tags,
      List<String> sharedWith,
      Boolean watched,
      List<Map<String, Object>> links,
      Map<String, WatchStatus> watchStatusInfoForWatchers,
      List<Reaction> reactions,
      List<Mention> mentions) {
    super(id, organization, ownerContactId, mimeType, url, transcodedUrl, publicMediaUrl, defaultThumbnail, gifAnim, publicAccessWithinOrg, createDate, messageCreateDate, transcript, tags, sharedWith, watched, links, watchStatusInfoForWatchers, reactions, mentions);
  }
}
