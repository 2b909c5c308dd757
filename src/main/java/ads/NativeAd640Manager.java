/*
 * Shows one native ad, image or video, centred over an activity. init stores the activity and
 * context, configures the image loader, creates a loader, attaches the hidden layout when none is
 * attached and then requests an ad. The load listener keeps the first returned item. showAd fills
 * the main image, icon, logo and texts, registers click areas and, for creative type 13, binds a
 * video to the media view. Closing calls destroy, which releases the loader, detaches the layout
 * and calls AppActivity.banner.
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
import android.widget.Toast;

import com.heytap.msp.mobad.api.ad.NativeAdvanceAd;
import com.heytap.msp.mobad.api.listener.INativeAdvanceInteractListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceLoadListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceMediaListener;
import com.heytap.msp.mobad.api.params.INativeAdFile;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.heytap.msp.mobad.api.params.MediaView;
import com.heytap.msp.mobad.api.params.NativeAdvanceContainer;

import java.util.ArrayList;
import java.util.List;

import res.LayoutIds;
import res.ViewIds;
import image.ImageLoader;
import image.ImageLoaderConfig;
import main.org.cocos2dx.javascript.AppInfo;

public class NativeAd640Manager {

    /**
     * 日志打印Tag
     */
    private static String logTag = "NativeAdvance640X320Activity--TMK";

    /**
     * 广告位布局容器
     */
    private NativeAdvanceContainer adContainer;

    /**
     * 原生广告
     */
    private NativeAdvanceAd nativeAdvanceAd;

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
            Log.d(logTag, "onAdSuccess: 广告数据加载成功");
            // Only the first item of a non-empty list is shown; a null or empty list leaves the
            // layout hidden.
            if(list != null && list.size() > 0){
                adData = (INativeAdvanceData) list.get(0);
                //显示广告
                showAd();
            }
        }

        // Failure only logs; no retry is made here.
        public void onAdFailed(int i, String s) {
            Log.d(logTag,"onAdFailed: 加载原生广告失败");

        }
    };

    private Activity activity;
    private Context context;

    private void initAd(){
        // A loader left from an earlier init is destroyed before it is replaced.
        if (nativeAdvanceAd != null) {
            nativeAdvanceAd.destroyAd();
        }
        //创建原生广告加载管理器
        nativeAdvanceAd = new NativeAdvanceAd(context , AppInfo.nativeAd640Id,loadListener);
    }

    /**
     * 加载图片
     */
    private void loadImage(String url, ImageView view) {
        // Relies on the ImageLoader singleton that init sets up before loading starts.
        ImageLoader.getInstance().displayImage(url, view);
    }


    public void destroy() {
        // A missing container returns early, so a repeated destroy does not reach
        // AppActivity.banner.
        if (adContainer == null) {
            return;
        }
        // With a null loader the layout stays attached, yet AppActivity.banner below still runs.
        if (nativeAdvanceAd != null) {
            nativeAdvanceAd.destroyAd();
            //隐藏广告版位容器
            adContainer.findViewById(ViewIds.nativeAdRoot).setVisibility(View.GONE);
            ((ViewGroup) adContainer.getParent()).removeView(adContainer);
            adContainer = null;
            Log.d(logTag,"Destroy:销毁了中间的原生广告");
        }
        // Runs after every destroy that found a container, passing the literal argument as
        // written.
        main.org.cocos2dx.javascript.AppActivity.banner("lai");
    }

    public void init(Activity activity, Context context){
        Log.d(logTag,"doinit:640*320");
        this.activity = activity;
        this.context = context;
        ImageLoader.getInstance().init(ImageLoaderConfig.createDefault(this.context));
        // The loader is created before the layout, so loadAd, run last, always has a loader. The
        // layout exists before any result can reach showAd.
        initAd();
        if(adContainer == null){
            initView();
        }
        //请求广告
        loadAd();
    }

    /**
     * 加载广告
     */
    public void loadAd() {
        // Before init there is no loader, so the call does nothing.
        if (nativeAdvanceAd != null) {
            Log.d(logTag, "loadAd: ");
            nativeAdvanceAd.loadAd();
        }
    }

    /**
     * 显示原生广告
     */
    public void showAd(){
        Log.d(logTag, "showAd: ");
        Toast.makeText(context, "10000", Toast.LENGTH_LONG);
        // Missing or invalid data returns before anything is made visible.
        if (adData == null || !adData.isAdValid()) {
            return;
        }

        //显示广告窗口
        adContainer.findViewById(ViewIds.nativeAdRoot).setVisibility(View.VISIBLE);

        //绑定广告主内容素材
        MediaView mediaView = (MediaView) adContainer.findViewById(ViewIds.mediaView);
        // The media view starts hidden on every show; only the video branch below reveals it.
        mediaView.setVisibility(View.GONE);

        // Only the first image file goes into the main image view.
        if(adData.getImgFiles()!=null && adData.getImgFiles().size() > 0){
            //加载图片
            loadImage(adData.getImgFiles().get(0).getUrl(),(ImageView)adContainer.findViewById(ViewIds.mainImage));
            Toast.makeText(context, "640", Toast.LENGTH_LONG);
        }

        //栓绑广告样式素材的ICON
        if (adData.getIconFiles() != null && adData.getIconFiles().size() > 0) {
            // The first icon file is logged before it is loaded.
            INativeAdFile iNativeAdFile=adData.getIconFiles().get(0);
            Log.d("ADDD", iNativeAdFile.toString());
            loadImage(iNativeAdFile.getUrl(), (ImageView) adContainer.findViewById(ViewIds.iconImage));
            Toast.makeText(context, "icon", Toast.LENGTH_LONG);
        }

        if (adData.getLogoFile() != null) {
            loadImage(adData.getLogoFile().getUrl(), (ImageView) adContainer.findViewById(ViewIds.logoImage));
        }

        TextView titleTv = (TextView) adContainer.findViewById(ViewIds.titleText);
        TextView descTv = (TextView) adContainer.findViewById(ViewIds.descText);
        // This layout's call-to-action is the large click button, which also heads the click list.
        TextView ctaBtn = (TextView) adContainer.findViewById(ViewIds.largeClickButton);

        //绑定广告素材
        titleTv.setText(adData.getTitle() != null ? adData.getTitle() : "");
        descTv.setText(adData.getDesc() != null ? adData.getDesc() : "");
        ctaBtn.setText(adData.getClickBnText() != null ? adData.getClickBnText() : "");

        //注册广告交互监听器
        adData.setInteractListener(new INativeAdvanceInteractListener() {
            // These interaction callbacks only log.
            public void onClick() {
                Log.d(logTag, "onClick: ");
            }

            public void onShow() {
                Log.d(logTag, "onShow: ");
            }

            public void onError(int code, String msg) {
                Log.d(logTag, "onError: ");
            }
        });

        //栓绑广告点击事件View区域
        List clickViewList = new ArrayList();
        // Five views report clicks to the ad API. The icon and the close button are not included,
        // and the close button calls destroy.
        clickViewList.add(adContainer.findViewById(ViewIds.largeClickButton));
        clickViewList.add(titleTv);
        clickViewList.add(descTv);
        clickViewList.add(adContainer.findViewById(ViewIds.clickArea));
        clickViewList.add(adContainer.findViewById(ViewIds.nativeAdRoot));
        //完成广告绑定
        adData.bindToView(context, adContainer, clickViewList);
        //关闭原生广告
        adContainer.findViewById(ViewIds.closeButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                destroy();
            }
        });

        // creative type 13: video
        if (adData.getCreativeType() == 13) {
            // For video, the main image is made invisible so it keeps its space, the icon is
            // removed from the layout and the media view is shown.
            adContainer.findViewById(ViewIds.mainImage).setVisibility(View.INVISIBLE);
            adContainer.findViewById(ViewIds.iconImage).setVisibility(View.GONE);
            mediaView.setVisibility(View.VISIBLE);
            //绑定广告主视频
            Toast.makeText(activity,"video", Toast.LENGTH_LONG);
            // The video callbacks only log, including the error code and message.
            adData.bindMediaView(activity, mediaView, new INativeAdvanceMediaListener() {
                public void onVideoPlayStart() {
                    Log.d(logTag, "onVideoPlayStart");
                }

                public void onVideoPlayError(int i, String s) {
                    Log.d(logTag, "onVideoPlayError :code = " + i + ",msg = " + s);
                }

                public void onVideoPlayComplete() {
                    Log.d(logTag, "onVideoPlayComplete");
                }
            });
            // Logs the duration reported for the bound video.
            Log.d(logTag, "getVideoDuration  = " + adData.getVideoDuration());
        }
    }

    /**
     * The layout is inflated without a parent and added with wrap-content size at the centre of
     * the content area. The root starts hidden until showAd.
     */
    private void initView() {
        //获取广告窗口
        adContainer = (NativeAdvanceContainer) activity.getLayoutInflater().inflate(LayoutIds.nativeAd640, null);
        Log.d(logTag, "initView: ");
        //隐藏广告版位容器
        adContainer.findViewById(ViewIds.nativeAdRoot).setVisibility(View.GONE);
        //定义显示布局
        FrameLayout.LayoutParams positionParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        //居中
        positionParams.gravity = Gravity.CENTER;

        // 添加展示
        activity.addContentView(adContainer, positionParams);
    }
}
