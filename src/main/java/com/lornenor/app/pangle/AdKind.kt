package com.lornenor.app.pangle

/** 广告位类型：开屏、横幅、会员激励、会员卡、信息流。 */
enum class AdKind { SPLASH, BANNER, MEMBER_REWARD, MEMBER_CARD, FEED }
