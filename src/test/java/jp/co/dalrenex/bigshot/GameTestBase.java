package jp.co.dalrenex.bigshot;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Starts AppActivity as the game does and keeps what the native stand-in prints. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    protected AppActivity activity;
    private ActivityController<AppActivity> controller;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void startGame() {
        // setup() runs create, start and resume, as a launch does.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        stdout = System.out;
        // Autoflush, so each native line is in out as soon as it is printed.
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void stopGame() {
        System.setOut(stdout);
        // Pausing unregisters the Facebook helper, whose receiver outlives the test otherwise.
        controller.pause().stop().destroy();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, while background work goes on; fails after 10 s. */
    protected static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms make the 10 s limit. The looper is idled each round so that posted
        // results run.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** A five-byte image file, as the game writes one before it shares or saves it. */
    protected File image() throws IOException {
        // The same path on every call, so a second call in one test overwrites the file.
        File image = new File(activity.getCacheDir(), "shot.png");
        Files.write(image.toPath(), new byte[] {1, 2, 3, 4, 5});
        return image;
    }

    /** What the native callbacks have reported, one line a call. */
    protected String nativeCalls() {
        return out.toString();
    }
}
