package com.lanravo.leaderboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.activity.PLOWActivity;
import com.lanravo.model.Player;
import com.lanravo.model.Tournament;
import com.lanravo.model.User;
import com.lanravo.util.Timber;
import com.lanravo.util.ViewUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Binds a sorted list of players to leaderboard cards. It highlights the current user's card and
 * gives each row a pair of players to pass to the replay screen.
 */
public class CustomItemAdapter extends RecyclerView.Adapter<CustomItemAdapter.CustomItemViewHolder> {
    private List<Player> players;
    private List<Tournament.CustomPrize> customPrizes;
    private List<Tournament.Prize> prizes;
    private User currentUser;
    private Player myPlayer;
    private Player firstPlacePlayer;
    private boolean isShowArrow;
    private CustomItemViewHolder customItemViewHolder;

    private Activity activity;

    /**
     * Constructor for custom item adapter when the list of players is
     * used to populate the recyclerview
     * @param players acts as the model for the custom cards
     * @param customPrizesList holds the prizes for the the custom tournament
     * @param prizeList holds the prizes for the the normal tournament
     * @param user holds the user's information, used for highlighting the current user's card
     * @param isLive whether the arrow that opens the player's detail modal is shown
     * @param activity that instantiated this custom item adapter
     */
    public CustomItemAdapter(List<Player> players, List<Tournament.CustomPrize> customPrizesList, List<Tournament.Prize> prizeList, User user, boolean isLive, Activity activity) {
        // Sorts the caller's list in place. Badges and prize stars below are chosen by list index,
        // so they depend on this order.
        Collections.sort(players);

        this.players = players;
        this.customPrizes = customPrizesList;
        this.prizes = prizeList;
        this.currentUser = user;
        this.isShowArrow = isLive;
        this.activity = activity;

        //Find the first place player and the current user's player.
        for (Player pl : this.players) {
            // If several players share position 1, or share the user's id, the last one in the
            // list is kept. Both must be found, because onBindViewHolder calls equals on them
            // without a null check. currentUser and every getUserId must also be non-null.
            if (pl.getPosition() == 1) {
                firstPlacePlayer = pl;
            }
            if (pl.getUserId().equalsIgnoreCase(currentUser.getId())) {
                myPlayer = pl;
            }
        }
    }

    /**
     * Override for getItemCount to return the list size
     * @return the length of the list
     */
    @Override
    public int getItemCount() {
        return players.size();
    }

