/*
 * Unity host activity whose javaTestFunc appends "HelloWorld" to its argument and sends it to the
 * "AndroidManager" object's "SetJavaLog" method.
 */
package com.solmetro.great.test01;

import android.os.Bundle;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void javaTestFunc(String str)
    {
        UnityPlayer.UnitySendMessage("AndroidManager", "SetJavaLog", str+"HelloWorld");
    }
}
