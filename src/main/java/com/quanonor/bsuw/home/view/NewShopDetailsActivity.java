/*
 * Displays one shop's detail screen and starts the actions offered from it. initView binds the
 * views. initData builds the list adapters, wires every click and scroll handler, then asks the
 * presenter for the shop detail by merchant_id or, if that is absent, by uuid. Every server reply
 * arrives in onLoadSuccess, which branches on the body's type: the detail reply fills the header
 * and triggers the comment, coupon and menu requests, whose replies fill their own lists. A pinned
 * tab bar is kept in step with three section containers as the page scrolls, and following, coupon
 * claiming, sharing, dialing and map navigation all start from here.
 */
package com.quanonor.bsuw.home.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.adapter2.ShopAdsAdapter;
import com.quanonor.bsuw.home.adapter2.ShopCaiPinAdapter;
import com.quanonor.bsuw.home.adapter2.ShopCommentAdapter;
import com.quanonor.bsuw.home.adapter2.ShopNeiBuImsAdapter;
import com.quanonor.bsuw.home.adapter2.YouHuiQuanAdapter;
import com.quanonor.bsuw.home.im.dialog.CustomAlertDialog;
import com.quanonor.bsuw.home.model.CancelFocusShopBean;
import com.quanonor.bsuw.home.model.GetLiuYanBean;
import com.quanonor.bsuw.home.model.GetYouHuiQuanBean;
import com.quanonor.bsuw.home.model.ImgBean;
import com.quanonor.bsuw.home.model.NewShopDetailsBean;
import com.quanonor.bsuw.home.model.ShareDataBean;
import com.quanonor.bsuw.home.model.ShopCaiDanBean;
import com.quanonor.bsuw.home.model.ShopEnterForBean;
import com.quanonor.bsuw.home.model.ShopQuanBean;
import com.quanonor.bsuw.home.presenter.ShopsPresenter;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.util.CheckApkExist;
import com.quanonor.bsuw.util.ImageUtils;
import com.quanonor.bsuw.view.CustomScrollView;
import com.quanonor.bsuw.view.ShopServiceLabelView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Response;

/**
 * getPresenter returns the presenter named here, and every network call below goes through it;
 * each reply is handled in onLoadSuccess, one branch per response body type.
 */
@CreatePresenter(ShopsPresenter.class)
public class NewShopDetailsActivity extends BaseActivity<IBaseView, ShopsPresenter> implements IBaseView<Response>, PlatformActionListener {

    private CustomScrollView scrollView;
    /**
     * tablayoutReal is the bar the user sees, moved by translationY; tablayoutHolder only marks
     * the resting position that the real bar must not rise above.
     */
    private TabLayout tablayoutReal;
    private TabLayout tablayoutHolder;
    private LinearLayout container;
    private LinearLayout container2;
    private LinearLayout container3;

    /**
     * Index of the section last pushed to the tab bar, so that setScrollPos moves the indicator
     * only when the section actually changes.
     */
    private int lastPos = 0;
    /**
     * Set true when a finger touches the scroll view and false when a tab is tapped; scroll
     * changes move the tab indicator only while it is true, so a smooth scroll started by a tab
     * tap does not re-drive the tabs on its way.
     */
    private boolean isScroll;

    /**
     * The section containers in tab order: tab position i scrolls to anchorList.get(i), and the
     * scroll callback's loop starts at index 2, so this list must hold exactly three entries
     * matching the three tabs.
     */
    private List<LinearLayout> anchorList;

    private RecyclerView rvAd;
    private RecyclerView rvCai;
    private RecyclerView rvYouHui;
    private RecyclerView rvComment;
    private RecyclerView rvInteriorImgs;

