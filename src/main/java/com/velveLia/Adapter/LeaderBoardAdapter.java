/*
 * Fills leaderboard rows in list order with a rank label, an extra image shown only on the first
 * row, a profile picture loaded by Glide with the logo as placeholder, the name, the total-press
 * text and a horizontal strip of achievement icons. The rank comes from the position alone, so the
 * list must arrive already sorted. Icons are rebuilt on every bind after the strip is cleared, and
 * the strip is hidden for a row with no achievements.
 */
package com.velveLia.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;
import com.velveLia.R;
import com.velveLia.Response.LeaderBoardResponse;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class LeaderBoardAdapter extends RecyclerView.Adapter<LeaderBoardAdapter.ViewHolder> {

    Context context;
    List<LeaderBoardResponse.Result> lbList;
    /**
     * Scratch list rebuilt on every bind; between binds it holds only the last bound row's
     * achievements.
     */
    List<LeaderBoardResponse.Result.Achievement> achievementList;
    LayoutInflater layoutInflater;

    public LeaderBoardAdapter(Context context, List<LeaderBoardResponse.Result> lbList) {
        this.context = context;
        this.lbList = lbList;
        // Kept for inflating one achievement view per icon on every bind.
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_leaderboard, parent, false);
        return new ViewHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        LeaderBoardResponse.Result item = lbList.get(position);

        // Position 0 shows "1." and position 9 shows "10.".
        holder.lblRank.setText(String.valueOf((position + 1)) + ".");

        // Both branches are needed because a holder that once showed the first row can be reused
        // for a later one.
        if (position == 0) {
            holder.kingImg.setVisibility(View.VISIBLE);
        } else {
            holder.kingImg.setVisibility(View.GONE);
        }

        Glide.with(context).load(item.getProfile()).placeholder(R.drawable.logo).into(holder.userImg);
        holder.lblUserName.setText(item.getName());
        holder.lblClick.setText(item.getTotalpress());

        achievementList = new ArrayList<>();

        // getAchievement() must return a list, not null; an empty one hides the whole strip.
        if (item.getAchievement().isEmpty()) {
            holder.hScroll.setVisibility(View.GONE);
        } else {
            holder.hScroll.setVisibility(View.VISIBLE);
            achievementList.addAll(item.getAchievement());

            try {
                // Without clearing, a reused holder would keep the icons from the row it showed
                // before and add these after them.
                holder.achievementLout.removeAllViews();
                for (int k = 0; k < achievementList.size(); k++) {
                    RelativeLayout layout = (RelativeLayout) layoutInflater.inflate(R.layout.achievement, null);
                    ImageView img = layout.findViewById(R.id.img);

                    // The icon path is appended to a fixed base URL, and the approved drawable
                    // shows until the image arrives.
                    Glide.with(context)
                            .load("http://api.example/" + achievementList.get(k).getIcon())
                            .placeholder(R.drawable.approved).into(img);

                    holder.achievementLout.addView(layout);
                }

            } catch (Exception e) {
                // Printed only; an exception stops adding further icons for this row, and those
                // already added stay.
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        return lbList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView lblRank, lblUserName, lblClick;
        ImageView kingImg;
        CircleImageView userImg;
        LinearLayout achievementLout;
        HorizontalScrollView hScroll;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            lblRank = itemView.findViewById(R.id.lblRank);
            kingImg = itemView.findViewById(R.id.kingImg);
            userImg = itemView.findViewById(R.id.userImg);
            lblUserName = itemView.findViewById(R.id.lblUserName);
            achievementLout = itemView.findViewById(R.id.achievementLout);
            hScroll = itemView.findViewById(R.id.hScroll);
            lblClick = itemView.findViewById(R.id.lblClick);
        }
    }
}
