/*
 * Robolectric tests that drive the app through AppHost and check what its bundled libraries do at
 * run time. A tap on a home tile must produce a logged analytics event that names the matching
 * service. Sending the home screen to the background and back must log a session stop and take the
 * screen out of ActivityRegistry, then put it back. The onboarding pages are drawn into frames and
 * written to an MP4 file, which JCodec then reads back for its size and frame count. Each test
 * gets a fresh AppHost from setUp and reads log output through ShadowLog.
 */
package com.weldenex.alnenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.uxcam.lifecycle.BackgroundDetector;
import com.uxcam.video.screen.ActivityRegistry;
import com.uxcam.video.screen.codec.a.a_2;
import com.uxcam.video.screen.codec.b.b.b;
import com.uxcam.video.screen.codec.b.b.d;
import com.weldenex.alnenix.activities.HomeActivity;
import com.weldenex.alnenix.activities.OnBoardingScreenActivity;
import com.weldenex.alnenix.app.App;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.boxes.VideoSampleEntry;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/** The bundled library pieces at work where the app runs them: Alnenix, UXCam's detector and encoder. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

    /**
     * Created anew in setUp; each test starts the app with launch and moves from screen to screen
     * with follow.
     */
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
    }

    /**
     * Matches on a substring of any message logged under the tag, so a longer message that
     * contains the part still counts.
     */
    private static boolean logged(String tag, String part) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(part));
    }

    @Test
    public void aHomeTileTapReachesCleverTapThroughAlnenix() {
        // With this flag set the launch ends on HomeActivity, as the second test asserts; without
        // it, the onboarding test lands on OnBoardingScreenActivity.
        App.getPref().put("splash_check", "YES");
        Activity home = host.follow(host.launch());
        RecyclerView tiles = home.findViewById(R.id.service_list);

        // Child 1 is the second tile. The expected event names App.getAllServices().get(1), so
        // this assumes the tiles are laid out in service order and at least two are attached.
        tiles.getChildAt(1).performClick();

        // Falls back to "" when no such event was logged, so the assertions below fail with the
        // empty message rather than throwing from findFirst.
        String event = ShadowLog.getLogsForTag("CleverTapAPI").stream().map(item -> item.msg)
                .filter(msg -> msg.contains("Service_Explored")).findFirst().orElse("");
        assertTrue(event, event.startsWith("event.push home_screen {"));
        assertTrue(event, event.contains("Service_Explored=" + App.getAllServices().get(1).getServiceName()));
        assertTrue(event, event.contains("Position=Home_screen"));
    }

    @Test
    public void theSessionStopsWhenTheAppGoesToTheBackgroundAndStartsWhenItComesBack() {
        App.getPref().put("splash_check", "YES");
        Activity home = host.follow(host.launch());
        assertTrue(home instanceof HomeActivity);
        assertTrue(ActivityRegistry.activities.contains(home));
        // The hop from splash to home must not count as the app leaving the foreground.
        assertFalse("splash to home is no background", logged(BackgroundDetector.TAG, "went background"));

        host.toBackground(home);
        assertTrue(logged(BackgroundDetector.TAG, "went background"));
        assertTrue(logged("UXCam", "session stop"));
        assertFalse(ActivityRegistry.activities.contains(home));

        host.toForeground(home);
        assertTrue(ActivityRegistry.activities.contains(home));
    }

    /**
     * The README's example: the onboarding pages drawn into frames and encoded into target/onboarding.mp4
     * (blank frames unless -Drobolectric.graphicsMode=NATIVE draws them).
     */
    @Test
    public void onboardingFramesEncodeIntoAnMp4ThatJCodecReadsBack() throws Exception {
        Activity onboarding = host.follow(host.launch());
        assertTrue(onboarding instanceof OnBoardingScreenActivity);
        ViewPager pager = onboarding.findViewById(R.id.pager);
        View screen = onboarding.getWindow().getDecorView();
        File mp4 = new File("target/onboarding.mp4");

        a_2 encoder = new a_2(mp4);
        // setCurrentItem with smoothScroll false jumps straight to the page, and settle lets
        // layout run, so each drawn frame shows the newly selected page.
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page, false);
            host.settle();
            encoder.a(frame(screen));
        }
        // The file is read back only after this no-argument call on the same object.
        encoder.a();

        // Width and height are joined into one string such as "480x800", so a mismatch shows both
        // numbers in the failure.
        String size = screen.getWidth() + "x" + screen.getHeight();
        // Two passes over the file: the demuxer supplies the track's declared size, and FrameGrab
        // then decodes the frames one by one.
        try (SeekableByteChannel in = NIOUtils.readableChannel(mp4)) {
            VideoSampleEntry entry = (VideoSampleEntry) MP4Demuxer.createMP4Demuxer(in).getTracks().get(0)
                    .getSampleEntries()[0];
            assertEquals(size, entry.getWidth() + "x" + entry.getHeight());
        }
        int frames = 0;
        try (SeekableByteChannel in = NIOUtils.readableChannel(mp4)) {
            FrameGrab grab = FrameGrab.createFrameGrab(in);
            // getNativeFrame returns null after the last frame; the loop counts every frame and
            // checks its cropped size.
            for (Picture picture; (picture = grab.getNativeFrame()) != null; frames++) {
                assertEquals(size, picture.getCroppedWidth() + "x" + picture.getCroppedHeight());
            }
        }
        // One frame for each of the three pages.
        assertEquals(3, frames);
    }

    /** The view drawn into an RGB picture (JCodec keeps each byte less 128), as a screen recorder hands it on. */
    private static d frame(View view) {
        int w = view.getWidth();
        int h = view.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // getPixels with stride w fills the array row by row, so argb[k] is the pixel at column k
        // % w of row k / w.
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        d frame = d.a(w, h, b.a);
        byte[] rgb = frame.getPlaneData(0);
        // Pixel k takes bytes 3k to 3k+2 as red, green and blue, and alpha is dropped. Each
        // channel is shifted out and lowered by 128: for 0xFFC83200, red 200 becomes 72, green 50
        // becomes -78 and blue 0 becomes -128. This assumes plane 0 holds at least 3·w·h bytes.
        for (int k = 0; k < argb.length; k++) {
            rgb[3 * k] = (byte) (((argb[k] >> 16) & 0xff) - 128);
            rgb[3 * k + 1] = (byte) (((argb[k] >> 8) & 0xff) - 128);
            rgb[3 * k + 2] = (byte) ((argb[k] & 0xff) - 128);
        }
        return frame;
    }
}
