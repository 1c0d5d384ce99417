/*
 * Reads an ad's price from inside Google Mobile Ads objects by reflection and returns it as a
 * `CalculatedEcpm`, with precision labels when they can be read. One group of methods follows a
 * fixed chain of private field names from a `ResponseInfo` or a full-screen ad down to a
 * price-holding object. Another walks the whole object graph for a String field equal to "USD".
 * Every price is a long micro value divided by 1000. Constructor flags turn the
 * interstitial/rewarded paths and the graph search on or off, and choose how the search picks the
 * number. The fixed-path methods turn any reflection failure into a logged null.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.rewarded.RewardedAd
import java.lang.reflect.Field

internal class EcpmCalculator(
    internal val logger: AdLogger,
    private val epsilonOnZero: Boolean,
    private val interstitialEnabled: Boolean,
    private val responseInfoEnabled: Boolean,
    private val exhaustiveSearch: Boolean
) {

    /**
     * Each name in `path` is read from the previous result, starting at `info`. The object reached
     * must hold a field `ae`, whose field `d` is the micro value. A raw 1500 gives 1.5f. A raw 0
     * gives 0.001f when `epsilonOnZero` is set, so a zero price can be told apart from no price.
     * Any failure along the way returns null.
     */
    fun estimateFromPath(info: ResponseInfo, path: List<String>): CalculatedEcpm? {
        return try {
            var box: Any = info
            for (field in path) box = readField(box, field)
            val ae = readField(box, "ae")
            val micro = readField(ae, "d").toString().toFloat()
            val vMicro = micro / 1000f
            val eps = if (vMicro == 0f && epsilonOnZero) vMicro + 0.001f else vMicro
            val labels = getPrecisionLabels(ae)
            CalculatedEcpm(value = eps, calculationAlgorithms = labels)
        } catch (e: Exception) {
            logger.debug { buildExceptionLogMessage(e) }
            null
        }
    }

    /**
     * Returns null at once when `interstitialEnabled` is false. Otherwise it follows the fixed
     * chain to a list and reads its first entry.
     */
    fun estimateInterstitial(ad: InterstitialAd): CalculatedEcpm? {
        if (!interstitialEnabled) return null
        logger.debug { buildLogFormatCalculation() }
        return estimateFromCollection(ad, listOf("zzc", "zza", "a", "a", "i", "b", "a"))
    }

    fun estimateStrategy1(info: ResponseInfo): CalculatedEcpm? {
        logger.debug { buildLogStrategy1() }
        return estimateFromPath(info, listOf("zza", "zza", "h", "d"))
    }

    fun estimateStrategy2(info: ResponseInfo): CalculatedEcpm? {
        logger.debug { buildLogStrategy2() }
        return estimateFromPath(info, listOf("zza", "zza", "h", "e"))
    }

    /**
     * Gated by the same `interstitialEnabled` flag as the interstitial path, but with its own
     * field chain.
     */
    fun estimateRewarded(ad: RewardedAd): CalculatedEcpm? {
        if (!interstitialEnabled) return null
        logger.debug { buildLogFormatCalculationRetry() }
        return estimateFromCollection(ad, listOf("zzb", "zza", "b", "i", "b", "a"))
    }

    /**
     * A fresh visited set is made for each call, so separate calls never share state. Unlike the
     * fixed paths there is no try here, so exceptions from the search reach the caller.
     */
    fun estimateByFieldSearch(info: ResponseInfo): CalculatedEcpm? {
        if (!responseInfoEnabled) return null
        logger.debug { buildLogExhaustiveCalculation() }
        val visited = LinkedHashSet<Any>()
        return searchForUsdPrice(info, visited)
    }

    /**
     * The object at the end of `path` must be an `ArrayList`. Only its first element is used. An
     * empty list, a null first element or a failed cast all throw inside the try and return null.
     * The zero-epsilon rule is the same as in `estimateFromPath`.
     */
    fun estimateFromCollection(source: Any, path: List<String>): CalculatedEcpm? {
        return try {
            var container: Any = source
            for (f in path) container = readField(container, f)
            val list = container as ArrayList<*>
            val adapter = list.first()!!
            val ae = readField(adapter, "ae")
            val microWithPrecision = readField(ae, "d").toString().toFloat()
            val vMicro = microWithPrecision / 1000f
            val eps = if (vMicro == 0f && epsilonOnZero) vMicro + 0.001f else vMicro
            val labels = getPrecisionLabels(ae)
            CalculatedEcpm(value = eps, calculationAlgorithms = labels)
        } catch (e: Exception) {
            logger.debug { buildErrorLogMessage(e) }
            null
        }
    }

    @Suppress("CyclomaticComplexMethod", "NestedBlockDepth")
    fun searchForUsdPrice(o: Any?, visited: LinkedHashSet<Any>): CalculatedEcpm? {
        if (o == null) return null
        if (visited.contains(o)) return null
        visited.add(o)

        // Looks for a String field holding "USD" and takes the number from the same object.
        var cls: Class<*>? = o.javaClass
        while (cls != null && cls != Class::class.java) {
            for (f in cls.declaredFields) {
                f.isAccessible = true
                if (f.type == String::class.java) {
                    val cur = f.get(o)
                    if (cur == "USD") {
                        if (exhaustiveSearch) {
                            val longFields = cls.declaredFields.filter { it.type == java.lang.Long.TYPE }
                            val longField = if (longFields.size == 1) longFields[0] else null
                            if (longField != null) {
                                longField.isAccessible = true
                                val microWithPrecision = longField.get(o).toString().toFloat()
                                val vMicro = microWithPrecision / 1000f
                                val labels = getPrecisionLabels(o)
                                return CalculatedEcpm(value = vMicro, calculationAlgorithms = labels)
                            }
                            return null
                        } else {
                            val deField = cls.getDeclaredField("d")
                            deField.isAccessible = true
                            val microWithPrecision = deField.get(o).toString().toFloat()
                            val vMicro = microWithPrecision / 1000f
                            val labels = getPrecisionLabels(o)
                            return CalculatedEcpm(value = vMicro, calculationAlgorithms = labels)
                        }
                    }
                }
                if (!f.type.isPrimitive) {
                    val res = searchForUsdPrice(f.get(o), visited)
                    if (res != null) return res
                }
            }
            cls = cls.superclass
        }

        // Then the entries of a Map or the elements of a Collection.
        if (o is Map<*, *>) {
            // Only map values are searched. Keys are skipped, and null values are passed over.
            for (entry in o) {
                val res = entry.value?.let { searchForUsdPrice(it, visited) }
                if (res != null) return res
            }
        } else if (o is Collection<*>) {
            for (el in o) {
                val res = el?.let { searchForUsdPrice(it, visited) }
                if (res != null) return res
            }
        }
        return null
    }

    private companion object {
        /**
         * Looks in the object's own class, then only in its direct superclass. A field further up
         * throws `NoSuchFieldException`, which the callers' try blocks turn into null.
         */
        private fun readField(o: Any, fieldName: String): Any {
            val f: Field = try {
                o.javaClass.getDeclaredField(fieldName)
            } catch (e: NoSuchFieldException) {
                o.javaClass.superclass.getDeclaredField(fieldName)
            }
            f.isAccessible = true
            return f.get(o)
        }

        /**
         * Fields `a` and `b` each map 1, 2 and 3 to a label and any other value to "unknown". For
         * example, 2 and 3 give ["provided", "precise"]. Any failure gives an empty list instead
         * of failing the whole estimate.
         */
        private fun getPrecisionLabels(ae: Any): List<String> {
            return try {
                val firstType = readField(ae, "a").toString().toInt()
                val secondType = readField(ae, "b").toString().toInt()
                val t1 = when (firstType) {
                    1 -> "estimated"
                    2 -> "provided"
                    3 -> "precise"
                    else -> "unknown"
                }
                val t2 = when (secondType) {
                    1 -> "estimated"
                    2 -> "provided"
                    3 -> "precise"
                    else -> "unknown"
                }
                listOf(t1, t2)
            } catch (e: Throwable) {
                emptyList()
            }
        }

        private fun buildLogFormatCalculation(): String = "Using format calculation..."

        private fun buildLogFormatCalculationRetry(): String = "Using format calculation..."

        private fun buildLogExhaustiveCalculation(): String = "Using exhaustive calculation..."

        private fun buildLogStrategy1(): String = "Using strategy 1..."

        private fun buildLogStrategy2(): String = "Using strategy 2..."

        private fun buildExceptionLogMessage(error: Exception): String =
            "Could not estimate ecpm. Error: ${error.message}"

        private fun buildErrorLogMessage(error: Exception): String =
            "Could not estimate ecpm. Error: ${error.message}"
    }
}
