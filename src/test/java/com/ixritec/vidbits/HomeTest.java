package com.ixritec.vidbits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.ixritec.vidbits.activity.MainActivity;
import com.ixritec.vidbits.activity.SplashActivity;
import com.smarteist.autoimageslider.SliderView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @BeforeClass
    public static void startServer() {
        TestHost.server();
    }

    @Test
    public void launcherOpensHomeWithListAndSlider() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.ixritec.vidbits");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView list = main.findViewById(R.id.recyclerview);
        SliderView slider = main.findViewById(R.id.imageSlider);
        assertTrue(list.getAdapter() != null);
        TestHost.waitFor("the categories", () -> list.getAdapter().getItemCount() == 4);
        TestHost.waitFor("the banners", () -> main.findViewById(R.id.cardview_slider).getVisibility() == View.VISIBLE);
        assertTrue(slider.getChildCount() > 1);
    }
}
