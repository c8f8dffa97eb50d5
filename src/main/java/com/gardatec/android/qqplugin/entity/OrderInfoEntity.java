/*
 * Holds the identifiers of one card order, built from an ampersand-separated attach string, a JSON
 * object or a Parcel. The string form fills only order_id, card_face_no, total_fee and city_code.
 * The JSON form also fills order_type, card_name and qrstring. show_level is set by neither and
 * only travels through the Parcel.
 */
package com.gardatec.android.qqplugin.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.util.Utils;

public class OrderInfoEntity implements Parcelable {
	public final static String MINE = "mine_order";
	public final static String FRIEND = "friend_order";
	
    public String order_type;
	public String order_id;//交易单
	public String card_face_no;//卡号
	public String card_name; //卡名称
	public String total_fee;//交易金额
	public String city_code;
	public String show_level;
    public String qrstring;
	
	public OrderInfoEntity(String attach) {
		if (!TextUtils.isEmpty(attach)) {
			String[] params = attach.split("&");
			// Each pair is matched by substring in this order, so a pair whose name contains
			// transaction_id becomes the order id even if it also contains another name. The value
			// is the text between the first and second '=': "total_fee=100" gives "100", and
			// "city_code=" gives an empty string.
			for (String param : params) {
				if (param.contains("transaction_id")) {
					order_id = param.split("=", -1)[1];
				} else if (param.contains("card_face_no")) {
					card_face_no = param.split("=", -1)[1];
				} else if (param.contains("total_fee")) {
					total_fee = param.split("=", -1)[1];
				} else if (param.contains("city_code")) {
					city_code = param.split("=", -1)[1];
				}
			}
		}
	}

    public OrderInfoEntity(JsonObject jsonObj) {
        if (jsonObj == null) return;
        order_id = Utils.getKeyAsString(jsonObj, "transaction_id", "");
	    card_face_no = Utils.getKeyAsString(jsonObj, "card_face_no", "");
	    total_fee = Utils.getKeyAsString(jsonObj, "total_fee", "");
	    city_code = Utils.getKeyAsString(jsonObj, "city_code", "");
	    order_type = Utils.getKeyAsString(jsonObj, "order_type", "");
		card_name = Utils.getKeyAsString(jsonObj, "card_name", "");
        // Unlike the other fields, qrstring is read with a null default rather than an empty one.
        qrstring = Utils.getKeyAsString(jsonObj,"qrstring",null);
    }

    public OrderInfoEntity(Parcel in) {
        order_type = in.readString();
        order_id = in.readString();
        card_face_no = in.readString();
	    card_name = in.readString();
        total_fee = in.readString();
        city_code = in.readString();
        show_level = in.readString();
        qrstring = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(order_type);
        dest.writeString(order_id);
        dest.writeString(card_face_no);
	    dest.writeString(card_name);
        dest.writeString(total_fee);
        dest.writeString(city_code);
        dest.writeString(show_level);
        dest.writeString(qrstring);
    }

    public static final Creator<OrderInfoEntity> CREATOR = new Creator<OrderInfoEntity>() {
        @Override
        public OrderInfoEntity createFromParcel(Parcel source) {
            return new OrderInfoEntity(source);
        }

        @Override
        public OrderInfoEntity[] newArray(int size) {
            return new OrderInfoEntity[size];
        }
    };
}