    private RelativeLayout rlVip;
    private TextView shopName;
    private TextView tvLocation;
    private TextView tvMaiDan;
    private TextView tvZheKou;
    private TextView shopOpenTime;
    private TextView shopCuisines;
    private Button shopPhone;
    private TextView shopGrade;
    private TextView tvCommentEmpty;
    private RelativeLayout rlComment;
    private Button shopNavigation;
    private RelativeLayout rlCaiDan;
    private TextView shopGetVip;
    private TextView tvCommentCount;
    private TextView tvCaiCount;
    private ImageView ivVip;

    /**
     * Backing lists handed to the adapters at init time; replies fill them in place with add or
     * addAll and then call notifyDataSetChanged, so the adapters always read these same list
     * objects.
     */
    private List<NewShopDetailsBean.Data.Ads.Data3> ads;
    private List<ImgBean> interiorImgs;
    private List<ShopCaiDanBean.Data> caiDans;
    private List<ShopQuanBean.Data> shopQuans;
    private List<GetLiuYanBean.Data> comments;

    /**
     * Taken from the launching intent, then overwritten by the merchant_id in the detail reply, so
     * a screen opened by uuid has a merchant_id for the follow-up requests and the screens it
     * opens.
     */
    private String merchant_id;
    private String uuid;
    private LinearLayout llServices;

    private ImageView ivFocus;
    private ShareDataBean shareDataBean;
    private ImageView ivShare;
    /**
     * Built on the first share tap and reused for later taps.
     */
    private AlertDialog.Builder shareDia;

    /**
     * Null until the detail reply arrives; the focus, phone and share handlers return early while
     * it is null.
     */
    private NewShopDetailsBean newShopDetailsBean;
    private ShopCaiPinAdapter shopCaiPinAdapter;
    private ShopAdsAdapter adsAdapter;
    private ShopNeiBuImsAdapter shopNeiBuImsAdapter;
    private YouHuiQuanAdapter youHuiQuanAdapter;
    private ShopCommentAdapter shopCommentAdapter;
    /**
     * Set by the coupon list reply; the pay button does nothing until it is set.
     */
    private ShopQuanBean shopQuanBean;
    /**
     * One-shot layout listener, added after each detail reply and removed by itself on its first
     * call.
     */
    private ViewTreeObserver.OnGlobalLayoutListener listener;
    /**
     * Row of the coupon whose claim request is in flight; the claim reply writes the new coupon id
     * back into this row.
     */
    private int index;
    /**
     * Placeholder header of the ad list, visible only while the shop has no ads.
     */
    private View AdsHeadView;

    @Override
    public void initView() {
        // Sets up the immersive status bar, with the top_view view given for the status bar area,
        // before any other view is looked up.
        ImmersionBar.with(this).statusBarView(R.id.top_view).init();
        scrollView = $(R.id.scrollView);
        tablayoutReal = $(R.id.tablayout_real);
        tablayoutHolder = $(R.id.tablayout_holder);
        container = $(R.id.container);
        container2 = $(R.id.container2);
        container3 = $(R.id.container3);
        rvAd = $(R.id.rv_ad);
        rvCai = $(R.id.rv_cai);
        rvYouHui = $(R.id.rv_youhui);
        rvComment = $(R.id.rv_comment);
        rvInteriorImgs = $(R.id.interior_imgs);
        shopName = $(R.id.shop_name);
        tvLocation = $(R.id.tv_location);
        shopOpenTime = $(R.id.shop_open_time);
        shopCuisines = $(R.id.shop_cuisines);
        llServices = $(R.id.ll_services);
        shopPhone = $(R.id.shop_phone);
        shopGrade = $(R.id.shop_grade);
        rlComment = $(R.id.rl_comment);
        shopNavigation = $(R.id.shop_navigation);
        ivFocus = $(R.id.iv_focus);
        ivShare = $(R.id.iv_share);
        rlCaiDan = $(R.id.rl_caidan);
        shopGetVip = $(R.id.shop_getvip);
        tvCommentEmpty = $(R.id.tv_comment_empty);
        tvCommentCount = $(R.id.tv_comment_count);
        tvCaiCount = $(R.id.tv_cai_count);
        ivVip = $(R.id.iv_vip);
        rlVip = $(R.id.rl_vip);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Either extra may be absent; merchant_id wins when both are present, as the request
        // choice below shows.
        merchant_id = getIntent().getStringExtra("merchant_id");
        uuid = getIntent().getStringExtra("uuid");
        initToken();
        // Insertion order defines which container each tab position scrolls to.
        anchorList = new ArrayList<>();
        anchorList.add(container);
        anchorList.add(container2);
        anchorList.add(container3);
        // All adapters, and the tvMaiDan view made inside YouHuiInit, must exist before
        // setListener, which attaches listeners to them; reversing the order would dereference
        // null fields.
        ADSInit();
        NeiBuImgsInit();
        CaipinInit();
        YouHuiInit();
        CommentInit();
        setListener();

        // Both ids go to the same presenter call as the same argument; when neither extra is
        // present no detail request is made and the page stays empty.
        if (merchant_id != null) {
            getPresenter().getNewShopDetail("Bearer " + userToken.getAccess_token(), merchant_id);
        } else if (uuid != null) {
            getPresenter().getNewShopDetail("Bearer " + userToken.getAccess_token(), uuid);
        }
    }

