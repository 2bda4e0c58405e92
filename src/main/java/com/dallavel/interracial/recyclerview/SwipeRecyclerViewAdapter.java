/*
 * A RecyclerView adapter base that reserves one position after the subclass's GetItemCount() rows.
 * Subclasses create and bind every holder, including the one for that last position, through
 * onCreateItemViewHolder and onBindItemViewHolder. SwipeRecyclerView sets isFullScreen.
 * completeAll, called from SwipeRecyclerView.completeAllLoad, sets isComplete and its text.
 * onBindViewHolder applies that state to any FooterViewHolder it binds.
 */
package com.dallavel.interracial.recyclerview;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallavel.interracial.R;

/**
 * Adds one last row after the GetItemCount() rows: a NullViewHolder while the rows fit the list,
 * a FooterViewHolder (layout refresh_footer) once isFullScreen. The footer shows a spinner while
 * more can load and the completeAllLoad text once isComplete.
 */
public abstract class SwipeRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Public so that SwipeRecyclerView can read and set it directly. No code here sets isComplete
     * back to false.
     */
    public boolean isFullScreen;
    public boolean isComplete;
    public FooterViewHolder footerHolder;
    private String completeText = "";

    public abstract int GetItemCount();

    public abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    @Override
    public int getItemCount() {
        // The extra row is always counted: 0 rows still give a count of 1.
        return GetItemCount() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer's state is applied before the subclass's bind, so the subclass sees it and
        // may change it.
        if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).show(isComplete, completeText);
        }
        onBindItemViewHolder(holder, position);
    }

    void completeAll(String msg) {
        isComplete = true;
        completeText = msg;
        // A footer already on screen is updated directly, because it may not be bound again. Later
        // binds take the stored completeText.
        if (footerHolder != null) {
            footerHolder.show(true, msg);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public final RotateImage footerRiv;
        private final TextView footerText;

        public FooterViewHolder(View itemView) {
            super(itemView);
            footerRiv = new RotateImage((ImageView) itemView.findViewById(R.id.footer_riv));
            footerText = (TextView) itemView.findViewById(R.id.footer_text);
        }

        void show(boolean complete, String msg) {
            // The spinner and the text show one at a time. Not complete shows the spinner and
            // hides the text; complete does the reverse.
            footerRiv.setVisibility(complete ? View.GONE : View.VISIBLE);
            footerText.setText(msg);
            footerText.setVisibility(complete ? View.VISIBLE : View.GONE);
        }
    }

    public static class NullViewHolder extends RecyclerView.ViewHolder {
        public NullViewHolder(View itemView) {
            super(itemView);
        }
    }

    /** The footer's loading image, turning once startRotate() is called. */
    public static class RotateImage {
        private final ImageView image;

        RotateImage(ImageView image) {
            this.image = image;
        }

        public int getVisibility() {
            return image.getVisibility();
        }

        public void setVisibility(int visibility) {
            // Hiding the image stops the rotation. Showing it again does not restart it, so
            // startRotate must be called again.
            if (visibility != View.VISIBLE) {
                image.clearAnimation();
            }
            image.setVisibility(visibility);
        }

        public void startRotate() {
            // The pivot at half the width and half the height turns the image about its centre.
            // One turn takes 800 ms, repeats without end and runs at constant speed because of the
            // linear interpolator.
            RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(800);
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setInterpolator(new LinearInterpolator());
            image.startAnimation(rotate);
        }
    }
}
