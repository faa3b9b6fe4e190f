/*
 * Carries one movie match (a text, a numeric id and an image string) between Android components as
 * a Parcelable: writeToParcel flattens the three fields, and CREATOR rebuilds the object through
 * the Parcel constructor, so both must keep the same field order.
 */
package com.voiceprj.db.datas;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The one movie a spoken title names: its title, id and poster.
 */
public class TitleData implements Parcelable {
    private String srcText;
    private int mid;
    private String img;

    public TitleData(String srcText, int mid, String img) {
        this.srcText = srcText;
        this.mid = mid;
        this.img = img;
    }

    /**
     * Reads in the order writeToParcel writes: string, int, string. Changing one order without the
     * other shifts every later field.
     */
    protected TitleData(Parcel in) {
        srcText = in.readString();
        mid = in.readInt();
        img = in.readString();
    }

    public String getSrcText() {
        return srcText;
    }

    public int getMid() {
        return mid;
    }

    public String getImg() {
        return img;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(srcText);
        dest.writeInt(mid);
        dest.writeString(img);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TitleData> CREATOR = new Creator<TitleData>() {
        @Override
        public TitleData createFromParcel(Parcel in) {
            return new TitleData(in);
        }

        @Override
        public TitleData[] newArray(int size) {
            return new TitleData[size];
        }
    };
}
