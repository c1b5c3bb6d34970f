/*
 * Holds the drawable resource ids for the side and centre backgrounds of the floating play ball as
 * plain int constants.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * Backgrounds of the floating play ball.
 */
public final class PlayBallDrawables {
    public static final int SIDE_BG = R.drawable.bg_play_ball_side;
    public static final int CENTER_BG = R.drawable.bg_play_ball_center;
}
