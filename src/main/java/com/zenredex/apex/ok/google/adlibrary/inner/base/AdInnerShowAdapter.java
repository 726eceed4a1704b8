/*
 * MaxNativeAdShower empties this container before adding the ad view.
 */
package com.zenredex.apex.ok.google.adlibrary.inner.base;

import android.widget.FrameLayout;

/**
 * 内部广告的展示容器
 */
public abstract class AdInnerShowAdapter {

    public abstract FrameLayout getAdContainer();
}
