/*
 * Draws a fixed set of small circles whose opacity rises and falls on a cosine curve driven by the
 * uptime clock. The stars are rebuilt at random whenever the view gets a non-zero size. A frame
 * callback that reposts itself runs only between startAnimating and stopAnimating. Each frame it
 * invalidates the view, and onDraw derives every alpha from the current time. Detaching the view
 * from its window stops the loop.
 */
package bindu.collectiveconsciousnesscalculator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import kotlin.math.cos
import kotlin.random.Random

/**
 * Renders a field of tiny twinkling stars.
 *
 * Each star has a random position/colour and an individually randomised phase so
 * twinkles are out of sync.
 */
class StarFieldView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    /**
     * Immutable star: position in pixels, radius already scaled by density, opacity bounds, and
     * cycle length and phase in milliseconds.
     */
    private data class Star(
        val x: Float,
        val y: Float,
        val radius: Float,
        val r: Int,
        val g: Int,
        val b: Int,
        val minOp: Float,
        val maxOp: Float,
        val period: Long,   // full twinkle cycle, ms
        val offset: Long,   // random phase so stars don't all peak in sync
    )

    private var stars: List<Star> = emptyList()
    private var running = false

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val frameRunnable = object : Runnable {
        override fun run() {
            // This check drops a frame that was already queued when stopAnimating ran.
            if (!running) return
            invalidate()
            postOnAnimation(this)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A resize replaces every star with a new random one rather than rescaling it, and a zero
        // size keeps the old list.
        if (w > 0 && h > 0) buildStars(w, h)
    }

    private fun buildStars(w: Int, h: Int) {
        val density = resources.displayMetrics.density
        // Mostly white, with a mint and a pale blue tint.
        val palette = arrayOf(
            intArrayOf(255, 255, 255),
            intArrayOf(255, 255, 255),
            intArrayOf(255, 255, 255),
            intArrayOf(204, 255, 245),  // rgba(204,255,245)
            intArrayOf(217, 230, 255),  // rgba(217,230,255)
        )

        // Random star field that fills the whole view.
        val out = mutableListOf<Star>()
        for (i in 0 until COUNT) {
            // Three of the five palette entries are white, so about 60% of stars are white.
            val color = palette[Random.nextInt(palette.size)]
            out.add(
                Star(
                    x = Random.nextFloat() * w,
                    y = Random.nextFloat() * h,
                    radius = (0.5f + Random.nextFloat() * 0.7f) * density,
                    r = color[0],
                    g = color[1],
                    b = color[2],
                    minOp = 0.05f + Random.nextFloat() * 0.1f,   // 0.05–0.15
                    maxOp = 0.55f + Random.nextFloat() * 0.4f,   // 0.55–0.95
                    period = (1200f + Random.nextFloat() * 2600f).toLong(), // ~1.2–3.8s cycle
                    offset = (Random.nextFloat() * 4000f).toLong(),         // random phase
                )
            )
        }
        stars = out
    }

    fun startAnimating() {
        // Prevents a second callback chain, which would invalidate twice per frame.
        if (running) return
        running = true
        postOnAnimation(frameRunnable)
    }

    fun stopAnimating() {
        running = false
        removeCallbacks(frameRunnable)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val now = SystemClock.uptimeMillis()
        for (star in stars) {
            // Gives t in [0, 1); with period 2000, offset 500 and now 10700, 11200 % 2000 = 1200,
            // so t = 0.6.
            val t = ((now + star.offset) % star.period).toFloat() / star.period
            // Gives 0 at t = 0 and 1 at t = 0.5; at t = 0.6 it is about 0.905.
            val eased = 0.5f - 0.5f * cos(2f * Math.PI.toFloat() * t)
            // With minOp 0.1 and maxOp 0.9 this gives 0.1 + 0.8 × 0.905 ≈ 0.82.
            val alpha = star.minOp + (star.maxOp - star.minOp) * eased
            // The single shared paint is recoloured before each circle; alpha is truncated to
            // 0–255.
            paint.color = Color.argb(
                (alpha * 255f).toInt(),
                star.r, star.g, star.b,
            )
            canvas.drawCircle(star.x, star.y, star.radius, paint)
        }
    }

    override fun onDetachedFromWindow() {
        stopAnimating()
        super.onDetachedFromWindow()
    }

    companion object {
        private const val COUNT = 90
    }
}
