package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's player activity: on a device Unity's own jar brings it, with the game's
 * view. Here it is a plain Activity, so that the plug-in's activities start.
 */
public class UnityPlayerActivity extends Activity {
}
