/*
 * Runs a side-scrolling catch game. A first touch starts a 20 ms Timer whose ticks are posted
 * through a Handler to the UI thread, where changePos moves four collectible sprites and one
 * hazard leftward, moves the shark up while a finger is down and down otherwise, and calls
 * hitCheck. hitCheck adds points when a sprite's center lands inside the shark's square. When the
 * hazard is caught, it stops the loop and opens ResultActivity with the score. Pausing cancels the
 * timer and sets it to null, and resuming builds a new one; the sound button's view tag keeps the
 * sound choice for resume.
 */
package com.dalrino.babysharkgame;

import android.content.Intent;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity implements View.OnClickListener{

    MediaPlayer playHit, playOver, backMusic;

    private int frameHeight;
    private int sharkY;
    private int sharkSpeed;
    private int score = 0;
    private int sharkSize;
    private int screenWidth;
    private int screenHeight;
    private int fish1X;
    private int fish1Y;
    private int fish1Speed;
    private int fish2X;
    private int fish2Y;
    private int fish2Speed;
    private int crabX;
    private int crabY;
    private int crabSpeed;
    private int octoX;
    private int octoY;
    private int octoSpeed;
    private int nonoX;
    private int nonoY;
    private int nonoSpeed;
    private Handler handler = new Handler();
    private Timer timer = new Timer();
    private TextView scoreLabel;
    private TextView startLabel;
    private ImageView shark;
    private ImageView fish1;
    private ImageView fish2;
    private ImageView crab;
    private ImageView octo;
    private ImageView nono;
    ImageButton sound, pauseBtn;

    /**
     * action_flg is true while a finger is down, start_flg turns true once the first touch has
     * started the loop, and pause_flg tracks the pause button's state.
     */
    private boolean action_flg = false;
    private boolean start_flg = false;
    private boolean pause_flg = false;
    boolean sound_flag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        playHit = MediaPlayer.create(MainActivity.this, R.raw.hit);
        playOver = MediaPlayer.create(MainActivity.this, R.raw.over);
        backMusic = MediaPlayer.create(MainActivity.this, R.raw.babyshark);

        scoreLabel = findViewById(R.id.scoreLabel);
        startLabel = findViewById(R.id.startLabel);
        shark = findViewById(R.id.shark);
        fish1 = findViewById(R.id.fish1);
        fish2 = findViewById(R.id.fish2);
        crab = findViewById(R.id.crab);
        octo = findViewById(R.id.octopus);
        nono = findViewById(R.id.nono);

        pauseBtn = findViewById(R.id.BtnPause);
        pauseBtn.setOnClickListener(this);
        pauseBtn.setEnabled(false);

        sound = findViewById(R.id.BtnSound);
        sound.setTag("enabled");
        sound.setOnClickListener(this);

        //get the screen height and width
        WindowManager wm = getWindowManager();
        Display disp = wm.getDefaultDisplay();
        Point size = new Point();
        disp.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        // Integer division truncates before Math.round sees the value, so a 1920 px tall screen
        // gives 1920/75 = 25 px per 20 ms tick; speeds scale with screen size so crossings take
        // similar time on any device.
        sharkSpeed = Math.round(screenHeight / 75);
        fish1Speed = Math.round(screenWidth / 85);
        fish2Speed = Math.round(screenWidth / 75);
        crabSpeed = Math.round(screenWidth / 65);
        octoSpeed = Math.round(screenWidth / 70);
        nonoSpeed = Math.round(screenWidth / 59);

        //move to out of screen
        fish1.setX(-100);
        fish1.setY(-100);
        fish2.setX(-100);
        fish2.setY(-100);
        crab.setX(-100);
        crab.setY(-100);
        octo.setX(-100);
        octo.setY(-100);
        nono.setX(-100);
        nono.setY(-100);
        scoreLabel.setText("Score : 0");
    }

    public void changePos(){
        // A tick posted before the loop stopped (pause or game over) moves nothing.
        if (timer == null) return;

        // Collision runs on the previous positions first; a caught sprite is set to X = -10, so
        // the subtraction below drives it negative and it respawns in this same tick.
        hitCheck();

        //Fish1
        fish1X -= fish1Speed;
        if (fish1X < 0) {
            fish1X = screenWidth + 20;
            // Random Y lies in [0, frameHeight - sprite height), keeping the whole sprite inside
            // the frame; frameHeight is only known after the first touch.
            fish1Y = (int) Math.floor(Math.random() * (frameHeight - fish1.getHeight()));
        }
        fish1.setX(fish1X);
        fish1.setY(fish1Y);

        // Fish2
        fish2X -= fish2Speed;
        if (fish2X < 0) {
            fish2X = screenWidth + 20;
            fish2Y = (int) Math.floor(Math.random() * (frameHeight - fish2.getHeight()));
        }
        fish2.setX(fish2X);
        fish2.setY(fish2Y);

        //nono
        nonoX -= nonoSpeed;
        if (nonoX < 0) {
            nonoX = screenWidth + 10;
            nonoY = (int) Math.floor(Math.random() * (frameHeight - nono.getHeight()));
        }
        nono.setX(nonoX);
        nono.setY(nonoY);

        //Crab
        crabX -= crabSpeed;
        if (crabX < 0) {
            // Crab and octopus respawn 5000 px past the edge, which delays their return: on a 1080
            // px wide screen crabSpeed is 16, so (1080 + 5000) / 16 = 380 ticks, about 7.6 s.
            crabX = screenWidth + 5000;
            crabY = (int) Math.floor(Math.random() * (frameHeight - crab.getHeight()));
        }
        crab.setX(crabX);
        crab.setY(crabY);

        //Octopus
        octoX -= octoSpeed;
        if (octoX < 0) {
            octoX = screenWidth + 5000;
            octoY = (int) Math.floor(Math.random() * (frameHeight - octo.getHeight()));
        }
        octo.setX(octoX);
        octo.setY(octoY);

        //sharkPosition
        if (action_flg) {
            //Touching
            sharkY -= sharkSpeed;
        } else {
            //Releasing
            sharkY += sharkSpeed;
        }

        // The shark is clamped to the frame, with sharkSize (its height) as the bottom margin.
        if (sharkY < 0) sharkY = 0;

        if (sharkY > frameHeight - sharkSize) sharkY = frameHeight - sharkSize;

        shark.setY(sharkY);
        scoreLabel.setText("Score : " + score);
    }

    /**
     * A hit means the sprite's center lies within [0, sharkSize] horizontally and [sharkY, sharkY
     * + sharkSize] vertically, so the shark is treated as a square at the left edge. With
     * sharkSize 150 and sharkY 400, a fish1 center at (120, 450) scores 10.
     */
    public void hitCheck(){

        int fish1CenterX = fish1X + fish1.getWidth() / 2;
        int fish1CenterY = fish1Y + fish1.getHeight() / 2;
        if (0 <= fish1CenterX && fish1CenterX <= sharkSize &&
                sharkY <= fish1CenterY && fish1CenterY <= sharkY + sharkSize) {

            score += 10;
            fish1X = -10;
            playHit.start();
        }

        int fish2CenterX = fish2X + fish2.getWidth() / 2;
        int fish2CenterY = fish2Y + fish2.getHeight() / 2;

        if (0 <= fish2CenterX && fish2CenterX <= sharkSize &&
                sharkY <= fish2CenterY && fish2CenterY <= sharkY + sharkSize) {
            score += 30;
            fish2X = -10;
            playHit.start();
        }

        int crabCenterX = crabX + crab.getWidth() / 2;
        int crabCenterY = crabY + crab.getHeight() / 2;

        if (0 <= crabCenterX && crabCenterX <= sharkSize &&
                sharkY <= crabCenterY && crabCenterY <= sharkY + sharkSize) {
            score += 30;
            crabX = -10;
            playHit.start();
        }

        int octoCenterX = octoX + octo.getWidth() / 2;
        int octoCenterY = octoY + octo.getHeight() / 2;

        if (0 <= octoCenterX && octoCenterX <= sharkSize &&
                sharkY <= octoCenterY && octoCenterY <= sharkY + sharkSize) {
            score += 30;
            octoX = -10;
            playHit.start();
        }

        int nonoCenterX = nonoX + nono.getWidth() / 2;
        int nonoCenterY = nonoY + nono.getHeight() / 2;

        // Catching this sprite ends the game instead of scoring.
        if (0 <= nonoCenterX && nonoCenterX <= sharkSize &&
                sharkY <= nonoCenterY && nonoCenterY <= sharkY + sharkSize) {

            // Stop Timer
            timer.cancel();
            // Setting the timer to null makes ticks already posted to the handler return early in
            // changePos, and lets pause and onPause see that the loop has stopped.
            timer = null;
            playOver.start();
            backMusic.release();
            // move to the result scene
            Intent intent = new Intent(getApplicationContext(), ResultActivity.class);
            // The result screen reads the final score from the "SCORE" extra.
            intent.putExtra("SCORE", score);
            startActivity(intent);
            finish();
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // The first touch only starts the game. Frame and shark heights are read here rather than
        // in onCreate, where views are not yet laid out and report height 0.
        if (!start_flg) {
            start_flg = true;

            pauseBtn.setEnabled(true);
            backMusic.start();

            FrameLayout frame = findViewById(R.id.frame);
            frameHeight = frame.getHeight();

            sharkY = (int) shark.getY();
            sharkSize = shark.getHeight();
            startLabel.setVisibility(View.GONE);
            //this is a timer function
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            changePos();
                        }
                    });
                }
            }, 0, 20);
        } else {
            // Other actions, such as moves, leave the current direction unchanged.
            if (me.getAction() == MotionEvent.ACTION_DOWN) {
                action_flg = true;
            } else if (me.getAction() == MotionEvent.ACTION_UP) {
                action_flg = false;
            }
        }
        return true;
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
        // swallow the back key
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back key-down events are consumed, so back cannot leave the game screen.
            switch (event.getKeyCode()){

                case KeyEvent.KEYCODE_BACK:
                    return true;

            }
        }
        return super.dispatchKeyEvent(event);
    }
    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.BtnPause:
                if (!pause_flg) {
                    pause_flg = true;

                    // A cancelled java.util.Timer cannot schedule again, so it is dropped here and
                    // a new one is built on resume.
                    timer.cancel();
                    timer = null;

                    if(backMusic.isPlaying()){
                        backMusic.pause();
                    }
                    pauseBtn.setImageResource(R.drawable.play);

                } else {
                    pause_flg = false;


                    pauseBtn.setImageResource(R.drawable.pause);
                    // The same 20 ms Timer-to-Handler loop as the first touch, rebuilt because the
                    // old timer was cancelled.
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    changePos();
                                }
                            });
                        }
                    }, 0, 20);
                    // Music resumes only if the sound button's tag still says "enabled", so muting
                    // during play survives a pause.
                    if(sound.getTag().equals("enabled")){
                        backMusic.start();
                    }
                    else{
                        backMusic.pause();
                    }
                }
                break;

            case R.id.BtnSound:
                // The toggle decides by whether music is currently playing; muting also silences
                // the hit and game-over effects through their volume.
                if(backMusic.isPlaying()){
                    backMusic.pause();
                    playHit.setVolume(0,0);
                    playOver.setVolume(0,0);
                    sound.setImageResource(R.drawable.soundon);
                    sound.setTag("disabled");
                }
                else{
                    backMusic.start();
                    playHit.setVolume(1,1);
                    playOver.setVolume(1,1);
                    sound.setImageResource(R.drawable.soundoff);
                    sound.setTag("enabled");
                }
                break;
        }
    }

    @Override
    public void onPause() {
        Log.d("OnStop Called!", "  ");
        // Leaving the screen mid-game pauses it, as the pause button does; play resumes it.
        if (start_flg && timer != null) onClick(pauseBtn);
        super.onPause();
    }
}
