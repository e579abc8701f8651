/*
 * A native ad view that passes each of its three constructors straight to NativeAdView and narrows
 * the ad it exposes: getNativeAd returns a(), which casts the ad held by the base class to l.
 */
package com.yandex.mobile.ads.nativeads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public final class NativeGenericAdView
        extends NativeAdView
{

    public NativeGenericAdView(Context paramContext)
    {
        super(paramContext);
    }

    public NativeGenericAdView(Context paramContext, AttributeSet paramAttributeSet)
    {
        super(paramContext, paramAttributeSet);
    }

    public NativeGenericAdView(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
    {
        super(paramContext, paramAttributeSet, paramInt);
    }

    @Override
    public ao getNativeAd()
    {
        return a();
    }

    /**
     * Casts the ad stored by NativeAdView to l. If the base class holds an ad of another type,
     * this throws ClassCastException; a null ad passes through the cast as null.
     */
    public l a()
    {
        return (l)super.getNativeAd();
    }

    public void setAgeView(TextView textview)
    {
    }

    public void setBodyView(TextView textview)
    {
    }

    public void setCallToActionView(Button button)
    {
    }

    public void setDomainView(TextView textview)
    {
    }

    public void setFaviconView(ImageView imageview)
    {
    }

    public void setIconView(ImageView imageview)
    {
    }

    public void setImageView(ImageView imageview)
    {
    }

    public void setPriceView(TextView textview)
    {
    }

    public <T extends View & Rating> void setRatingView(T view)
    {
    }

    public void setReviewCountView(TextView textview)
    {
    }

    public void setSponsoredView(TextView textview)
    {
    }

    public void setTitleView(TextView textview)
    {
    }

    public void setWarningView(TextView textview)
    {
    }
}
