/*
 * Holds one notification's name, detail, thumbnail, date and a single image string, and flattens
 * them into a Parcel so a screen can rebuild the notification from its arguments. The private
 * constructor reads the fields in the order writeToParcel writes them; since values are matched by
 * position, the two must change together. CREATOR is what Android calls to rebuild the object and
 * to make typed arrays.
 */
package th.co.melrofen.mchannel.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One notification. It travels to NotificationDetailFragment as a Parcelable under "arg0".
 */
public class NotificationItem implements Parcelable {

    private String name;
    private String detail;
    private String thumbnail;
    private String date;
    private String image;

    public NotificationItem() {
    }

    /**
     * The order must match writeToParcel exactly; a mismatch silently puts values into the wrong
     * fields.
     */
    private NotificationItem(Parcel in) {
        name = in.readString();
        detail = in.readString();
        thumbnail = in.readString();
        date = in.readString();
        image = in.readString();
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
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
        dest.writeString(image);
    }

    public static final Creator<NotificationItem> CREATOR = new Creator<NotificationItem>() {
        @Override
        public NotificationItem createFromParcel(Parcel in) {
            return new NotificationItem(in);
        }

        @Override
        public NotificationItem[] newArray(int size) {
            return new NotificationItem[size];
        }
    };
}
