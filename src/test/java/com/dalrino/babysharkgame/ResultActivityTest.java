/*
 * Checks that ResultActivity, when started with a SCORE extra of 120, shows it as the plain text
 * "120" on its score label.
 */
package com.dalrino.babysharkgame;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

    @Test
    public void showsScoreItWasHanded() {
        // The intent targets ResultActivity directly, so the screen is tested without playing a
        // game.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class)
                .putExtra("SCORE", 120);
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();

        // The label holds only the number; unlike the game screen, it has no "Score : " prefix.
        assertEquals("120", ((TextView) activity.findViewById(R.id.scoreLabel)).getText().toString());
    }
}