    private void ADSInit() {
        ads = new ArrayList<>();
        adsAdapter = new ShopAdsAdapter(R.layout.shop_youhui_item, ads);
        // Inflated with no parent and set as the adapter header; onLoadSuccess hides it once at
        // least one ad arrives.
        AdsHeadView = LayoutInflater.from(this).inflate(R.layout.ads_list_blank_head, null);
        adsAdapter.setHeaderView(AdsHeadView);
        rvAd.setLayoutManager(new LinearLayoutManager(this));
        rvAd.setAdapter(adsAdapter);
        // Fixed size and disabled nested scrolling let this list lay out in full inside the outer
        // scroll view, which does all the scrolling.
        rvAd.setHasFixedSize(true);
        rvAd.setNestedScrollingEnabled(false);
    }

    private void NeiBuImgsInit() {
        interiorImgs = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Interior photos scroll sideways in a single row.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        shopNeiBuImsAdapter = new ShopNeiBuImsAdapter(R.layout.image_101_76, interiorImgs);
        rvInteriorImgs.setLayoutManager(linearLayoutManager);
        rvInteriorImgs.setAdapter(shopNeiBuImsAdapter);
    }

    private void CaipinInit() {
        caiDans = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        shopCaiPinAdapter = new ShopCaiPinAdapter(R.layout.shop_details_cai_horizontal_item, caiDans);
        rvCai.setLayoutManager(linearLayoutManager);
        rvCai.setAdapter(shopCaiPinAdapter);

        shopCaiPinAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(NewShopDetailsActivity.this, ShopCaiDetailActivity.class);
                // The tapped dish's id is read from caiDans, the same list the adapter shows, so
                // positions match.
                intent.putExtra("cai_id", caiDans.get(position).getId());
                startActivity(intent);
            }
        });
    }

    private void YouHuiInit() {
        shopQuans = new ArrayList<>();
        youHuiQuanAdapter = new YouHuiQuanAdapter(R.layout.shop_details_quan_item, shopQuans);
        // The coupon list header holds the pay button and the discount label; both are kept in
        // fields because they are looked up here, and the whole header is removed later when the
        // shop has no percentage pay rule.
        View view = LayoutInflater.from(this).inflate(R.layout.shop_youhui_list_head, null);
        tvMaiDan = view.findViewById(R.id.tv_maidan);
        tvZheKou = view.findViewById(R.id.tv_zhekou);
        youHuiQuanAdapter.setHeaderView(view);
        rvYouHui.setLayoutManager(new LinearLayoutManager(this));
        rvYouHui.setAdapter(youHuiQuanAdapter);
        rvYouHui.setHasFixedSize(true);
        rvYouHui.setNestedScrollingEnabled(false);
    }

    private void CommentInit() {
        comments = new ArrayList<>();
        shopCommentAdapter = new ShopCommentAdapter(R.layout.shop_details_comment_item, comments, this);
        rvComment.setLayoutManager(new LinearLayoutManager(this));
        rvComment.setAdapter(shopCommentAdapter);
        rvComment.setHasFixedSize(true);
        rvComment.setNestedScrollingEnabled(false);
    }

    private void setListener() {
        // Runs after layout, once the holder's top is known: it places the real tab bar over the
        // holder, makes it visible, and then unregisters itself from the same observer it was
        // added to.
        listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                tablayoutReal.setTranslationY(tablayoutHolder.getTop());
                tablayoutReal.setVisibility(View.VISIBLE);
                container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        };

        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN re-enables scroll-driven tab updates, so a tab tap's
                // programmatic scroll stays silent until the user touches the page again.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isScroll = true;
                }
                // Returning false leaves the event unconsumed, so the scroll view still scrolls
                // normally.
                return false;
            }
        });

        scrollView.setCallbacks(new CustomScrollView.Callbacks() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Keeps the real bar pinned: with the holder top at 600, scrolling to t=200 leaves
                // the bar at 600, while t=900 moves it to 900, which keeps it at the top of the
                // visible area.
                int translation = Math.max(t, tablayoutHolder.getTop());
                tablayoutReal.setTranslationY(translation);
                if (isScroll) {
                    // Walks the sections from last to first and picks the first one whose top,
                    // less 88, lies above t; with tops 0, 1200 and 2000 and t=1150, section 2
                    // fails (1150 is not above 1912) and section 1 matches (1150 is above 1112).
                    for (int i = 2; i >= 0; i--) {
                        int top = anchorList.get(i).getTop();
                        if (t > top - 88) {
                            setScrollPos(i);
                            break;
                        }
                    }
                }
            }
        });

        tablayoutReal.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Turning isScroll off first keeps the scroll callback from moving the indicator
                // while the smooth scroll runs.
                isScroll = false;
                int pos = tab.getPosition();
                int top = anchorList.get(pos).getTop();
                // Subtracting the bar height stops the section just below the pinned bar; with a
                // top of 1200 and a bar 100 high the page scrolls to 1100.
                scrollView.smoothScrollTo(0, top - tablayoutReal.getHeight());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Same handling as a new selection, so tapping the current tab scrolls back to the
                // start of its section.
                isScroll = false;
                int pos = tab.getPosition();
                int top = anchorList.get(pos).getTop();
                scrollView.smoothScrollTo(0, top - tablayoutReal.getHeight());
            }
        });

        ivVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewShopDetailsActivity.this, GetVipCardActivity.class);
                intent.putExtra("merchant_id", merchant_id);
                startActivity(intent);
            }
        });

        ivFocus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newShopDetailsBean == null) {
                    return;
                }
                // The current follow state decides between unfollow and follow; the reply branches
                // in onLoadSuccess flip the flag and the icon, so the next tap sends the opposite
                // request.
                if (newShopDetailsBean.getData().isIs_focus()) {
                    getPresenter().cancelFocusShop("Bearer " + userToken.getAccess_token(), merchant_id);
                } else {
                    MultipartBody.Builder mun = new MultipartBody.Builder();
                    mun.setType(MultipartBody.FORM);
                    mun.addFormDataPart("merchant_id", merchant_id);
                    // Following sends the merchant_id with an empty uuid field as multipart form
                    // data.
                    mun.addFormDataPart("uuid", "");
                    getPresenter().FocusShop("Bearer " + userToken.getAccess_token(), mun.build());
                }

            }
        });

        shopPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (newShopDetailsBean == null) {
                    return;
                }
                // ACTION_DIAL opens the dialer with the shop's number filled in, so no call starts
                // without the user.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + newShopDetailsBean.getData().getTel()));
                startActivity(intent);
            }
        });

        tvMaiDan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs the coupon list reply, which carries the pay rule id; before that reply
                // the tap is ignored.
                if (shopQuanBean != null) {
                    Intent intent = new Intent(NewShopDetailsActivity.this, PayQRActivity.class);
                    intent.putExtra("quanid", shopQuanBean.getMeta().getPay().getId());
                    intent.putExtra("isPay", true);
                    intent.putExtra("merchant_id", merchant_id);
                    startActivity(intent);
                }
            }
        });

        youHuiQuanAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Remembered so that the claim reply can update this row.
                index = position;
                // A non-empty user coupon id means the coupon is already held, so its payment QR
                // screen opens with the shop's token; otherwise a claim request is sent, and after
                // its reply stores the id, the next tap on the row opens the QR screen.
                if (shopQuans.get(position).getUser_coupon().getId() != null
                        && !shopQuans.get(position).getUser_coupon().getId().equals("")) {
                    Intent intent = new Intent(NewShopDetailsActivity.this, PayQRActivity.class);
                    intent.putExtra("quanid", shopQuans.get(position).getUser_coupon().getId());
                    intent.putExtra("merchant_id", merchant_id);
                    intent.putExtra("merchant_token", newShopDetailsBean.getData().getToken());
                    startActivity(intent);
                } else {
                    getPresenter().getYouHuiQuan("Bearer " + userToken.getAccess_token(), merchant_id, shopQuans.get(position).getId());
                }

            }
        });

        shopCommentAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(NewShopDetailsActivity.this, CommentDetailActivity.class);
                intent.putExtra("comment_id", comments.get(position).getId());
                intent.putExtra("merchant_id", merchant_id);
                startActivity(intent);
            }
        });

        shopNeiBuImsAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(NewShopDetailsActivity.this, ShopShowBigImageActivity.class);
                // The whole image list and the tapped position are passed, so the viewer can open
                // at that photo and page through the rest.
                intent.putExtra("url", (Serializable) interiorImgs);
                intent.putExtra("position", position);
                intent.putExtra("isRemove", false);
                startActivity(intent);
            }
        });

        rlComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewShopDetailsActivity.this, CommentListActivity.class);
                intent.putExtra("merchant_id", merchant_id);
                startActivity(intent);
            }
        });

        shopNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A two-item chooser; each item checks for its own map app before launching it.
                final CustomAlertDialog customDialog = new CustomAlertDialog(NewShopDetailsActivity.this);
                customDialog.setCancelable(true);
                customDialog.setCanceledOnTouchOutside(true);
                customDialog.addItem("高德地图", new CustomAlertDialog.onSeparateItemClickListener() {
                    @Override
                    public void onClick() {
                        IntentGaoDe();
                    }
                });
                customDialog.addItem("百度地图", new CustomAlertDialog.onSeparateItemClickListener() {
                    @Override
                    public void onClick() {
                        IntentBaidu();
                    }
                });
                customDialog.show();
            }
        });
        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newShopDetailsBean == null) {
                    return;
                }
                // The dialog is built once; its item handler reads the shop name, address and logo
                // at click time, so the values always come from the current newShopDetailsBean.
                if (null == shareDia) {
                    final String[] items = {"微信", "商信", "取消"};
                    shareDia = new AlertDialog.Builder(NewShopDetailsActivity.this)
                            .setTitle("店铺分享到:")
                            .setItems(items, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    String strName = newShopDetailsBean.getData().getName();
                                    String address = newShopDetailsBean.getData().getAddress();
                                    String shop_logo = newShopDetailsBean.getData().getShop_logo().getUrl();
                                    dialog.dismiss();
                                    // which is the tapped item index: 0 shares to WeChat, 1 opens
                                    // the in-app friend picker, and 2 (cancel) falls through to
                                    // default and only closes the dialog.
                                    switch (which) {
                                        case 0:
                                            //微信分享文字
                                            Platform.ShareParams params = new Platform.ShareParams();
                                            params.setTitle(strName);
                                            // The shared link carries merchant_id when known and
                                            // falls back to the uuid the screen was opened with.
                                            if (merchant_id != null)
                                                params.setUrl("https://merchant.shop.example/qrcode/focus?uuid=" + merchant_id);
                                            else
                                                params.setUrl("https://merchant.shop.example/qrcode/focus?uuid=" + uuid);

                                            params.setText(address);
                                            params.setImageUrl(shop_logo);
                                            params.setShareType(Platform.SHARE_WEBPAGE);
                                            // This activity is the share listener, so the result
                                            // reaches onComplete, onError or onCancel below.
                                            Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                                            wechat.setPlatformActionListener(NewShopDetailsActivity.this);
                                            wechat.share(params);
                                            break;
                                        case 1:
                                            //商信分享文字:
                                            Intent intent = new Intent(NewShopDetailsActivity.this, ShareChoiceFriendActivity.class);
                                            if (merchant_id != null) {
                                                shareDataBean = new ShareDataBean(strName, shop_logo, "https://merchant.shop.example/qrcode/focus?uuid=" + merchant_id);
                                            } else {
                                                shareDataBean = new ShareDataBean(strName, shop_logo, "https://merchant.shop.example/qrcode/focus?uuid=" + uuid);
                                            }
                                            intent.putExtra("shareData", shareDataBean);
                                            startActivity(intent);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                }
                shareDia.show();
            }
        });
        rlCaiDan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewShopDetailsActivity.this, CaiDanActivity.class);
                intent.putExtra("merchant_id", merchant_id);
                startActivity(intent);
            }
        });

        tvCommentEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewShopDetailsActivity.this, PublishShopCommentActivity.class);
                intent.putExtra("merchant_id", merchant_id);
                startActivity(intent);
            }
        });

    }

    /**
     * setScrollPosition only moves the indicator and highlighted label without selecting the tab,
     * so onTabSelected does not run and no smooth scroll is started.
     */
    private void setScrollPos(int i) {
        if (lastPos != i) {
            tablayoutReal.setScrollPosition(i, 0, true);
        }
        // Updated even when unchanged, so lastPos always holds the latest section.
        lastPos = i;
    }

    private void IntentGaoDe() {
        // Launches only if the map app's package is installed; otherwise a toast tells the user it
        // is missing.
        if (CheckApkExist.checkApkExist(this, "com.autonavi.minimap")) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.DEFAULT");
            // Builds a route URI to the shop's latitude, longitude and address; each parameter
            // carries its own trailing separator, so they concatenate directly.
            String dlat = "dlat=" + newShopDetailsBean.getData().getLocation().getLat() + "&";
            String dlon = "dlon=" + newShopDetailsBean.getData().getLocation().getLon() + "&";
            // The address is URI-encoded because it can contain spaces and non-ASCII characters
            // that would break the query string.
            String dname = "dname=" + Uri.encode(newShopDetailsBean.getData().getAddress()) + "&";
            String gaode = "androidamap://route?sourceApplication=demoapp&" + dlat + dlon + dname + "dev=0&t=0";
            intent.setData(Uri.parse(gaode));
            startActivity(intent);
        } else {
            // Reads newShopDetailsBean without a null check, so navigation assumes the detail
            // reply has arrived.
            ShowToast("您还没有安装高德地图");
        }
    }

    private void IntentBaidu()

    {
        if (CheckApkExist.checkApkExist(this, "com.baidu.BaiduMap")) {
            Intent intent = new Intent();
            // The whole destination value, name and latlng pair, is encoded as one unit, so the
            // separator characters inside it do not split the query.
            String destination = "destination=" + Uri.encode("name:" + newShopDetailsBean.getData().getAddress() + "|latlng:"
                    + newShopDetailsBean.getData().getLocation().getLat() + ","
                    + newShopDetailsBean.getData().getLocation().getLon()) + "&";

            String baidu = "baidumap://map/direction?"
                    + destination
                    + "coord_type=gcj02&" +
                    "mode=driving&" +
                    "src=com.quanonor.bsuw";
            intent.setData(Uri.parse(baidu));
            startActivity(intent);
        } else {
            ShowToast("您还没有安装百度地图");
        }
    }

    @Override
    public void onLoadFail(String msg) {
    }

    @Override
    public void onLoadSuccess(Response responce) {
        // Both 200 and 201 count as success; a 401 forces the expired-token handling, and any
        // other code goes to the shared error display.
        if (responce.code() == 200 || responce.code() == 201) {
            // One callback serves every request, so the body's runtime type tells which request
            // this reply answers.
            if (responce.body() instanceof NewShopDetailsBean) {
                newShopDetailsBean = (NewShopDetailsBean) responce.body();
                // From here on the id from the server replaces whatever the intent supplied.
                merchant_id = newShopDetailsBean.getData().getMerchant_id();
                shopName.setText(newShopDetailsBean.getData().getName());
                tvLocation.setText(newShopDetailsBean.getData().getAddress());
                // The grade label shows the detail's token value with a 分 suffix.
                shopGrade.setText(newShopDetailsBean.getData().getToken() + "分");
                shopOpenTime.setText("营业时间 :  " + newShopDetailsBean.getData().getExt().getData().getBusiness_hour());
                shopCuisines.setText(newShopDetailsBean.getData().getExt().getData().getCuisines());
                // The icon reflects the server's follow state, which the focus button reads to
                // pick its request.
                if (newShopDetailsBean.getData().isIs_focus()) {
                    ivFocus.setImageResource(R.mipmap.attention);
                } else {
                    ivFocus.setImageResource(R.mipmap.unattention);
                }
                // Lists are appended to, not replaced, so each detail reply adds its items to
                // whatever is already shown.
                interiorImgs.addAll(newShopDetailsBean.getData().getExt().getData().getInterior_imgs());
                shopNeiBuImsAdapter.notifyDataSetChanged();
                // The placeholder header hides only when ads exist; with an empty list it stays
                // visible.
                if (newShopDetailsBean.getData().getAds().getData().size() > 0) {
                    AdsHeadView.setVisibility(View.GONE);
                }
                ads.addAll(newShopDetailsBean.getData().getAds().getData());
                adsAdapter.notifyDataSetChanged();
                // The real tab bar is positioned only after this content has been laid out,
                // because the holder's top is unknown before then.
                container.getViewTreeObserver().addOnGlobalLayoutListener(listener);

                //服务标签
                for (int i = 0; i < newShopDetailsBean.getData().getExt().getData().getService().size(); i++) {
                    // One label view is created and added per service entry in the reply.
                    ShopServiceLabelView shopServiceLabelView = new ShopServiceLabelView(this, newShopDetailsBean.getData().getExt().getData().getService().get(i));
                    llServices.addView(shopServiceLabelView);
                }
                // The comment, coupon and menu requests are chained here because they need the
                // merchant_id that was just read from the detail reply.
                getPresenter().getNewLiuYan("Bearer " + userToken.getAccess_token(), merchant_id, "", "10", null);
                getPresenter().getShopYouHuiQuanList("Bearer " + userToken.getAccess_token(), merchant_id, "");
                getPresenter().getShopCaiDan("Bearer " + userToken.getAccess_token(), merchant_id);
            } else if (responce.body() instanceof GetLiuYanBean) {
                // The count label uses the total from meta, while the list shows at most three
                // entries.
                tvCommentCount.setText("(" + ((GetLiuYanBean) responce.body()).getMeta().getCount() + "条)");
                // With 2 comments both are added and the empty hint is hidden; with 0 the hint
                // that opens the comment editor shows; with 5, only the first three are added in
                // the other branch.
                if (((GetLiuYanBean) responce.body()).getData().size() <= 3) {
                    comments.addAll(((GetLiuYanBean) responce.body()).getData());
                    if (comments.size() == 0) {
                        tvCommentEmpty.setVisibility(View.VISIBLE);
                    } else {
                        tvCommentEmpty.setVisibility(View.GONE);
                    }
                } else {
                    for (int j = 0; j < 3; j++) {
                        comments.add(((GetLiuYanBean) responce.body()).getData().get(j));
                    }
                }

                shopCommentAdapter.notifyDataSetChanged();
            } else if (responce.body() instanceof ShopQuanBean) {
                shopQuanBean = (ShopQuanBean) responce.body();
                // The VIP card image and its row appear only when the user does not already own
                // the card; tapping the image opens the card screen.
                if (!shopQuanBean.getMeta().getVip().isOwn()) {
                    ImageUtils.LoadImage(ivVip, shopQuanBean.getMeta().getVip().getBg());
                    rlVip.setVisibility(View.VISIBLE);
                }
                // Only a percentage pay rule shows the discount: a value of 80 is divided by 10
                // and shown as 8.0 followed by 折.
                if (shopQuanBean.getMeta().getPay() != null
                        && shopQuanBean.getMeta().getPay().getSoule().getType().equals("percentage")) {
                    double zhekou = shopQuanBean.getMeta().getPay().getSoule().getValue() / 10;
                    tvZheKou.setText(zhekou + "折");
                } else {
                    // Without a pay rule, or with a pay rule of another type, the pay button and
                    // the discount header are removed.
                    youHuiQuanAdapter.removeAllHeaderView();
                }

                shopQuans.addAll(shopQuanBean.getData());

                youHuiQuanAdapter.notifyDataSetChanged();
            } else if (responce.body() instanceof ShopCaiDanBean) {
                ShopCaiDanBean shopCaiDanBean = (ShopCaiDanBean) responce.body();
                tvCaiCount.setText("(" + shopCaiDanBean.getMeta().getCount() + "道)");
                caiDans.addAll(shopCaiDanBean.getData());

                shopCaiPinAdapter.notifyDataSetChanged();
            } else if (responce.body() instanceof GetYouHuiQuanBean) {
                GetYouHuiQuanBean getYouHuiQuanBean = (GetYouHuiQuanBean) responce.body();
                ShowToast(getYouHuiQuanBean.getMessage());
                // Writes the new coupon id into the row saved in index, which switches that row's
                // next tap from claiming to opening its QR screen.
                shopQuans.get(index).getUser_coupon().setId(getYouHuiQuanBean.getData().getCoupon_id());
                youHuiQuanAdapter.notifyDataSetChanged();
            } else if (responce.body() instanceof ShopEnterForBean) {
                // After a successful follow the local flag is set, so the next tap sends an
                // unfollow request.
                newShopDetailsBean.getData().setIs_focus(true);
                ivFocus.setImageResource(R.mipmap.attention);
                ShopEnterForBean shopEnterForBean = (ShopEnterForBean) responce.body();
                ShowToast(shopEnterForBean.getMessage());
            } else if (responce.body() instanceof CancelFocusShopBean) {
                // After an unfollow the flag is cleared, so the next tap follows again.
                newShopDetailsBean.getData().setIs_focus(false);
                ivFocus.setImageResource(R.mipmap.unattention);
                CancelFocusShopBean cancelFocusShopBean = (CancelFocusShopBean) responce.body();
                ShowToast(cancelFocusShopBean.getMessage());
            }
        } else if (responce.code() == 401) {
            // A 401 reply means the access token has expired.
            TokenOverdue(this);
        } else {
            // Any other status is shown through the shared error helper.
            ErrorBean.ShowError(responce, this);
        }
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_new_shop_details;
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // Called by the share library when the WeChat share succeeds.
        ShowToast("分享成功");
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        // Every share error shows the same prompt to install WeChat, whatever the cause.
        ShowToast("请安装微信");
    }

    @Override
    public void onCancel(Platform platform, int i) {

    }

}
