package com.drabenex.xmediator.mediation.applovin

class XMediatorMaxMediationNetwork {
    companion object {
        var isLogsEnabled: Boolean = false
        var fallbackRevenueEnabled: Boolean = false
        var traceBanners: Boolean = false
        var shouldUseSingleton: Boolean = false
    }
}
