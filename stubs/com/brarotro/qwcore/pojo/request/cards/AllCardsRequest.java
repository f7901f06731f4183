// Stand-in for com.brarotro.qwcore.pojo.request.cards.AllCardsRequest of the core SDK (not available here):
// the user's prepaid and saved payment cards.
package com.brarotro.qwcore.pojo.request.cards;

import com.brarotro.qwcore.pojo.common.BaseRequest;

public class AllCardsRequest extends BaseRequest {
}
