/*
 * A ViewPump interceptor that lets inflation proceed and then rebuilds the result with the view
 * returned by applyFixes; a null view stays null.
 */
package com.sellerex.id.util

import io.github.inflationx.viewpump.InflateResult
import io.github.inflationx.viewpump.Interceptor

object ArabicTextFixingInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): InflateResult {
        val result = chain.proceed(chain.request())
        return result.toBuilder()
            .view(result.view?.let(::applyFixes))
            .build()
    }
}
