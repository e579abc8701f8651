// Stand-in for the Yandex Mobile Ads SDK (com.yandex.android:mobileads is not served here): the
// error an ad load ends with. See README, "Stand-ins".
package com.yandex.mobile.ads.common

class AdRequestError(val code: Int, val description: String)
