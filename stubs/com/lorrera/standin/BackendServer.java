/*
 * Stand-in for the app's backend (the REST service behind api.HelpfulApi, UploadApi and ApiClients' other
 * services): a small HTTP server on 127.0.0.1 with in-memory state. It is not the real service; it does the work
 * the app's calls need (users and tokens, threads with an incremental sync token, the directory, message pages,
 * resumable uploads and sends, reactions, saves, transcripts, seen/unseen, groups, ...). The start and the tests
 * run it on a free port and point the app at it through the app's own base-URL setting (PreferenceUtils.setBaseUrl).
 */
package com.lorrera.standin;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class BackendServer {

    /** What a handler answers: a status, an optional JSON value and headers. */
    public static final class Reply {
        final int status;
        final Object body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** One request as the handlers see it. */
    public static final class Call {
        public final String method;
        public final String[] path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final byte[] body;
        final String userId;

        Call(String method, String[] path, Map<String, String> query, Map<String, String> headers, byte[] body, String userId) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
            this.userId = userId;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    static final JsonAdapter<Object> JSON = new Moshi.Builder().build().adapter(Object.class);

    private final HttpServer server;
    /**
     * Both shared by every server of a run, so ids stay unique and sync tokens only grow, as a real backend's do
     * (the app keeps caches by id and its sync token in static fields, which outlive one test's server).
     */
    private static final AtomicLong version = new AtomicLong();
    private static final AtomicLong ids = new AtomicLong(1000);

    // state, guarded by this
    private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> media = new LinkedHashMap<>();
    /** media id -> thread keys ("g:groupId" or "d:idA|idB") */
    private final Map<String, Set<String>> mediaThreads = new HashMap<>();
    /** thread key -> version of its last change */
    private final Map<String, Long> threadVersions = new HashMap<>();
    /** user id -> media ids the user hasn't seen */
    private final Map<String, Set<String>> unseen = new HashMap<>();
    private final Map<String, Map<String, String>> mutedUntil = new HashMap<>();
    private final Map<String, Map<String, String>> archivedAt = new HashMap<>();
    private final Map<String, Map<String, String>> readTimestamps = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> reactions = new HashMap<>();
    private final List<Map<String, Object>> reactionTypes = new ArrayList<>();
    private final Map<String, Map<String, Map<String, Object>>> saves = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> transcriptionChunks = new HashMap<>();
    private final Map<String, Map<String, Boolean>> notificationSettings = new HashMap<>();
    private final Map<String, Map<String, Object>> reminders = new LinkedHashMap<>();
    private final List<String> invites = new ArrayList<>();
    private final List<Map<String, Object>> syncedContacts = new ArrayList<>();
    // people a user synced who have no account yet, by "<user id>/<email or phone>": that user's directory lists them
    private final Map<String, Map<String, Object>> contactPeople = new LinkedHashMap<>();
    private final List<Map<String, Object>> forwards = new ArrayList<>();
    private final List<Map<String, Object>> verificationEmails = new ArrayList<>();
    private final Map<String, String> connections = new HashMap<>();
    /** accounts the sign-in service created that the app has not yet created here (POST users) */
    private final Set<String> signInOnly = new HashSet<>();
    private final List<String> failNext = new ArrayList<>();
    private long cutNextUpload = -1;
    private final List<String> uploadRanges = new ArrayList<>();
    // outside services the app reaches through their own settings (see OutsideServices below)
    private final List<Map<String, Object>> gifs = new ArrayList<>();
    private final List<Map<String, Object>> slackMembers = new ArrayList<>();
    private final Map<String, String> slackCodes = new HashMap<>();
    private final Set<String> slackTokens = new HashSet<>();
    private final List<Map<String, Object>> googleContacts = new ArrayList<>();
    private final List<Map<String, Object>> analytics = new ArrayList<>();

    private static final class Upload {
        final String mimeType;
        final long total;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final String fileId;

        Upload(String mimeType, long total, String fileId) {
            this.mimeType = mimeType;
            this.total = total;
            this.fileId = fileId;
        }
    }

    private static final class StoredFile {
        final String mimeType;
        final byte[] bytes;

        StoredFile(String mimeType, byte[] bytes) {
            this.mimeType = mimeType;
            this.bytes = bytes;
        }
    }

    public BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        reactionTypes.add(reactionType("like", 0, 0x1565C0));
        reactionTypes.add(reactionType("love", 1, 0xC62828));
        reactionTypes.add(reactionType("laugh", 2, 0xE65100));
        reactionTypes.add(reactionType("wow", 3, 0x6A1B9A));
    }

    public BackendServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** Base URL with a trailing slash, e.g. http://127.0.0.1:41234/ */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    // ---- seeding, used by the start and the tests -------------------------------------------------

    /** Adds a person of the directory; returns the id. */
    public synchronized String addUser(String email, String firstname, String lastname, String password) {
        String id = "u" + ids.incrementAndGet();
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", id);
        user.put("email", email);
        user.put("firstname", firstname);
        user.put("lastname", lastname);
        user.put("domain", email.substring(email.indexOf('@') + 1));
        user.put("emailVerified", true);
        user.put("helpfulUser", true);
        users.put(id, user);
        if (password != null) passwords.put(email.toLowerCase(), password);
        return id;
    }

    /** Issues a bearer token for a user (what the sign-in service gives the app after a password login). */
    public synchronized String tokenFor(String userId) {
        String token = "t-" + UUID.randomUUID();
        tokens.put(token, userId);
        return token;
    }

    /** Accepts a token the sign-in stand-in issued for a user. */
    public synchronized void registerToken(String token, String userId) {
        tokens.put(token, userId);
    }

    /** An account made by the sign-in service's sign-up: it signs in, but users/me is 404 until the app creates it. */
    public synchronized String addSignInAccount(String email, String password) {
        String id = addUser(email, "", "", password);
        users.get(id).put("emailVerified", false);
        signInOnly.add(id);
        return id;
    }

    /** Checks a password; returns the user id or null. */
    public synchronized String checkPassword(String email, String password) {
        String stored = passwords.get(email == null ? "" : email.toLowerCase());
        if (stored == null || !stored.equals(password)) return null;
        return userByEmail(email);
    }

    public synchronized String userByEmail(String email) {
        for (Map<String, Object> u : users.values()) {
            if (email != null && email.equalsIgnoreCase((String) u.get("email"))) return (String) u.get("id");
        }
        return null;
    }

    public synchronized Map<String, Object> user(String id) {
        return users.get(id);
    }

    public synchronized void setConnection(String domain, String connectionName) {
        connections.put(domain, connectionName);
    }

    /** Failures asked for by failNext that no request has met yet. */
    public synchronized List<String> failing() {
        return new ArrayList<>(failNext);
    }

    /** The next request whose path starts with this prefix gets a 500. */
    public synchronized void failNext(String pathPrefix) {
        failNext.add(pathPrefix);
    }

    /**
     * The next chunk of a resumable upload is cut after this many bytes: the server keeps them and answers 503,
     * as when a connection drops mid-chunk.
     */
    public synchronized void cutNextUpload(long keepBytes) {
        cutNextUpload = keepBytes;
    }

    /** The Content-Range headers of the upload chunks received, in order ("" for a whole-file PUT without one). */
    public synchronized List<String> uploadRanges() {
        return new ArrayList<>(uploadRanges);
    }

    /** Sends a message from a user into a 1:1 thread or a group, as the app's send does; returns the media id. */
    public synchronized String postMessage(String ownerId, String mimeType, String text, List<String> toUsers, List<String> toGroups) {
        String mediaId = "m" + ids.incrementAndGet();
        Map<String, Object> video = newMedia(mediaId, ownerId, mimeType);
        if (text != null) video.put("transcript", transcript("SUCCESS", text));
        if (text != null && mimeType.startsWith("text/")) textFile(video, text);
        deliver(mediaId, ownerId, csv(toUsers), csv(toGroups));
        return mediaId;
    }

    /** Sends a message whose media is a file the stand-in holds (a video, a picture), as an upload and send leave it; returns the media id. */
    public synchronized String postFile(String ownerId, String mimeType, byte[] bytes, List<String> toUsers, List<String> toGroups) {
        return postMedia(ownerId, mimeType, bytes, null, toUsers, toGroups);
    }

    /** Sends a picture or video message (caption optional): its file is served as an uploaded one is. */
    public synchronized String postMedia(String ownerId, String mimeType, byte[] file, String caption, List<String> toUsers, List<String> toGroups) {
        String fileUrl = storeFile(mimeType, file);
        String mediaId = "m" + ids.incrementAndGet();
        Map<String, Object> video = newMedia(mediaId, ownerId, mimeType);
        video.put("url", fileUrl);
        video.put("transcodedUrl", fileUrl);
        if (mimeType.startsWith("image/")) video.put("defaultThumbnail", fileUrl);
        if (caption != null) video.put("transcript", transcript("SUCCESS", caption));
        deliver(mediaId, ownerId, csv(toUsers), csv(toGroups));
        return mediaId;
    }

    public synchronized String createGroup(String ownerId, String name, List<String> members) {
        return newGroup(ownerId, name, members);
    }

    public synchronized Map<String, Object> media(String id) {
        return media.get(id);
    }

    /** Media a user hasn't seen. */
    public synchronized Set<String> unseenBy(String userId) {
        return new LinkedHashSet<>(unseen.getOrDefault(userId, Collections.<String>emptySet()));
    }

    /** A person watches a message to the end (as their app reports it). */
    public synchronized void watch(String userId, String mediaId) {
        watch(userId, mediaId, Collections.singletonMap("complete", true));
    }

    /** A person reacts to a message (as their app does). */
    public synchronized void react(String userId, String mediaId, String type) {
        if (media.containsKey(mediaId)) addReaction(userId, mediaId, type);
    }

    /** Ids of every media record, oldest first. */
    public synchronized List<String> mediaIds() {
        return new ArrayList<>(media.keySet());
    }

    /** Deletes a message as its sender does from another device. */
    public synchronized void deleteMedia(String mediaId) {
        deleteMedia((String) media.get(mediaId).get("ownerContactId"), mediaId);
    }

    public synchronized List<String> threadsOf(String mediaId) {
        return new ArrayList<>(mediaThreads.getOrDefault(mediaId, Collections.<String>emptySet()));
    }

    public synchronized List<Map<String, Object>> reactionsOf(String mediaId) {
        return new ArrayList<>(reactions.getOrDefault(mediaId, Collections.<Map<String, Object>>emptyList()));
    }

    public synchronized Set<String> savesOf(String userId) {
        return new LinkedHashSet<>(saves.getOrDefault(userId, Collections.<String, Map<String, Object>>emptyMap()).keySet());
    }

    public synchronized Map<String, Object> group(String id) {
        return groups.get(id);
    }

    public synchronized List<String> invites() {
        return new ArrayList<>(invites);
    }

    public synchronized List<Map<String, Object>> syncedContacts() {
        return new ArrayList<>(syncedContacts);
    }

    public synchronized List<Map<String, Object>> forwards() {
        return new ArrayList<>(forwards);
    }

    public synchronized List<Map<String, Object>> verificationEmails() {
        return new ArrayList<>(verificationEmails);
    }

    public synchronized Map<String, Boolean> notificationSettings(String userId) {
        return new HashMap<>(settingsOf(userId));
    }

    public synchronized List<Map<String, Object>> transcriptionChunks(String resourceId) {
        return new ArrayList<>(transcriptionChunks.getOrDefault(resourceId, Collections.<Map<String, Object>>emptyList()));
    }

    /**
     * The payload of the silent push the backend sends a user when a message of theirs changes (the push's
     * "updates" extra): the message's thread as the user sees it, JSON, raw-deflated, Base64.
     */
    public synchronized String silentUpdate(String userId, String mediaId) {
        Map<String, Object> update = Objects.requireNonNull(messageBucket(userId, mediaId), "the user is in no thread of this message");
        byte[] json = JSON.toJson(update).getBytes(StandardCharsets.UTF_8);
        java.util.zip.Deflater deflater = new java.util.zip.Deflater(java.util.zip.Deflater.DEFAULT_COMPRESSION, true);
        deflater.setInput(json);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) out.write(buf, 0, deflater.deflate(buf));
        deflater.end();
        return java.util.Base64.getEncoder().encodeToString(out.toByteArray());
    }

    public synchronized Map<String, String> mutes(String userId) {
        return new HashMap<>(mutedUntil.getOrDefault(userId, Collections.<String, String>emptyMap()));
    }

    /** Thread id -> when the user archived it. */
    public synchronized Map<String, String> archives(String userId) {
        return new HashMap<>(archivedAt.getOrDefault(userId, Collections.<String, String>emptyMap()));
    }

    public synchronized Map<String, Object> reminder(String id) {
        return reminders.get(id);
    }

    public synchronized List<Map<String, Object>> reminders() {
        return new ArrayList<>(reminders.values());
    }

    /** Giphy stand-in: a GIF it holds as a small file (a solid square in the given colour), found by its tag. */
    public synchronized String addGif(String tag, int rgb) {
        String id = "gif" + ids.incrementAndGet();
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) image.setRGB(x, y, rgb);
        files.put(id, new StoredFile("image/gif", encode(image, "gif")));
        Map<String, Object> gif = new LinkedHashMap<>();
        gif.put("id", id);
        gif.put("tag", tag);
        gifs.add(gif);
        return id;
    }

    /** Slack stand-in: a member of the team that users.list returns. */
    public synchronized void addSlackMember(String name, String firstName, String lastName, String email, boolean guest) {
        Map<String, Object> profile = new LinkedHashMap<>();
        profile.put("first_name", firstName);
        profile.put("last_name", lastName);
        profile.put("email", email);
        profile.put("phone", "");
        if (guest) profile.put("guest_channels", new ArrayList<Object>(Collections.singletonList("C1")));
        Map<String, Object> member = new LinkedHashMap<>();
        member.put("id", "U" + ids.incrementAndGet());
        member.put("team_id", "T1");
        member.put("name", name);
        member.put("deleted", false);
        member.put("profile", profile);
        slackMembers.add(member);
    }

    /** What Slack's sign-in page hands the app's /slack link after a person allows access. */
    public synchronized String slackCode() {
        String code = "sc-" + UUID.randomUUID();
        slackCodes.put(code, "xoxp-" + UUID.randomUUID());
        return code;
    }

    /** Google contacts stand-in: an entry of the signed-in Google account's contacts feed. */
    public synchronized void addGoogleContact(String givenName, String familyName, String email) {
        Map<String, Object> entry = new LinkedHashMap<>();
        Map<String, Object> name = new LinkedHashMap<>();
        name.put("gd$givenName", Collections.singletonMap("$t", givenName));
        name.put("gd$familyName", Collections.singletonMap("$t", familyName));
        entry.put("gd$name", name);
        entry.put("gd$email", new ArrayList<Object>(Collections.singletonList(Collections.singletonMap("address", email))));
        googleContacts.add(entry);
    }

    /** Analytics events received at /track (Mixpanel's format, decoded). */
    public synchronized List<Map<String, Object>> analyticsEvents() {
        return new ArrayList<>(analytics);
    }

    // ---- HTTP ---------------------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String raw = exchange.getRequestURI().getRawPath();
            List<String> parts = new ArrayList<>();
            for (String p : raw.split("/")) if (!p.isEmpty()) parts.add(URLDecoder.decode(p, "UTF-8"));
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
                headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            }
            byte[] body = readAll(exchange.getRequestBody());
            String auth = headers.get("authorization");
            String userId;
            synchronized (this) {
                userId = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
            }
            Call call = new Call(exchange.getRequestMethod(), parts.toArray(new String[0]), query, headers, body, userId);
            reply = failing(raw) ? new Reply(500, error("failure asked for")) : route(call);
        } catch (RuntimeException e) {
            reply = new Reply(400, error(String.valueOf(e)));
        }
        byte[] out;
        String type = "application/json";
        if (reply.body instanceof StoredFile) {
            out = ((StoredFile) reply.body).bytes;
            type = ((StoredFile) reply.body).mimeType;
        } else if (reply.body instanceof byte[]) {
            out = (byte[]) reply.body;
            type = "application/octet-stream";
        } else {
            out = reply.body == null ? new byte[0] : JSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet()) exchange.getResponseHeaders().add(h.getKey(), h.getValue());
        if (out.length > 0) exchange.getResponseHeaders().add("Content-Type", type);
        boolean empty = out.length == 0 || reply.status == 204 || reply.status == 308;
        exchange.sendResponseHeaders(reply.status, empty ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            if (!empty) os.write(out);
        }
    }

    private synchronized boolean failing(String path) {
        for (String prefix : failNext) {
            if (path.startsWith("/" + prefix) || path.startsWith(prefix)) {
                failNext.remove(prefix);
                return true;
            }
        }
        return false;
    }

    /** Routes a call; subclasses or other stand-ins may add routes by overriding and calling super. */
    protected synchronized Reply route(Call c) {
        String[] p = c.path;
        String m = c.method;
        String first = p.length > 0 ? p[0] : "";
        // no token needed
        if (first.equals("files") && p.length == 2 && m.equals("GET")) {
            StoredFile f = files.get(p[1]);
            return f == null ? notFound() : new Reply(200, f);
        }
        if (first.equals("upload-sessions") && p.length == 2 && m.equals("PUT")) return uploadChunk(p[1], c);
        if (first.equals("sessions") && m.equals("POST")) return signIn(c);
        if (first.equals("users") && p.length == 1 && m.equals("POST")) return signUp(c);
        if (first.equals("auth-connections") && m.equals("GET")) return authConnection(c.query.get("email"));
        if (first.equals("giphy") && p.length == 2 && m.equals("GET")) return giphy(p[1], c.query.get("q"));
        if (first.equals("slack") && p.length == 2) return slack(p[1], c);
        if (first.equals("google")) return googleContacts(c);
        if (first.equals("publicemails.csv") && m.equals("GET")) return new Reply(200, PUBLIC_EMAIL_DOMAINS.getBytes(StandardCharsets.UTF_8));
        // analytics (Mixpanel's endpoints; its groups call carries no bearer token, unlike the app's)
        if (p.length == 1 && m.equals("POST")
                && (first.equals("track") || first.equals("engage") || first.equals("groups") && c.userId == null)) {
            return analytics(first, c);
        }

        if (c.userId == null) return new Reply(401, error("not signed in"));
        String me = c.userId;

        if (first.equals("users") && p.length >= 2 && p[1].equals("me")) {
            if (p.length == 2 && m.equals("GET")) return signInOnly.contains(me) ? notFound() : ok(users.get(me));
            if (p.length == 2 && m.equals("PUT")) {
                for (Map.Entry<String, Object> e : map(c).entrySet()) {
                    if (!e.getKey().equals("id") && !e.getKey().equals("email")) users.get(me).put(e.getKey(), e.getValue());
                }
                return ok(users.get(me));
            }
            if (p.length == 3 && p[2].equals("photo") && m.equals("POST")) return uploadPhoto(me, c);
            if (p.length == 3 && p[2].equals("verification-email") && m.equals("POST")) {
                Map<String, Object> mail = new LinkedHashMap<>();
                mail.put("to", users.get(me).get("email"));
                mail.put("at", now());
                verificationEmails.add(mail);
                return noContent();
            }
            if (p.length == 3 && p[2].equals("read-timestamps") && m.equals("PUT")) {
                Map<String, String> ts = readTimestamps.computeIfAbsent(me, k -> new HashMap<>());
                for (Map.Entry<String, Object> e : map(c).entrySet()) ts.put(e.getKey(), String.valueOf(e.getValue()));
                for (String id : ts.keySet()) {
                    markSeen(me, id);
                    // a thread id (a group, or the other person of a 1:1) marks its messages up to that time read
                    if (!groups.containsKey(id) && !users.containsKey(id)) continue;
                    for (Map<String, Object> v : mediaIn(threadKey(me, id))) {
                        if (!created(v).isAfter(Instant.parse(normalise(ts.get(id))))) markSeen(me, (String) v.get("id"));
                    }
                }
                return noContent();
            }
            if (p.length == 3 && p[2].equals("notification-settings") && m.equals("GET")) {
                List<Object> list = new ArrayList<>();
                for (Map.Entry<String, Boolean> e : settingsOf(me).entrySet()) {
                    Map<String, Object> s = new LinkedHashMap<>();
                    s.put("deliveryChannel", e.getKey());
                    s.put("overrideCanSend", e.getValue());
                    list.add(s);
                }
                return ok(list);
            }
            if (p.length == 4 && p[2].equals("notification-settings") && m.equals("PUT")) {
                Map<String, String> form = parseForm(c.text());
                settingsOf(me).put(p[3], Boolean.parseBoolean(form.get("overrideCanSend")));
                return noContent();
            }
        }
        if (first.equals("users") && p.length >= 4 && p[2].equals("media")) {
            String owner = p[1];
            String mediaId = p[3];
            if (p.length == 4 && m.equals("PUT")) return saveMetadata(owner, mediaId, c);
            if (p.length == 4 && m.equals("DELETE")) return deleteMedia(me, mediaId);
            if (p.length == 5 && p[4].equals("seen") && m.equals("PUT")) {
                Map<String, Object> meta = map(c);
                Object status = meta.get("watchStatus");
                watch(me, mediaId, status instanceof Map ? (Map<?, ?>) status : Collections.emptyMap());
                return noContent();
            }
            if (p.length == 5 && p[4].equals("seen") && m.equals("DELETE")) {
                // the app passes (mediaId, ownerId) the other way round: both path slots hold ids
                String id = media.containsKey(mediaId) ? mediaId : owner;
                unseen.computeIfAbsent(me, k -> new LinkedHashSet<>()).add(id);
                touchThreadsOf(id);
                return noContent();
            }
            if (p.length == 5 && p[4].equals("transcription") && m.equals("PUT")) {
                Map<String, Object> video = media.get(mediaId);
                if (video == null) return notFound();
                video.put("transcript", map(c));
                touchThreadsOf(mediaId);
                return noContent();
            }
            if (p.length == 5 && p[4].equals("link") && m.equals("PUT")) {
                Map<String, Object> video = media.get(mediaId);
                if (video == null) return notFound();
                video.put("links", new ArrayList<Object>(Collections.singletonList(map(c))));
                touchThreadsOf(mediaId);
                return noContent();
            }
        }
        if (first.equals("employees") && m.equals("GET")) return ok(directory(me));
        if (first.equals("contacts") && p.length == 2 && p[1].equals("search") && m.equals("POST")) {
            List<Object> found = new ArrayList<>();
            for (Object id : list(map(c).get("contactIds"))) if (users.containsKey(id)) found.add(users.get(id));
            return ok(found);
        }
        if (first.equals("contacts") && p.length == 2 && p[1].equals("sync") && m.equals("POST")) return syncContacts(me, c);
        if (first.equals("invites") && m.equals("POST")) {
            for (Object id : list(json(c))) invites.add(String.valueOf(id));
            return noContent();
        }
        if (first.equals("threads")) return threads(me, c);
        if (first.equals("groups")) return groupsRoute(me, c);
        if (first.equals("media")) return mediaRoute(me, c);
        if (first.equals("messages") && p.length == 1 && m.equals("POST")) return send(me, map(c));
        if (first.equals("messages") && p.length == 2 && p[1].equals("forwards") && m.equals("POST")) {
            Map<String, Object> options = map(c);
            forwards.add(options);
            return send(me, options);
        }
        if (first.equals("uploads") && m.equals("POST")) {
            String fileId = "f" + ids.incrementAndGet();
            String session = "s" + ids.incrementAndGet();
            uploads.put(session, new Upload(c.query.get("mimeType"), Long.parseLong(c.query.get("contentLength")), fileId));
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("uploadUri", url() + "upload-sessions/" + session);
            r.put("downloadUrl", fileUrl(fileId));
            return ok(r);
        }
        if (first.equals("saves")) return savesRoute(me, c);
        if (first.equals("reaction-types") && m.equals("GET")) return ok(reactionTypes);
        if (first.equals("reminders")) return remindersRoute(me, c);
        if (first.equals("orgs") && p.length >= 5) return transcription(me, c);
        return notFound();
    }

    // ---- users and sign-in --------------------------------------------------------------------------

    private Reply signIn(Call c) {
        Map<String, Object> params = map(c);
        String id = checkPassword((String) params.get("email"), (String) params.get("password"));
        if (id == null) return new Reply(401, error("wrong email or password"));
        return ok(users.get(id)).header("X-Token", tokenFor(id));
    }

    private Reply signUp(Call c) {
        Map<String, Object> params = map(c);
        String email = (String) params.get("email");
        if (email == null || !email.contains("@")) return new Reply(400, error("email needed"));
        String id = userByEmail(email);
        if (id == null) {
            id = addUser(email, str(params.get("firstname")), str(params.get("lastname")), str(params.get("password")));
            users.get(id).put("emailVerified", false);
        } else {
            signInOnly.remove(id);
            if (params.get("firstname") != null) users.get(id).put("firstname", params.get("firstname"));
            if (params.get("lastname") != null) users.get(id).put("lastname", params.get("lastname"));
        }
        return ok(users.get(id));
    }

    /** Marks a user's email verified (what following the link in the verification email does). */
    public synchronized void verifyEmail(String userId) {
        users.get(userId).put("emailVerified", true);
    }

    private Reply authConnection(String email) {
        if (email == null || !email.contains("@")) return new Reply(400, error("email needed"));
        String name = connections.get(email.substring(email.indexOf('@') + 1).toLowerCase());
        // an email and password account signs in through the sign-in service's database connection
        if (name == null && passwords.containsKey(email.toLowerCase())) name = "Username-Password-Authentication";
        if (name == null) return notFound();
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("connectionName", name);
        return ok(r);
    }

    private Reply uploadPhoto(String me, Call c) {
        users.get(me).put("large_pictureUrl", storeFile("image/jpeg", multipartFile(c)));
        return ok(users.get(me));
    }

    private List<Object> directory(String me) {
        Object domain = users.get(me).get("domain");
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> u : users.values()) {
            if (domain == null || domain.equals(u.get("domain"))) list.add(u);
        }
        for (Map.Entry<String, Map<String, Object>> e : contactPeople.entrySet()) {
            if (!e.getKey().startsWith(me + "/")) continue;
            Map<String, Object> person = new LinkedHashMap<>(e.getValue());
            person.put("invited", invites.contains(person.get("id")));
            list.add(person);
        }
        return list;
    }

    private Reply syncContacts(String me, Call c) {
        List<Object> known = new ArrayList<>();
        for (Object entry : list(json(c))) {
            Map<?, ?> sync = (Map<?, ?>) entry;
            for (Object contact : list(sync.get("contacts"))) {
                Map<String, Object> record = new LinkedHashMap<>();
                record.put("source", sync.get("source"));
                record.put("by", me);
                record.put("contact", contact);
                syncedContacts.add(record);
                Object email = ((Map<?, ?>) contact).get("email");
                String id = email instanceof String ? userByEmail((String) email) : null;
                if (id != null) known.add(users.get(id));
                else addContactPerson(me, (Map<?, ?>) contact);
            }
        }
        return ok(known);
    }

    private void addContactPerson(String me, Map<?, ?> contact) {
        Object key = contact.get("email") != null ? contact.get("email") : contact.get("phone");
        if (key == null || contactPeople.containsKey(me + "/" + key)) return;
        Map<String, Object> person = new LinkedHashMap<>();
        person.put("id", "c" + ids.incrementAndGet());
        for (String field : new String[]{"firstname", "lastname", "email", "phone"}) {
            if (contact.get(field) != null) person.put(field, contact.get(field));
        }
        person.put("helpfulUser", false);
        contactPeople.put(me + "/" + key, person);
    }

    private Map<String, Boolean> settingsOf(String userId) {
        Map<String, Boolean> s = notificationSettings.get(userId);
        if (s == null) {
            s = new LinkedHashMap<>();
            s.put("pushChannel", true);
            s.put("emailChannel", true);
            notificationSettings.put(userId, s);
        }
        return s;
    }

    // ---- threads ------------------------------------------------------------------------------------

    private Reply threads(String me, Call c) {
        String[] p = c.path;
        String m = c.method;
        if (p.length == 1 && m.equals("GET")) {
            String since = c.query.get("since");
            long from = since == null ? -1 : Long.parseLong(since);
            List<Object> summaries = new ArrayList<>();
            for (String key : threadKeysOf(me)) {
                if (threadVersions.getOrDefault(key, 0L) <= from) continue;
                List<Map<String, Object>> all = mediaIn(key);
                if (!archived(me, key, all)) summaries.add(summary(me, key, all));
            }
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("threadSummaries", summaries);
            r.put("incrementalToken", String.valueOf(version.get()));
            r.put("incrementalUpdate", since != null);
            return ok(r);
        }
        if (p.length < 3) return notFound();
        String key = threadKey(me, p[1]);
        if (p[2].equals("media") && m.equals("GET")) return page(me, key, c);
        if (p[2].equals("archive") && m.equals("PUT")) {
            archivedAt.computeIfAbsent(me, k -> new HashMap<>()).put(p[1], str(map(c).get("archivedAt")));
            touch(key);
            return noContent();
        }
        if (p[2].equals("mute") && m.equals("PUT")) {
            mutedUntil.computeIfAbsent(me, k -> new HashMap<>()).put(p[1], str(map(c).get("until")));
            touch(key);
            return noContent();
        }
        if (p[2].equals("mute") && m.equals("DELETE")) {
            mutedUntil.computeIfAbsent(me, k -> new HashMap<>()).remove(p[1]);
            touch(key);
            return noContent();
        }
        if (p[2].equals("members") && p.length == 4 && m.equals("DELETE")) return removeMember(p[1], p[3]);
        return notFound();
    }

    /** An archived thread leaves the list until a message newer than the archiving arrives. */
    private boolean archived(String me, String key, List<Map<String, Object>> all) {
        String id = key.startsWith("g:") ? key.substring(2) : otherId(me, key);
        String at = archivedAt.getOrDefault(me, Collections.<String, String>emptyMap()).get(id);
        if (at == null) return false;
        return all.isEmpty() || !created(all.get(all.size() - 1)).isAfter(Instant.parse(normalise(at)));
    }

    private Reply page(String me, String key, Call c) {
        List<Map<String, Object>> all = mediaIn(key);
        String date = c.query.get("date");
        int before = intParam(c.query.get("before"));
        int after = intParam(c.query.get("after"));
        List<Map<String, Object>> picked = new ArrayList<>();
        if (date == null || date.isEmpty()) {
            picked.addAll(all.subList(Math.max(0, all.size() - before - after), all.size()));
        } else {
            Instant anchor = Instant.parse(normalise(date));
            List<Map<String, Object>> older = new ArrayList<>();
            List<Map<String, Object>> newer = new ArrayList<>();
            for (Map<String, Object> v : all) {
                (created(v).isBefore(anchor) ? older : newer).add(v);
            }
            picked.addAll(older.subList(Math.max(0, older.size() - before), older.size()));
            picked.addAll(newer.subList(0, Math.min(after, newer.size())));
        }
        List<Object> videos = new ArrayList<>();
        for (Map<String, Object> v : picked) videos.add(view(me, v));
        return ok(bucket(me, key, videos, all));
    }

    private Reply removeMember(String threadId, String userId) {
        Map<String, Object> group = groups.get(threadId);
        if (group == null) return notFound();
        list(group.get("members")).remove(userId);
        touch("g:" + threadId);
        return noContent();
    }

    private List<String> threadKeysOf(String me) {
        Set<String> keys = new LinkedHashSet<>();
        for (Set<String> ks : mediaThreads.values()) {
            for (String k : ks) if (isIn(me, k)) keys.add(k);
        }
        for (String id : groups.keySet()) if (isIn(me, "g:" + id)) keys.add("g:" + id);
        return new ArrayList<>(keys);
    }

    private boolean isIn(String me, String key) {
        if (key.startsWith("g:")) {
            Map<String, Object> g = groups.get(key.substring(2));
            return g != null && list(g.get("members")).contains(me);
        }
        return Arrays.asList(key.substring(2).split("\\|")).contains(me);
    }

    /** The key of a thread as the viewer names it: a group id, or the other person's id for a 1:1. */
    private String threadKey(String me, String threadId) {
        if (groups.containsKey(threadId)) return "g:" + threadId;
        return directKey(me, threadId);
    }

    private static String directKey(String a, String b) {
        return a.compareTo(b) < 0 ? "d:" + a + "|" + b : "d:" + b + "|" + a;
    }

    /** @param all the thread's media, oldest first ({@link #mediaIn}) */
    private Map<String, Object> summary(String me, String key, List<Map<String, Object>> all) {
        Map<String, Object> s = new LinkedHashMap<>();
        putThread(me, key, s);
        List<Object> unwatched = new ArrayList<>();
        Map<String, Object> oldestUnwatched = null;
        for (Map<String, Object> v : all) {
            if (unseen.getOrDefault(me, Collections.<String>emptySet()).contains(v.get("id"))) {
                unwatched.add(v.get("id"));
                if (oldestUnwatched == null) oldestUnwatched = v;
            }
        }
        s.put("unwatchedVideoIds", unwatched);
        if (!all.isEmpty()) {
            Map<String, Object> last = all.get(all.size() - 1);
            s.put("mostRecentVideo", view(me, last));
            s.put("mostRecentActivityDate", last.get("createDate"));
        } else if (key.startsWith("g:")) {
            s.put("mostRecentActivityDate", groups.get(key.substring(2)).get("createDate"));
        }
        if (oldestUnwatched != null) s.put("oldestUnwatchedVideo", view(me, oldestUnwatched));
        return s;
    }

    /** @param all the thread's media, oldest first ({@link #mediaIn}) */
    private Map<String, Object> bucket(String me, String key, List<Object> videos, List<Map<String, Object>> all) {
        Map<String, Object> b = new LinkedHashMap<>();
        putThread(me, key, b);
        b.put("videos", videos);
        if (!all.isEmpty()) b.put("mostRecentActivityDate", all.get(all.size() - 1).get("createDate"));
        return b;
    }

    /** A message alone in its thread as the user sees it (GET media/{id}); null if the user is in none of its threads. */
    private Map<String, Object> messageBucket(String me, String mediaId) {
        String key = null;
        for (String k : mediaThreads.getOrDefault(mediaId, Collections.<String>emptySet())) if (isIn(me, k)) key = k;
        if (key == null) return null;
        return bucket(me, key, new ArrayList<Object>(Collections.singletonList(view(me, media.get(mediaId)))), mediaIn(key));
    }

    private void putThread(String me, String key, Map<String, Object> into) {
        if (key.startsWith("g:")) into.put("group", groupView(me, key.substring(2)));
        else into.put("contactId", otherId(me, key));
    }

    /** The other person of a 1:1 thread key ("d:idA|idB"); the viewer's own id for a thread with themself. */
    private static String otherId(String me, String key) {
        String other = me;
        for (String id : key.substring(2).split("\\|")) if (!id.equals(me)) other = id;
        return other;
    }

    private Map<String, Object> groupView(String me, String groupId) {
        Map<String, Object> g = new LinkedHashMap<>(groups.get(groupId));
        String until = mutedUntil.getOrDefault(me, Collections.<String, String>emptyMap()).get(groupId);
        g.put("muted", until != null && (until.isEmpty() || "null".equals(until) || Instant.parse(normalise(until)).isAfter(Instant.now())));
        return g;
    }

    private List<Map<String, Object>> mediaIn(String key) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> v : media.values()) {
            if (mediaThreads.getOrDefault(v.get("id"), Collections.<String>emptySet()).contains(key)) list.add(v);
        }
        list.sort(Comparator.comparing(BackendServer::created));
        return list;
    }

    private void touch(String key) {
        threadVersions.put(key, version.incrementAndGet());
    }

    private void touchThreadsOf(String mediaId) {
        for (String key : mediaThreads.getOrDefault(mediaId, Collections.<String>emptySet())) touch(key);
    }

    // ---- groups -------------------------------------------------------------------------------------

    private Reply groupsRoute(String me, Call c) {
        String[] p = c.path;
        String m = c.method;
        if (p.length == 1 && m.equals("POST")) {
            Map<String, String> form = parseForm(c.text());
            List<String> members = new ArrayList<>();
            for (String id : form.getOrDefault("memberIds", "").split(",")) if (!id.trim().isEmpty()) members.add(id.trim());
            return ok(groupView(me, newGroup(me, form.get("name"), members)));
        }
        if (p.length == 1 && m.equals("PUT")) {
            Map<String, Object> body = map(c);
            Map<String, Object> g = groups.get(str(body.get("id")));
            if (g == null) return notFound();
            g.put("name", body.get("name"));
            g.put("members", new ArrayList<Object>(list(body.get("members"))));
            touch("g:" + g.get("id"));
            return ok(groupView(me, (String) g.get("id")));
        }
        if (p.length == 2 && m.equals("GET")) return groups.containsKey(p[1]) ? ok(groupView(me, p[1])) : notFound();
        if (p.length == 4 && p[2].equals("members") && m.equals("DELETE")) return removeMember(p[1], p[3]);
        return notFound();
    }

    private String newGroup(String ownerId, String name, List<String> members) {
        String id = "g" + ids.incrementAndGet();
        Map<String, Object> g = new LinkedHashMap<>();
        g.put("id", id);
        g.put("name", name);
        List<Object> all = new ArrayList<>();
        all.add(ownerId);
        for (String member : members) if (!all.contains(member)) all.add(member);
        g.put("members", all);
        g.put("muted", false);
        g.put("ownerContactId", ownerId);
        g.put("organization", users.containsKey(ownerId) ? users.get(ownerId).get("domain") : null);
        g.put("createDate", now());
        groups.put(id, g);
        touch("g:" + id);
        return id;
    }

    // ---- media, uploads and sends -------------------------------------------------------------------

    private Reply mediaRoute(String me, Call c) {
        String[] p = c.path;
        String m = c.method;
        if (p.length == 2 && p[1].equals("existing") && m.equals("POST")) {
            List<Object> found = new ArrayList<>();
            for (Object id : list(map(c).get("mediaIds"))) if (media.containsKey(id)) found.add(view(me, media.get(id)));
            return ok(found);
        }
        if (p.length == 2 && p[1].equals("compose") && m.equals("POST")) return compose(me, c);
        if (p.length < 2 || !media.containsKey(p[1])) return notFound();
        String mediaId = p[1];
        if (p.length == 2 && m.equals("GET")) {
            Map<String, Object> b = messageBucket(me, mediaId);
            return b == null ? notFound() : ok(b);
        }
        if (p.length == 4 && p[2].equals("readers") && m.equals("DELETE")) {
            unseen.computeIfAbsent(p[3], k -> new LinkedHashSet<>()).add(mediaId);
            touchThreadsOf(mediaId);
            return noContent();
        }
        if (p.length == 3 && p[2].equals("reactions") && m.equals("GET")) return ok(reactionsOf(mediaId));
        if (p.length == 4 && p[2].equals("reactions") && m.equals("POST")) return ok(addReaction(me, mediaId, p[3]));
        if (p.length == 4 && p[2].equals("reactions") && m.equals("DELETE")) {
            List<Map<String, Object>> list = reactions.computeIfAbsent(mediaId, k -> new ArrayList<>());
            list.removeIf(r -> me.equals(r.get("contactId")) && p[3].equals(r.get("type")));
            touchThreadsOf(mediaId);
            return noContent();
        }
        return notFound();
    }

    /** A user's reaction of this type to a message: the one they already gave, or a new one. */
    private Map<String, Object> addReaction(String me, String mediaId, String type) {
        List<Map<String, Object>> list = reactions.computeIfAbsent(mediaId, k -> new ArrayList<>());
        for (Map<String, Object> r : list) {
            if (me.equals(r.get("contactId")) && type.equals(r.get("type"))) return r;
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", "r" + ids.incrementAndGet());
        r.put("mediaId", mediaId);
        r.put("contactId", me);
        r.put("type", type);
        r.put("createDate", now());
        list.add(r);
        touchThreadsOf(mediaId);
        return r;
    }

    private Reply uploadChunk(String session, Call c) {
        Upload upload = uploads.get(session);
        if (upload == null) return notFound();
        String range = c.headers.get("content-range");
        long have = upload.bytes.size();
        if (range != null && range.startsWith("bytes */")) {
            // status check: tell how much is stored
            return have >= upload.total ? complete(upload) : incomplete(have);
        }
        uploadRanges.add(range == null ? "" : range);
        long from = have;
        if (range != null && range.startsWith("bytes ")) {
            from = Long.parseLong(range.substring(6, range.indexOf('-')));
        }
        if (from > have) return incomplete(have);
        int skip = (int) (have - from);
        long cut = cutNextUpload;
        cutNextUpload = -1;
        int end = cut < 0 ? c.body.length : (int) Math.min(c.body.length, cut);
        if (skip < end) upload.bytes.write(c.body, skip, end - skip);
        if (cut >= 0) return new Reply(503, error("connection cut"));
        return upload.bytes.size() >= upload.total ? complete(upload) : incomplete(upload.bytes.size());
    }

    private Reply complete(Upload upload) {
        files.put(upload.fileId, new StoredFile(upload.mimeType == null ? "application/octet-stream" : upload.mimeType, upload.bytes.toByteArray()));
        return new Reply(200, null);
    }

    private static Reply incomplete(long have) {
        Reply r = new Reply(308, null);
        return have > 0 ? r.header("Range", "bytes=0-" + (have - 1)) : r;
    }

    /** Upload metadata: the media record of an upload (PUT users/{owner}/media/{mediaId}). */
    private Reply saveMetadata(String owner, String mediaId, Call c) {
        Map<String, Object> params = map(c);
        Map<String, Object> video = media.get(mediaId);
        if (video == null) video = newMedia(mediaId, owner, null);
        Object url = params.get("mediaUrl");
        if (url != null) {
            video.put("url", url);
            video.put("transcodedUrl", url);
            String fileId = url.toString().substring(url.toString().lastIndexOf('/') + 1);
            StoredFile f = files.get(fileId);
            if (f != null) {
                video.put("mimeType", f.mimeType);
                if (f.mimeType.startsWith("image/")) video.put("defaultThumbnail", url);
            }
        }
        if (params.get("textContent") != null) {
            video.put("mimeType", "text/plain");
            video.put("transcript", transcript("SUCCESS", str(params.get("textContent"))));
            textFile(video, str(params.get("textContent")));
        }
        if (params.get("providedTranscript") != null) video.put("transcript", transcript("SUCCESS", str(params.get("providedTranscript"))));
        if (params.get("mentions") != null) video.put("mentions", params.get("mentions"));
        if (params.get("publicWithinOrg") != null) video.put("publicAccessWithinOrg", Boolean.valueOf(String.valueOf(params.get("publicWithinOrg"))));
        touchThreadsOf(mediaId);
        return noContent();
    }

    private Reply send(String me, Map<String, Object> params) {
        String mediaId = str(params.get("mediaId"));
        Map<String, Object> video = media.get(mediaId);
        if (video == null) return new Reply(404, error("no such media: " + mediaId));
        String shareId = str(params.get("shareId"));
        if (shareId != null) {
            // a forward: a new message with the same content
            Map<String, Object> copy = newMedia("m" + ids.incrementAndGet(), me, (String) video.get("mimeType"));
            for (String k : Arrays.asList("url", "transcodedUrl", "defaultThumbnail", "transcript", "links", "gifAnim")) {
                if (video.get(k) != null) copy.put(k, video.get(k));
            }
            mediaId = (String) copy.get("id");
        }
        List<String> toUsers = csv(params.get("sharedWith"));
        List<String> toGroups = csv(params.get("sharedWithGroups"));
        if (toUsers.isEmpty() && toGroups.isEmpty()) return new Reply(400, error("no recipient"));
        deliver(mediaId, me, toUsers, toGroups);
        return noContent();
    }

    private void deliver(String mediaId, String ownerId, List<String> toUsers, List<String> toGroups) {
        Map<String, Object> video = media.get(mediaId);
        Set<String> keys = mediaThreads.computeIfAbsent(mediaId, k -> new LinkedHashSet<>());
        List<Object> sharedWith = new ArrayList<>();
        for (String to : toUsers) {
            keys.add(directKey(ownerId, to));
            sharedWith.add(to);
            if (!to.equals(ownerId)) unseen.computeIfAbsent(to, k -> new LinkedHashSet<>()).add(mediaId);
        }
        for (String groupId : toGroups) {
            Map<String, Object> g = groups.get(groupId);
            if (g == null) continue;
            keys.add("g:" + groupId);
            for (Object member : list(g.get("members"))) {
                if (!member.equals(ownerId)) unseen.computeIfAbsent((String) member, k -> new LinkedHashSet<>()).add(mediaId);
            }
        }
        video.put("sharedWith", sharedWith);
        String at = now();
        video.put("messageCreateDate", at);
        touchThreadsOf(mediaId);
    }

    private Reply compose(String me, Call c) {
        // layer0 names the base media; the others are pictures laid over it. Laying them over is a renderer's
        // work, not rebuilt here: the result is a new media of the base's type and file.
        Map<String, byte[]> parts = multipart(c);
        Map<?, ?> base = (Map<?, ?>) fromJson(new String(parts.getOrDefault("layer0", "{}".getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8));
        Map<String, Object> source = base == null ? null : media.get(str(base.get("contentId")));
        if (source == null) return notFound();
        Map<String, Object> video = newMedia("m" + ids.incrementAndGet(), me, str(source.get("mimeType")));
        for (String key : Arrays.asList("url", "transcodedUrl", "defaultThumbnail")) {
            if (source.containsKey(key)) video.put(key, source.get(key));
        }
        return ok(video);
    }

    /** A text message's text is served as a file too, under its url and public url. */
    private void textFile(Map<String, Object> video, String text) {
        String fileUrl = storeFile("text/plain", text.getBytes(StandardCharsets.UTF_8));
        video.put("url", fileUrl);
        video.put("publicMediaUrl", fileUrl);
    }

    /** Holds a file under a new id; returns the URL it is served at. */
    private String storeFile(String mimeType, byte[] bytes) {
        String fileId = "f" + ids.incrementAndGet();
        files.put(fileId, new StoredFile(mimeType, bytes));
        return fileUrl(fileId);
    }

    private String fileUrl(String fileId) {
        return url() + "files/" + fileId;
    }

    private Reply deleteMedia(String me, String mediaId) {
        Map<String, Object> video = media.get(mediaId);
        if (video == null) return notFound();
        if (!me.equals(video.get("ownerContactId"))) return new Reply(403, error("not yours"));
        touchThreadsOf(mediaId);
        media.remove(mediaId);
        return noContent();
    }

    private Map<String, Object> newMedia(String id, String owner, String mimeType) {
        Map<String, Object> video = new LinkedHashMap<>();
        video.put("id", id);
        video.put("ownerContactId", owner);
        video.put("mimeType", mimeType);
        video.put("createDate", now());
        video.put("publicAccessWithinOrg", false);
        video.put("organization", users.containsKey(owner) ? users.get(owner).get("domain") : null);
        video.put("watchStatusInfoForWatchers", new LinkedHashMap<String, Object>());
        media.put(id, video);
        return video;
    }

    /** A media record as a viewer sees it (reactions, watched). */
    private Map<String, Object> view(String me, Map<String, Object> video) {
        Map<String, Object> v = new LinkedHashMap<>(video);
        String id = (String) video.get("id");
        v.put("watched", !unseen.getOrDefault(me, Collections.<String>emptySet()).contains(id));
        List<Object> rs = new ArrayList<>();
        for (Map<String, Object> r : reactions.getOrDefault(id, Collections.<Map<String, Object>>emptyList())) {
            Map<String, Object> reaction = new LinkedHashMap<>();
            reaction.put("contactId", r.get("contactId"));
            reaction.put("type", r.get("type"));
            reaction.put("emoji", emoji(String.valueOf(r.get("type"))));
            reaction.put("createDate", r.get("createDate"));
            rs.add(reaction);
        }
        v.put("reactions", rs);
        return v;
    }

    private void watch(String me, String mediaId, Map<?, ?> status) {
        Map<String, Object> video = media.get(mediaId);
        if (video == null) return;
        @SuppressWarnings("unchecked")
        Map<String, Object> watchers = (Map<String, Object>) video.get("watchStatusInfoForWatchers");
        Map<?, ?> old = (Map<?, ?>) watchers.get(me);
        Map<String, Object> w = new LinkedHashMap<>();
        w.put("contactId", me);
        w.put("positionSeconds", status.get("positionSeconds") == null ? 0.0 : status.get("positionSeconds"));
        w.put("complete", Boolean.TRUE.equals(status.get("complete")));
        w.put("watchedAt", now());
        w.put("viewCount", old == null ? 1 : ((Number) old.get("viewCount")).intValue() + 1);
        watchers.put(me, w);
        markSeen(me, mediaId);
    }

    private void markSeen(String me, String mediaId) {
        if (unseen.getOrDefault(me, Collections.<String>emptySet()).remove(mediaId)) touchThreadsOf(mediaId);
    }

    private static Instant created(Map<String, Object> video) {
        return Instant.parse(normalise(String.valueOf(video.get("createDate"))));
    }

    // ---- saves, reminders, transcription --------------------------------------------------------------

    private Reply savesRoute(String me, Call c) {
        String[] p = c.path;
        String m = c.method;
        Map<String, Map<String, Object>> mine = saves.computeIfAbsent(me, k -> new LinkedHashMap<>());
        if (p.length == 1 && m.equals("GET")) return ok(saveList(me, mine));
        if (p.length == 2 && m.equals("GET")) {
            Map<String, Object> s = mine.get(p[1]);
            return s == null ? new Reply(204, null) : ok(saveView(me, s));
        }
        if (p.length == 1 && m.equals("POST")) {
            for (Object id : list(json(c))) {
                if (!media.containsKey(id) || mine.containsKey(id)) continue;
                Map<String, Object> s = new LinkedHashMap<>();
                s.put("id", "s" + ids.incrementAndGet());
                s.put("contactId", me);
                s.put("mediaId", id);
                s.put("savedAt", now());
                mine.put((String) id, s);
            }
            return ok(saveList(me, mine));
        }
        if (p.length == 1 && m.equals("DELETE")) {
            for (Object id : list(json(c))) mine.remove(id);
            return ok(saveList(me, mine));
        }
        return notFound();
    }

    private List<Object> saveList(String me, Map<String, Map<String, Object>> mine) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> s : mine.values()) list.add(saveView(me, s));
        return list;
    }

    private Map<String, Object> saveView(String me, Map<String, Object> save) {
        Map<String, Object> s = new LinkedHashMap<>(save);
        Map<String, Object> video = media.get(save.get("mediaId"));
        if (video != null) s.put("media", view(me, video));
        return s;
    }

    private Reply remindersRoute(String me, Call c) {
        String[] p = c.path;
        String m = c.method;
        if (p.length == 1 && m.equals("GET")) {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> r : reminders.values()) if (me.equals(r.get("recipientId"))) list.add(r);
            return ok(list);
        }
        if (p.length == 1 && m.equals("POST")) {
            Map<String, Object> r = map(c);
            r.put("id", "rem" + ids.incrementAndGet());
            r.put("recipientId", me);
            reminders.put((String) r.get("id"), r);
            return ok(r);
        }
        if (p.length == 2 && m.equals("PUT")) {
            if (!reminders.containsKey(p[1])) return notFound();
            Map<String, Object> r = map(c);
            r.put("id", p[1]);
            r.put("recipientId", me);
            reminders.put(p[1], r);
            return ok(r);
        }
        return notFound();
    }

    private Reply transcription(String me, Call c) {
        String[] p = c.path;
        String m = c.method;
        // orgs/{org}/users/{user}/media/{mediaId}/transcription
        if (p.length == 7 && p[4].equals("media") && p[6].equals("transcription") && m.equals("POST")) {
            Map<String, Object> video = media.get(p[5]);
            if (video == null) return notFound();
            Map<?, ?> t = (Map<?, ?>) video.get("transcript");
            String text = t == null ? "" : str(t.get("text"));
            Map<String, Object> provider = new LinkedHashMap<>();
            provider.put("status_code", "200");
            provider.put("filtered_result", text);
            provider.put("confidence", t == null ? 0.0 : 0.9);
            Map<String, Object> keywords = new LinkedHashMap<>();
            List<Object> words = new ArrayList<>();
            for (String w : (text == null ? "" : text).split("\\W+")) if (w.length() > 4 && !words.contains(w.toLowerCase())) words.add(w.toLowerCase());
            keywords.put("keywords_filtered", words);
            provider.put("keywords", keywords);
            Map<String, Object> response = new LinkedHashMap<>();
            response.put("speech", provider);
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("response", response);
            return ok(r);
        }
        // orgs/{org}/users/{user}/transcription-streams[/{resourceId}]
        if (p[4].equals("transcription-streams")) {
            if (p.length == 5 && m.equals("POST")) {
                transcriptionChunks.put(str(map(c).get("resource_id")), new ArrayList<Map<String, Object>>());
                return noContent();
            }
            if (p.length == 6 && m.equals("PUT")) {
                List<Map<String, Object>> chunks = transcriptionChunks.get(p[5]);
                if (chunks == null) return notFound();
                chunks.add(map(c));
                return noContent();
            }
        }
        return notFound();
    }

    // ---- outside services: Giphy, Slack, Google contacts, analytics, public email domains -------------

    /** The list of public (personal) email domains the sign-in screen reads: a header line, then a domain a line. */
    private static final String PUBLIC_EMAIL_DOMAINS = "domain\ngmail.com\nyahoo.com\nhotmail.com\noutlook.com\n";

    private Reply giphy(String what, String q) {
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> gif : gifs) {
            if (what.equals("search") && (q == null || !String.valueOf(gif.get("tag")).contains(q.toLowerCase()))) continue;
            Map<String, Object> small = new LinkedHashMap<>();
            small.put("url", fileUrl((String) gif.get("id")));
            small.put("width", "8");
            small.put("height", "8");
            Map<String, Object> images = new LinkedHashMap<>();
            images.put("fixed_width_small", small);
            images.put("downsized", Collections.singletonMap("url", fileUrl((String) gif.get("id"))));
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", gif.get("id"));
            item.put("images", images);
            data.add(item);
        }
        if (!what.equals("search") && !what.equals("trending")) return notFound();
        return ok(Collections.singletonMap("data", data));
    }

    private Reply slack(String method, Call c) {
        Map<String, Object> r = new LinkedHashMap<>();
        if (method.equals("oauth.access")) {
            String token = slackCodes.remove(c.query.get("code"));
            r.put("ok", token != null);
            if (token == null) r.put("error", "invalid_code");
            else {
                slackTokens.add(token);
                r.put("access_token", token);
            }
            return ok(r);
        }
        if (method.equals("users.list")) {
            boolean valid = slackTokens.contains(c.query.get("token"));
            r.put("ok", valid);
            if (valid) r.put("members", slackMembers);
            else r.put("error", "invalid_auth");
            return ok(r);
        }
        return notFound();
    }

    private Reply googleContacts(Call c) {
        String auth = c.headers.get("authorization");
        if (auth == null || !auth.startsWith("Bearer ")) return new Reply(401, error("no token"));
        return ok(Collections.singletonMap("feed", Collections.singletonMap("entry", googleContacts)));
    }

    private Reply analytics(String kind, Call c) {
        String data = parseForm(c.text()).get("data");
        if (data == null) return new Reply(400, error("no data"));
        for (Object event : list(fromJson(new String(java.util.Base64.getDecoder().decode(data), StandardCharsets.UTF_8)))) {
            Map<String, Object> record = new LinkedHashMap<>();
            record.put("kind", kind);
            record.put("event", event);
            analytics.add(record);
        }
        return new Reply(200, "1".getBytes(StandardCharsets.UTF_8));
    }

    // ---- helpers ------------------------------------------------------------------------------------

    /** The emoji a reaction shows as: media records carry it with each reaction. */
    private static String emoji(String type) {
        switch (type) {
            case "like": return "\uD83D\uDC4D";
            case "love": return "\u2764";
            case "laugh": return "\uD83D\uDE02";
            default: return "\uD83D\uDE2E";
        }
    }

    /** A reaction type, with its pictures (a disc in its colour with its word) served as files. */
    private Map<String, Object> reactionType(String type, int position, int rgb) {
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("type", type);
        t.put("url", storeFile("image/png", reactionPicture(type, rgb, 28)));
        t.put("high_resolution_url", storeFile("image/png", reactionPicture(type, rgb, 56)));
        t.put("position", position);
        return t;
    }

    private static byte[] reactionPicture(String word, int rgb, int size) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(size, size, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new java.awt.Color(rgb));
        g.fillOval(0, 0, size, size);
        g.setColor(java.awt.Color.WHITE);
        g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.BOLD, size / 4));
        java.awt.FontMetrics metrics = g.getFontMetrics();
        g.drawString(word, (size - metrics.stringWidth(word)) / 2, (size - metrics.getHeight()) / 2 + metrics.getAscent());
        g.dispose();
        return encode(image, "png");
    }

    private static byte[] encode(java.awt.image.BufferedImage image, String format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, format, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static Map<String, Object> transcript(String status, String text) {
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("status", status);
        t.put("text", text);
        return t;
    }

    private static Reply ok(Object body) {
        return new Reply(200, body);
    }

    private static Reply noContent() {
        return new Reply(204, null);
    }

    private static Reply notFound() {
        return new Reply(404, error("not found"));
    }

    private static Map<String, Object> error(String message) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("error", message);
        return e;
    }

    private static String now() {
        return Instant.now().truncatedTo(java.time.temporal.ChronoUnit.MILLIS).toString();
    }

    /** Joda writes offsets such as +00:00; java.time wants them too but not a bare date. */
    private static String normalise(String iso) {
        return java.time.OffsetDateTime.parse(iso.length() == 10 ? iso + "T00:00:00Z" : iso).toInstant().toString();
    }

    static String str(Object o) {
        return o == null ? null : String.valueOf(o);
    }

    private static int intParam(String s) {
        return s == null ? 0 : (int) Double.parseDouble(s);
    }

    private static List<String> csv(Object o) {
        List<String> list = new ArrayList<>();
        if (o instanceof List) {
            for (Object x : (List<?>) o) list.add(String.valueOf(x));
        } else if (o != null) {
            for (String s : String.valueOf(o).split(",")) if (!s.trim().isEmpty()) list.add(s.trim());
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<Object>();
    }

    private static Object json(Call c) {
        String text = c.text();
        return text.trim().isEmpty() ? null : fromJson(text);
    }

    static Object fromJson(String text) {
        try {
            return JSON.fromJson(text);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Call c) {
        Object o = json(c);
        return o instanceof Map ? new LinkedHashMap<>((Map<String, Object>) o) : new LinkedHashMap<String, Object>();
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        try {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq < 0) map.put(URLDecoder.decode(pair, "UTF-8"), "");
                else map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(Call c) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        String type = c.headers.getOrDefault("content-type", "");
        int b = type.indexOf("boundary=");
        if (b < 0) return parts;
        byte[] boundary = ("--" + type.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = c.body;
        int pos = indexOf(body, boundary, 0);
        while (pos >= 0) {
            int start = pos + boundary.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, boundary, headerEnd);
            if (headerEnd < 0 || next < 0) break;
            String head = new String(body, start, headerEnd - start, StandardCharsets.ISO_8859_1);
            int n = head.indexOf("name=\"");
            String name = n < 0 ? "part" + parts.size() : head.substring(n + 6, head.indexOf('"', n + 6));
            parts.put(name, Arrays.copyOfRange(body, headerEnd + 4, next - 2));
            pos = next;
        }
        return parts;
    }

    private static byte[] multipartFile(Call c) {
        Map<String, byte[]> parts = multipart(c);
        return parts.isEmpty() ? c.body : parts.values().iterator().next();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
