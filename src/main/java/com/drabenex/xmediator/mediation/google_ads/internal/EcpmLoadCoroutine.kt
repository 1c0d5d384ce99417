package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Estimates the eCPM of the loaded banner off the main thread, then reports a load or a load failure.
internal suspend fun BannerAdLoader.loadEcpm(listener: BannerAdLoader.AdViewListener) {
    // withContext resumes on the caller's dispatcher, so notifications leave from there.
    val calculatedEcpm = withContext(Dispatchers.Default) {
        EcpmComputation(calculator, adView).compute()
    }
    // A null estimate is reported as a load failure, never as a load without a price.
    if (calculatedEcpm != null) {
        AdEventHelper.notifyLoaded(this, adView?.responseInfo, logger, calculatedEcpm.value)
    } else {
        AdEventHelper.notifyFailedToLoad(this, AdapterLoadError.RequestFailed(
            100002,
            message = "Could not estimate ecpm for ad."
        ), logger)
    }
}
