/*
 * CardHolder looks up a prize card's three views once, and bind fills them from a TicketzPrize.
 */
package com.lanravo.ticketz;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.model.TicketzPrize;
import com.squareup.picasso.Picasso;

/**
 * Binds a Ticketz prize to its card: image, title and cost.
 */
public class TicketzViewHolder {

    public static class CardHolder {
        final ImageView image;
        final TextView title;
        final TextView cost;

        public CardHolder(View aView) {
            image = aView.findViewById(R.id.skz_ticketz_prize_image);
            title = aView.findViewById(R.id.skz_ticketz_prize_title);
            cost = aView.findViewById(R.id.skz_ticketz_prize_cost);
        }
    }

    public static void bind(CardHolder aHolder, TicketzPrize aPrize) {
        aHolder.title.setText(aPrize.getTitle());
        // The cost goes through a format string, with the long cost as its argument.
        aHolder.cost.setText(aHolder.cost.getContext().getString(R.string.skz_ticketz_cost_fmt, aPrize.getTicketzCost()));
        // Picasso loads an image only when a URL is given. Otherwise the image view is not
        // touched.
        if (aPrize.getImageUrl() != null) {
            Picasso.with(aHolder.image.getContext()).load(aPrize.getImageUrl()).into(aHolder.image);
        }
    }
}
