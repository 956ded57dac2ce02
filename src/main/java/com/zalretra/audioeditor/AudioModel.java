/*
 * Holds one track's id, path, name, album, artist and duration, and lets lists of tracks travel
 * between activities as Parcelable extras. The parcel constructor reads fields in exactly the
 * order writeToParcel writes them, so a field added to one must be added at the same position in
 * the other.
 */
package com.zalretra.audioeditor;

import android.os.Parcel;
import android.os.Parcelable;

public class AudioModel implements Parcelable, Comparable<AudioModel> {
    int ID;
    String aPath, aName, aAlbum, aArtist, duration;

    public AudioModel() {
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getaPath() {
        return aPath;
    }

    public void setaPath(String aPath) {
        this.aPath = aPath;
    }

    public String getaName() {
        return aName;
    }

    public void setaName(String aName) {
        this.aName = aName;
    }

    public String getaAlbum() {
        return aAlbum;
    }

    public void setaAlbum(String aAlbum) {
        this.aAlbum = aAlbum;
    }

    public String getaArtist() {
        return aArtist;
    }

    public void setaArtist(String aArtist) {
        this.aArtist = aArtist;
    }

    AudioModel(Parcel in) {
        ID = in.readInt();
        aPath = in.readString();
        aName = in.readString();
        aAlbum = in.readString();
        aArtist = in.readString();
        duration = in.readString();
    }



    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeInt(ID);
        dest.writeString(aPath);
        dest.writeString(aName);
        dest.writeString(aAlbum);
        dest.writeString(aArtist);
        dest.writeString(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * getParcelableArrayListExtra and similar calls use this to rebuild models from a parcel.
     */
    public static final Creator<AudioModel> CREATOR = new Creator<AudioModel>() {
        @Override
        public AudioModel createFromParcel(Parcel in) {
            return new AudioModel(in);
        }

        @Override
        public AudioModel[] newArray(int size) {
            return new AudioModel[size];
        }
    };


    @Override
    public int compareTo(AudioModel audioModel) {
        if (audioModel==null){
            return -1;
        }
        return 0;
    }
}
