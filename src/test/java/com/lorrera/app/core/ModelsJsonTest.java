package com.lorrera.app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.lorrera.app.HelpfulApplication;
import com.lorrera.app.StandIns;
import com.lorrera.app.models.Employee;
import com.lorrera.app.models.HelpfulAdapterFactory;
import com.lorrera.app.models.ThreadSummary;
import com.lorrera.app.models.ThreadsResponse;
import com.lorrera.app.models.User;
import com.lorrera.app.models.VideoBucket;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Types;

import java.lang.annotation.Annotation;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Library names and models: the payloads the backend carries go through the app's own Moshi
 * (HelpfulApplication.moshi with HelpfulAdapterFactory) and back without losing what the app reads.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelsJsonTest {

    private StandIns standIns;
    private String ann;
    private String bob;
    private String token;

    @Before
    public void setUp() throws Exception {
        standIns = StandIns.start(RuntimeEnvironment.getApplication());
        ann = standIns.backend.addUser("ann@acme.example", "Ann", "Lee", "password1");
        bob = standIns.backend.addUser("bob@acme.example", "Bob", "Stone", "password1");
        String cai = standIns.backend.addUser("cai@acme.example", "Cai", "Wu", "password1");
        String team = standIns.backend.createGroup(ann, "Design team", Arrays.asList(bob, cai));
        standIns.backend.postMessage(bob, "text/plain", "Morning!", Collections.singletonList(ann), null);
        standIns.backend.postMessage(cai, "text/plain", "Standup at 10:30", null, Collections.singletonList(team));
        token = standIns.backend.tokenFor(ann);
    }

    @After
    public void tearDown() {
        standIns.stop();
    }

    /** The stand-in's JSON for a path, as the signed-in Ann gets it. */
    private String get(String path) throws Exception {
        Request request = new Request.Builder().url(standIns.backend.url() + path)
                .header("Authorization", "Bearer " + token).build();
        return new OkHttpClient().newCall(request).execute().body().string();
    }

    /** Reads the server's JSON, writes it and reads that again: the second writing equals the first. */
    private static <T> T roundTrip(String json, Type type) throws Exception {
        JsonAdapter<T> adapter = HelpfulApplication.moshi.adapter(type);
        T first = adapter.fromJson(json);
        String written = adapter.toJson(first);
        T second = adapter.fromJson(written);
        assertEquals(written, adapter.toJson(second));
        return second;
    }

    @Test
    public void threadsResponseWithSummariesSurvivesARoundTrip() throws Exception {
        ThreadsResponse threads = roundTrip(get("threads"), ThreadsResponse.class);

        assertNotNull(threads.incrementalToken());
        assertEquals(2, threads.threadSummaries().size());
        ThreadSummary direct = null;
        ThreadSummary group = null;
        for (ThreadSummary s : threads.threadSummaries()) {
            if (s.group() != null) group = s; else direct = s;
        }
        assertEquals(bob, direct.getThreadId());
        assertEquals("Morning!", direct.mostRecentVideo().getTranscriptText());
        assertEquals(1, direct.unwatchedVideoIds().size());
        assertEquals("Design team", group.group().name());
        assertEquals(3, group.group().getMembers().size());
        assertNotNull(group.mostRecentVideo().createDate());
    }

    @Test
    public void messageSurvivesARoundTrip() throws Exception {
        String mediaId = standIns.backend.postMessage(bob, "text/plain", "A message", Collections.singletonList(ann), null);

        VideoBucket bucket = roundTrip(get("media/" + mediaId), VideoBucket.class);

        assertEquals(bob, bucket.getThreadId());
        assertEquals(mediaId, bucket.getVideos().get(0).id());
        assertEquals(bob, bucket.getVideos().get(0).ownerContactId());
        assertEquals("A message", bucket.getVideos().get(0).getTranscriptText());
        assertEquals(standIns.backend.media(mediaId).get("url"), bucket.getVideos().get(0).url());
        assertEquals(Collections.singletonList(ann), bucket.getVideos().get(0).sharedWith());
    }

    @Test
    public void userAndEmployeesSurviveARoundTrip() throws Exception {
        User user = roundTrip(get("users/me"), User.class);
        List<Employee> employees = roundTrip(get("employees"), Types.newParameterizedType(List.class, Employee.class));

        assertEquals(ann, user.getId());
        assertEquals("ann@acme.example", user.getEmail());
        assertEquals("Lee", user.getLastname());
        assertEquals(3, employees.size());
        assertEquals("Bob", employees.get(1).getFirstname());
        assertEquals("acme.example", employees.get(1).getDomain());
    }

    @Retention(RetentionPolicy.RUNTIME)
    @interface Qualified {
    }

    @Test
    public void factoryLeavesTypesItDoesNotServeToMoshi() throws Exception {
        JsonAdapter.Factory factory = HelpfulAdapterFactory.create();
        Annotation qualifier = ModelsJsonTest.class.getDeclaredMethod("qualified").getAnnotation(Qualified.class);

        assertNull(factory.create(Employee.class, Collections.<Annotation>emptySet(), HelpfulApplication.moshi));
        assertNull(factory.create(Types.newParameterizedType(List.class, ThreadSummary.class), Collections.<Annotation>emptySet(), HelpfulApplication.moshi));
        assertNull(factory.create(ThreadSummary.class, Collections.singleton(qualifier), HelpfulApplication.moshi));
        assertNotNull(factory.create(ThreadSummary.class, Collections.<Annotation>emptySet(), HelpfulApplication.moshi));
    }

    @Qualified
    private static void qualified() {
    }
}
