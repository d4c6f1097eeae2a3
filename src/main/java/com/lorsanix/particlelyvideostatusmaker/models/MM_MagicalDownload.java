/*
 * Parcelable holder for one theme entry: its position, name, online and offline paths for video,
 * mask and frame, mute video paths, and sizedone and size fields. The public fields are also
 * reachable through plain getters and setters. Parceling writes and reads position, name and the
 * six video, mask and frame paths in one fixed order. The mute paths, sizedone and size are not
 * part of the parcel, so an object rebuilt from a Parcel has them null or zero.
 */
package com.lorsanix.particlelyvideostatusmaker.models;

import android.os.Parcel;
import android.os.Parcelable;

public class MM_MagicalDownload implements Parcelable {
    public int position;
    public String name;
    public String VideoOnline;
    public String VideoOffline;
    public String MaskOnline;
    public String MaskOffline;
    public String FrameOnline;
    public String FrameOffline;
    public String muteVideoOnline;
    public String muteVideoOffline;


    public String getMuteVideoOffline() {
        return muteVideoOffline;
    }

    public void setMuteVideoOffline(String muteVideoOffline) {
        this.muteVideoOffline = muteVideoOffline;
    }

    public String getMuteVideoOnline() {
        return muteVideoOnline;
    }

    public void setMuteVideoOnline(String muteVideoOnline) {
        this.muteVideoOnline = muteVideoOnline;
    }

    /**
     * sizedone starts at 0 and size at Java's default 0.0; neither has accessors.
     */
    public long sizedone = 0;
    public double size;

    public MM_MagicalDownload() {
    }

    /**
     * Leaves both mute paths null and the size fields at their defaults.
     */
    public MM_MagicalDownload(int position, String name, String videoOnline, String videoOffline, String maskOnline, String maskOffline, String frameOnline, String frameOffline) {
        this.position = position;
        this.name = name;
        VideoOnline = videoOnline;
        VideoOffline = videoOffline;
        MaskOnline = maskOnline;
        MaskOffline = maskOffline;
        FrameOnline = frameOnline;
        FrameOffline = frameOffline;
    }

    /**
     * Must read in exactly the order writeToParcel writes: one int, then seven strings. Reordering
     * either side shifts every later field.
     */
    protected MM_MagicalDownload(Parcel in) {
        position = in.readInt();
        name = in.readString();
        VideoOnline = in.readString();
        VideoOffline = in.readString();
        MaskOnline = in.readString();
        MaskOffline = in.readString();
        FrameOnline = in.readString();
        FrameOffline = in.readString();
    }

    /**
     * Static CREATOR that the Parcelable mechanism uses to rebuild instances through the Parcel
     * constructor and to allocate typed arrays.
     */
    public static final Creator<MM_MagicalDownload> CREATOR = new Creator<MM_MagicalDownload>() {
        @Override
        public MM_MagicalDownload createFromParcel(Parcel in) {
            return new MM_MagicalDownload(in);
        }

        @Override
        public MM_MagicalDownload[] newArray(int size) {
            return new MM_MagicalDownload[size];
        }
    };

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVideoOnline() {
        return VideoOnline;
    }

    public void setVideoOnline(String videoOnline) {
        VideoOnline = videoOnline;
    }

    public String getVideoOffline() {
        return VideoOffline;
    }

    public void setVideoOffline(String videoOffline) {
        VideoOffline = videoOffline;
    }

    public String getMaskOnline() {
        return MaskOnline;
    }

    public void setMaskOnline(String maskOnline) {
        MaskOnline = maskOnline;
    }

    public String getMaskOffline() {
        return MaskOffline;
    }

    public void setMaskOffline(String maskOffline) {
        MaskOffline = maskOffline;
    }

    public String getFrameOnline() {
        return FrameOnline;
    }

    public void setFrameOnline(String frameOnline) {
        FrameOnline = frameOnline;
    }

    public String getFrameOffline() {
        return FrameOffline;
    }

    public void setFrameOffline(String frameOffline) {
        FrameOffline = frameOffline;
    }

    /**
     * 0 because the contents hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(position);
        dest.writeString(name);
        dest.writeString(VideoOnline);
        dest.writeString(VideoOffline);
        dest.writeString(MaskOnline);
        dest.writeString(MaskOffline);
        dest.writeString(FrameOnline);
        dest.writeString(FrameOffline);
    }
}