    /**
     * Override for the onCreateViewholder to create a custom card view item for the recycler view
     * from the inflated xml layout
     * @return the CustomItemViewHolder
     */
    @Override
    public CustomItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewtype) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.leaderboard_item_single, viewGroup, false);
        // This field keeps only the most recently created holder.
        customItemViewHolder = new CustomItemViewHolder(v);
        // The holder needs the activity to start the replay screen from its dialog.
        customItemViewHolder.activity = activity;
        return customItemViewHolder;
    }

    /**
     * This method is responsible for the specifics of how views and their respective information is
     * bound and displayed.
     */
    @Override
    public void onBindViewHolder(CustomItemViewHolder ci, int i) {
        ci.holderFirstPlacePlayer = firstPlacePlayer;
        ci.holderMyPlayer = myPlayer;
        ci.holderCurrentPlayer = players.get(i);

        //Recycled holders still carry the players of their previous binding.
        ci.playersForReplay.clear();
        // The replay list always gets two entries, with the current user's player first. On the
        // first-place row and on the user's own row, the second entry is the first-place player.
        // On any other row it is that row's player. If the user is in first place, both entries
        // are the same player.
        if (firstPlacePlayer.equals(players.get(i))) {
            ci.playersForReplay.add(myPlayer);
            ci.playersForReplay.add(firstPlacePlayer);
        } else if (myPlayer.equals(players.get(i))) {
            ci.playersForReplay.add(myPlayer);
            ci.playersForReplay.add(firstPlacePlayer);
        } else {
            ci.playersForReplay.add(myPlayer);
            ci.playersForReplay.add(players.get(i));
        }

        //Show a star instead of the prize text for prize-winning places
        ci.prizeText.setVisibility(View.VISIBLE);
        ci.zLogo.setVisibility(View.GONE);
        if (prizes.size() != 0) {
            if (i < prizes.size()) {
                ci.prizeText.setVisibility(View.GONE);
                ci.zLogo.setBackgroundResource(R.drawable.star_custom);
                ci.zLogo.setVisibility(View.VISIBLE);
            } else {
                ci.prizeText.setText(ci.prizeText.getContext().getString(R.string.skz_leaderboard_not_prize));
            }
        }
        if (customPrizes.size() != 0) {
            if (i < customPrizes.size()) {
                ci.prizeText.setVisibility(View.GONE);
                ci.zLogo.setBackgroundResource(R.drawable.star_custom);
                ci.zLogo.setVisibility(View.VISIBLE);
            } else {
                ci.prizeText.setText(ci.prizeText.getContext().getString(R.string.skz_leaderboard_not_prize));
            }
        }

        ci.divider.setVisibility(View.VISIBLE);

        ci.placeText.setText(String.valueOf(players.get(i).getPosition()));
        ci.nameText.setText(String.valueOf(players.get(i).getName()));
        ci.scoreText.setText(ci.scoreText.getContext().getString(R.string.skz_leader_winnings_z_fmt, players.get(i).getScore()));
        ci.avatarUri = players.get(i).getAvatarUrl();
        ci.flagUri = players.get(i).getFlagUrl();

        Picasso.with(ci.avatarImage.getContext()).load(players.get(i).getAvatarUrl()).into(ci.avatarImage);
        Picasso.with(ci.customFlagImage.getContext()).load(players.get(i).getFlagUrl()).into(ci.customFlagImage);

        //Logic for medal/badge color
        if (i == 0) {
            ci.placeBadge.setImageResource(R.drawable.skz_leader_first);
        } else if (i == 1) {
            ci.placeBadge.setImageResource(R.drawable.skz_leader_second);
        } else if (i == 2) {
            ci.placeBadge.setImageResource(R.drawable.skz_leader_third);
        } else if (i > 2) {
            ci.placeBadge.setImageResource(R.drawable.skz_leader_blue);
        }

        // On the current user's row, the first three rows keep their medal badge. From index 3 on,
        // the badge turns white and the rank text takes the stroke colour. The whole card gets the
        // highlight background.
        if (players.get(i).getUserId().equalsIgnoreCase(currentUser.getId())) {
            if (i > 2) {
                ci.placeBadge.setImageResource(R.drawable.skz_leader_white);
                ci.placeText.setTextColor(ci.placeText.getResources().getColor(R.color.z_prize_stroke_color));
            }
            ci.itemLayout.setBackgroundResource(R.drawable.bg_rankings_highlight_custom);
        } else {
            ci.placeText.setTextColor(ci.rankTextColors);
            ci.itemLayout.setBackgroundResource(0);
        }

        // The arrow opens the player detail dialog and is shown only when the adapter was created
        // with isLive true.
        if (isShowArrow) {
            ci.arrowLayout.setVisibility(View.VISIBLE);
        }

        //Show the green indicator for players that have a state
        if (players.get(i).getState() != null) {
            ci.greenLight.setVisibility(View.VISIBLE);
        } else {
            ci.greenLight.setVisibility(View.GONE);
        }
        ci.prizeText.setTextColor(Color.BLACK);
    }

    /**
     * Custom View holder specifically for the Custom Cards used with LanravoSDK.
     */
    public static class CustomItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * These are set on every bind and read only when clicked, so the dialog and the replay use
         * the row bound at that moment.
         */
        Player holderCurrentPlayer;
        Player holderMyPlayer;
        Player holderFirstPlacePlayer;
        String avatarUri;
        String flagUri;
        private AlertDialog alert;
        Activity activity;

        //UI elements holders
        TextView nameText;
        TextView prizeText;
        TextView placeText;
        TextView scoreText;
        RelativeLayout arrowLayout;
        RelativeLayout medalLayout;
        LinearLayout itemLayout;
        ImageView divider;
        ImageView flagImage;
        ImageView customFlagImage;
        ImageView avatarImage;
        ImageView placeBadge;
        ImageView zLogo;
        ImageView greenLight;
        ImageButton arrowButton;
        ColorStateList rankTextColors;

        ArrayList<Player> playersForReplay;

        /**
         * Custom itemview constructor to set onclicklistener and map view references in order to
         * take advantage of the view recycling
         * @param itemView - the current cardview item
         */
        CustomItemViewHolder(View itemView) {
            super(itemView);
            //Leaderboard card views.
            divider = itemView.findViewById(R.id.leaderboard_divider);
            zLogo = itemView.findViewById(R.id.skz_leader_z_win_icon);
            placeText = itemView.findViewById(R.id.skz_leader_rank_text);
            prizeText = itemView.findViewById(R.id.skz_leader_winnings);
            avatarImage = itemView.findViewById(R.id.skz_leader_avatar);
            nameText = itemView.findViewById(R.id.skz_leader_name);
            scoreText = itemView.findViewById(R.id.event_score_label);
            flagImage = itemView.findViewById(R.id.skz_leader_flag);
            customFlagImage = itemView.findViewById(R.id.leader_custom_flag);
            placeBadge = itemView.findViewById(R.id.skz_leader_rank_badge);
            greenLight = itemView.findViewById(R.id.green_light);
            arrowButton = itemView.findViewById(R.id.arrow_image_button);
            medalLayout = itemView.findViewById(R.id.medal_layer);
            arrowLayout = itemView.findViewById(R.id.arrow_layout);
            itemLayout = itemView.findViewById(R.id.item_background);
            // Default visibilities are set once per holder. Binding sets the prize star, the
            // green light, the rank colour and the highlight again for each row.
            zLogo.setVisibility(View.GONE);
            flagImage.setVisibility(View.GONE);
            medalLayout.setVisibility(View.GONE);
            arrowLayout.setVisibility(View.GONE);
            customFlagImage.setVisibility(View.VISIBLE);
            scoreText.setVisibility(View.VISIBLE);
            rankTextColors = placeText.getTextColors();
            playersForReplay = new ArrayList<>();
            arrowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Launch modal view
                    alert = new AlertDialog.Builder(view.getContext()).create();
                    LayoutInflater layoutInflater = (LayoutInflater) view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflated with no parent because the dialog supplies the container through
                    // setView.
                    View leaderModalView = layoutInflater.inflate(R.layout.leader_modal_view, null);
                    alert.setView(leaderModalView);
                    Drawable modalMedalDrawable = view.getContext().getResources().getDrawable(R.drawable.leaderboard_medal_color);

                    //get reference to all modal view ui elements.
                    ImageView avatarIcon = ViewUtils.byId(leaderModalView, R.id.modal_view_avatar);
                    TextView playerUsername = ViewUtils.byId(leaderModalView, R.id.modal_view_username);
                    ImageView flagImage = ViewUtils.byId(leaderModalView, R.id.modal_view_flag);
                    ImageView medalLogo = ViewUtils.byId(leaderModalView, R.id.modal_view_medal_logo);
                    TextView medalCountTitle = ViewUtils.byId(leaderModalView, R.id.modal_view_medal_count);
                    TextView matchInfo = ViewUtils.byId(leaderModalView, R.id.modal_view_match_info);

                    //Set view elements with the contents of the clicked item
                    if (avatarUri != null) {
                        Picasso.with(avatarIcon.getContext()).load(avatarUri).into(avatarIcon);
                    }
                    if (flagUri != null) {
                        Picasso.with(flagImage.getContext()).load(flagUri).into(flagImage);
                    }
                    medalLogo.setImageDrawable(modalMedalDrawable);
                    // Name and score are copied from the card's text views, so the dialog shows
                    // exactly what the row displays, score format included.
                    playerUsername.setText(nameText.getText());
                    medalCountTitle.setText(String.valueOf(scoreText.getText()));
                    // Shows the device's current time at the click, not a time from the player
                    // data. "kk" is the hour from 1 to 24.
                    CharSequence currentDateTime = DateFormat.format("yyyy-MM-dd kk:mm", new Date()).toString();
                    matchInfo.setText(currentDateTime);
                    //ImageButton to launch the replays
                    ImageButton imgButton = ViewUtils.byId(leaderModalView, R.id.replayButton);
                    imgButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Nothing happens without an activity. The intent carries the bound
                            // row's two-player replay list under "plow_players".
                            if (activity != null) {
                                Intent i = new Intent();
                                i.setClass(activity, PLOWActivity.class);
                                i.putParcelableArrayListExtra("plow_players", playersForReplay);
                                i.putExtra("plow_type", PLOWActivity.TYPE_REPLAY);
                                activity.startActivity(i);
                            }
                        }
                    });
                    alert.show();
                }
            });
        }

        /**
         * Only logs. The constructor attaches listeners to the arrow button and the dialog's
         * replay button, not this one.
         */
        @Override
        public void onClick(View view) {
            Timber.d("Custom Item Clicked");
        }
    }
}
