/*
 * A BrowseItem with an optional rating, shown as plain text in the list, and a constructor value
 * that getEventId returns.
 */
package eu.alvavan.easyscan.browse.model;

public class ListeningItem extends BrowseItem {

    private Integer rating;

    private Integer value;

    public ListeningItem(Integer value) {
        this.value = value;
    }

    public Integer getRating() {
        return rating;
    }

    public Integer getEventId() {
        return value;
    }

    public void setRating(Integer rating) {
        this.rating = rating;
    }

}
