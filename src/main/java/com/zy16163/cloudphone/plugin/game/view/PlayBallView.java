/*
 * Floating ball that is dragged by touch over a FrameLayout, snapped to the nearer side, and slid
 * half off screen after a delay. PlayBallView is the ball itself: an inflated layout with a center
 * icon, two side icons and an inner ball, whose visibility and placement follow a gravity of
 * CENTER, START or END. FloatingHandler owns one PlayBallView, adds it to a parent through attach
 * and moves it by writing its left and top margins. It drives the statuses IDLE, MOVING, ANIM and
 * HIDE from touch events, animator callbacks and delayed runnables. Taps reach the BallListener as
 * a BallEvent, and destroy removes the ball and drops all references.
 */
package com.zy16163.cloudphone.plugin.game.view;

import static com.zy16163.cloudphone.core.ExtFunctionsKt.intDpToPx;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import com.zy16163.cloudphone.core.ChatLayoutIds;
import androidx.core.content.ContextCompat;
import com.zy16163.cloudphone.core.PanelIds;
import com.zy16163.cloudphone.core.PlayBallDrawables;

public final class PlayBallView extends FrameLayout {
    public PlayBallView(Context context) {
        this(context, null);
    }

    public PlayBallView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayBallView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(ChatLayoutIds.PLAY_BALL, this);

        ball = findViewById(PanelIds.BALL);
        centerIcon = findViewById(PanelIds.CENTER_ICON);
        leftIcon = findViewById(PanelIds.LEFT_ICON);
        rightIcon = findViewById(PanelIds.RIGHT_ICON);

        final Drawable sideBg = ContextCompat.getDrawable(context, PlayBallDrawables.SIDE_BG);
        centerIcon.setBackground(ContextCompat.getDrawable(context, PlayBallDrawables.CENTER_BG));
        leftIcon.setBackground(sideBg);
        rightIcon.setBackground(sideBg);

        // All three icons are set to DEFAULT_SIZE, which equals BALL_SIZE, so each fills the ball.
        // This cast requires each icon's layout params to be FrameLayout.LayoutParams.
        final FrameLayout.LayoutParams centerLP = (FrameLayout.LayoutParams) centerIcon.getLayoutParams();
        centerLP.width = centerLP.height = DEFAULT_SIZE;
        centerIcon.setLayoutParams(centerLP);

        final FrameLayout.LayoutParams rightLP = (FrameLayout.LayoutParams) rightIcon.getLayoutParams();
        rightLP.width = rightLP.height = DEFAULT_SIZE;
        rightIcon.setLayoutParams(rightLP);

        final FrameLayout.LayoutParams leftLP = (FrameLayout.LayoutParams) leftIcon.getLayoutParams();
        leftLP.width = leftLP.height = DEFAULT_SIZE;
        leftIcon.setLayoutParams(leftLP);

