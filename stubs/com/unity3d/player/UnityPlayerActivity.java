// Stand-in for Unity's UnityPlayerActivity, the activity a Unity game runs in: a plain Activity here.
package com.unity3d.player;

public class UnityPlayerActivity extends android.app.Activity {
}
