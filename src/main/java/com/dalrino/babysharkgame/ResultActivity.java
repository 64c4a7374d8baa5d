/*
 * Shows the final score on the result layout's label as soon as the activity is created.
 */
package com.dalrino.babysharkgame;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Result screen: shows the score that MainActivity hands over under "SCORE" when the game ends.
 */
public class ResultActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        TextView scoreLabel = findViewById(R.id.scoreLabel);
        // With no SCORE extra in the intent, the label shows 0.
        int score = getIntent().getIntExtra("SCORE", 0);
        // Appending an empty string passes text; setText(int) would treat the score as a string
        // resource id.
        scoreLabel.setText(score + "");
    }
}
