/*
 * A prize that can be claimed for Ticketz, with the texts and image for its card. Its cost is a
 * long, and the model parcels as its JSON form.
 */
package com.lanravo.model;

public class TicketzPrize extends JsonParcelable {
    private String id;
    private String title;
    private String subtitle;
    private String description;
    private String imageUrl;
    /**
     * Shown by TicketzViewHolder through a format string.
     */
    private long ticketzCost;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public long getTicketzCost() {
        return ticketzCost;
    }

    public static final Creator<TicketzPrize> CREATOR = creator(TicketzPrize.class);
}
