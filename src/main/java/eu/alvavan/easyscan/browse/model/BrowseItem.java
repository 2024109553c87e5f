/*
 * Holds the name and date that every browse list row shows; the date also sets the list's
 * newest-first order.
 */
package eu.alvavan.easyscan.browse.model;

import java.util.Date;

public class BrowseItem {

    private Date date;

    private String name;

    public Date getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setName(String name) {
        this.name = name;
    }

}
