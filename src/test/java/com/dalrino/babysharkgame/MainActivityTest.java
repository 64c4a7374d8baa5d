/*
 * Robolectric tests that drive MainActivity through touches, button clicks, lifecycle steps and
 * direct calls to changePos and hitCheck, then check its views, score label, media players and the
 * intent it starts. Each test gets a fresh activity built in launch, and most begin with an
 * ACTION_DOWN touch because the first touch is what starts the game. Private MainActivity fields
 * are reached by reflection, so items can be placed on or away from the shark and the loop's Timer
 * can be inspected. Ticks are usually run by calling changePos on the test thread, which keeps
 * positions deterministic; stopLoop cancels any real Timer afterwards.
 */
package com.dalrino.babysharkgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The order matters: index i here pairs with the field names, points and return positions used
     * by index in the tests below, and nono is last so the scoring loop over the first four never
     * reaches it.
     */
    private static final int[] ITEMS = {R.id.fish1, R.id.fish2, R.id.crab, R.id.octopus, R.id.nono};

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() {
        // The host's part: Robolectric plays no audio, so every sound file gets a media description.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dalrino.babysharkgame");
        // setup() takes the activity through create, start and resume, so its views are laid out
        // and it is ready for input.
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        activity = controller.get();
    }

    @After
    public void stopLoop() throws Exception {
        // The game loop's Timer outlives the test; stop it so that it posts no more ticks.
        Timer timer = timer();
        // The timer is null when the game never started, or after a pause or game over.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Test
    public void launcherOpensGameScreen() {
        assertEquals("Score : 0", text(R.id.scoreLabel));
        assertEquals(View.VISIBLE, view(R.id.startLabel).getVisibility());
        assertEquals(0f, view(R.id.shark).getX(), 0f);
        assertTrue(view(R.id.shark).getY() > 0);
        for (int id : ITEMS) {
            // Before the first touch, every item waits off-screen at (-100, -100).
            assertEquals(-100f, view(id).getX(), 0f);
            assertEquals(-100f, view(id).getY(), 0f);
        }
        // Pause stays disabled until the first touch starts the game.
        assertFalse(activity.pauseBtn.isEnabled());
        // soundoff is the icon shown while sound is on; soundButtonMutesAndRestoresAllSounds sees
        // it come back once sound is restored.
        assertEquals(R.drawable.soundoff, image(activity.sound));
    }

    @Test
    public void firstTouchStartsLoopAndMusic() throws Exception {
        touch(MotionEvent.ACTION_DOWN);

        assertEquals(View.GONE, view(R.id.startLabel).getVisibility());
        assertTrue(activity.pauseBtn.isEnabled());
        assertTrue(activity.backMusic.isPlaying());
        // The real Timer runs on wall-clock time, so the test sleeps to let it post ticks, then
        // idles the main looper to run them.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the loop's ticks bring fish1 in", view(R.id.fish1).getX() > 0);
    }

    @Test
    public void sharkRisesWhileHeldAndSinksAfterRelease() {
        touch(MotionEvent.ACTION_DOWN);
        // This is read before any tick, so the changePos calls below are the only thing that moves
        // the shark.
        float start = view(R.id.shark).getY();

        touch(MotionEvent.ACTION_DOWN);
        activity.changePos();
        float held = view(R.id.shark).getY();
        // A move after a press counts as still holding, so the shark keeps rising.
        touch(MotionEvent.ACTION_MOVE);
        activity.changePos();
        float moved = view(R.id.shark).getY();
        touch(MotionEvent.ACTION_UP);
        activity.changePos();

        assertTrue(held < start);
        assertTrue("a move keeps the direction", moved < held);
        assertTrue(view(R.id.shark).getY() > moved);
    }

    @Test
    public void sharkStaysInsideFrame() throws Exception {
        touch(MotionEvent.ACTION_DOWN);
        set("nonoX", 100000);
        View shark = view(R.id.shark);
        int frameHeight = view(R.id.frame).getHeight();

        touch(MotionEvent.ACTION_DOWN);
        // 100 ticks are enough to hit the top clamp at 0, and then the bottom clamp at frameHeight
        // minus the shark's height.
        tick(100);
        assertEquals(0f, shark.getY(), 0f);
        touch(MotionEvent.ACTION_UP);
        tick(100);
        assertEquals(frameHeight - shark.getHeight(), shark.getY(), 0f);
    }

    @Test
    public void itemsScrollInFromRightEdge() {
        touch(MotionEvent.ACTION_DOWN);
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        int frameHeight = view(R.id.frame).getHeight();

        // Every item starts at x = 0, so the first tick sends each one past the right edge.
        activity.changePos();
        // These are the expected return positions in ITEMS order: fish1 and fish2 at the width
        // plus 20, crab and octopus at plus 5000, nono at plus 10.
        int[] comeBackAt = {size.x + 20, size.x + 20, size.x + 5000, size.x + 5000, size.x + 10};
        float[] x = new float[ITEMS.length];
        for (int i = 0; i < ITEMS.length; i++) {
            View item = view(ITEMS[i]);
            x[i] = item.getX();
            assertEquals(comeBackAt[i], x[i], 0f);
            // Each respawn picks a Y from 0 up to, but not including, the frame height less the
            // item's height.
            assertTrue(item.getY() >= 0 && item.getY() < frameHeight - item.getHeight());
        }
        // A second tick moves every item left from where it respawned.
        activity.changePos();
        for (int i = 0; i < ITEMS.length; i++) {
            assertTrue(view(ITEMS[i]).getX() < x[i]);
        }
    }

    @Test
    public void itemInSharksSquareScoresOnce() throws Exception {
        touch(MotionEvent.ACTION_DOWN);
        String[] items = {"fish1", "fish2", "crab", "octo"};
        // In the same order as ITEMS, so the running score goes 10, 40, 70, 100.
        int[] points = {10, 30, 30, 30};
        int score = 0;
        for (int i = 0; i < items.length; i++) {
            placeOnShark(items[i]);
            activity.changePos();
            score += points[i];
            assertEquals("Score : " + score, text(R.id.scoreLabel));
            // A caught item is sent back beyond the frame's right edge, so it cannot score again
            // on the next tick.
            assertTrue(view(ITEMS[i]).getX() > view(R.id.frame).getWidth());
        }
        assertTrue(activity.playHit.isPlaying());

        placeOnShark("fish1");
        set("fish1Y", (int) view(R.id.shark).getY() + view(R.id.shark).getHeight());
        activity.changePos();
        assertEquals("a centre below the square misses", "Score : " + score, text(R.id.scoreLabel));
    }

    @Test
    public void nonoEndsGameOnResultScreen() throws Exception {
        touch(MotionEvent.ACTION_DOWN);
        placeOnShark("fish1");
        // Scoring one fish1 first gives the result screen a known score of 10.
        activity.changePos();

        placeOnShark("nono");
        // hitCheck is called without a position update, so nono is checked exactly where it was
        // placed.
        activity.hitCheck();

        assertNull(timer());
        assertTrue(activity.playOver.isPlaying());
        // backMusic is released, not just stopped.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.backMusic).getState());
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(10, result.getIntExtra("SCORE", -1));
        assertTrue(activity.isFinishing());

        // A tick that was queued before game over must not start a second result screen.
        activity.changePos();
        assertNull("a queued tick ends nothing twice", shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pauseStopsLoopAndMusicAndResumeRestartsThem() throws Exception {
        touch(MotionEvent.ACTION_DOWN);

        // The first click pauses and shows the play icon; the second resumes and shows pause
        // again.
        activity.pauseBtn.performClick();
        assertNull(timer());
        assertFalse(activity.backMusic.isPlaying());
        assertEquals(R.drawable.play, image(activity.pauseBtn));

        activity.pauseBtn.performClick();
        assertNotNull(timer());
        assertTrue(activity.backMusic.isPlaying());
        assertEquals(R.drawable.pause, image(activity.pauseBtn));

        // Pausing and resuming while muted must not restart the music.
        activity.sound.performClick();
        activity.pauseBtn.performClick();
        activity.pauseBtn.performClick();
        assertFalse("muted music stays off", activity.backMusic.isPlaying());
    }

    @Test
    public void soundButtonMutesAndRestoresAllSounds() {
        touch(MotionEvent.ACTION_DOWN);

        activity.sound.performClick();
        assertFalse(activity.backMusic.isPlaying());
        // Muting keeps the effect players but sets their volume to 0; each check samples a single
        // channel.
        assertEquals(0f, shadowOf(activity.playHit).getLeftVolume(), 0f);
        assertEquals(0f, shadowOf(activity.playOver).getRightVolume(), 0f);
        assertEquals(R.drawable.soundon, image(activity.sound));

        activity.sound.performClick();
        assertTrue(activity.backMusic.isPlaying());
        assertEquals(1f, shadowOf(activity.playHit).getLeftVolume(), 0f);
        assertEquals(1f, shadowOf(activity.playOver).getRightVolume(), 0f);
        assertEquals(R.drawable.soundoff, image(activity.sound));
    }

    @Test
    public void backKeyDoesNothingAndLeavingPausesGame() throws Exception {
        touch(MotionEvent.ACTION_DOWN);
        // Both the press and the release of the back key are sent, and neither one finishes the
        // activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());

        // Leaving the activity pauses the game the same way the pause button does.
        controller.pause();
        assertNull(timer());
        assertFalse(activity.backMusic.isPlaying());
        controller.resume();
        // Coming back does not restart the game on its own; the play button does.
        activity.pauseBtn.performClick();
        assertTrue("play resumes the game", activity.backMusic.isPlaying());
    }

    private void touch(int action) {
        // Every touch lands at (10, 10); the tests change only the action.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
    }

    /**
     * Runs ticks synchronously on the test thread, so results do not depend on the real timer.
     */
    private void tick(int times) {
        for (int i = 0; i < times; i++) {
            activity.changePos();
        }
    }

    // Puts an item at the shark's left edge and top, so that its centre lies in the shark's square.
    private void placeOnShark(String item) throws Exception {
        set(item + "X", 0);
        set(item + "Y", (int) view(R.id.shark).getY());
    }

    private void set(String field, int value) throws Exception {
        // The field must be an int declared on MainActivity, such as fish1X or nonoX; any other
        // name makes the test fail with a reflection exception.
        field(field).setInt(activity, value);
    }

    private Timer timer() throws Exception {
        return (Timer) field("timer").get(activity);
    }

    private static Field field(String name) throws Exception {
        // getDeclaredField looks only at MainActivity's own fields, and setAccessible lets private
        // ones be read and written.
        Field field = MainActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static int image(ImageButton button) {
        // Compares icons by the resource id the drawable was created from, as recorded by
        // Robolectric's shadow.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }
}
