/*
 * Shows search results as a list of tappable sound buttons and plays a result's audio when it is
 * tapped. onBindViewHolder sets each row's name, picks one of ten button images through
 * NextRandom, and tags the image with that pick; NextRandom's shared index field makes consecutive
 * bindings differ. A tap updates the rate-prompt counter in Pref and runs a ClickTask. The task
 * swaps in the pressed image, restores it 800 ms later if the tag still matches, and starts
 * playback in the static Const.mediaPlayer. A long press hands the result to memeClickListener,
 * and pointClickListener hears about each started playback; both setters must run before taps for
 * those events to be delivered.
 */
package com.velveLia.Adapter;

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

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {

    /**
     * Used both for resources when decoding images and as the Context for Pref reads and writes
     * and the rate popup.
     */
    Activity activity;
    /**
     * Stored as given, not copied; onBindViewHolder and getItemCount read it directly, so changes
     * to the list must be followed by a notify call on this adapter.
     */
    List<SearchResponse.Result> searchList;
    MemeClickListener memeClickListener;
    PointClickListener pointClickListener;
    /**
     * Last value returned by NextRandom, shared across all rows. It starts at 0, so the first pick
     * can never be 0, and the first row bound never gets cst_button10.
     */
    int index;


    public SearchAdapter(Activity activity, List<SearchResponse.Result> searchList) {
        this.activity = activity;
        this.searchList = searchList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself; parent is still
        // passed so the layout's params are resolved against it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_meme, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // position indexes searchList directly, so it must be within the list's current size.
        SearchResponse.Result model = searchList.get(position);
        holder.lblMemeName.setText(model.getName());
        // NextRandom(10) gives 0 to 9, never the value picked for the row bound just before. Value
        // 0 maps to cst_button10.
        int nextInt = NextRandom(10);

        // Values 1 to 9 select cst_button1 to cst_button9, each decoded through ImageFixer with
        // 100 by 100 as the requested size; ClickTask repeats the same mapping for the pressed and
        // restored images.
        if (nextInt == 1) {
            holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(activity.getResources(), R.drawable.cst_button1, 100, 100));
        } else if (nextInt == 2) {
            holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(activity.getResources(), R.drawable.cst_button2, 100, 100));
        } else if (nextInt == 3) {
            holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(activity.getResources(), R.drawable.cst_button3, 100, 100));
        } else if (nextInt == 4) {
            holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(activity.getResources(), R.drawable.cst_button4, 100, 100));
        } else if (nextInt == 5) {
            holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(activity.getResources(), R.drawable.cst_button5, 100, 100));
        } else if (nextInt == 6) {
            holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(activity.getResources(), R.drawable.cst_button6, 100, 100));
        } else if (nextInt == 7) {
            holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(activity.getResources(), R.drawable.cst_button7, 100, 100));
        } else if (nextInt == 8) {
            holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(activity.getResources(), R.drawable.cst_button8, 100, 100));
        } else if (nextInt == 9) {
            holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(activity.getResources(), R.drawable.cst_button9, 100, 100));
        } else if (nextInt == 0) {
            holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(activity.getResources(), R.drawable.cst_button10, 100, 100));
        }
        // The tag records this binding's pick; the delayed restore in ClickTask compares against
        // it, and a later rebind of this holder overwrites it.
        holder.meme.setTag(nextInt);

        holder.meme.setOnClickListener(view -> {
            Utils.stopPlaying();

            // The counter grows by one per tap until it reaches Const.rate_count_limite, then
            // stops changing. From then on each tap shows the rate popup unless PREF_RATE_US is
            // true. For example, when count equals the limit minus one, that tap writes the limit
            // and the next tap opens the popup.
            int count = Pref.getIntValue(activity, Const.PREF_RATE_COUNT, 0);
            if (count >= Const.rate_count_limite) {
                if (!Pref.getBooleanValue(activity, Const.PREF_RATE_US, false))
                Utils.Showrateuspopup(activity);
            } else {
                Pref.setIntValue(activity, Const.PREF_RATE_COUNT, (count + 1));
            }

            // Passes the same nextInt chosen at bind time so the pressed image matches the row's
            // colour. It must stay captured per binding, not reread from index.
            new ClickTask(activity, model.getAudiofile(), nextInt, holder).execute();
        });

        // Returning true consumes the long press, so the click listener above does not also fire
        // and no audio plays. Exceptions from the listener are caught and printed, so they do not
        // escape the touch handling.
        holder.meme.setOnLongClickListener(view -> {
            try {
                if (memeClickListener != null)
                    memeClickListener.onClick(model.getAudiofile(), model.getName(), model.getId(), model.getCatid());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        });

    }

    // Picks a random index below the bound that differs from the previous one
    public int NextRandom(int to) {
        // Draws again while the draw equals the previous value; with to = 10, each pass has a
        // one-in-ten chance of repeating. to must be at least 2 for the loop to finish once index
        // holds 0.
        int temp = index;
        index = new Random().nextInt(to);
        while (index == temp) {
            index = new Random().nextInt(to);
        }
        return index;
    }

    @Override
    public int getItemCount() {
        return searchList.size();
    }

    /**
     * Used only on long press; while it is null, long presses are still consumed but nothing is
     * reported.
     */
    public void setMemeClickListener(MemeClickListener memeClickListener) {
        this.memeClickListener = memeClickListener;
    }

    /**
     * Read by ClickTask once playback starts; while it is null, taps still play audio but report
     * nothing.
     */
    public void setPointClickListener(PointClickListener pointClickListener) {
        this.pointClickListener = pointClickListener;
    }

    /**
     * Looks up the name label and image once per inflated row, so each binding reuses them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView lblMemeName;
        ImageView meme;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            meme = itemView.findViewById(R.id.meme);
            lblMemeName = itemView.findViewById(R.id.lblMemeName);

        }
    }

    /**
     * Handles one tap. onPreExecute runs on the UI thread, shows the pressed image and schedules
     * the restore; doInBackground then builds and prepares a new player. execute() is called with
     * no arguments, so arg0 is empty and every input comes from the constructor.
     */
    public class ClickTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private String file;
        private int nextInt;
        /**
         * The holder can be rebound to another row before the task's delayed work runs, which is
         * why the restore checks the image tag.
         */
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

            // Same 0 to 9 mapping as in onBindViewHolder, but to the x-suffixed drawables shown
            // while the button is pressed.
            if (nextInt == 1) {
                holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(context.getResources(), R.drawable.cst_button1x, 100, 100));
            } else if (nextInt == 2) {
                holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(context.getResources(), R.drawable.cst_button2x, 100, 100));
            } else if (nextInt == 3) {
                holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(context.getResources(), R.drawable.cst_button3x, 100, 100));
            } else if (nextInt == 4) {
                holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(context.getResources(), R.drawable.cst_button4x, 100, 100));
            } else if (nextInt == 5) {
                holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(context.getResources(), R.drawable.cst_button5x, 100, 100));
            } else if (nextInt == 6) {
                holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(context.getResources(), R.drawable.cst_button6x, 100, 100));
            } else if (nextInt == 7) {
                holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(context.getResources(), R.drawable.cst_button7x, 100, 100));
            } else if (nextInt == 8) {
                holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(context.getResources(), R.drawable.cst_button8x, 100, 100));
            } else if (nextInt == 9) {
                holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(context.getResources(), R.drawable.cst_button9x, 100, 100));
            } else if (nextInt == 0) {
                holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(context.getResources(), R.drawable.cst_button10x, 100, 100));
            }

            // Restore the unpressed image after a short delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A holder recycled for another row meanwhile keeps the image of its new binding.
                    if (!Integer.valueOf(nextInt).equals(holder.meme.getTag())) return;
                    if (nextInt == 1) {
                        holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(context.getResources(), R.drawable.cst_button1, 100, 100));
                    } else if (nextInt == 2) {
                        holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(context.getResources(), R.drawable.cst_button2, 100, 100));
                    } else if (nextInt == 3) {
                        holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(context.getResources(), R.drawable.cst_button3, 100, 100));
                    } else if (nextInt == 4) {
                        holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(context.getResources(), R.drawable.cst_button4, 100, 100));
                    } else if (nextInt == 5) {
                        holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(context.getResources(), R.drawable.cst_button5, 100, 100));
                    } else if (nextInt == 6) {
                        holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(context.getResources(), R.drawable.cst_button6, 100, 100));
                    } else if (nextInt == 7) {
                        holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(context.getResources(), R.drawable.cst_button7, 100, 100));
                    } else if (nextInt == 8) {
                        holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(context.getResources(), R.drawable.cst_button8, 100, 100));
                    } else if (nextInt == 9) {
                        holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(context.getResources(), R.drawable.cst_button9, 100, 100));
                    } else if (nextInt == 0) {
                        holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(context.getResources(), R.drawable.cst_button10, 100, 100));
                    }
                }
            }, 800);
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                // Each tap replaces the static Const.mediaPlayer with a new player, so other code
                // reading Const.mediaPlayer sees the latest tap's player.
                Const.mediaPlayer = new MediaPlayer();
                Const.mediaPlayer.setDataSource(file);
                // The listener is registered before prepareAsync so the prepared callback cannot
                // be missed. The AsyncTask worker thread has no Looper, so MediaPlayer delivers
                // this callback on the main looper.
                Const.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        try {
                            mp.start();
                            // The click is only reported after start() succeeds. A source that
                            // never prepares reports nothing, and errors here are logged.
                            if (pointClickListener != null)
                                pointClickListener.onclick("click");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // prepareAsync returns at once, so doInBackground ends quickly and playback begins
                // later in onPrepared; a bad path shows up either as a caught exception here or as
                // a player that never prepares.
                Const.mediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is unused, since onPostExecute does nothing with it.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
        }

    }
}
