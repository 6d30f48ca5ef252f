// Stand-in for Unity's UnityPlayer: prints the message it would deliver to the scene object.
package com.unity3d.player;

public class UnityPlayer {
	public static void UnitySendMessage(String object, String method, String message) {
		System.out.println(object + "." + method + "(" + message + ")");
	}
}
