/*
 * Leaderboard screen fragment. At creation a vertical RecyclerView is bound to lbList, and one
 * request, sent with the stored userId, deviceToken and authToken, fills that same list and
 * notifies the adapter. The adapter keeps the list reference, so updates must change lbList in
 * place rather than assign a new list. The hosting HomeActivity's search icon is hidden while this
 * screen shows.
 */
package com.velveLia.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velveLia.Activity.HomeActivity;
import com.velveLia.Adapter.LeaderBoardAdapter;
import com.velveLia.ApiCalling.Api;
import com.velveLia.ApiCalling.RetrofitClient;
import com.velveLia.R;
import com.velveLia.Response.LeaderBoardResponse;
import com.velveLia.Utils.Pref;
import com.velveLia.Utils.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LeaderBoardFragment extends Fragment {

    View view;
    Api api;
    Activity activity;
    RecyclerView lBRV;
    LeaderBoardAdapter leaderBoardAdapter;
    /**
     * Shared with LeaderBoardAdapter; the shown code only clears and refills it.
     */
    List<LeaderBoardResponse.Result> lbList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_leader_board, container, false);
        activity = getActivity();
        api = RetrofitClient.getInstance().getApi();
        lBRV = view.findViewById(R.id.lBRV);
        ((HomeActivity) getActivity()).searchImg.setVisibility(View.GONE);
        // The adapter is attached before the request starts, so the list shows empty until the
        // answer arrives.
        leaderBoardAdapter = new LeaderBoardAdapter(activity, lbList);
        lBRV.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        lBRV.setAdapter(leaderBoardAdapter);
        leaderBoardAPITask();

        return view;
    }

    private void leaderBoardAPITask() {
        try {
            if (Utils.isNetworkAvailable(activity)) {
                Utils.showProgress(activity);
                // Credentials come from Pref; a missing value is sent as an empty string.
                api.leaderBoard("leaderboard", Pref.getStringValue(activity, "userId", ""), Pref.getStringValue(activity, "deviceToken", ""), Pref.getStringValue(activity, "authToken", "")).enqueue(new Callback<LeaderBoardResponse>() {
                    @Override
                    public void onResponse(Call<LeaderBoardResponse> call, Response<LeaderBoardResponse> response) {
                        if (response.isSuccessful()) {
                            String g = new Gson().toJson(response.body());
                            LeaderBoardResponse resp = new Gson().fromJson(g, LeaderBoardResponse.class);
                            // Status "1" with results replaces the whole list. A "1" with an empty
                            // result leaves the previous entries on screen.
                            if (resp.getStatus().equalsIgnoreCase("1")) {
                                if (!resp.getResult().isEmpty()) {
                                    lbList.clear();
                                    lbList.addAll(resp.getResult());
                                    leaderBoardAdapter.notifyDataSetChanged();
                                }

                            } else {
                                // The expiry message is matched ignoring case; on a match the user
                                // goes to login instead of seeing a toast.
                                if (resp.getMessage().equalsIgnoreCase("Session has been expired")) {
                                    Utils.RedirectToLogin(activity);
                                } else {
                                    Utils.showToast(activity, resp.getMessage());
                                }
                            }
                        } else {
                            Utils.showToast(activity, activity.getString(R.string.someting_went_wrong_please_try_again));
                        }
                        // The progress dialog closes here, after the list work and whichever
                        // message was shown.
                        Utils.dismissProgress();
                    }

                    @Override
                    public void onFailure(Call<LeaderBoardResponse> call, Throwable t) {
                        // A network failure shows no message; the list keeps what it had.
                        Utils.dismissProgress();
                    }
                });
            } else {
                // Without a network no request is sent and no progress dialog appears.
                Utils.showToast(activity, getString(R.string.check_your_internet_connection));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
