/*
 * Holds one movie's fields as filled in from a list reply, plus the kinds it was opened from. It
 * is parcelled by serializing the whole object: writeToParcel writes it as one Serializable and
 * CREATOR casts it back, so every field must stay serializable. addReMark builds a comma-joined
 * list of kind names with no duplicates. The feature checks and resolution always return fixed
 * values, whatever fields are set.
 */
package com.prinolix.db.datas;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One movie of a list reply, with the query key of the list that it was stored under.
 */
public class VodMovie implements Serializable, Parcelable {
    /**
     * Parcels carry Java serialized bytes of this class, so this id must match between the class
     * that writes and the one that reads.
     */
    private static final long serialVersionUID = 1L;
    private String title;
    private String srcTitle;
    private String typeId;
    private int vodId;
    private String vClass;
    private String vVersion;
    private String lang;
    private String area;
    private String img;
    private String bgImg;
    private String hfImg;
    /**
     * VodTagHelper.scanTopics groups movies by this key and splits it at its first '|', so keys
     * seen there must contain one.
     */
    private String queryKey;
    private int playPos;
    private String director;
    private String actor;
    private String year;
    private String score;
    private String desc;
    private int videoNum;
    private int videoTotal;
    /**
     * Comma-separated kind names; null until the first addReMark.
     */
    private String reMarks;

    public static final Creator<VodMovie> CREATOR = new Creator<VodMovie>() {
        @Override
        public VodMovie createFromParcel(Parcel in) {
            // Reads back the single object that writeToParcel wrote; the cast holds only because
            // both sides use the serializable form.
            return (VodMovie) in.readSerializable();
        }

        @Override
        public VodMovie[] newArray(int size) {
            return new VodMovie[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object goes through serialization, so there is no per-field write order to
        // keep in step with a reader.
        dest.writeSerializable(this);
    }

    /**
     * Notes a kind the movie was opened from, once.
     */
    public void addReMark(String kindName) {
        // Wrapping both sides in commas makes the check match whole entries only: with reMarks
        // "Drama,Comedy", "Com" tests ",Drama,Comedy," for ",Com," and is added, while "Comedy" is
        // found and skipped.
        if (kindName == null || (reMarks != null && ("," + reMarks + ",").contains("," + kindName + ","))) {
            return;
        }
        // The first kind becomes the whole value and later ones are appended after a comma: null,
        // then "Drama", then "Drama,Comedy".
        reMarks = reMarks == null ? kindName : reMarks + "," + kindName;
    }

    public String getReMarks() {
        return reMarks;
    }

    public int getVodId() {
        return vodId;
    }

    public String getImg() {
        return img;
    }

    public String getArea() {
        return area;
    }

    public String getDirector() {
        return director;
    }

    public String getActor() {
        return actor;
    }

    public String getYear() {
        return year;
    }

    public String getDesc() {
        return desc;
    }

    public String getScore() {
        // Never null: a missing score comes back as "" so callers can put it straight into text.
        return score == null ? "" : score;
    }

    public int getVideoNum() {
        return videoNum;
    }

    public int getVideoTotal() {
        return videoTotal;
    }

    /**
     * Always false, as are haveSubtitle and haveDolby, regardless of the reply's fields.
     */
    public boolean haveAudio() {
        return false;
    }

    public boolean haveSubtitle() {
        return false;
    }

    public boolean haveDolby() {
        return false;
    }

    /**
     * The resolution label, "-1" when the reply has none.
     */
    public String resolution() {
        return "-1";
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSrcTitle(String srcTitle) {
        this.srcTitle = srcTitle;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setVodId(int vodId) {
        this.vodId = vodId;
    }

    public String getVClass() {
        return vClass;
    }

    public void setVClass(String vClass) {
        this.vClass = vClass;
    }

    public void setVVersion(String vVersion) {
        this.vVersion = vVersion;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setBgImg(String bgImg) {
        this.bgImg = bgImg;
    }

    public void setHfImg(String hfImg) {
        this.hfImg = hfImg;
    }

    public String getQueryKey() {
        return queryKey;
    }

    public void setQueryKey(String queryKey) {
        this.queryKey = queryKey;
    }

    public void setPlayPos(int playPos) {
        this.playPos = playPos;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public void setActor(String actor) {
        this.actor = actor;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setVideoNum(int videoNum) {
        this.videoNum = videoNum;
    }

    public void setVideoTotal(int videoTotal) {
        this.videoTotal = videoTotal;
    }
}
