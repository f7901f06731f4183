// Stand-in for com.brarotro.qwcore.pojo.common.AjaxStartEvent of the core SDK (not available here):
// posted on EventBus.getDefault() when a QWSDK call that was given a context starts.
package com.brarotro.qwcore.pojo.common;

public class AjaxStartEvent {
}
