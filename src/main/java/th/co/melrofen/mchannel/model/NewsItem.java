/*
 * Holds one news entry's name, detail, thumbnail, date and image strings, and flattens them into a
 * Parcel so a screen can rebuild the entry from its arguments. A Parcel is read back by position,
 * so writeToParcel and the private constructor must keep the same field order. CREATOR is the hook
 * Android calls to rebuild the object.
 */
package th.co.melrofen.mchannel.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One news entry. It travels to NewsDetailFragment as a Parcelable under "arg0".
 */
public class NewsItem implements Parcelable {

    private String name;
    private String detail;
    private String thumbnail;
    private String date;
    /**
     * May be null: writeStringArray records a null array, and createStringArray gives null back.
     */
    private String[] images;

    public NewsItem() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so a new field must be
     * added at the same place in both.
     */
    private NewsItem(Parcel in) {
        name = in.readString();
        detail = in.readString();
        thumbnail = in.readString();
        date = in.readString();
        images = in.createStringArray();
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

    /**
     * Returns the stored array itself, not a copy, so changing its elements changes this item.
     */
    public String[] getImages() {
        return images;
    }

    public void setImages(String[] images) {
        this.images = images;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are among the contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(detail);
        dest.writeString(thumbnail);
        dest.writeString(date);
        dest.writeStringArray(images);
    }

    public static final Creator<NewsItem> CREATOR = new Creator<NewsItem>() {
        @Override
        public NewsItem createFromParcel(Parcel in) {
            return new NewsItem(in);
        }

        @Override
        public NewsItem[] newArray(int size) {
            return new NewsItem[size];
        }
    };
}
