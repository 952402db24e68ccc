// Stand-in for Unity's com.unity3d.player.UnityPlayerActivity: the launcher activity that hosts the game.
package com.unity3d.player;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Unity's own class extends plain Activity.
 */
public class UnityPlayerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
        // The game's surface; the plug-ins add their views (banner) on top of it.
        setContentView(new FrameLayout(this));
    }
}
