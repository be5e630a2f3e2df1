// Plain stand-in for Tencent Cloud push's Application: the push service can't be had here.
package com.tencent.qcloud.rntimpush

import android.app.Application

open class TencentCloudPushApplication : Application()
