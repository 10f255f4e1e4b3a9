package com.meldemex.ddk;

/**
 * The Unity activity of the game's package; the player itself comes from Unity.
 */
public class UnityPlayerNativeActivity extends com.unity3d.player.UnityPlayerActivity {

}
