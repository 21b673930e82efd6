/*
 * Subclasses JPush's JCommonService unchanged, with no members or overrides.
 */
package com.fenrarex.xrush.toothbrush.push

import cn.jpush.android.service.JCommonService

class PushService :JCommonService()
