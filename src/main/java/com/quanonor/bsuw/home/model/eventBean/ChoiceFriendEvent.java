package com.quanonor.bsuw.home.model.eventBean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 选好好友后回传的结果（EventBus），bean 可放进 Intent（Parcelable）
 */
public class ChoiceFriendEvent {

    private List<bean> list;

    public List<bean> getList() {
        return list;
    }

    public void setList(List<bean> list) {
        this.list = list;
    }

    public static class bean implements Parcelable {

        private String name;
        private String id;

        public bean(String name, String id) {
            this.name = name;
            this.id = id;
        }

        protected bean(Parcel in) {
            name = in.readString();
            id = in.readString();
        }

        public String getId() {
            return id;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(id);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<bean> CREATOR = new Creator<bean>() {
            @Override
            public bean createFromParcel(Parcel in) {
                return new bean(in);
            }

            @Override
            public bean[] newArray(int size) {
                return new bean[size];
            }
        };
    }
}
