/*
 * Shows each meme as a coloured sound button in a RecyclerView row and plays its audio when the
 * button is pressed. Each bind picks a colour from 0 to 9 with NextRandom, draws the matching
 * button image and stores the colour in the image view's tag. A click updates the rate-prompt
 * counter and runs a ClickTask, which swaps in the pressed image, restores it after 800 ms and
 * prepares a new MediaPlayer in Const. A long click passes the meme's audio file, name and id to
 * the MemeClickListener, and setPageLock turns both click handlers off for rows bound afterwards.
 */
package com.velveLia.Adapter;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velveLia.CustomeView.ImageFixer;
import com.velveLia.Interface_Class.MemeClickListener;
import com.velveLia.Interface_Class.PointClickListener;
import com.velveLia.R;
import com.velveLia.Response.CategoryWiseMemeResponse;
import com.velveLia.Utils.Const;
import com.velveLia.Utils.Pref;
import com.velveLia.Utils.Utils;

import java.util.List;
import java.util.Random;

public class MemeAdapter extends RecyclerView.Adapter<MemeAdapter.ViewHolder> {
    Activity activity;
    MemeClickListener memeClickListener;
    List<CategoryWiseMemeResponse.Result> memeList;
    PointClickListener pointClickListener;


    public MemeAdapter(Activity activity, List<CategoryWiseMemeResponse.Result> memeList) {
        this.activity = activity;
        this.memeList = memeList;
    }

    /**
     * When true, onBindViewHolder attaches no listeners and makes rows unclickable; it only
     * affects rows bound after it changes, so the caller must refresh the list for visible rows to
     * follow.
     */
    boolean pageLock;