        this.updateIcons(false);
    }

    /**
     * Sends a BallEvent with animated and visible both true to the listener that FloatingHandler
     * copied in; nothing is sent when no listener is set.
     */
    public void notifyBallClick() {
        if (this.listener != null) {
            this.listener.onEvent(new BallEvent(true, true));
        }
    }

    public void setGravity(int gravity, boolean isActive) {
        this.gravity = gravity;
        this.updateIcons(isActive);
    }

    public int getViewSize() {
        return BALL_SIZE;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private int gravity = Gravity.CENTER;
    private final View ball;
    private final ImageView centerIcon;
    private final ImageView leftIcon;
    private final ImageView rightIcon;
    private boolean attached = false;
    /**
     * These two flags are read only by updateBallVisibility. The inner ball shows only when both
     * are true and gravity is not CENTER.
     */
    private boolean active = false;
    private BallListener listener;

    private static final int BALL_SIZE = intDpToPx(40);
    private static final int DEFAULT_SIZE = BALL_SIZE;
    private static final int EDGE_MARGIN = intDpToPx(8);

    /**
     * Active mode shows only the center icon. Otherwise the icon matching gravity shows, and a
     * gravity other than CENTER, START or END leaves all three invisible.
     */
    private void updateIcons(boolean isActive) {
        if (isActive) {
            this.centerIcon.setVisibility(View.VISIBLE);
            this.leftIcon.setVisibility(View.INVISIBLE);
            this.rightIcon.setVisibility(View.INVISIBLE);
        } else {
            this.centerIcon.setVisibility(this.gravity == Gravity.CENTER ? View.VISIBLE : View.INVISIBLE);
            this.leftIcon.setVisibility(this.gravity == Gravity.START ? View.VISIBLE : View.INVISIBLE);
            this.rightIcon.setVisibility(this.gravity == Gravity.END ? View.VISIBLE : View.INVISIBLE);
        }

        this.updateBallVisibility();

        final ViewGroup.LayoutParams lp = ball.getLayoutParams();
        if (lp instanceof FrameLayout.LayoutParams) {
            final FrameLayout.LayoutParams ballLP = (FrameLayout.LayoutParams) lp;
            // BALL_SIZE equals DEFAULT_SIZE, so the first term is zero. xMargin is 40dp minus 8dp,
            // which is 32dp in pixels.
            final int yMargin = (BALL_SIZE - DEFAULT_SIZE) / 2 - intDpToPx(0);
            final int xMargin = BALL_SIZE - EDGE_MARGIN;

            // Only START and END reposition the inner ball: START puts it at the top-left with
            // selected false, END at the top-right with selected true. CENTER leaves its earlier
            // margins and gravity in place.
            if (this.gravity == Gravity.START) {
                ball.setSelected(false);
                ballLP.gravity = Gravity.TOP | Gravity.START;
                ballLP.topMargin = yMargin;
                ballLP.leftMargin = xMargin;
            } else if (this.gravity == Gravity.END) {
                ball.setSelected(true);
                ballLP.gravity = Gravity.TOP | Gravity.END;
                ballLP.topMargin = yMargin;
                ballLP.rightMargin = xMargin;
            }

            ball.setLayoutParams(ballLP);
        }
    }

    private void updateBallVisibility() {
        if (this.attached && this.gravity != Gravity.CENTER && this.active) {
            this.ball.setVisibility(View.VISIBLE);
        } else {
            this.ball.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Attaches a PlayBallView to a parent FrameLayout and listens to touches on the ball and to
     * layout changes of the parent. posX and posY are copied into the ball's left and top margins
     * by moveTo, so they count from the parent's top-left corner.
     */
    public static final class FloatingHandler implements OnTouchListener, OnLayoutChangeListener {
        private PlayBallView ballView = null;
        private FrameLayout parent = null;
        private Runnable pendingHide = null;
        /**
         * IDLE means resting and allowed to peek; MOVING means being dragged; ANIM means an
         * animator owns the position and touches are swallowed; HIDE means slid half past an edge.
         */
        private BallStatus status = BallStatus.IDLE;
        private BallListener listener;
        private int touchSlop = 0;
        public enum BallStatus {
            IDLE, MOVING, ANIM, HIDE
        }
        private float downX;
        private float downY;
        /**
         * True from ACTION_DOWN until UP or CANCEL; other events of a gesture whose DOWN was not
         * handled are swallowed.
         */
        private boolean pressed = false;
        private volatile boolean attached = false;
        private long hideDelay = 3000L;
        /**
         * Zero for the first snap, so the position set right after attach jumps in one step;
         * snapToEdge sets it to 300 after starting each animator.
         */
        private int animDuration = 0;
        private int containerWidth = 0;
        private int posX = 0;
        private int posY = 0;
        private int rightEdge = 0;
        private boolean firstLayout = true;
        /**
         * Kept in a field so destroy can remove the same instance that attach posted.
         */
        private final Runnable snapRunnable = FloatingHandler.this::snapToEdge;
        private final int edgePadding = intDpToPx(10);

        /**
         * Picks the target x by the half of the parent the ball's x lies in. At or left of the
         * middle goes to 0; right of it goes to containerWidth minus the ball size. Example: with
         * a 1080px parent and a 120px ball, posX 700 ends at 960. Both tests are false only
         * without a ball, and then nothing happens.
         */
        private void snapToEdge() {
            float endValue;
            if (this.isOnLeftHalf()) {
                endValue = this.getLeftPosition();
            } else if (this.isOnRight()) {
                endValue = this.getRightPosition();
            } else {
                return;
            }

            // A hidden ball already at its target stays hidden. A ball peeked on the left sits at
            // minus half a ball width, not 0, so it is animated back.
            if (this.posX == endValue && BallStatus.HIDE == this.status) {
                return;
            }

            this.status = BallStatus.ANIM;
            final ValueAnimator animator = ValueAnimator.ofFloat(this.posX, endValue);
            animator.setDuration(this.animDuration);
            animator.setInterpolator(new LinearInterpolator());
            // Only a run still in ANIM returns to IDLE and arms the hide timer, so a status
            // changed elsewhere during the animation is not overwritten.
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (BallStatus.ANIM == status) {
                        status = BallStatus.IDLE;
                        scheduleHide();
                    }
                }
            });
            animator.addUpdateListener(this::onFloatUpdate);
            animator.start();
            this.animDuration = 300;
        }

        // Slides the idle ball half past the screen edge it rests on.
        private void peekAtEdge() {
            // Runs only from IDLE, and only while posX sits exactly on a resting x: 0, the current
            // right position, or rightEdge. A ball at any other x is left alone.
            if (BallStatus.IDLE != this.status || (this.posX != this.getLeftPosition() && this.posX != this.getRightPosition() && this.posX != this.rightEdge)) {
                return;
            }
            if (this.ballView == null) {
                return;
            }

            int startValue;
            int endValue;
            // Example with a 120px ball: on the left it slides from 0 to -60; on the right of a
            // 1080px parent it slides from 960 to 1020. moveTo does not clamp x, so these values
            // are kept.
            if (this.isOnLeftHalf()) {
                startValue = 0;
                endValue = startValue - (int) (BALL_SIZE * 0.5);
            } else {
                startValue = this.getRightPosition();
                endValue = startValue + (int) (BALL_SIZE * 0.5);
            }
            final ValueAnimator animator = ValueAnimator.ofInt(startValue, endValue);
            animator.addUpdateListener(PlayBallView.FloatingHandler.this::onIntUpdate);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // With active false, setGravity shows only the side icon for that edge; HIDE
                    // then lets a later snapToEdge bring the ball back.
                    if (ballView != null) {
                        ballView.setGravity(isOnLeftHalf() ? Gravity.START : Gravity.END, false);
                        status = BallStatus.HIDE;
                    }
                }
            });
            animator.setDuration(150L);
            this.status = BallStatus.ANIM;
            animator.start();
        }

        private void setIdle() {
            if (this.ballView == null) {
                return;
            }
            this.status = BallStatus.IDLE;
        }

        private int getLeftPosition() {
            return 0;
        }

        private int getRightPosition() {
            return this.ballView == null ? 0 : this.containerWidth - this.ballView.getViewSize();
        }

        private boolean isOnRight() {
            if (this.ballView == null) return false;
            return this.posX > this.containerWidth / 2;
        }

        /**
         * The exact middle counts as left. Both half tests return false without a ball, which is
         * what makes snapToEdge do nothing in that case.
         */
        private boolean isOnLeftHalf() {
            if (this.ballView == null) return false;
            return this.posX <= this.containerWidth / 2;
        }

        private void onFloatUpdate(ValueAnimator animation) {
            Object value = animation.getAnimatedValue();
            if (value instanceof Float) {
                float x = (Float) value;
                this.moveTo((int) x, this.posY);
            }
        }

        private void onIntUpdate(ValueAnimator animation) {
            Object value = animation.getAnimatedValue();
            if (value instanceof Integer) {
                int x = (int) value;
                this.moveTo(x, this.posY);
            }
        }

        /**
         * Ignored until the ball is attached to a window, which is why attach places the ball from
         * an attach-state callback. Only y is clamped.
         */
        private void moveTo(int x, int y) {
            if (this.ballView != null && ViewCompat.isAttachedToWindow(this.ballView)) {
                int clampedY = clampY(y);
                this.posX = x;
                this.posY = clampedY;
                FrameLayout.LayoutParams ballLP = (FrameLayout.LayoutParams) this.ballView.getLayoutParams();
                ballLP.topMargin = this.posY;
                ballLP.leftMargin = this.posX;
                this.ballView.setLayoutParams(ballLP);
            }
        }

        /**
         * Returns y unchanged until both parent and ball have a measured height. Example: a 2000px
         * parent, 30px padding and a 120px ball give the range 30 to 1850.
         */
        private int clampY(int y) {
            if (this.parent == null || this.ballView == null || this.parent.getHeight() <= 0 || this.ballView.getHeight() <= 0) {
                return y;
            }
            int min = this.edgePadding;
            int max = this.parent.getHeight() - this.edgePadding - this.ballView.getHeight();
            return Math.min(Math.max(min, y), max);
        }

        private void moveBy(float x, float y) {
            moveTo(this.posX + (int) x, this.posY + (int) y);
        }

        private void scheduleHide() {
            if (this.ballView == null) {
                return;
            }
            if (this.pendingHide != null) {
                this.ballView.removeCallbacks(this.pendingHide);
            }
            this.pendingHide = FloatingHandler.this::peekAtEdge;
            this.ballView.postDelayed(this.pendingHide, this.hideDelay);
        }

        private void updateEdgeOffset(int newContainerWidth) {
            if (this.firstLayout && this.ballView != null) {
                this.rightEdge = newContainerWidth - this.ballView.getViewSize();
                this.firstLayout = false;
            }
        }

        /**
         * Runs once until hideView or destroy clears attached. A ball is built only when none
         * exists, so after hideView the same ball is reused, and after destroy a new one is made.
         * The self-removing attach-state listener puts a new ball at x 0 and y 95dp with gravity
         * CENTER; the delayed snapRunnable then snaps it using the zero first duration.
         */
        public final void attach(FrameLayout parent) {
            if (this.attached) return;
            this.attached = true;
            this.parent = parent;

            if (this.ballView == null) {
                Context context = parent.getContext();
                this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
                this.ballView = new PlayBallView(context);
                this.ballView.listener = this.listener;
                this.ballView.setOnTouchListener(this);
                this.ballView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View view) {
                        view.removeOnAttachStateChangeListener(this);
                        int x = 0;
                        moveTo(x, intDpToPx(95));
                        if (ballView != null) {
                            ballView.setGravity(Gravity.CENTER, false);
                        }
                    }

                    @Override
                    public void onViewDetachedFromWindow(View view) {
                    }
                });

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(PlayBallView.BALL_SIZE, PlayBallView.BALL_SIZE);
                parent.addView(this.ballView, lp);
                this.parent.addOnLayoutChangeListener(this);
            }

            if (this.ballView != null) {
                this.ballView.setVisibility(View.VISIBLE);
            }

            if (this.ballView != null) {
                this.ballView.postDelayed(this.snapRunnable, 300);
            }
        }

        /**
         * Hides the ball, removes it from whichever FrameLayout holds it, cancels both posted
         * runnables and drops the references; a later attach builds a new ball.
         */
        public void destroy() {
            if (this.isOnLeftHalf()) this.getLeftPosition(); else this.getRightPosition();
            this.hideView();
            if (this.ballView != null && this.ballView.getParent() != null) {
                this.ballView.setVisibility(View.GONE);
                if (ballView.getParent() instanceof FrameLayout) {
                    ((FrameLayout) this.ballView.getParent()).removeView(this.ballView);
                }
            }
            if (this.pendingHide != null && this.ballView != null) {
                this.ballView.removeCallbacks(this.pendingHide);
            }
            if (this.ballView != null) {
                this.ballView.removeCallbacks(this.snapRunnable);
            }
            this.ballView = null;
            this.parent = null;
            this.attached = false;
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            int newWidth = Math.max(right - left, 0);
            this.containerWidth = newWidth;
            this.updateEdgeOffset(newWidth);
            if (right - left == oldRight - oldLeft || this.ballView == null) {
                return;
            }

            // When the container gets wider, scale the vertical position by the width ratio.
            int oldW = Math.max(oldRight - oldLeft, 0);
            int newW = Math.max(right - left, 0);
            // Example: posY 600 with the width going from 1080 to 2400 becomes 600*1080/2400 =
            // 270. A narrower width keeps posY as it is.
            if (oldW != 0 && newW != 0 && oldW < newW) {
                this.posY = this.posY * oldW / newW;
            }

            // The ball is then put back on the same side's edge for the new width, and moveTo
            // clamps y.
            if (this.isOnLeftHalf()) this.moveTo(this.getLeftPosition(), this.posY);
            else if (this.isOnRight()) this.moveTo(this.getRightPosition(), this.posY);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            if (this.ballView == null || this.ballView != v) {
                return false;
            }

            final int operation = event.getAction();
            final float curX = event.getRawX();
            final float curY = event.getRawY();

            // While an animator runs, every event is consumed, DOWN included. pressed therefore
            // stays false and the rest of that gesture is swallowed too.
            if (BallStatus.ANIM == this.status) {
                return true;
            }

            if (operation != MotionEvent.ACTION_DOWN && !this.pressed) {
                return true;
            }

            switch (operation) {
                case MotionEvent.ACTION_DOWN:
                    this.downX = curX;
                    this.downY = curY;
                    this.pressed = true;
                    this.ballView.setPressed(true);
                    // Pressing shows the center icon in active mode. A HIDE or IDLE ball cancels
                    // its pending peek and becomes IDLE; in any other status DOWN returns false.
                    this.ballView.setGravity(Gravity.CENTER, true);
                    if (BallStatus.HIDE == this.status || BallStatus.IDLE == this.status) {
                        if (this.pendingHide != null) {
                            this.ballView.removeCallbacks(this.pendingHide);
                        }
                        this.setIdle();
                        return true;
                    }

                    return false;
                case MotionEvent.ACTION_MOVE:
                    // Dragging begins once the finger moves beyond touchSlop on either axis, and
                    // from then on every MOVE counts whatever its distance. The first qualifying
                    // move gives haptic feedback and switches to inactive CENTER icons.
                    if (BallStatus.MOVING == this.status || Math.abs(curX - this.downX) > this.touchSlop || Math.abs(curY - this.downY) > this.touchSlop) {
                        if (BallStatus.MOVING != this.status) {
                            this.ballView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                            this.ballView.setGravity(Gravity.CENTER, false);
                            this.status = BallStatus.MOVING;
                        }

                        float deltaX = curX - this.downX;
                        float deltaY = curY - this.downY;
                        this.moveBy(deltaX, deltaY);
                        // Resetting the down point makes each delta incremental; without it the
                        // ball would jump by the whole distance from DOWN on every event.
                        this.downX = curX;
                        this.downY = curY;
                        return true;
                    } else {
                        return false;
                    }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    this.downX = curX;
                    this.downY = curY;
                    this.pressed = false;
                    this.ballView.setPressed(false);
                    // A gesture that never became a drag counts as a click, CANCEL included.
                    // Either way the ball then snaps to the nearer side, which after a peek pulls
                    // it fully back on screen.
                    if (BallStatus.MOVING == this.status) {
                        this.status = BallStatus.IDLE;
                    } else if (this.ballView != null) {
                        this.ballView.notifyBallClick();
                    }

                    this.snapToEdge();
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Acts only when the ball is on a window and attached is set. Clearing attached lets
         * attach show the ball again; the ball stays in its parent, only made invisible.
         */
        public final void hideView() {
            if (this.ballView == null || !ViewCompat.isAttachedToWindow(this.ballView) || !this.attached) return;

            this.attached = false;
            if (this.ballView != null) {
                this.ballView.setVisibility(View.INVISIBLE);
            }

            if (this.pendingHide != null && this.ballView != null) {
                this.ballView.removeCallbacks(pendingHide);
            }
        }

        public void setListener(BallListener listener) {
            this.listener = listener;
            if (this.ballView != null) {
                this.ballView.listener = listener;
            }
        }
    }

    public interface BallListener {
        void onEvent(BallEvent event);
    }

    public static final class BallEvent {
        public boolean visible;
        public final boolean animated;

        /**
         * Arguments come as animated then visible, the reverse of the field order; notifyBallClick
         * passes true for both.
         */
        public BallEvent(boolean animated, boolean visible) {
            this.animated = animated;
            this.visible = visible;
        }
    }
}
