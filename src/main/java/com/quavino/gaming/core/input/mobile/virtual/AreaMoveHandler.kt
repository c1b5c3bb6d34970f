/*
 * Moves a selection highlight between the touch keys of an AreaLayout with D-pad keys, and turns
 * the confirm key into a touch down and up at the selected key's point. config() stores the layout
 * and selects its first point. onKeyEvent() then routes direction presses through moveSelection(),
 * which asks findNearestPoint() for the best key in that direction and falls back to
 * findExtremePoint() to wrap around within the row or column. The nearest-key search scores square
 * rects built around each point with beam and weighted-distance tests in the manner of Android's
 * focus search. The selected coordinate lives in currentX/currentY and is used as the key into the
 * layout's point-to-view map, so lookups only find a view while it equals one of the map's points.
 */
package com.quavino.gaming.core.input.mobile.virtual

import android.graphics.Point
import android.graphics.Rect
import android.view.KeyEvent
import android.view.View
import com.quavino.gaming.api.handler.IMobileInputHandler
import com.quavino.gaming.api.handler.InputDelegateAdapter
import com.quavino.gaming.core.MobileInputHandlerImpl
import com.quavino.gaming.core.input.mobile.MobileConstKey
import com.quavino.gaming.hex.AreaLayout
import com.zy16163.cloudphone.core.Logger2

/**
 * virtualCmdSender only receives the confirm key's touch down and up; moving the selection sends
 * nothing to it.
 */
class AreaMoveHandler(private val virtualCmdSender: VirtualCmdSender) {
    companion object {
        const val TAG = "AreaMoveHandler"
    }

    /**
     * Layout being navigated. It is null until config() runs, and every path handles null by
     * returning early or doing nothing.
     */
    private var areaConfig: AreaLayout? = null

    /**
     * View currently highlighted; moveSelection() and onConfigurationChanged() deselect it before
     * another view takes the highlight.
     */
    private var selectedView: View? = null

    /**
     * Delegate looked up for the first point's view in selectFirstPoint(); moveSelection() reuses
     * it to send event 10 for both the old and the new view.
     */
    private var inputDelegate: IMobileInputHandler.IInputDelegate? = null

    /**
     * Coordinates of the selected point, starting at 0,0. They are only updated from firstPoint or
     * from a point returned by moveSelection(), and are rebuilt into a Point to look up the view
     * when confirming or moving.
     */
    private var currentX = 0
    private var currentY = 0

    // wraps around to the farthest key in the same row or column
    private fun findExtremePoint(sourcePoint: Point, keyCode: Int): Point {
        var findPoint: Point? = null
        if (areaConfig?.areaPointMap == null
            || areaConfig?.areaPointMap!!.keys == null
        ) return sourcePoint

        val extremePoint = arrayListOf<Point>()
        // Starts as [Int.MAX_VALUE, 0], so any coordinate replaces the minimum but only
        // coordinates of 0 or more replace the maximum. Because the tests use <= and >=, a later
        // key with an equal coordinate replaces an earlier one.
        val boundary = arrayListOf(Int.MAX_VALUE, 0)
        val boundaryPoint = arrayListOf<Point?>(null, null)
        areaConfig?.areaPointMap?.keys?.forEach {
            if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
                // Example with getKeySize() 100 and source y 500: keys with y from 400 to 600
                // count as the same row.
                if (sourcePoint.y >= (it!!.y - InputDelegateAdapter.getKeySize()) &&
                    sourcePoint.y <= (it.y + InputDelegateAdapter.getKeySize())
                ) {

                    if (it.x <= boundary[0]) {
                        boundaryPoint[0] = it
                        boundary[0] = it.x
                    }

                    if (it.x >= boundary[1]) {
                        boundaryPoint[1] = it
                        boundary[1] = it.x
                    }
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (sourcePoint.x >= (it!!.x - InputDelegateAdapter.getKeySize()) &&
                    sourcePoint.x <= (it.x + InputDelegateAdapter.getKeySize())
                ) {
                    if (it.y <= boundary[0]) {
                        boundaryPoint[0] = it
                        boundary[0] = it.y
                    }

                    if (it.y >= boundary[1]) {
                        boundaryPoint[1] = it
                        boundary[1] = it.y
                    }
                }
            }
        }

        // An empty band falls back to the source for either end; a source that is itself a key
        // sits in its own band, so a row of one returns the source.
        extremePoint.add(boundaryPoint[0] ?: sourcePoint)
        extremePoint.add(boundaryPoint[1] ?: sourcePoint)

        // Example: row keys at x 100, 300 and 500 with the source at 100 pressing LEFT. Nothing
        // lies further left, so findNearestPoint() returns null and this picks the key at x 500.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            findPoint = extremePoint[1]
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            findPoint = extremePoint[0]
        }

