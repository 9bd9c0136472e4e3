/*
 * Starts the app as a phone does, by resolving the package's launch intent and building the
 * activity it names as a Splash. It grants READ_PHONE_STATE before the 3 s wait and delivers no
 * permission result by hand. It then opens OTPList from the intent Splash started, prints each
 * tab's title and page label, and writes a PNG of the first page.
 */
package com.normefen.ais.theubeg.ubegmotp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start: Robolectric launches the launcher activity the way the phone does, the user
 * grants READ_PHONE_STATE, 3 s pass, and the screen that opens is printed (and drawn to
 * target/start.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass makes a launcher activity that is not a Splash fail at once with
        // ClassCastException.
        Splash splash = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Splash.class), launcher).setup().get();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Splash opened: " + next.getComponent().getShortClassName());
        OTPList list = Robolectric.buildActivity(OTPList.class, next).setup().get();
        TabLayout tabs = list.findViewById(R.id.tablayouthead);
        ViewPager2 pager = list.findViewById(R.id.tabviewpager);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // false skips the smooth-scroll animation; the idle below then lets ViewPager2 lay out
            // and bind the page, so the label lookup finds its views.
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            // Only two label ids exist: index 0 takes label1 and any other index takes label2, so
            // a third tab would print page 2's label.
            TextView label = list.findViewById(i == 0 ? R.id.tokenbuttonlabel1 : R.id.tokenbuttonlabel2);
            System.out.println("Tab " + (i + 1) + ": " + tabs.getTabAt(i).getText() + " | page: " + label.getText());
        }
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        View root = list.getWindow().getDecorView();
        // A decor view with 0 width or height would make createBitmap throw
        // IllegalArgumentException.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory, and target must exist there or
        // FileOutputStream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen drawn to target/start.png");
    }
}
