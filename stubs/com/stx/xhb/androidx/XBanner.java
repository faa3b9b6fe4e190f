/*
 * Stand-in for XBanner (com.stx.xhb.androidx, not served here): shows its images (URLs) one at a
 * time with Glide and turns to the next every few seconds while autoplay runs.
 */
package com.stx.xhb.androidx;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class XBanner extends FrameLayout {
    private static final long PLAY_INTERVAL_MS = 5000;
    private final ImageView imageView;
    private final List<Object> models = new ArrayList<>();
    private int current;
    private boolean playing;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (!models.isEmpty()) {
                show((current + 1) % models.size());
            }
            postDelayed(this, PLAY_INTERVAL_MS);
        }
    };

    public XBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The images (URLs) to show; the tips are not shown.
     */
    public void setData(List<?> models, List<String> tips) {
        this.models.clear();
        if (models != null) {
            this.models.addAll(models);
        }
        if (!this.models.isEmpty()) {
            show(0);
        }
    }

    public void startAutoPlay() {
        if (!playing) {
            playing = true;
            postDelayed(next, PLAY_INTERVAL_MS);
        }
    }

    public void stopAutoPlay() {
        playing = false;
        removeCallbacks(next);
    }

    private void show(int index) {
        current = index;
        Glide.with(getContext()).load(models.get(index)).into(imageView);
    }
}
