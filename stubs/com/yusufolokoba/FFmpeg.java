// Stand-in for the FFmpeg wrapper (its native binary is not part of this build): only the check
// whether the device's ABI is one the binary is built for.
package com.yusufolokoba;

import android.content.Context;
import android.os.Build;

import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    private static final List<String> BINARY_ABIS = Arrays.asList("armeabi-v7a", "arm64-v8a", "x86", "x86_64");
    private static FFmpeg instance;

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    public boolean isSupported() {
        for (String abi : Build.SUPPORTED_ABIS) {
            if (BINARY_ABIS.contains(abi)) {
                return true;
            }
        }
        return false;
    }
}
