/*
 * Shows one native ad in a layout pinned to the bottom centre of an activity. init stores the
 * activity and context, sets up the shared image loader, inflates and attaches the hidden layout
 * when none is attached, then creates a loader and requests an ad. The load listener keeps the
 * first returned item, and showAd fills the icon, logo and texts, registers click areas and wires
 * the close button. destroy releases the loader and detaches the layout, so the following init
 * starts from a fresh view.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.heytap.msp.mobad.api.ad.NativeAdvanceAd;
import com.heytap.msp.mobad.api.listener.INativeAdvanceInteractListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceLoadListener;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.heytap.msp.mobad.api.params.NativeAdvanceContainer;

import java.util.ArrayList;
import java.util.List;

import res.LayoutIds;
import res.ViewIds;
import image.ImageLoader;
import image.ImageLoaderConfig;
import main.org.cocos2dx.javascript.AppInfo;

public class NativeAd512Manager {

    /**
     * 日志打印Tag
     */
    private static String logTag = "NativeAdvance512X512Activity--TMK";

    /**
     * 广告位布局容器
     */
    public NativeAdvanceContainer adContainer;

    /**
     * 原生广告
     */
    public NativeAdvanceAd nativeAdvanceAd;

    /**
     * 广告数据内容
     */
    private INativeAdvanceData adData;

    /**
     * 广告数据加载回调接口
     */
    private INativeAdvanceLoadListener loadListener = new INativeAdvanceLoadListener(){

        @Override
        public void onAdSuccess(List list) {
            // A null or empty result leaves the layout hidden; when several ads arrive, only the
            // first is kept and shown.
            if(list != null && list.size() > 0){
                adData = (INativeAdvanceData) list.get(0);
                //显示广告
                showAd();
            }
        }

        public void onAdFailed(int i, String s) {
            Log.d(logTag,"onAdFailed");
        }
    };

    private int adPosition;

    private Activity activity;
    private Context context;

    /**
     * Creates the loader and starts the request straight away. Within init this happens after
     * initView, so the container exists when the request is sent. A loader left from an earlier
     * init is destroyed first.
     */
    private void initAd(){
        if (nativeAdvanceAd != null) {
            nativeAdvanceAd.destroyAd();
        }
        //创建原生广告加载管理器
        nativeAdvanceAd = new NativeAdvanceAd(context , AppInfo.nativeAd512Id,loadListener);
        Log.d(logTag,"initData");
        //请求广告
        loadAd();
    }

    /**
     * 加载图片
     */
    private void loadImage(String url, ImageView view){
        // Goes through the ImageLoader singleton, which init configures before any ad can load.
        ImageLoader.getInstance().displayImage(url,view);
    }

    public void destroy(){
        Log.d(logTag,"Destroy");
        // Without a container there is nothing to detach, so calling destroy twice, or before
        // init, does nothing.
        if (adContainer == null) {
            return;
        }
        Log.d(logTag, "Destroy+AdView");
        // If the loader is null, the layout stays attached and the container reference is kept.
        if (nativeAdvanceAd != null) {
            Log.d(logTag, "Destroy+mNativeAdvanceAd");
            nativeAdvanceAd.destroyAd();
            //隐藏广告版位容器
            adContainer.findViewById(ViewIds.nativeAdRoot).setVisibility(View.GONE);
            ((ViewGroup) adContainer.getParent()).removeView(adContainer);
            // Clearing the reference makes the next init inflate and attach a new layout.
            adContainer = null;
        }
    }

    public void init(Activity activity, Context context,int adPosition){
        this.activity = activity;
        this.context = context;
        this.adPosition = adPosition;
        // The image loader is re-initialised with default settings on every init, before showAd
        // can request any image.
        ImageLoader.getInstance().init(ImageLoaderConfig.createDefault(this.context));
        // The view is inflated only on the first init, or after destroy cleared it, and before
        // initAd sends the request.
        if(adContainer == null){
            initView();
        }
        initAd();
    }

    /**
     * 加载广告
     */
    public void loadAd() {
        if(nativeAdvanceAd != null){
            Log.d(logTag,"loadAd");
            nativeAdvanceAd.loadAd();
        }
    }

    /**
     * 显示原生广告
     */
    public void showAd(){

        // Missing or invalid data returns before the root is made visible, so the layout stays
        // hidden.
        if(adData == null || !adData.isAdValid()){
            return ;
        }

        //显示广告窗口
        adContainer.findViewById(ViewIds.nativeAdRoot).setVisibility(View.VISIBLE);

        //栓绑广告样式素材的ICON
        if(adData.getIconFiles() != null && adData.getIconFiles().size() > 0){
            // Only the first icon file is loaded; the logo is loaded separately when present.
            loadImage(adData.getIconFiles().get(0).getUrl(),(ImageView)adContainer.findViewById(ViewIds.iconImage));
        }

        if(adData.getLogoFile() != null){
            loadImage(adData.getLogoFile().getUrl(),(ImageView)adContainer.findViewById(ViewIds.logoImage));
        }

        TextView titleTv = (TextView)adContainer.findViewById(ViewIds.titleText);
        TextView descTv = (TextView)adContainer.findViewById(ViewIds.descText);
        TextView ctaBtn = (TextView)adContainer.findViewById(ViewIds.clickButton);
        //绑定广告素材
        titleTv.setText(adData.getTitle() != null ? adData.getTitle(): "");
        descTv.setText(adData.getDesc() != null ? adData.getDesc(): "");
        ctaBtn.setText(adData.getClickBnText() != null ? adData.getClickBnText(): "");
        //注册广告交互监听器
        adData.setInteractListener(new INativeAdvanceInteractListener() {
            // These interaction callbacks only log.
            public void onClick() {
                Log.d(logTag,"onClick");
            }

            public void onShow() {
                Log.d(logTag,"onShow");
            }

            public void onError(int code, String msg) {
                Log.d(logTag,"onError");
            }
        });

        //栓绑广告点击事件View区域
        List clickViewList = new ArrayList();
        // Six views report clicks to the ad API. The close button is not among them, so its own
        // listener handles it.
        clickViewList.add(adContainer.findViewById(ViewIds.clickButton));
        clickViewList.add(titleTv);
        clickViewList.add(descTv);
        clickViewList.add(adContainer.findViewById(ViewIds.clickArea));
        clickViewList.add(adContainer.findViewById(ViewIds.iconImage));
        clickViewList.add(adContainer.findViewById(ViewIds.nativeAdRoot));
        //完成广告绑定
        adData.bindToView(context,adContainer,clickViewList);

        //关闭原生广告
        adContainer.findViewById(ViewIds.closeButton).setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                // Closing destroys the loader and removes the layout, so another ad needs a new
                // init.
                destroy();
            }
        });
    }

    /**
     * The layout is inflated without a parent and attached with wrap-content size at bottom
     * centre. The root starts hidden, so nothing shows until showAd.
     */
    public void initView(){
        //获取广告窗口
        adContainer = (NativeAdvanceContainer) activity.getLayoutInflater().inflate(LayoutIds.nativeAd512, null);
        //隐藏广告版位容器
        adContainer.findViewById(ViewIds.nativeAdRoot).setVisibility(View.GONE);
        //定义显示布局
        FrameLayout.LayoutParams positionParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        //居中bottom

        positionParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

        //添加展示
        activity.addContentView(adContainer,positionParams);
    }
}
