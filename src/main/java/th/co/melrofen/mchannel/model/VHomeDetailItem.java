/*
 * Holds one episode of a home video show as plain strings filled through setters: ids, name,
 * detail, video, thumbnail and date. There is no logic and no Parcelable support, so it is only
 * passed around in memory. Every field starts as null and stays null until its setter is called.
 */
package th.co.melrofen.mchannel.model;

/**
 * One episode of a home video show.
 */
public class VHomeDetailItem {

    private String id;
    private String vhome_id;
    private String name;
    private String detail;
    private String video;
    private String thumbnail;
    private String date;

    public void setId(String id) {
        this.id = id;
    }

    public void setVhome_id(String vhome_id) {
        this.vhome_id = vhome_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
