package com.unity3d.player;

/**
 * Stand-in for Unity's player: UnitySendMessage hands a message to a method of a game object in
 * the Unity scene. Here each message is printed on a line of its own, e.g.
 * "UnitySendMessage GameRoot.OnSdk loginSuccess".
 */
public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + " " + message);
    }
}
