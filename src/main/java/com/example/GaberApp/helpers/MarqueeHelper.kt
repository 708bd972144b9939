package com.example.GaberApp.helpers

import android.widget.HorizontalScrollView

object MarqueeHelper {
    /**
     * After [delay] ms, scrolls content wider than the view a pixel every [scrollSpeed] ms, holds
     * [animationDelay] ms at the end and starts over. The tag holds a recycled view's running scroll.
     */
    fun applyHorizontalScroll(
        scrollView: HorizontalScrollView,
        scrollSpeed: Long,
        delay: Long,
        animationDelay: Long
    ) {
        (scrollView.tag as? Runnable)?.let { scrollView.removeCallbacks(it) }
        scrollView.scrollTo(0, 0)
        val step = object : Runnable {
            override fun run() {
                val maxScroll = (scrollView.getChildAt(0)?.width ?: 0) - scrollView.width
                if (maxScroll <= 0) return
                val next = if (scrollView.scrollX < maxScroll) {
                    scrollView.scrollBy(1, 0)
                    if (scrollView.scrollX < maxScroll) scrollSpeed else animationDelay
                } else {
                    scrollView.scrollTo(0, 0)
                    delay
                }
                scrollView.postDelayed(this, next)
            }
        }
        scrollView.tag = step
        scrollView.postDelayed(step, delay)
    }
}