    public void setPageLock(boolean pageLock) {
        this.pageLock = pageLock;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_meme, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CategoryWiseMemeResponse.Result meme = memeList.get(position);


        // Only the first four positions show this view; every later row hides it.
        holder.view.setVisibility(position == 0 || position == 1 || position == 2 || position == 3 ? View.VISIBLE : View.GONE);


        // Range is 0 to 9 and never equal to the previous pick, so adjacent rows get different
        // colours. The lambda below captures this value, so the pressed image later matches the
        // one drawn here.
        int nextInt = NextRandom(10);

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

        // The delayed restore in ClickTask compares against this tag to tell whether the holder
        // still shows this binding.
        holder.meme.setTag(nextInt);

        holder.lblMemeName.setText(meme.getName());

        if (!pageLock) {
            holder.meme.setClickable(true);
            holder.meme.setLongClickable(true);
            holder.meme.setFocusable(true);
            holder.meme.setOnClickListener(view -> {
                Utils.stopPlaying();
                // Until the stored count reaches Const.rate_count_limite, each click adds one;
                // once it reaches the limit the count stops growing and every click shows the rate
                // popup unless PREF_RATE_US is already true.
                if (Pref.getIntValue(activity, Const.PREF_RATE_COUNT, 0) >= Const.rate_count_limite) {
                    if (!Pref.getBooleanValue(activity, Const.PREF_RATE_US, false)) {
                        Utils.Showrateuspopup(activity);
                    }
                } else {
                    Pref.setIntValue(activity, Const.PREF_RATE_COUNT, Pref.getIntValue(activity, Const.PREF_RATE_COUNT, 0) + 1);
                }
                // A new task is needed per click because an AsyncTask can be executed only once.
                new ClickTask(activity, meme.getAudiofile(), nextInt, holder).execute();
            });

            // Returning true consumes the long press, so the click listener does not also fire
            // when the finger lifts.
            holder.meme.setOnLongClickListener(view -> {
                try {
                    if (memeClickListener != null)
                        memeClickListener.onClick(meme.getAudiofile(), meme.getName(), meme.getId(), "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            });
        } else {
            holder.meme.setClickable(false);
            holder.meme.setLongClickable(false);
            holder.meme.setFocusable(false);
        }
    }

    /**
     * Holds the last value NextRandom returned, shared by all rows; it starts at 0, so the first
     * pick is always between 1 and 9.
     */
    int index;

    // Picks a random index below max that differs from the previous one
    public int NextRandom(int max) {
        int old = index;
        this.index = new Random().nextInt(max);
        while (index == old) {
            this.index = new Random().nextInt(max);
        }
        return index;
    }

    @Override
    public int getItemCount() {
        return memeList.size();
    }

    /**
     * Looks up the three child views once per inflated row so binds reuse them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView meme;
        TextView lblMemeName;
        View view;

        public ViewHolder(View itemView) {
            super(itemView);
            meme = itemView.findViewById(R.id.meme);
            lblMemeName = itemView.findViewById(R.id.lblMemeName);
            view = itemView.findViewById(R.id.view);
        }
    }

    public void setMemeClickListener(MemeClickListener memeClickListener) {
        this.memeClickListener = memeClickListener;
    }

    public void setPointClickListener(PointClickListener pointClickListener) {
        this.pointClickListener = pointClickListener;
    }

    /**
     * Runs in the order onPreExecute on the main thread, doInBackground on a worker thread, then
     * onPostExecute on the main thread. doInBackground returns as soon as prepareAsync is called,
     * so the progress dialog closes before the audio has finished preparing, and playback starts
     * later in the prepared callback.
     */
    public class ClickTask extends AsyncTask<String, Integer, String> {

        ViewHolder holder;
        private int nextInt;
        private Activity activity;
        private String file;

        public ClickTask(Activity activity, String file, int nextInt, ViewHolder holder) {
            this.activity = activity;
            this.file = file;
            this.nextInt = nextInt;
            this.holder = holder;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Replaces the player reference held in Const with a fresh instance for this
                // click.
                Const.mediaPlayer = new MediaPlayer();
                Const.mediaPlayer.setDataSource(file);
                // Runs once asynchronous preparation succeeds: starts playback, then tells the
                // PointClickListener with the string "click". The listener is never called when
                // preparation fails.
                Const.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        try {
                            mp.start();
                            if (pointClickListener != null) {
                                pointClickListener.onclick("click");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                Const.mediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the pressed variant of the colour that was drawn at bind time, using the same
            // 0 to 9 mapping as onBindViewHolder.
            Utils.showProgress(activity);

            if (nextInt == 1) {
                holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(activity.getResources(), R.drawable.cst_button1x, 100, 100));
            } else if (nextInt == 2) {
                holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(activity.getResources(), R.drawable.cst_button2x, 100, 100));

            } else if (nextInt == 3) {
                holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(activity.getResources(), R.drawable.cst_button3x, 100, 100));

            } else if (nextInt == 4) {
                holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(activity.getResources(), R.drawable.cst_button4x, 100, 100));

            } else if (nextInt == 5) {
                holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(activity.getResources(), R.drawable.cst_button5x, 100, 100));

            } else if (nextInt == 6) {
                holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(activity.getResources(), R.drawable.cst_button6x, 100, 100));

            } else if (nextInt == 7) {
                holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(activity.getResources(), R.drawable.cst_button7x, 100, 100));

            } else if (nextInt == 8) {
                holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(activity.getResources(), R.drawable.cst_button8x, 100, 100));

            } else if (nextInt == 9) {
                holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(activity.getResources(), R.drawable.cst_button9x, 100, 100));

            } else if (nextInt == 0) {
                holder.meme.setImageBitmap(ImageFixer.decodeSampledBitmapFromResource(activity.getResources(), R.drawable.cst_button10x, 100, 100));

            }


            // Created on the main thread inside onPreExecute, so the restore runs on the UI thread
            // 800 ms later and swaps back to the unpressed image.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    // A holder recycled for another row meanwhile keeps the image of its new binding.
                    if (!Integer.valueOf(nextInt).equals(holder.meme.getTag())) return;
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
                }
            }, 800);
        }

        @Override
        protected void onPostExecute(String aVoid) {
            Utils.dismissProgress();
        }
    }
}
