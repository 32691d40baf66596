package com.quanonor.bsuw.V3model.eventBean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 选好好友后回传的结果（EventBus），Bean 可放进 Bundle（Parcelable）
 */
public class ChoiceFriendEvent {

    private List<Bean> list;

    public List<Bean> getList() {
        return list;
    }

    public void setList(List<Bean> list) {
        this.list = list;
    }

    public static class Bean implements Parcelable {

        private String name;
        private int id;

        public Bean(String name, int id) {
            this.name = name;
            this.id = id;
        }

        protected Bean(Parcel in) {
            name = in.readString();
            id = in.readInt();
        }

        public String getName() {
            return name;
        }

        public int getId() {
            return id;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeInt(id);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Bean> CREATOR = new Creator<Bean>() {
            @Override
            public Bean createFromParcel(Parcel in) {
                return new Bean(in);
            }

            @Override
            public Bean[] newArray(int size) {
                return new Bean[size];
            }
        };
    }
}
