/*
 * Binds a list of search results to tiles that show each name and one of ten button images picked
 * at random. A tap calls Utils.stopPlaying and advances a rate-us tap counter kept in Pref. It
 * then runs a ClickTask, which swaps in an x-suffixed image for 800 ms and plays the item's audio
 * through the shared Const.mediaPlayer, calling pointClickListener once playback starts. A long
 * press hands the item's audio file, name, id and category id to memeClickListener. Both listeners
 * are optional, set through setters and skipped while null, and the random index is stored as the
 * image view's tag so the delayed restore can tell whether the holder still shows the same row.
 */
package com.velveLia.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velveLia.CustomeView.ImageFixer;
import com.velveLia.Interface_Class.MemeClickListener;
import com.velveLia.Interface_Class.PointClickListener;
import com.velveLia.R;
import com.velveLia.Response.SearchResponse;
import com.velveLia.Utils.Const;
import com.velveLia.Utils.Pref;
import com.velveLia.Utils.Utils;

import java.util.List;
import java.util.Random;

/**
 * The Activity supplies resources, Pref access and the rate popup; the list is the caller's own
 * object, not a copy, so changes to it show only after a notify call.
 */
public class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.ViewHolder> {

    Activity activity;
    List<SearchResponse.Result> favoriteList;
    /**
     * Read at long-press time, so setting it after binding still takes effect.
     */
    MemeClickListener memeClickListener;
    /**
     * Read when a sound finishes preparing, not when the task starts, so a listener set in between
     * is still called.
     */
    PointClickListener pointClickListener;

    public FavoriteAdapter(Activity activity, List<SearchResponse.Result> favoriteList) {
        this.activity = activity;
        this.favoriteList = favoriteList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_meme, parent, false);
        return new ViewHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        final SearchResponse.Result item = favoriteList.get(position);

        holder.lblMemeName.setText(item.getName());

