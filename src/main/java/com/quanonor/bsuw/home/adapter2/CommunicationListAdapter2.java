/*
 * Binds instant-messaging user profiles into list rows: nickname, avatar, level, industry, age
 * bracket, location and a gender icon. The friend cache supplies an alias that replaces the name
 * when present. Every field except name and avatar is read from the user's extension map, and a
 * null or empty map switches to placeholder text. The age field is shared by all rows and
 * rewritten on each bind.
 */
package com.quanonor.bsuw.home.adapter2;

import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.util.ImageUtils;
import com.quanonor.bsuw.util.im.FriendDataCache;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;

public class CommunicationListAdapter2 extends BaseQuickAdapter<NimUserInfo, BaseViewHolder> {
    /**
     * Holds the age parsed for the row being bound; it is always assigned before it is read, so no
     * value carries over from an earlier row.
     */
    int age;
    public CommunicationListAdapter2(int layoutResId, @Nullable List<NimUserInfo> data) {
        super(layoutResId, data);
    }
    @Override
    protected void convert(BaseViewHolder helper, NimUserInfo item) {
        /*
         *  name 用户名
         * headPortrait  头像
         * AI
         * industry
         * age
         * location
         * sex
         * */
        Friend friend=FriendDataCache.getInstance().getFriendByAccount(item.getAccount());

        // The alias wins only when a cached friend record exists and its alias is non-empty;
        // otherwise the account's own name is shown.
        if(friend !=null && !TextUtils.isEmpty(friend.getAlias())){
            helper.setText(R.id.tv_communication_nickname,friend.getAlias());
        }else{
            helper.setText(R.id.tv_communication_nickname, item.getName());
        }

        ImageUtils.LoadImageHead((ImageView)helper.getView(R.id.civ_communication_hp), item.getAvatar());
        if(item.getExtensionMap()!=null && !item.getExtensionMap().isEmpty()){
            // textOf turns a missing key into an empty string, so an absent level shows blank
            // while an absent industry shows "未设置" (not set). A gender value of "1" picks the
            // woman icon and circle, and any other value picks the man versions.
            helper.setText(R.id.tv_communication_ai, textOf(item.getExtensionMap().get("level")))
                    .setText(R.id.tv_communication_industry, TextUtils.isEmpty(textOf(item.getExtensionMap().get("industry")))?"未设置":textOf(item.getExtensionMap().get("industry")))
                    .setBackgroundRes(R.id.iv_communication_sex, ((!TextUtils.isEmpty(item.getGenderEnum().getValue().toString()) && item.getGenderEnum().getValue().toString().equals("1"))?R.mipmap.woman:R.mipmap.man))
                    .setBackgroundRes(R.id.ll_communication_sex, ((!TextUtils.isEmpty(item.getGenderEnum().getValue().toString()) && item.getGenderEnum().getValue().toString().equals("1"))?R.drawable.woman_circle:R.drawable.man_circle));

            // A missing "age" key maps to 0, which the bracket chain below shows as not set.
            if(textOf(item.getExtensionMap().get("age")).equals("")){
                age=0;
            }
            else {
                age=Integer.parseInt(item.getExtensionMap().get("age").toString());

            }
            // Brackets: 0 is not set, 1–19 is under 20, then 20–29, 30–39, 40–55, and above 55;
            // for example, age 42 falls in "40-55".
            if(age==0){
                helper.setText(R.id.tv_communication_age, "未设置");
            }else if(age <20 && age >0){
                helper.setText(R.id.tv_communication_age, "20以下");
            }else if( age<=29 && age >=20){
                helper.setText(R.id.tv_communication_age, "20-29");
            }else if( age<=39 && age >=30){
                helper.setText(R.id.tv_communication_age, "30-39");
            }else if( age<=55 && age >=40){
                helper.setText(R.id.tv_communication_age, "40-55");
            }else  if(age>55){
                helper.setText(R.id.tv_communication_age, "55以上");
            }
            // Location is split on dashes: two parts show the first, three or more show the
            // second, and no dash shows the whole string; "A-B-C" gives "B" and "A-B" gives "A".
            if(TextUtils.isEmpty(textOf(item.getExtensionMap().get("location")))){
                helper.setText(R.id.tv_communication_location, "未设置");
            }else {
                String[] arr = item.getExtensionMap().get("location").toString().split("-");
                if (arr.length > 1) {
                    if (arr.length == 2) {
                        helper.setText(R.id.tv_communication_location, arr[0]);
                    } else {
                        helper.setText(R.id.tv_communication_location, arr[1]);
                    }
                } else {
                    helper.setText(R.id.tv_communication_location, item.getExtensionMap().get("location").toString());
                }
            }
        }else {
            // Without extension data the level reads "0", and the other fields, including the sex
            // slot, read "未设置".
            helper.setText(R.id.tv_communication_ai, "0")
                    .setText(R.id.tv_communication_industry, "未设置")
                    .setText(R.id.tv_communication_age, "未设置")
                    .setText(R.id.tv_communication_location, "未设置")
                    .setText(R.id.iv_communication_sex, "未设置");

        }

    }

    /**
     * Maps null to an empty string so callers can call equals or isEmpty without a null check.
     */
    private static String textOf(Object o) {
        return o == null ? "" : o.toString();
    }
}
