/*
 * Carries the descriptive fields of one movie (title, area, language, year, duration, director,
 * actor, synopsis, image URL), a play URL count and two string lists for page titles and
 * subtitles. It is a plain mutable holder with no Parcelable support. The constructor, setters and
 * getters keep and hand out the same list objects they receive, so a change made through either
 * side is seen by both. getSubtitle adds bounds-checked access that returns null rather than
 * throwing. toString assembles a single debug line.
 */
package com.models.vod.datas;

import textutils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class VODMovieDetail {
    private static final String TAG = "VODMovieDetail";
    private String actor;
    private String area;
    private String content;
    private String director;
    private String duration;
    private Long id;
    private String imgUrl;
    private String language;
    /**
     * May be null; no accessor here guards pageTitles.
     */
    private List<String> pageTitles;
    /**
     * Set on its own; nothing in this class ties it to the size of either list.
     */
    private int playUrlNum;
    private List<String> subtitles;
    private String title;
    private String year;

    /**
     * Both lists are stored as given, not copied.
     */
    public VODMovieDetail(Long id, String title, String area, String language, String year, String duration, String director, String actor, String content, String imgUrl, int playUrlNum, List<String> pageTitles, List<String> subtitles) {
        this.id = id;
        this.title = title;
        this.area = area;
        this.language = language;
        this.year = year;
        this.duration = duration;
        this.director = director;
        this.actor = actor;
        this.content = content;
        this.imgUrl = imgUrl;
        this.playUrlNum = playUrlNum;
        this.pageTitles = pageTitles;
        this.subtitles = subtitles;
    }

    public VODMovieDetail() {
    }

    public String getActor() {
        return this.actor;
    }

    public String getArea() {
        return this.area;
    }

    public String getContent() {
        return this.content;
    }

    public String getDirector() {
        return this.director;
    }

    public String getDuration() {
        return this.duration;
    }

    public Long getId() {
        return this.id;
    }

    public String getImgUrl() {
        return this.imgUrl;
    }

    public String getLanguage() {
        return this.language;
    }

    public List<String> getPageTitles() {
        return this.pageTitles;
    }

    public int getPlayUrlNum() {
        return this.playUrlNum;
    }

    /**
     * Returns null for a negative index, a null list or an index past the end. With two subtitles,
     * index 1 gives the second and index 2 gives null; a stored null element also comes back as
     * null.
     */
    public String getSubtitle(int index) {
        if (index >= 0 && this.subtitles != null && this.subtitles.size() > index) {
            return this.subtitles.get(index);
        }
        return null;
    }

    public List<String> getSubtitles() {
        return this.subtitles;
    }

    public String getTitle() {
        return this.title;
    }

    public String getYear() {
        return this.year;
    }

    public void setActor(String actor) {
        this.actor = actor;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setPageTitles(List<String> pageTitles) {
        this.pageTitles = pageTitles;
    }

    public void setPlayUrlNum(int playUrlNum) {
        this.playUrlNum = playUrlNum;
    }

    /**
     * An ArrayList argument selects this more specific overload, which stores it into the same
     * field as the List version.
     */
    public void setSubtitles(ArrayList<String> subtitles) {
        this.subtitles = subtitles;
    }

    public void setSubtitles(List<String> subtitles) {
        this.subtitles = subtitles;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setYear(String year) {
        this.year = year;
    }

    @Override
    public String toString() {
        StringBuilder builder = StringUtils.newBuilder("VODMovieDetail{id=");
        builder.append(this.id);
        builder.append(", title='");
        // Each call passes the current value, its closing quote and the label that opens the next
        // field, so the labels chain from title through imgUrl, whose call ends with the unquoted
        // playUrlNum label.
        StringUtils.appendValue(builder, this.title, '\'', ", area='");
        StringUtils.appendValue(builder, this.area, '\'', ", language='");
        StringUtils.appendValue(builder, this.language, '\'', ", year='");
        StringUtils.appendValue(builder, this.year, '\'', ", duration='");
        StringUtils.appendValue(builder, this.duration, '\'', ", director='");
        StringUtils.appendValue(builder, this.director, '\'', ", actor='");
        StringUtils.appendValue(builder, this.actor, '\'', ", content='");
        StringUtils.appendValue(builder, this.content, '\'', ", imgUrl='");
        StringUtils.appendValue(builder, this.imgUrl, '\'', ", playUrlNum=");
        builder.append(this.playUrlNum);
        builder.append(", pageTitles=");
        // Lists print through their own toString; a null list prints as "null".
        builder.append(this.pageTitles);
        builder.append(", subtitles=");
        builder.append(this.subtitles);
        builder.append('}');
        return builder.toString();
    }
}
