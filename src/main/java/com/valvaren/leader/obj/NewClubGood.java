/*
 * Club product record that Android can pass between components as a Parcelable. writeToParcel
 * writes the twelve fields in a fixed order, and the Parcel constructor reads them back in the
 * same order, so adding, removing or reordering a field means changing both together, or values
 * land in the wrong fields.
 */
package com.valvaren.leader.obj;

import android.os.Parcel;
import android.os.Parcelable;

public class NewClubGood implements Parcelable {
    public String id;
    public String name;
    public String title;
    public String detail;
    public String brief;
    public double price;
    public String img;
    public String detailImage;
    public double originalPrice;
    public String serviceIntro;
    public String clubId;
    public String qrCode;
    /**
     * The no-argument constructor leaves every string null and both prices at 0.
     */
    public NewClubGood()
    {}
    /**
     * Reads the strings and doubles in exactly the sequence writeToParcel writes them; the two
     * doubles sit at positions six and nine.
     */
    protected NewClubGood(Parcel in) {
        id = in.readString();
        name = in.readString();
        title = in.readString();
        detail = in.readString();
        brief = in.readString();
        price = in.readDouble();
        img = in.readString();
        detailImage = in.readString();
        originalPrice = in.readDouble();
        serviceIntro = in.readString();
        clubId = in.readString();
        qrCode = in.readString();
    }

    /**
     * Android reads this static CREATOR field to rebuild single instances and arrays from a
     * Parcel.
     */
    public static final Creator<NewClubGood> CREATOR = new Creator<NewClubGood>() {
        @Override
        public NewClubGood createFromParcel(Parcel in) {
            return new NewClubGood(in);
        }

        @Override
        public NewClubGood[] newArray(int size) {
            return new NewClubGood[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means no special objects, such as file descriptors, are flattened into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(detail);
        dest.writeString(brief);
        dest.writeDouble(price);
        dest.writeString(img);
        dest.writeString(detailImage);
        dest.writeDouble(originalPrice);
        dest.writeString(serviceIntro);
        dest.writeString(clubId);
        dest.writeString(qrCode);
    }
}
