package com.lornenor.app.pangle

/** 上报事件的广告类型（adType）；SDK 表示 SDK 自身的事件（如初始化失败）。 */
enum class AdEventType { SPLASH, BANNER, MEMBER_REWARD, MEMBER_CARD, FEED, SDK }
