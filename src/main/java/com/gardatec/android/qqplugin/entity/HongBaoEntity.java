/*
 * Holds one hongbao read from JSON and passes it between components as a Parcelable. Each field is
 * read through Utils.getKeyAsString with an empty-string default. selected is not in the JSON; it
 * starts at 0 and is carried through the parcel.
 */
package com.gardatec.android.qqplugin.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.util.Utils;

public class HongBaoEntity implements Parcelable {
	
	public String id;
	public String amount;
	public String name;
	public String invalidTime;
	public String invalidTimeText;
	public String minPay;
	public String minPayText;
	public String useText;
	public int selected = 0;
	
	public HongBaoEntity(JsonObject jo) {
		if (jo == null) return;
		id = Utils.getKeyAsString(jo, "id", "");
		amount = Utils.getKeyAsString(jo, "amount", "");
		name = Utils.getKeyAsString(jo, "name", "");
		invalidTime = Utils.getKeyAsString(jo, "invalid_time", "");
		invalidTimeText = Utils.getKeyAsString(jo, "invalid_time_text", "");
		minPay = Utils.getKeyAsString(jo, "min_pay_amt", "");
		minPayText = Utils.getKeyAsString(jo, "min_pay_amt_text", "");
		useText = Utils.getKeyAsString(jo, "use_text", "");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(amount);
		out.writeString(name);
		out.writeString(invalidTime);
		out.writeString(invalidTimeText);
		out.writeString(minPay);
		out.writeString(minPayText);
		out.writeString(useText);
		out.writeInt(selected);
	}
	
	/**
	 * Rebuilds an entry written by writeToParcel, including its selected state.
	 */
	public HongBaoEntity(Parcel in) {
		id = in.readString();
		amount = in.readString();
		name = in.readString();
		invalidTime = in.readString();
		invalidTimeText = in.readString();
		minPay = in.readString();
		minPayText = in.readString();
		useText = in.readString();
		selected = in.readInt();
	}
	
	public static final Parcelable.Creator<HongBaoEntity> CREATOR = new Parcelable.Creator<HongBaoEntity>() {
		public HongBaoEntity createFromParcel(Parcel in) {
			return new HongBaoEntity(in);
		}
		
		public HongBaoEntity[] newArray(int size) {
			return new HongBaoEntity[size];
		}
	};

	@Override
	public boolean equals(Object o) {
		if (null == o || id == null) return false;
		return id.equals(((HongBaoEntity)o).id);
	}
}
