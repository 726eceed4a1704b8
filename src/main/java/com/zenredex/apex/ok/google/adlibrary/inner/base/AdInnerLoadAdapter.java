/*
 * MaxNativeAdLoader binds the views named by the id getters inside getMaxLayoutResId(); a subclass
 * overrides a getter when its layout uses other ids.
 */
package com.zenredex.apex.ok.google.adlibrary.inner.base;

import com.google.android.gms.ads.AdSize;
import com.zenredex.apex.ok.google.adlibrary.R;
import com.zenredex.apex.ok.google.adlibrary.utils.ResourceUtil;

/**
 * 内部广告(native/banner)的加载参数：广告位、各广告商的布局以及布局中各素材控件的id。
 */
public abstract class AdInnerLoadAdapter {

    public abstract String getPlace();

    public abstract int getAdmobLayoutResId();

    public abstract int getMaxLayoutResId();

    public AdSize getAdmobBannerSize() {
        // AdSize.BANNER is the standard 320x50 dp banner.
        return AdSize.BANNER;
    }

    /** MAX banner 高度(px) */
    public int getMaxBannerSize() {
        // INSTANCE reaches the Kotlin object from Java; the dimen resource is converted to pixels.
        return ResourceUtil.INSTANCE.dimens2Px(R.dimen.max_banner_height_50);
    }

    public int getTitleId() {
        return R.id.tv_event_title;
    }

    public int getContentId() {
        return R.id.tv_event_content;
    }

    public int getIconId() {
        return R.id.im_event_icon;
    }

    public int getMediaViewId() {
        return R.id.mv_event_con;
    }

    public int getCallToActionId() {
        return R.id.tv_event_bt;
    }
}
