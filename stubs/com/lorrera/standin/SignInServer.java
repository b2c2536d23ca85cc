/*
 * Stand-in for the sign-in service the app reaches through the Auth0 Android SDK (api.AuthClient): a plain
 * HTTP server on 127.0.0.1 answering the calls that SDK makes (password login /oauth/ro, sign-up
 * /dbconnections/signup, password reset /dbconnections/change_password, token refresh /delegation, and the web
 * flow's code exchange /oauth/token), and the company sign-in page's redirect back to the app
 * (authorizationRedirect). It is not the real service. Its accounts are the backend stand-in's users, and every
 * id token it issues is a bearer token the backend stand-in accepts. The app is pointed at it through
 * AuthClient.setAccount (the app's sign-in settings).
 */
package com.lorrera.standin;

import static com.lorrera.standin.BackendServer.JSON;
import static com.lorrera.standin.BackendServer.fromJson;
import static com.lorrera.standin.BackendServer.parseForm;
import static com.lorrera.standin.BackendServer.readAll;
import static com.lorrera.standin.BackendServer.str;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SignInServer {

    public static final String CLIENT_ID = "standin-client";

    private final HttpServer server;
    private final BackendServer backend;
    private final Map<String, String> refreshTokens = new HashMap<>();
    /** web flow: authorization code -> [user id, nonce, code challenge] of the authorize request, see {@link #authorizationCode} */
    private final Map<String, String[]> codes = new HashMap<>();
    private final List<String> passwordResets = new ArrayList<>();

    public SignInServer(BackendServer backend) throws IOException {
        this.backend = backend;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    public SignInServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The domain to give the SDK: http://127.0.0.1:port (the SDK keeps a domain starting with "http"). */
    public String domain() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * What the company's sign-in page does when a person signs in there, given the authorize URL the app
     * opened in the browser: it sends the browser to the request's redirect_uri with a code bound to that
     * request's nonce and PKCE challenge, and the request's state. Returns that redirect's Location.
     */
    public synchronized String authorizationRedirect(String email, String authorizeUrl) {
        String userId = backend.userByEmail(email);
        if (userId == null) throw new IllegalArgumentException("no account for " + email);
        Map<String, String> query = parseForm(URI.create(authorizeUrl).getRawQuery());
        String code = "c-" + UUID.randomUUID();
        codes.put(code, new String[]{userId, query.get("nonce"), query.get("code_challenge")});
        try {
            return query.get("redirect_uri") + "?code=" + code + "&state=" + URLEncoder.encode(query.get("state"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized List<String> passwordResets() {
        return new ArrayList<>(passwordResets);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        Object body;
        try {
            Map<String, Object> params = parse(readAll(exchange.getRequestBody()));
            String path = exchange.getRequestURI().getPath();
            Object[] reply = route(exchange.getRequestMethod(), path, params);
            status = (Integer) reply[0];
            body = reply[1];
        } catch (RuntimeException e) {
            status = 400;
            body = error("invalid_request", String.valueOf(e));
        }
        byte[] out = body instanceof String ? ((String) body).getBytes(StandardCharsets.UTF_8)
                : JSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", body instanceof String ? "text/plain" : "application/json");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized Object[] route(String method, String path, Map<String, Object> p) {
        if (!method.equals("POST")) return reply(404, error("not_found", path));
        if (!CLIENT_ID.equals(p.get("client_id"))) return reply(401, error("unauthorized_client", "unknown client"));
        switch (path) {
            case "/oauth/ro": {
                String userId = backend.checkPassword(str(p.get("username")), str(p.get("password")));
                if (userId == null) return reply(401, error("invalid_user_password", "Wrong email or password."));
                return reply(200, credentials(userId, true, null));
            }
            case "/dbconnections/signup": {
                String email = str(p.get("email"));
                String password = str(p.get("password"));
                if (email == null || !email.contains("@")) return reply(400, error("invalid_signup", "Invalid sign up"));
                if (backend.userByEmail(email) != null) return reply(400, codeError("user_exists", "The user already exists."));
                if (password == null || password.length() < 8) {
                    Map<String, Object> e = codeError("invalid_password", "Password is too weak");
                    e.put("name", "PasswordStrengthError");
                    return reply(400, e);
                }
                String id = backend.addSignInAccount(email, password);
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("_id", id);
                r.put("email", email);
                r.put("email_verified", false);
                return reply(200, r);
            }
            case "/dbconnections/change_password": {
                String email = str(p.get("email"));
                if (email == null || email.isEmpty()) return reply(400, error("invalid_request", "email is required"));
                passwordResets.add(email);
                return reply(200, "We've just sent you an email to reset your password.");
            }
            case "/delegation": {
                String userId = refreshTokens.get(str(p.get("refresh_token")));
                if (userId == null) return reply(401, error("invalid_refresh_token", "Unknown or invalid refresh token."));
                return reply(200, credentials(userId, false, null));
            }
            case "/oauth/token": {
                String[] grant = codes.remove(str(p.get("code")));
                if (grant == null || !challenge(str(p.get("code_verifier"))).equals(grant[2])) {
                    return reply(403, error("invalid_grant", "Invalid authorization code"));
                }
                return reply(200, credentials(grant[0], true, grant[1]));
            }
            default:
                return reply(404, error("not_found", path));
        }
    }

    private Map<String, Object> credentials(String userId, boolean withRefreshToken, String nonce) {
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> claims = new LinkedHashMap<>();
        claims.put("iss", domain() + "/");
        claims.put("sub", "auth0|" + userId);
        claims.put("aud", CLIENT_ID);
        claims.put("email", backend.user(userId).get("email"));
        claims.put("iat", now);
        claims.put("exp", now + 36000);
        if (nonce != null) claims.put("nonce", nonce);
        String idToken = jwt(claims);
        backend.registerToken(idToken, userId);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id_token", idToken);
        r.put("access_token", "a-" + UUID.randomUUID());
        r.put("token_type", "bearer");
        r.put("expires_in", 36000);
        if (withRefreshToken) {
            String refresh = "r-" + UUID.randomUUID();
            refreshTokens.put(refresh, userId);
            r.put("refresh_token", refresh);
        }
        return r;
    }

    /** An unsigned-looking JWT (the app only reads its claims): header.payload.signature, base64url. */
    private static String jwt(Map<String, Object> claims) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String header = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String payload = b64.encodeToString(JSON.toJson(claims).getBytes(StandardCharsets.UTF_8));
        String signature = b64.encodeToString(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
        return header + "." + payload + "." + signature;
    }

    /** PKCE S256: base64url(sha256(verifier)) */
    private static String challenge(String verifier) {
        if (verifier == null) return "";
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object[] reply(int status, Object body) {
        return new Object[]{status, body};
    }

    private static Map<String, Object> error(String code, String description) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("error", code);
        e.put("error_description", description);
        return e;
    }

    private static Map<String, Object> codeError(String code, String description) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("code", code);
        e.put("description", description);
        return e;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> parse(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return new HashMap<>();
        Object o = fromJson(text);
        return o instanceof Map ? (Map<String, Object>) o : new HashMap<String, Object>();
    }
}
