/*
 * Animates bubbles on a 30 ms repeating runnable: each frame may launch one bubble from the
 * pending count, moves every bubble up, drops those past the top and invalidates, and onDraw then
 * paints each one with a sideways sway and fading alpha. Nothing moves until startAnimation starts
 * the frame loop.
 */
package braretro.com.pipi.Base.Ulti;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Images rising from the bottom and fading out, like a stream of "likes". setCount says how many
 * to send up; they rise while the animation runs.
 */
public class WBubbleView extends View {
    private static final int FRAME_MS = 30;
    private final List<Bubble> bubbles = new ArrayList<>();
    private final Random random = new Random();
    private final int size;
    private Drawable[] images = new Drawable[0];
    private int pending;
    private boolean running;

    private static class Bubble {
        Drawable image;
        float x;
        float y;
        float speed;
        float phase;
    }

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            step();
            if (running) {
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public WBubbleView(Context context) {
        this(context, null);
    }

    public WBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        size = (int) (32 * getResources().getDisplayMetrics().density);
    }

    public void setImageResources(int[] drawableIds) {
        images = new Drawable[drawableIds.length];
        for (int i = 0; i < drawableIds.length; i++) {
            // mutate gives each image its own state, so the per-bubble setAlpha and setBounds
            // calls do not change the same drawable used elsewhere.
            images[i] = ContextCompat.getDrawable(getContext(), drawableIds[i]).mutate();
        }
    }

    /**
     * The number of bubbles still to send up.
     */
    public void setCount(int count) {
        pending = count;
    }

    public void startAnimation() {
        if (!running) {
            running = true;
            // The running check keeps a second call from posting a second frame loop, which would
            // double the speed.
            postDelayed(frame, FRAME_MS);
        }
    }

    /**
     * Stops at once and clears the bubbles.
     */
    public void stopAnimation() {
        running = false;
        removeCallbacks(frame);
        bubbles.clear();
        pending = 0;
        invalidate();
    }

    private void step() {
        int height = getHeight();
        // A one-in-four chance per frame launches at most one bubble, about one every 120 ms on
        // average.
        if (pending > 0 && images.length > 0 && random.nextInt(4) == 0) {
            pending--;
            Bubble bubble = new Bubble();
            bubble.image = images[random.nextInt(images.length)];
            // Math.max keeps nextInt's bound positive when the view is no wider than a bubble.
            bubble.x = random.nextInt(Math.max(1, getWidth() - size));
            bubble.y = height;
            // Pixels per frame: 1% to 2% of the height, never under 1 px, e.g. 10 to 20 px on a
            // 1000 px view, so a bubble crosses in 1.5 to 3 s.
            bubble.speed = height * (0.01f + random.nextFloat() * 0.01f);
            bubble.phase = random.nextFloat() * 6.28f;
            bubbles.add(bubble);
        }
        for (Iterator<Bubble> it = bubbles.iterator(); it.hasNext(); ) {
            Bubble bubble = it.next();
            bubble.y -= Math.max(1, bubble.speed);
            if (bubble.y < -size) {
                it.remove();
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = Math.max(1, getHeight());
        for (Bubble bubble : bubbles) {
            // Sways up to half a bubble either side, one full swing per 2π times size pixels of
            // rise.
            int left = (int) (bubble.x + Math.sin(bubble.phase + bubble.y / size) * size / 2);
            int top = (int) bubble.y;
            bubble.image.setBounds(left, top, left + size, top + size);
            // Full alpha at the bottom fading to none at the top, e.g. 127 halfway up.
            bubble.image.setAlpha((int) (255 * Math.min(1f, Math.max(0f, bubble.y / height))));
            bubble.image.draw(canvas);
        }
    }
}
