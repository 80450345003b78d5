/*
 * Maps rows of the MESSAGES_PUB table to banner messages with an image, a link and a display
 * interval.
 */
package com.renvotia.palexpo.models.congress;

import com.renvotia.palexpo.models.MyModel;

import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Key;
import se.emilsjolander.sprinkles.annotations.Table;

@Table("MESSAGES_PUB")
public class Banner extends MyModel {

    @Column("ID_MESSAGE")
    public int id;
    @Column("IMAGE_MESSAGE")
    public String image;
    @Column("URL_MESSAGE")
    private String url;
    @Column("DUREE")
    public int interval;
    @Column("RANG") @Key
    public int order;

    public String getUrl() {
        if (url != null && url.startsWith("www")) {
            url= "http://"+url;
        }
        return url;
    }
}
