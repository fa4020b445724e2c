/*
 * Holds one reward's id, dates, texts, images, a numeric type, extra strings and a can flag, and
 * writes them to a Parcel so the reward screens can rebuild it from their arguments. The flag
 * travels as an int, 1 for true and 0 for false, and any nonzero value read back means true. The
 * private constructor reads the fields in the order writeToParcel writes them, and the two must
 * stay matched.
 */
package th.co.melrofen.mchannel.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One reward. It travels to the shake, picture and question screens as a Parcelable under "arg0".
 */
public class RewardItem implements Parcelable {

    private String id;
    private String dateStart;
    private String dateEnd;
    private String detail;
    private String image;
    private String name;
    private String thumbnail;
    private int type;
    private String[] extraValues;
    private boolean can;

    public RewardItem() {
    }

    /**
     * Reads strings, then the int type, the array and the flag, in the same sequence writeToParcel
     * uses.
     */
    private RewardItem(Parcel in) {
        id = in.readString();
        dateStart = in.readString();
        dateEnd = in.readString();
        detail = in.readString();
        image = in.readString();
        name = in.readString();
        thumbnail = in.readString();
        type = in.readInt();
        extraValues = in.createStringArray();
        // Any nonzero int reads as true, matching the 1 written for true.
        can = in.readInt() != 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDateStart() {
        return dateStart;
    }

    public void setDateStart(String dateStart) {
        this.dateStart = dateStart;
    }

    public void setDateEnd(String dateEnd) {
        this.dateEnd = dateEnd;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns the stored array, not a copy; a null array survives a Parcel round trip as null.
     */
    public String[] getExtraValues() {
        return extraValues;
    }

    public void setExtraValues(String[] extraValues) {
        this.extraValues = extraValues;
    }

    public boolean getCan() {
        return can;
    }

    public void setCan(boolean can) {
        this.can = can;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(dateStart);
        dest.writeString(dateEnd);
        dest.writeString(detail);
        dest.writeString(image);
        dest.writeString(name);
        dest.writeString(thumbnail);
        dest.writeInt(type);
        dest.writeStringArray(extraValues);
        // The flag is written as 1 for true and 0 for false, which the constructor reverses.
        dest.writeInt(can ? 1 : 0);
    }

    public static final Creator<RewardItem> CREATOR = new Creator<RewardItem>() {
        @Override
        public RewardItem createFromParcel(Parcel in) {
            return new RewardItem(in);
        }

        @Override
        public RewardItem[] newArray(int size) {
            return new RewardItem[size];
        }
    };
}
