/*
 * Shows a static, two-level help list: expandable question headings, each holding one answer
 * entry, in a vertical RecyclerView through HelpAdapter. The "type" intent extra picks the set:
 * "common" gives the common-questions list and title, and any other non-null value gives the
 * usage-help list. initData writes to the views that initView looks up, so initView must run
 * first. The screen sends no requests, so both load callbacks are empty.
 */
package com.quanonor.bsuw.V3home.mineActivity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.adapter.HelpAdapter;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.IBaseView;

import java.util.ArrayList;
import java.util.List;

public class HelpListActivity extends BaseActivity implements IBaseView {
    /**
     * Read once from the intent in initData and used only to choose which hard-coded list and
     * title to show.
     */
    private String type;
    private RecyclerView rvHelp;
    private HelpAdapter adapter;
    private List<MultiItemEntity> list;
    private TextView tvTitle;

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_help_list;
    }

    @Override
    public void initView() {
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(true).statusBarColor(R.color.white).init();
        rvHelp = findViewById(R.id.rv_help);
        tvTitle = findViewById(R.id.tv_title);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        type = getIntent().getStringExtra("type");
        // With no extra, the method returns before an adapter is attached, so the list stays blank
        // and the title keeps its layout text.
        if (type == null) {
            return;
        }
        // equals is called only after the null check, so type is non-null here; any value other
        // than "common", including an empty string, falls to the help list.
        if (type.equals("common")) {
            list = getCommonList();
            tvTitle.setText("常见问题");
        } else {
            list = getHelpList();
            tvTitle.setText("使用帮助");
        }
        // The adapter is given this same list instance, so changing list later would change what
        // the adapter shows.
        adapter = new HelpAdapter(list);
        rvHelp.setLayoutManager(new LinearLayoutManager(this));
        rvHelp.setAdapter(adapter);

    }

    /**
     * Nothing is requested on this screen, so these callbacks have no work to do.
     */
    @Override
    public void onLoadSuccess(Object o) {

    }

    @Override
    public void onLoadFail(String msg) {

    }

    /**
     * Each heading gets exactly one Level1 answer, and the order of the add calls is the display
     * order; the locals level1 and level2 hold Level0 headings despite their names.
     */
    private List<MultiItemEntity> getHelpList() {
        List<MultiItemEntity> list = new ArrayList<>();
        Level0 level0 = new Level0("1.怎么提升Token值");
        level0.addSubItem(new Level1("1.通提添加Token值高的人脉以及社交质量等\n2.发布更多更好的文章。"));
        Level0 level1 = new Level0("2.怎么提升自己的人脉");
        level1.addSubItem(new Level1("1.提升自己的Token值\n2.通过名片转发等来提升自己的人脉。"));
        Level0 level2 = new Level0("3.怎么添加人脉");
        level2.addSubItem(new Level1("通过手机号搜索或人脉导航等进行添加"));
        list.add(level0);
        list.add(level1);
        list.add(level2);
        return list;

    }

    private List<MultiItemEntity> getCommonList() {
        List<MultiItemEntity> list = new ArrayList<>();
        Level0 level0 = new Level0("1.雷达搜索人脉不显示人");
        level0.addSubItem(new Level1("1.检查网络是否开启\n2.是否允许蓝海商信使用您的位置"));
        Level0 level1 = new Level0("2.无法打开定位");
        level1.addSubItem(new Level1("1.检查系统隐私权限是否开启定位服务\n2.在设置中将蓝海商信的定位权限改为使用期间。"));
        Level0 level2 = new Level0("3.接收不到短信验证码");
        level2.addSubItem(new Level1("如果您收不到验证码的话，建议您先按照如下几点方式自行排查一下哦：\n" +
                "1.是否恰巧欠费停机导致收不到；\n" +
                "2.是否处于信号不好的环境；\n" +
                "3.短信箱是否已经满；\n" +
                "4.是否有拦截软件；\n" +
                "5.尝试重启手机，或者把手机卡换一个手机；\n" +
                "6.短时间内是否有多次操作接收验证码。"));
        list.add(level0);
        list.add(level1);
        list.add(level2);
        return list;

    }

    /**
     * Expandable heading row with item type 0 and level 0, which tells it apart from the Level1
     * answers (type 1) in the mixed MultiItemEntity list. As a non-static inner class, each
     * instance holds a reference to the activity.
     */
    public class Level0 extends AbstractExpandableItem<Level1> implements MultiItemEntity {

        String key;

        public Level0(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        @Override
        public int getItemType() {
            return 0;
        }


        @Override
        public int getLevel() {
            return 0;
        }
    }

    /**
     * Leaf answer row of item type 1; it is not expandable and only carries the answer text.
     */
    public class Level1 implements MultiItemEntity {
        String key;

        public Level1(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }


        @Override
        public int getItemType() {
            return 1;
        }
    }
}
