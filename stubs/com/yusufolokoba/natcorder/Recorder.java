// Stand-in for NatCorder's Recorder (the engine's video recorder is not part of this build): only
// the path of the recorded video, which the host sets.
package com.yusufolokoba.natcorder;

public class Recorder {

    public static String documentsPath;
}
