/*
 * Stand-in for the container engine's device disguise: the properties (model, ids) an app in the
 * container sees, sent to the host as an Intent extra.
 */
package com.morgoo.droidplugin.client;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class DockerDeviceInfo implements Parcelable {
    private final Bundle properties;

    public DockerDeviceInfo() {
        properties = new Bundle();
    }

    private DockerDeviceInfo(Parcel in) {
        properties = in.readBundle(DockerDeviceInfo.class.getClassLoader());
    }

    public void put(String key, String value) {
        properties.putString(key, value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(properties);
    }

    public static final Creator<DockerDeviceInfo> CREATOR = new Creator<DockerDeviceInfo>() {
        @Override
        public DockerDeviceInfo createFromParcel(Parcel in) {
            return new DockerDeviceInfo(in);
        }

        @Override
        public DockerDeviceInfo[] newArray(int size) {
            return new DockerDeviceInfo[size];
        }
    };
}
