/*
 * Holds one video category (its parent and kind ids, name, sort order, counts and paging positions
 * for UI and cache pages) and lets it travel between Android components as a Parcelable. CREATOR
 * rebuilds instances through the Parcel constructor. That constructor must read fields in exactly
 * the order writeToParcel writes them: a presence byte for the nullable id, then ten ints, then
 * the name. Equality and hashing use only pid and kid, so two instances that differ in paging
 * state or name still match in sets and maps.
 */
package com.models.vod.datas;

import textutils.StringUtils;

import android.os.Parcel;
import android.os.Parcelable;

public class VODKind implements Parcelable {
    /**
     * Android locates this by the static field name CREATOR; createFromParcel hands the parcel
     * straight to the Parcel constructor.
     */
    public static final Parcelable.Creator<VODKind> CREATOR = new Parcelable.Creator<VODKind>() {
        @Override
        public VODKind createFromParcel(Parcel in) {
            return new VODKind(in);
        }

        @Override
        public VODKind[] newArray(int size) {
            // Returns an array of nulls that the framework fills.
            return new VODKind[size];
        }
    };
    private int cachePageIndex;
    private int cachePageMod;
    private int cachePageTotalNum;
    private int hotNum;
    /**
     * id is the only boxed field, so it alone can be null; the parcel carries that state in a
     * leading flag byte.
     */
    private Long id;
    private int kid;
    private String name;
    private int pid;
    private int sort;
    private int totalMovieNum;
    private int uiPageIndex;
    private int uiPageTotalNum;

    /**
     * Parameter order differs from field declaration order and most arguments are ints, so swapped
     * arguments compile without error.
     */
    public VODKind(Long id, int pid, int kid, int uiPageTotalNum, int cachePageTotalNum, int uiPageIndex,
            int cachePageIndex, int totalMovieNum, int cachePageMod, int sort, int hotNum, String name) {
        this.id = id;
        this.pid = pid;
        this.kid = kid;
        this.uiPageTotalNum = uiPageTotalNum;
        this.cachePageTotalNum = cachePageTotalNum;
        this.uiPageIndex = uiPageIndex;
        this.cachePageIndex = cachePageIndex;
        this.totalMovieNum = totalMovieNum;
        this.cachePageMod = cachePageMod;
        this.sort = sort;
        this.hotNum = hotNum;
        this.name = name;
    }

    public VODKind() {
    }

    /**
     * Reads must mirror writeToParcel one for one; an added, removed or reordered field on one
     * side shifts every later value on the other.
     */
    public VODKind(Parcel parcel) {
        // Flag byte 0 means the id was null and no long follows; any other byte means a long comes
        // next.
        if (parcel.readByte() == 0) {
            this.id = null;
        } else {
            this.id = Long.valueOf(parcel.readLong());
        }
        this.pid = parcel.readInt();
        this.kid = parcel.readInt();
        this.uiPageTotalNum = parcel.readInt();
        this.cachePageTotalNum = parcel.readInt();
        this.uiPageIndex = parcel.readInt();
        this.cachePageIndex = parcel.readInt();
        this.totalMovieNum = parcel.readInt();
        this.cachePageMod = parcel.readInt();
        this.sort = parcel.readInt();
        this.hotNum = parcel.readInt();
        this.name = parcel.readString();
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A null id writes only the flag byte, matching the reader that then skips readLong.
        if (this.id == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeLong(this.id.longValue());
        }
        parcel.writeInt(this.pid);
        parcel.writeInt(this.kid);
        parcel.writeInt(this.uiPageTotalNum);
        parcel.writeInt(this.cachePageTotalNum);
        parcel.writeInt(this.uiPageIndex);
        parcel.writeInt(this.cachePageIndex);
        parcel.writeInt(this.totalMovieNum);
        parcel.writeInt(this.cachePageMod);
        parcel.writeInt(this.sort);
        parcel.writeInt(this.hotNum);
        parcel.writeString(this.name);
    }

    /**
     * Only pid and kid are compared, so pid 5 and kid 3 named "A" equals pid 5 and kid 3 named
     * "B"; a null argument fails instanceof and yields false.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof VODKind)) {
            return false;
        }
        VODKind kind = (VODKind) obj;
        return kind.getPid() == this.pid && kind.getKid() == this.kid;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, keeping the two consistent; pid 2 and kid 7 give
        // 31*2+7 = 69, and large pids simply wrap in int arithmetic.
        return 31 * this.pid + this.kid;
    }

    public int getCachePageIndex() {
        return this.cachePageIndex;
    }

    public int getCachePageMod() {
        return this.cachePageMod;
    }

    public int getCachePageTotalNum() {
        return this.cachePageTotalNum;
    }

    public int getHotNum() {
        return this.hotNum;
    }

    public Long getId() {
        return this.id;
    }

    public int getKid() {
        return this.kid;
    }

    public String getName() {
        return this.name;
    }

    public int getPid() {
        return this.pid;
    }

    public int getSort() {
        return this.sort;
    }

    public int getTotalMovieNum() {
        return this.totalMovieNum;
    }

    public int getUiPageIndex() {
        return this.uiPageIndex;
    }

    public int getUiPageTotalNum() {
        return this.uiPageTotalNum;
    }

    public void setCachePageIndex(int cachePageIndex) {
        this.cachePageIndex = cachePageIndex;
    }

    public void setCachePageMod(int cachePageMod) {
        this.cachePageMod = cachePageMod;
    }

    public void setCachePageTotalNum(int cachePageTotalNum) {
        this.cachePageTotalNum = cachePageTotalNum;
    }

    public void setHotNum(int hotNum) {
        this.hotNum = hotNum;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setKid(int kid) {
        this.kid = kid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setTotalMovieNum(int totalMovieNum) {
        this.totalMovieNum = totalMovieNum;
    }

    public void setUiPageIndex(int uiPageIndex) {
        this.uiPageIndex = uiPageIndex;
    }

    public void setUiPageTotalNum(int uiPageTotalNum) {
        this.uiPageTotalNum = uiPageTotalNum;
    }

    @Override
    public String toString() {
        StringBuilder builder = StringUtils.newBuilder("VODKind{id=");
        // A null id appends as the text "null" through StringBuilder.append(Object).
        builder.append(this.id);
        builder.append(", pid=");
        builder.append(this.pid);
        builder.append(", kid=");
        builder.append(this.kid);
        builder.append(", uiPageTotalNum=");
        builder.append(this.uiPageTotalNum);
        builder.append(", cachePageTotalNum=");
        builder.append(this.cachePageTotalNum);
        builder.append(", uiPageIndex=");
        builder.append(this.uiPageIndex);
        builder.append(", cachePageIndex=");
        builder.append(this.cachePageIndex);
        builder.append(", totalMovieNum=");
        builder.append(this.totalMovieNum);
        builder.append(", cachePageMod=");
        builder.append(this.cachePageMod);
        builder.append(", sort=");
        builder.append(this.sort);
        builder.append(", hotNum=");
        builder.append(this.hotNum);
        builder.append(", name='");
        // The name sits inside single quotes, so a null name shows as 'null'.
        builder.append(this.name);
        builder.append('\'');
        builder.append('}');
        return builder.toString();
    }
}
