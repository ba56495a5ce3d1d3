/*
 * Opens the result screen once for each outcome under Robolectric and checks its image, its text,
 * its native ad, and that its close control finishes it.
 */
package net.prinono.ace.vpn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.prinono.ace.vpn.AppHost;
import net.prinono.ace.vpn.ad.AdUtil;
import net.prinono.ace.vpn.free.R;
import net.prinono.ace.vpn.view.NativeAdView;

@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void serve() {
        AppHost.serve();
    }

    @Test
    public void eachOutcomeShowsItsImageAndTextLoadsTheNativeAdAndCloses() {
        AppHost.runUntil(() -> AdUtil.closeVersions != null); // the ad config is in
        String[] texts = {"Notice! Your IP is being exposed!", "Successfully replace and hide IP!"};
        int[] images = {R.drawable.result_dis, R.drawable.result_con};
        // A plain activity to call startMe from; the intent it starts is taken from the app's list
        // and used to build the result screen.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // success runs 0 then 1: 0 passes false and 1 passes true, and each value indexes the
        // expected text and image.
        for (int success = 0; success < 2; success++) {
            AceResultActivity.startMe(from, success == 1);
            AceResultActivity result = Robolectric.buildActivity(AceResultActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            ImageView image = result.findViewById(R.id.iv_status);
            assertEquals(images[success], shadowOf(image.getDrawable()).getCreatedFromResId());
            assertEquals(texts[success], ((TextView) result.findViewById(R.id.tv_status)).getText().toString());
            NativeAdView nativeAd = result.findViewById(R.id.nativeAdView);
            // The native ad loads in the background, and one child means a template was added.
            AppHost.runUntil(() -> nativeAd.getChildCount() == 1);

            // A click on closeLayout must finish the screen.
            result.findViewById(R.id.closeLayout).performClick();
            assertTrue(result.isFinishing());
        }
    }
}