        // The draw uses the adapter-wide index, so it differs from the image given to the
        // previously bound row, not from this row's last image; rebinding the same item after
        // scrolling can show a different button.
        final int nextInt = NextRandom(10);
        // Values 1 to 9 pick cst_button1 to cst_button9 and 0 picks cst_button10, each decoded
        // through ImageFixer with 100 by 100 as the requested size.
        if (nextInt == 1){
            holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(activity.getResources(),
                    R.drawable.cst_button1, 100, 100));
        }else if (nextInt == 2){
            holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(activity.getResources(),
                    R.drawable.cst_button2, 100, 100));
        }else if (nextInt == 3){
            holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(activity.getResources(),
                    R.drawable.cst_button3, 100, 100));
        }else if (nextInt == 4){
            holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(activity.getResources(),
                    R.drawable.cst_button4, 100, 100));
        }else if (nextInt == 5){
            holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(activity.getResources(),
                    R.drawable.cst_button5, 100, 100));
        }else if (nextInt == 6){
            holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(activity.getResources(),
                    R.drawable.cst_button6, 100, 100));
        }else if (nextInt == 7){
            holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(activity.getResources(),
                    R.drawable.cst_button7, 100, 100));
        }else if (nextInt == 8){
            holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(activity.getResources(),
                    R.drawable.cst_button8, 100, 100));
        }else if (nextInt == 9){
            holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(activity.getResources(),
                    R.drawable.cst_button9, 100, 100));
        }else if (nextInt == 0){
            holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(activity.getResources(),
                    R.drawable.cst_button10, 100, 100));
        }
        // ClickTask's delayed restore compares against this tag; without it a recycled holder
        // would get an older row's image back.
        holder.meme.setTag(nextInt);

        holder.meme.setOnClickListener(view -> {

            // Runs before ClickTask stores a new player in Const.mediaPlayer, which replaces the
            // previous reference.
            Utils.stopPlaying();

            // The counter grows by one per tap until it reaches Const.rate_count_limite and then
            // stays there; from then on each tap shows the rate-us popup unless PREF_RATE_US is
            // true. With a limit of 5, taps one to five take the count from 0 to 5 and the sixth
            // tap shows the popup.
            int count = Pref.getIntValue(activity, Const.PREF_RATE_COUNT, 0);
            if (count >= Const.rate_count_limite) {
                if (!Pref.getBooleanValue(activity, Const.PREF_RATE_US, false)) {
                    Utils.Showrateuspopup(activity);
                }
            } else {
                Pref.setIntValue(activity, Const.PREF_RATE_COUNT, (count + 1));
            }

            // Passes this bind's nextInt, so the x-suffixed image and the restored one belong to
            // the same button as the one on screen.
            new ClickTask(activity, item.getAudiofile(), nextInt, holder).execute();
        });

        // Returning true consumes the long press, so the tap handler above does not also run and
        // no sound plays.
        holder.meme.setOnLongClickListener(view -> {

            // Exceptions thrown by the listener are printed and swallowed, so the long press still
            // returns true.
            try {

                if (memeClickListener != null) {
                    memeClickListener.onClick(item.getAudiofile(),
                            item.getName(), item.getId(),
                            item.getCatid());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        });

    }

    /**
     * The last value NextRandom returned, shared by all rows; it starts at 0, so the first draw
     * can never be 0 and the first bound tile never gets cst_button10.
     */
    int index;

    // Picks a random index that differs from the previously returned one
    public int NextRandom(int maxSize) {
        int last = index;

        // The result lies in 0 to maxSize-1, so NextRandom(10) gives 0 to 9.
        index = new Random().nextInt(maxSize);
        // With maxSize 1 every draw equals the last value and this loop never ends; the only call
        // here passes 10.
        while (index == last) {
            index = new Random().nextInt(maxSize);
        }

        return index;
    }

    @Override
    public int getItemCount() {
        return favoriteList.size();
    }

    /**
     * Looks up the name label and image view once per inflated row so that binds reuse them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView lblMemeName;
        ImageView meme;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            lblMemeName = itemView.findViewById(R.id.lblMemeName);
            meme = itemView.findViewById(R.id.meme);
        }
    }

    /**
     * One task per tap: onPreExecute runs on the main thread to swap the image and schedule the
     * restore, while doInBackground builds the player and starts preparing it on a worker thread.
     */
    @SuppressLint("StaticFieldLeak")
    public class ClickTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private String file;
        /**
         * Index 0 to 9 drawn at bind time; it selects both the x-suffixed image and the one
         * restored after 800 ms.
         */
        private int nextInt;
        ViewHolder holder;

        public ClickTask(Context context, String file, int nextInt, ViewHolder holder) {
            this.context = context;
            this.file = file;
            this.nextInt = nextInt;
            this.holder = holder;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Same mapping as in onBindViewHolder, with 0 going to cst_button10x, but to the
            // x-suffixed drawables.
            if (nextInt == 1){
                holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(context.getResources(),
                        R.drawable.cst_button1x, 100, 100));
            }else if (nextInt == 2){
                holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(context.getResources(),
                        R.drawable.cst_button2x, 100, 100));
            }else if (nextInt == 3){
                holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(context.getResources(),
                        R.drawable.cst_button3x, 100, 100));
            }else if (nextInt == 4){
                holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(context.getResources(),
                        R.drawable.cst_button4x, 100, 100));
            }else if (nextInt == 5){
                holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(context.getResources(),
                        R.drawable.cst_button5x, 100, 100));
            }else if (nextInt == 6){
                holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(context.getResources(),
                        R.drawable.cst_button6x, 100, 100));
            }else if (nextInt == 7){
                holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(context.getResources(),
                        R.drawable.cst_button7x, 100, 100));
            }else if (nextInt == 8){
                holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(context.getResources(),
                        R.drawable.cst_button8x, 100, 100));
            }else if (nextInt == 9){
                holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(context.getResources(),
                        R.drawable.cst_button9x, 100, 100));
            }else if (nextInt == 0){
                holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(context.getResources(),
                        R.drawable.cst_button10x, 100, 100));
            }

            // The no-argument Handler posts to the calling thread's looper, the main thread here
            // since onPreExecute runs there, so the restore may touch the view; it fires 800 ms
            // after the tap whether or not the sound has started.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A holder recycled for another row meanwhile keeps the image of its new binding.
                    if (!Integer.valueOf(nextInt).equals(holder.meme.getTag())) return;
                    if (nextInt == 1){
                        holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(context.getResources(),
                                R.drawable.cst_button1, 100, 100));
                    }else if (nextInt == 2){
                        holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(context.getResources(),
                                R.drawable.cst_button2, 100, 100));
                    }else if (nextInt == 3){
                        holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(context.getResources(),
                                R.drawable.cst_button3, 100, 100));
                    }else if (nextInt == 4){
                        holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(context.getResources(),
                                R.drawable.cst_button4, 100, 100));
                    }else if (nextInt == 5){
                        holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(context.getResources(),
                                R.drawable.cst_button5, 100, 100));
                    }else if (nextInt == 6){
                        holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(context.getResources(),
                                R.drawable.cst_button6, 100, 100));
                    }else if (nextInt == 7){
                        holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(context.getResources(),
                                R.drawable.cst_button7, 100, 100));
                    }else if (nextInt == 8){
                        holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(context.getResources(),
                                R.drawable.cst_button8, 100, 100));
                    }else if (nextInt == 9){
                        holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(context.getResources(),
                                R.drawable.cst_button9, 100, 100));
                    }else if (nextInt == 0){
                        holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(context.getResources(),
                                R.drawable.cst_button10, 100, 100));
                    }
                }
            }, 800);
        }

        @Override
        protected String doInBackground(String... strings) {

            try {

                // Each tap stores a fresh player in the shared static Const.mediaPlayer, replacing
                // whatever the last tap put there.
                Const.mediaPlayer = new MediaPlayer();
                // file is the item's audiofile string; a source that cannot be set throws here and
                // is caught below, leaving the new player unprepared and firing no callback.
                Const.mediaPlayer.setDataSource(file);
                // start() and the listener call wait for preparation; if preparation fails this
                // callback never runs, so no point is reported for that tap.
                Const.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        try {
                            mediaPlayer.start();
                            if (pointClickListener != null) {
                                // Sends the fixed string "click" once per sound that starts, which
                                // can be fewer times than the taps made.
                                pointClickListener.onclick("click");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // prepareAsync returns at once, so doInBackground ends with null before the sound
                // begins.
                Const.mediaPlayer.prepareAsync();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {

        }
    }

    public void setMemeClickListener(MemeClickListener memeClickListener) {
        this.memeClickListener = memeClickListener;
    }

    public void setPointClickListener(PointClickListener pointClickListener) {
        this.pointClickListener = pointClickListener;
    }
}
