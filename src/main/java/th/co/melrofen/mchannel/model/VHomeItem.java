/*
 * Plain holder for one show row: HomeFragment fills _id, name and thumbnail from each vhome entry
 * and passes the list to VHomeAdapter, and fields stay null until set.
 */
package th.co.melrofen.mchannel.model;

/**
 * One show of the home video list.
 */
public class VHomeItem {

    private String id;
    private String name;
    private String thumbnail;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
