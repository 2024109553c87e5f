/*
 * A BrowseItem with a percent, shown in the list with a percent sign, and a constructor value that
 * getCorrelationId returns.
 */
package eu.alvavan.easyscan.browse.model;

public class CorrelationItem extends BrowseItem {

    private Integer percent;

    private Integer score;

    public CorrelationItem(Integer score) {
        this.score = score;
    }

    public Integer getCorrelationId() {
        return score;
    }

    public Integer getPercent() {
        return percent;
    }

    public void setPercent(Integer percent) {
        this.percent = percent;
    }

}
