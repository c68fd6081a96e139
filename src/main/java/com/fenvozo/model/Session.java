/*
 * Logged-in session holding the session and user ids plus subscriptions, which the JSON names
 * "articles". hasSubscription is true only when some subscription carries the one fixed article
 * id; valid_until is not checked, and a null list gives false.
 */
package com.fenvozo.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Session implements Serializable{

    public String session_id;

    public String user_id;

    @SerializedName("articles")
    public List<Subscription> subscriptions;

    public static class Subscription implements Serializable{
        public String article_id;
        public Date valid_until;
    }

    public boolean hasSubscription(){
        boolean result = false;
        if(subscriptions != null){
            for(Subscription subscription: subscriptions){
                if("bd1eb6c2-4f85-11e3-8abb-68b599c8d4c4".equals(subscription.article_id)) result = true;
            }
        }
        return result;
    }

}
