// Stand-in for com.brarotro.qwcore.pojo.request.user.PendingPaymentsRequest of the core SDK (not available here):
// the payments waiting for the user.
package com.brarotro.qwcore.pojo.request.user;

import com.brarotro.qwcore.pojo.common.BaseRequest;

public class PendingPaymentsRequest extends BaseRequest {
}
