/*
 * Shows the SDK's splash screen and starts GameActivity when its onJHSplashFinish hook fires.
 */
package com.example.game;

import android.content.Intent;

import com.privevia.JHSplashActivity;

/** The game's splash: after the SDK's splash it opens the game. */
public class GameSplash extends JHSplashActivity {
    @Override
    public void onJHSplashFinish() {
        startActivity(new Intent(this, GameActivity.class));
    }
}
