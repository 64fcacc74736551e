// Stand-in for Aliyun phone-number one-key auth (com.mobile.auth.gatewayauth, a sign-in service not
// served here): click callback of a view added to the auth page.
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface CustomInterface {
    void onClick(Context context);
}
