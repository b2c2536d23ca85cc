package com.lorrera.app.api;

import android.content.Context;

import com.lorrera.app.AppInitializer;
import com.lorrera.app.HelpfulApplication;
import com.lorrera.app.models.Link;
import com.lorrera.app.models.Transcript;
import com.lorrera.app.models.Video;
import com.lorrera.app.slack.models.SlackToken;
import com.lorrera.app.utils.PreferenceUtils;
import com.lorrera.app.video.giphy.GiphyGifListResponse;
import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.moshi.MoshiConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

/**
 * Builds the clients of the backend and of the outside services. Backend requests carry the id
 * token from PreferenceUtils.getIdToken and go to PreferenceUtils.getBaseUrl, read again whenever
 * a client is built, so a changed setting takes effect. Requests to other hosts (media downloads,
 * the upload session, Giphy, Slack) carry no token.
 */
public final class ApiClients {

    /**
     * Preferences file of the outside services' base urls. Kept apart from the default
     * preferences, which every email lookup and sign-out clears.
     */
    public static final String SETTINGS = "service_settings";
    private static final String GIPHY_BASE_URL_KEY = "giphy_api_baseurl";
    private static final String GIPHY_BASE_URL = "https://api.giphy.com/v1/gifs/";
    private static final String GIPHY_API_KEY = "YOUR_GIPHY_API_KEY";
    private static final String SLACK_BASE_URL_KEY = "slack_api_baseurl";
    private static final String SLACK_BASE_URL = "https://slack.com/api/";
    private static final String CONTACTS_FEED_BASE_URL_KEY = "google_contacts_baseurl";
    private static final String CONTACTS_FEED_BASE_URL = "https://www.google.com/m8/feeds/";
    private static final String PUBLIC_EMAILS_URL_KEY = "public_emails_url";
    private static final String PUBLIC_EMAILS_URL = "https://s3.amazonaws.com/publicemails/publicemails.csv";

    /** The app's one Moshi (its models' adapters and converters). */
    static final Moshi moshi = HelpfulApplication.moshi;

    private static Context context;

    private static OkHttpClient client;
    private static Retrofit retrofit;
    private static String retrofitBaseUrl;

    private ApiClients() {
    }

    /**
     * Called once from the Application; the settings are read through this context.
     */
    public static void init(Context context) {
        ApiClients.context = context.getApplicationContext();
    }

    /**
     * Drops the built clients, so the next call builds them afresh.
     */
    public static synchronized void resetSession() {
        client = null;
        retrofit = null;
        retrofitBaseUrl = null;
    }

    public static HelpfulApi getApi() {
        return backend().create(HelpfulApi.class);
    }

    public static HelpfulApi getInstance() {
        return getApi();
    }

    public static HelpfulApi getService() {
        return getApi();
    }

    public static HelpfulApi getApiService() {
        return getApi();
    }

    public static UploadApi uploadApi() {
        return backend().create(UploadApi.class);
    }

    public static UserService userService() {
        return backend().create(UserService.class);
    }

    public static HelpfulApi supplier() {
        return getApi();
    }

    public static ComposeApi composeApi() {
        return backend().create(ComposeApi.class);
    }

    public static DownloadApi getDownloadApi() {
        return build(PreferenceUtils.getBaseUrl(context), client()).create(DownloadApi.class);
    }

    public static GcpUploadApi gcpUploadApi(String uploadUri) {
        return new GcpUploadApi(client(), uploadUri);
    }

    public static GiphyApi getGiphyApi() {
        return build(setting(GIPHY_BASE_URL_KEY, GIPHY_BASE_URL), client()).create(GiphyApi.class);
    }

    public static SlackApi slackApi() {
        return build(setting(SLACK_BASE_URL_KEY, SLACK_BASE_URL), client()).create(SlackApi.class);
    }

    public static SlackAuthApi slackAuthApi() {
        return build(setting(SLACK_BASE_URL_KEY, SLACK_BASE_URL), client()).create(SlackAuthApi.class);
    }

    /** The Google contacts feed's base (ends with '/'). */
    public static String contactsFeedBaseUrl() {
        return setting(CONTACTS_FEED_BASE_URL_KEY, CONTACTS_FEED_BASE_URL);
    }

    /** The list of public email domains (a header line, then a domain a line). */
    public static String publicEmailsUrl() {
        return setting(PUBLIC_EMAILS_URL_KEY, PUBLIC_EMAILS_URL);
    }

    private static String setting(String key, String defaultValue) {
        return context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    /**
     * The shared client without the id token.
     */
    private static synchronized OkHttpClient client() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            AppInitializer.configureClient(builder);
            client = builder.build();
        }
        return client;
    }

    /**
     * The backend's Retrofit, rebuilt when the base url setting has changed.
     */
    private static synchronized Retrofit backend() {
        String baseUrl = PreferenceUtils.getBaseUrl(context);
        if (retrofit == null || !baseUrl.equals(retrofitBaseUrl)) {
            OkHttpClient authClient = client().newBuilder()
                    .addInterceptor(new Interceptor() {
                        @Override public okhttp3.Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();
                            String idToken = PreferenceUtils.getIdToken(context);
                            if (idToken != null) {
                                request = request.newBuilder()
                                        .header("Authorization", "Bearer " + idToken)
                                        .build();
                            }
                            return chain.proceed(request);
                        }
                    })
                    .build();
            retrofit = build(baseUrl, authClient);
            retrofitBaseUrl = baseUrl;
        }
        return retrofit;
    }

    private static Retrofit build(String baseUrl, OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    /**
     * Synchronous backend calls of MediaService.
     */
    public interface UserService {

        @PUT("users/{userId}/media/{mediaId}/link")
        Call<Void> updateLink(@Path("userId") String authorId, @Path("mediaId") String mediaId,
                              @Body Link link);

        @PUT("users/{userId}/media/{mediaId}/transcription")
        Call<Void> updateTranscript(@Path("userId") String userId, @Path("mediaId") String mediaId,
                                    @Body Transcript transcript);

        @POST("saves")
        Call<Void> addToSaves(@Body Set<String> mediaIds);
    }

    /**
     * Lays sticker images over uploaded media: part layer0 is JSON {"contentId": mediaId}, parts
     * layer1..n are PNG images in order. Answers the new media.
     */
    public interface ComposeApi {

        @Multipart
        @POST("media/compose")
        Call<Video> compose(@PartMap Map<String, RequestBody> layers);
    }

    public interface DownloadApi {

        @Streaming
        @GET
        Observable<ResponseBody> download(@Url String url);
    }

    public interface GiphyApi {

        @GET("trending?api_key=" + GIPHY_API_KEY)
        Observable<GiphyGifListResponse> getTrending();

        @GET("search?api_key=" + GIPHY_API_KEY)
        Observable<GiphyGifListResponse> search(@Query("q") String query);
    }

    public interface SlackAuthApi {

        @GET("oauth.access")
        Observable<SlackToken> requestAccessToken(@Query("code") String code);
    }
}
