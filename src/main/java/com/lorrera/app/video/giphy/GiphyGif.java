/*
 * Models one GIF as an id plus a map of named renditions, each rendition a map whose "url",
 * "width" and "height" values are read as strings. getGifUrl, getWidth and getHeight read the
 * "fixed_width_small" rendition, getLargerGifUrl reads "downsized", and each returns null when the
 * map, the rendition or the value is absent. makeRandom builds an instance with a random UUID id
 * and a URL picked from five samples.
 */
package com.lorrera.app.video.giphy;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class GiphyGif {
    String id;
    /**
     * Outer key is the rendition name; the inner map holds that rendition's fields.
     */
    Map<String, Map<String, Object>> images;

    public String getId() {
        return this.id;
    }

    public void setId(String id2) {
        this.id = id2;
    }

    public Map<String, Map<String, Object>> getImages() {
        return this.images;
    }

    public void setImages(Map<String, Map<String, Object>> images2) {
        this.images = images2;
    }

    private static String imageKey() {
        return "fixed_width_small";
    }

    private static String downsizedImageKey() {
        return "downsized";
    }

    public String getGifUrl() {
        Map<String, Object> summary;
        if (this.images != null && (summary = this.images.get(imageKey())) != null) {
            return (String) summary.get("url");
        }
        return null;
    }

    public String getLargerGifUrl() {
        Map<String, Object> summary;
        if (this.images != null && (summary = this.images.get(downsizedImageKey())) != null) {
            return (String) summary.get("url");
        }
        return null;
    }

    public Integer getWidth() {
        Map<String, Object> summary;
        String width;
        if (this.images != null && (summary = this.images.get(imageKey())) != null && (width = (String) summary.get("width")) != null) {
            // Values are cast to String; a non-numeric one makes Integer.parseInt throw
            // NumberFormatException.
            return Integer.parseInt(width);
        }
        return null;
    }

    public Integer getHeight() {
        Map<String, Object> summary;
        String height;
        if (this.images != null && (summary = this.images.get(imageKey())) != null && (height = (String) summary.get("height")) != null) {
            return Integer.parseInt(height);
        }
        return null;
    }

    public static GiphyGif makeRandom() {
        GiphyGif gif = new GiphyGif();
        gif.setId(UUID.randomUUID().toString());
        List<String> samples = Arrays.asList(new String[]{"https://media1.giphy.com/media/l4tVefWmUDvxkvsWs/giphy-downsized.gif", "https://media2.giphy.com/media/3oFzmbcRvob33gGuZO/giphy-downsized.gif", "https://media2.giphy.com/media/3o752ihEui5k7ymzL2/giphy.gif", "https://media2.giphy.com/media/26DN3H1fR60jQKVI4/giphy-downsized.gif", "https://media3.giphy.com/media/l4pT81QgWSj6CHGOQ/giphy-downsized.gif"});
        String selection = samples.get(new Random().nextInt(samples.size()));
        Map<String, Object> image = new HashMap<>();
        image.put("url", selection);
        Map<String, Map<String, Object>> images2 = new HashMap<>();
        // Only the small rendition is filled, so a random gif returns null from getLargerGifUrl,
        // getWidth and getHeight.
        images2.put(imageKey(), image);
        gif.setImages(images2);
        return gif;
    }
}