        // Any key code other than the four D-pad directions leaves findPoint null and returns the
        // source unchanged.
        return findPoint ?: sourcePoint
    }

    /**
     * Builds a square centred on the point with half side getKeySize() / 2 using integer division;
     * for example, key size 81 gives half 40 and an 80 by 80 rect. Every key uses the same size,
     * so the rects differ only by position.
     */
    private fun createKeyRect(point: Point): Rect {
        val keySize = InputDelegateAdapter.getKeySize() / 2
        val px = point.x
        val py = point.y
        return Rect(
            px - keySize,
            py - keySize,
            px + keySize,
            py + keySize
        )
    }

    /**
     * Does nothing when the map is null or empty or the layout has no firstPoint. Otherwise it
     * moves the current coordinates there, highlights the mapped view if any, fetches a fresh
     * input delegate for it and sends it event 10. It does not touch a previously selected view;
     * onConfigurationChanged() deselects that one before calling this.
     */
    private fun selectFirstPoint() {
        if (areaConfig?.areaPointMap.isNullOrEmpty()) {
            return
        }

        val config = areaConfig ?: return

        val firstPoint = config.firstPoint ?: return

        currentX = firstPoint.x
        currentY = firstPoint.y

        // If firstPoint has no view in the map, selectedView becomes null while currentX/currentY
        // still hold firstPoint.
        selectedView = config.areaPointMap!![firstPoint]
        selectedView?.let {
            inputDelegate = MobileInputHandlerImpl.getDelegate(it)
            it.isSelected = true
            inputDelegate?.onNoticeEvent(10, it)
        }
    }

    /**
     * Returns the key point whose rect best fits the direction from the source rect. It returns
     * null when the key code is not a D-pad direction or no key lies in that direction.
     */
    private fun findNearestPoint(point: Point, keyCode: Int): Point? {
        areaConfig?.areaPointMap?: return null
        if (areaConfig?.areaPointMap!!.keys == null) return null

        var findPoint: Point? = null

        // bestRect is the source rect that every test measures from, while beam holds the best
        // candidate found so far.
        val bestRect = createKeyRect(point)
        // The starting beam is the source shifted by one rect width or height plus one pixel the
        // opposite way (right for LEFT, down for UP and so on). It is therefore never a candidate,
        // and the first key that is one replaces it.
        val beam = Rect(bestRect)
        val direction = when(keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                beam.offset(bestRect.width() + 1, 0)
                View.FOCUS_LEFT
            }
            KeyEvent.KEYCODE_DPAD_UP -> {
                beam.offset(0, bestRect.height() + 1)
                View.FOCUS_UP
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                beam.offset(-(bestRect.width() + 1), 0)
                View.FOCUS_RIGHT
            }
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                beam.offset(0, -(bestRect.height() + 1))
                View.FOCUS_DOWN
            }
            else -> -1
        }

        if (direction < 0) {
            Logger2.warn("AreaMoveHandler", "invalid direction value: $keyCode")
            return null
        }

        val keys = areaConfig?.areaPointMap?.keys!!
        // Keys are compared in the map's iteration order. Because isBetterCandidate() needs a
        // strict win, a later key tying on every test does not replace an earlier one.
        for (key in keys) {
            // ignore the source point
            if (key == point) {
                continue
            }

            val destBest = createKeyRect(key)

            if (isBetterCandidate(direction, bestRect, destBest, beam)) {
                findPoint = key
                beam.set(destBest)
            }
        }
        return findPoint
    }

    /**
     * Picks the nearest key in the direction, or the wrap-around key when none exists, moves the
     * highlight to its view and returns the point. An empty map returns the input point; a null
     * map passes that check, but both searches then yield the source point. When the chosen point
     * has no view, the highlight stays put but the point is still returned.
     */
    private fun moveSelection(point: Point, keyCode: Int): Point {
        if (areaConfig?.areaPointMap?.isEmpty() == true) return point

        val nearestPoint = findNearestPoint(point, keyCode)?: findExtremePoint(point, keyCode)

        // release the selected stick
        val nearestTouchView = areaConfig?.areaPointMap?.get(nearestPoint)
        nearestTouchView?.let {
            // When the wrap-around returns the current point, the same view is deselected and then
            // reselected, with two event 10 notices.
            if (selectedView != null) {
                selectedView!!.isSelected = false
                inputDelegate?.onNoticeEvent(10, selectedView!!)
            }

            it.isSelected = true
            inputDelegate?.onNoticeEvent(10, it)

            selectedView = it
        }

        return nearestPoint
    }

    /**
     * Decides whether rect1 wins over rect2 on beam alignment alone: rect1 must overlap the
     * source's beam and rect2 must not. rect1 then wins when rect2 is not fully past the source
     * edge, or for any left or right move. For up or down it wins only if its near-edge gap is
     * below rect2's far-edge gap. Example moving UP: a near gap of 200 against a far-edge gap of
     * 150 gives false.
     */
    fun beamBeats(direction: Int, source: Rect, rect1: Rect, rect2: Rect): Boolean {
        val beamsOverlap1 = beamsOverlap(direction, source, rect1)
        val beamsOverlap2 = beamsOverlap(direction, source, rect2)
        if (beamsOverlap2 || !beamsOverlap1) {
            return false
        }

        if (!isToDirectionOf(direction, source, rect2)) {
            return true
        }

        if (direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT) {
            return true
        }

        return majorAxisDistance(direction, source, rect1) < majorAxisDistanceToFarEdge(direction, source, rect2)
    }

    /**
     * Left and right moves compare vertical extents, and up and down moves compare horizontal
     * ones. Edges that only touch, such as rect2.bottom == rect1.top, count as no overlap.
     */
    fun beamsOverlap(direction: Int, rect1: Rect, rect2: Rect): Boolean {
        return when (direction) {
            View.FOCUS_LEFT, View.FOCUS_RIGHT -> {
                !(rect2.bottom <= rect1.top || rect2.top >= rect1.bottom)
            }
            View.FOCUS_UP, View.FOCUS_DOWN -> {
                !(rect2.right <= rect1.left || rect2.left >= rect1.right)
            }
            else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
        }
    }

    /**
     * Replaces the layout and immediately selects its first point, so the highlight and
     * coordinates follow the new layout. A null layout leaves the old selection and coordinates in
     * place.
     */
    fun config(areaLayout: AreaLayout?) {
        areaConfig = areaLayout
        selectFirstPoint()
    }

    /**
     * Drops the highlighted view reference without deselecting it, and clears the layout through
     * its clear(). areaConfig, inputDelegate and currentX/currentY keep their values.
     */
    fun destroy() {
        selectedView = null
        areaConfig?.clear()
    }

    /**
     * Weights the gap along the direction of travel 13 times more than the cross-axis offset, both
     * squared, in Long so large pixel distances do not overflow Int. Example: major 10 and minor
     * 30 give 1300 + 900 = 2200, which beats major 20 and minor 0 at 5200.
     */
    fun getWeightedDistanceFor(majorAxisDistance: Long, minorAxisDistance: Long): Long {
        return 13 * majorAxisDistance * majorAxisDistance + minorAxisDistance * minorAxisDistance
    }

    /**
     * Returns true only when rect1 should replace rect2 as the best. A non-candidate rect1 never
     * does, and a candidate rect1 always beats a non-candidate rect2. Beam alignment decides next
     * in either order; only then does the smaller weighted distance win, with ties keeping rect2.
     */
    fun isBetterCandidate(direction: Int, source: Rect, rect1: Rect, rect2: Rect): Boolean {
        if (!isCandidate(source, rect1, direction)) {
            return false
        }

        if (!isCandidate(source, rect2, direction)) {
            return true
        }

        if (beamBeats(direction, source, rect1, rect2)) {
            return true
        }

        if (beamBeats(direction, source, rect2, rect1)) {
            return false
        }

        val weighted1 = getWeightedDistanceFor(
            majorAxisDistance(direction, source, rect1).toLong(),
            minorAxisDistance(direction, source, rect1).toLong()
        )

        val weighted2 = getWeightedDistanceFor(
            majorAxisDistance(direction, source, rect2).toLong(),
            minorAxisDistance(direction, source, rect2).toLong()
        )

        return weighted1 < weighted2
    }

    /**
     * For LEFT, a rect counts when both its left and right edges sit strictly further left than
     * the source's matching edges. Partly overlapping rects therefore qualify but an identical one
     * never does; for example, source 100..180 and dest 60..140 qualifies. The other directions
     * mirror this.
     */
    fun isCandidate(srcRect: Rect, destRect: Rect, direction: Int): Boolean {
        return when (direction) {
            View.FOCUS_LEFT -> {
                (srcRect.right > destRect.right || srcRect.left >= destRect.right) &&
                        srcRect.left > destRect.left
            }

            View.FOCUS_UP -> {
                (srcRect.bottom > destRect.bottom || srcRect.top >= destRect.bottom) &&
                        srcRect.top > destRect.top
            }

            View.FOCUS_RIGHT -> {
                (srcRect.left < destRect.left || srcRect.right <= destRect.left) &&
                        srcRect.right < destRect.right
            }

            View.FOCUS_DOWN -> {
                (srcRect.top < destRect.top || srcRect.bottom <= destRect.top) &&
                        srcRect.bottom < destRect.bottom
            }
            else -> throw IllegalArgumentException("direction must be one of " + "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
        }
    }

    /**
     * True only when dest lies entirely past the source's edge in the move direction; touching
     * edges count.
     */
    fun isToDirectionOf(direction: Int, src: Rect, dest: Rect): Boolean {
        return when (direction) {
            View.FOCUS_LEFT -> {
                src.left >= dest.right
            }

            View.FOCUS_UP -> {
                src.top >= dest.bottom
            }

            View.FOCUS_RIGHT -> {
                src.right <= dest.left
            }

            View.FOCUS_DOWN -> {
                src.bottom <= dest.top
            }

            else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
        }
    }

    /**
     * Gap from the source's leading edge to dest's near edge along the move, clamped to 0 for
     * overlapping rects. Example LEFT: source.left 200 and dest.right 150 give 50, while
     * dest.right 220 gives 0.
     */
    fun majorAxisDistance(direction: Int, source: Rect, dest: Rect): Int {
        return Math.max(0, majorAxisDistanceRaw(direction, source, dest))
    }

    fun majorAxisDistanceRaw(direction: Int, source: Rect, dest: Rect): Int {
        return when (direction) {
            View.FOCUS_LEFT -> {
                source.left - dest.right
            }

            View.FOCUS_UP -> {
                source.top - dest.bottom
            }

            View.FOCUS_RIGHT -> {
                dest.left - source.right
            }

            View.FOCUS_DOWN -> {
                dest.top - source.bottom
            }
            else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
        }
    }

    /**
     * Gap from the source's leading edge to dest's far edge, clamped to at least 1; beamBeats()
     * compares rect1's near-edge gap against it. Example UP: source.top 300 and dest.top 120 give
     * 180.
     */
    fun majorAxisDistanceToFarEdge(direction: Int, source: Rect, dest: Rect): Int {
        return Math.max(1, majorAxisDistanceToFarEdgeRaw(direction, source, dest))
    }

    fun majorAxisDistanceToFarEdgeRaw(direction: Int, source: Rect, dest: Rect): Int {
        return when (direction) {
            View.FOCUS_LEFT -> {
                source.left - dest.left
            }

            View.FOCUS_UP -> {
                source.top - dest.top
            }

            View.FOCUS_RIGHT -> {
                dest.right - source.right
            }

            View.FOCUS_DOWN -> {
                dest.bottom - source.bottom
            }

            else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
        }
    }

    /**
     * Distance between the rects' centres across the move axis, each centre found with integer
     * halving. With the equal-size rects from createKeyRect(), this equals the distance between
     * the key points.
     */
    fun minorAxisDistance(direction: Int, source: Rect, dest: Rect): Int {
        return when (direction) {
            View.FOCUS_LEFT, View.FOCUS_RIGHT -> {
                Math.abs(
                    (source.top + source.height() / 2) -
                            (dest.top + dest.height() / 2)
                )
            }

            View.FOCUS_UP, View.FOCUS_DOWN -> {
                Math.abs(
                    (source.left + source.width() / 2) -
                            (dest.left + dest.width() / 2)
                )
            }

            else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
        }
    }

    /**
     * Needs config() to have supplied a layout; otherwise the highlight is only cleared and
     * nothing is reselected. inputDelegate is notified before selectFirstPoint() may replace it.
     */
    fun onConfigurationChanged() {
        // The old view is deselected and cleared before picking the first point again.
        selectedView?.let {
            it.isSelected = false
            inputDelegate?.onNoticeEvent(10, it)
        }
        selectedView = null

        Logger2.info(TAG, "on configuration changed, reset first selected remote stick key")
        selectFirstPoint()
    }

    /**
     * Returns false, leaving the event to other handlers, when there is no layout, the layout is
     * empty, or the key is neither a D-pad confirm key nor a direction key. Every other event is
     * consumed, even when it changes nothing.
     */
    fun onKeyEvent(event: KeyEvent): Boolean {
        areaConfig?.areaPointMap ?: return false
        if (areaConfig?.areaPointMap!!.isEmpty()) return false

        if (!MobileConstKey.isDpadConfirmKey(event.keyCode) &&
            !MobileConstKey.isDpadDirectionKey(event.keyCode)
        ) {
            return false
        }

        // Confirm press and release send a touch down and up under the same id at the current
        // coordinates, and toggle the pressed state of the view there. The touch is therefore held
        // for as long as the key is.
        if (MobileConstKey.isDpadConfirmKey(event.keyCode)) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                areaConfig?.areaPointMap?.get(Point(currentX, currentY))?.isPressed = true

                virtualCmdSender.sendTouchDown("remote_stick_confirm", currentX.toFloat(), currentY.toFloat())
            }

            if (event.action == KeyEvent.ACTION_UP) {
                areaConfig?.areaPointMap?.get(Point(currentX, currentY))?.isPressed = false

                virtualCmdSender.sendTouchUp("remote_stick_confirm", currentX.toFloat(), currentY.toFloat())
            }
        } else {
            // Only ACTION_DOWN moves the selection. Direction key releases are consumed without
            // effect, and a held key moves once per repeated ACTION_DOWN that Android delivers.
            if (event.action == KeyEvent.ACTION_DOWN) {
                val nearestPoint = moveSelection(Point(currentX, currentY), event.keyCode)

                currentX = nearestPoint.x
                currentY = nearestPoint.y
            }
        }

        return true
    }
}
