package com.lorrera.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the stand-in servers (stubs/), points the app at them through its settings, signs in a
 * person of a small team with a few conversations, starts the launcher activity, follows it to the screen it
 * opens, prints the visible texts and writes target/screenshot.png.
 *   mvn -q test -Dtest=LaunchApp            (-Dstart.signedOut=true starts with no session: the sign-in screen)
 * Not a *Test class, so a plain `mvn test` does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIns standIns = StandIns.start(app);
        String ann = standIns.backend.addUser("ann@acme.example", "Ann", "Lee", "password1");
        String bob = standIns.backend.addUser("bob@acme.example", "Bob", "Stone", "password1");
        String cai = standIns.backend.addUser("cai@acme.example", "Cai", "Wu", "password1");
        String team = standIns.backend.createGroup(ann, "Design team", Arrays.asList(bob, cai));
        standIns.backend.postMessage(bob, "text/plain", "Morning! The new mockups are up.", Arrays.asList(ann), null);
        standIns.backend.postMessage(cai, "text/plain", "Standup moved to 10:30", null, Arrays.asList(team));
        if (!Boolean.getBoolean("start.signedOut")) standIns.signInAs(ann);
        System.out.println("== stand-ins: backend " + standIns.backend.url() + ", sign-in " + standIns.signIn.domain()
                + " (accounts ann/bob/cai@acme.example, password password1)");

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        String name = found.get(0).activityInfo.name;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        main.setClassName(app, name);
        Activity activity = Robolectric.buildActivity(cls, main).setup().get();
        System.out.println("== launched " + name);
        // the launcher routes on: follow the activities it starts
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> nextClass = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            activity = Robolectric.buildActivity(nextClass, next).setup().get();
            System.out.println("== started " + nextClass.getName());
        }
        StandIns.settle(3000);
        View decor = activity.getWindow().getDecorView();
        printTexts(decor);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("screenshot", "target/screenshot.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot " + png + " (" + decor.getWidth() + "x" + decor.getHeight() + ")");
        standIns.stop();
    }

    private static void printTexts(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence h = ((TextView) v).getHint();
            if (t != null && t.length() > 0) System.out.println("text: " + t);
            else if (h != null && h.length() > 0) System.out.println("hint: " + h);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) printTexts(g.getChildAt(i));
        }
    }
}
